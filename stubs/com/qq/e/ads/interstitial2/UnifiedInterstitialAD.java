// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
// loadAD() reports onADReceive (or onNoAD without a position id); showAsPopupWindow puts the placeholder over the
// activity and reports opened and exposure; a click on it closes it and reports onADClosed.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.qq.e.comm.util.StandInAdView;

public class UnifiedInterstitialAD {
    private final String mPosId;
    private final UnifiedInterstitialADListener mListener;
    private boolean mIsLoaded;
    private View mView;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        StandInAdView.post(() -> {
            if (!StandInAdView.hasPosId(mPosId)) {
                mListener.onNoAD(StandInAdView.noPosIdError());
                return;
            }
            mIsLoaded = true;
            mListener.onADReceive();
        });
    }

    public void showAsPopupWindow(Activity activity) {
        if (!mIsLoaded || mView != null) {
            return;
        }
        mView = StandInAdView.create(activity, Color.rgb(0xFB, 0x8C, 0x00), 0);
        mView.setOnClickListener(v -> {
            close();
            mListener.onADClosed();
        });
        StandInAdView.overlay(activity, mView);
        mListener.onADOpened();
        mListener.onADExposure();
    }

    public void close() {
        StandInAdView.remove(mView);
        mView = null;
    }

    public void destroy() {
        mIsLoaded = false;
    }
}

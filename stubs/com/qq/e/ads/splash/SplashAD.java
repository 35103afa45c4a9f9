// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
// fetchAdOnly() reports onADLoaded (or onNoAD without a position id); showAd puts the placeholder into the container
// and reports present and exposure; it is dismissed by a click on it or 3 s later.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.StandInAdView;

public class SplashAD {
    private static final long SHOW_MILLIS = 3000;

    private final String mPosId;
    private final SplashADListener mListener;
    private boolean mIsLoaded;
    private boolean mIsDismissed;

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        mPosId = posId;
        mListener = listener;
    }

    public void fetchAdOnly() {
        StandInAdView.post(() -> {
            if (!StandInAdView.hasPosId(mPosId)) {
                mListener.onNoAD(StandInAdView.noPosIdError());
                return;
            }
            mIsLoaded = true;
            mListener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
        });
    }

    public void showAd(ViewGroup container) {
        if (!mIsLoaded) {
            return;
        }
        final View view = StandInAdView.create(container.getContext(), Color.rgb(0x00, 0x89, 0x7B), 0);
        view.setOnClickListener(v -> dismiss(v));
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListener.onADPresent();
        mListener.onADExposure();
        StandInAdView.postDelayed(() -> dismiss(view), SHOW_MILLIS);
    }

    private void dismiss(View view) {
        if (mIsDismissed) {
            return;
        }
        mIsDismissed = true;
        StandInAdView.remove(view);
        mListener.onADDismissed();
    }
}

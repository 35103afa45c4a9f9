// Stand-in for the GDT (Tencent Youlianghui) ad SDK (com.qq.e), not served by any registry.
// loadAD() reports onADLoad and onVideoCached (or onError without a position id); showAD puts the placeholder over
// the activity and reports show and exposure; a click on it closes it and reports video complete, reward and close,
// in that order.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.qq.e.comm.util.StandInAdView;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mIsLoaded;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadAD() {
        StandInAdView.post(() -> {
            if (!StandInAdView.hasPosId(mPosId)) {
                mListener.onError(StandInAdView.noPosIdError());
                return;
            }
            mIsLoaded = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        if (!mIsLoaded) {
            return;
        }
        mIsLoaded = false;
        View view = StandInAdView.create(activity, Color.rgb(0xE5, 0x39, 0x35), 0);
        view.setOnClickListener(v -> {
            StandInAdView.remove(v);
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", mPosId + "-" + System.currentTimeMillis());
            mListener.onVideoComplete();
            mListener.onReward(reward);
            mListener.onADClose();
        });
        StandInAdView.overlay(activity, view);
        mListener.onADShow();
        mListener.onADExpose();
    }
}

// Stand-in for the Pangle (TT / Bytedance) ad SDK (com.bytedance.sdk.openadsdk), not served by any registry.
// Shown over the activity as a placeholder (reports onAdShow); a click on it closes it and reports video complete,
// reward verified (with the slot's reward amount and name) and close, in that order.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }

    private final AdSlot mSlot;
    private RewardAdInteractionListener mListener;

    TTRewardVideoAd(AdSlot slot) {
        mSlot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        mListener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        View view = StandInAdView.create(activity, Color.rgb(0xE5, 0x39, 0x35), 0);
        view.setOnClickListener(v -> {
            StandInAdView.remove(v);
            if (mListener != null) {
                mListener.onVideoComplete();
                mListener.onRewardVerify(true, mSlot.mRewardAmount, mSlot.mRewardName);
                mListener.onAdClose();
            }
        });
        StandInAdView.overlay(activity, view);
        if (mListener != null) {
            mListener.onAdShow();
        }
    }
}

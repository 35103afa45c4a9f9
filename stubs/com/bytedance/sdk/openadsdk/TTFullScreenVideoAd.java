// Stand-in for the Pangle (TT / Bytedance) ad SDK (com.bytedance.sdk.openadsdk), not served by any registry.
// Shown over the activity as a placeholder; a click on it closes it and reports video complete, then close.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener mListener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        mListener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        View view = StandInAdView.create(activity, Color.rgb(0x8E, 0x24, 0xAA), 0);
        view.setOnClickListener(v -> {
            StandInAdView.remove(v);
            if (mListener != null) {
                mListener.onVideoComplete();
                mListener.onAdClose();
            }
        });
        StandInAdView.overlay(activity, view);
        if (mListener != null) {
            mListener.onAdShow();
        }
    }
}

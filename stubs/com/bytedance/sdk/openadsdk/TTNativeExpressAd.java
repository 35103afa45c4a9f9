// Stand-in for the Pangle (TT / Bytedance) ad SDK (com.bytedance.sdk.openadsdk), not served by any registry.
// One express ad: its view is the placeholder. render() reports render success, attaching the view reports a show,
// a click reports a click; shown as an interstitial over an activity, a click closes it and reports onAdDismiss.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Everything here is drawn locally: render() always ends in onRenderSuccess with the slot's
 * requested size and never calls onRenderFail, whereas the real SDK renders served ad content and
 * can fail. The slide interval and video-interrupt settings are accepted but ignored.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final AdSlot mSlot;
    private final View mView;
    private ExpressAdInteractionListener mListener;
    private boolean mIsInterstitial;
    private boolean mIsDestroyed;

    TTNativeExpressAd(Context context, AdSlot slot, int color) {
        mSlot = slot;
        mView = StandInAdView.create(context, color, slot.mExpressHeight);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mListener != null && !mIsDestroyed) {
                    mListener.onAdShow(v, 1);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        mView.setOnClickListener(v -> {
            if (mIsInterstitial) {
                mIsInterstitial = false;
                StandInAdView.remove(mView);
                if (mListener instanceof AdInteractionListener) {
                    ((AdInteractionListener) mListener).onAdDismiss();
                }
            } else if (mListener != null) {
                mListener.onAdClicked(v, 1);
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void render() {
        StandInAdView.post(() -> {
            if (mListener != null && !mIsDestroyed) {
                mListener.onRenderSuccess(mView, mSlot.mExpressWidth, mSlot.mExpressHeight);
            }
        });
    }

    public View getExpressAdView() {
        return mView;
    }

    public void showInteractionExpressAd(Activity activity) {
        mIsInterstitial = true;
        StandInAdView.overlay(activity, mView);
    }

    public void setSlideIntervalTime(int intervalMillis) {
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
    }

    public void destroy() {
        mIsDestroyed = true;
        StandInAdView.remove(mView);
    }
}

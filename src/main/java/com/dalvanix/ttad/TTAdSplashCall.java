/*
 * Adapts the TTAdNative splash load to the BaseAdSplashCall callbacks. config stores the SDK
 * handle, slot and slot model. load passes a timeout of AD_TIME_OUT ms to the SDK and routes its
 * answer to the error, timeout or load callback. The load callback receives a TTAdSplashSource,
 * which forwards interaction events, adding a tracking map to show and click, and puts the splash
 * view into a container. ErrorCall reports a given error as soon as it is loaded.
 */
package com.dalvanix.ttad;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashSource;
import com.dalvanix.ad_core.splash.BaseAdSplashCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one splash ad; a load that takes longer than AD_TIME_OUT ms reports the timeout callback.
 */
public class TTAdSplashCall extends BaseAdSplashCall {
    /**
     * This value is both the timeout given to the SDK and the number handed to the timeout
     * callback.
     */
    private static final int AD_TIME_OUT = 3000;

    private TTAdNative mNative;
    private AdSlot adSlot;
    private AdSlotModel adSlotModel;

    public void config(TTAdNative mNative, AdSlot adSlot, AdSlotModel adSlotModel) {
        this.mNative = mNative;
        this.adSlot = adSlot;
        this.adSlotModel = adSlotModel;
    }

    @Override
    public void load() {
        mNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // Only the message is kept; the SDK error code is dropped. If no callback is set,
                // the error is dropped without notice.
                if (errorCallback != null) {
                    errorCallback.invoke(new Error(message));
                }
            }

            @Override
            public void onTimeout() {
                // The callback gets the configured limit (3000), not a measured time.
                if (timeoutCallback != null) {
                    timeoutCallback.invoke(AD_TIME_OUT);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                if (loadCallback != null) {
                    // adSlotModel is read when the SDK answers, so it is the model set by the
                    // latest config call.
                    loadCallback.invoke(new TTAdSplashSource(ad, adSlotModel));
                }
            }
        }, AD_TIME_OUT);
    }

    public static class TTAdSplashSource implements AdSplashSource {
        private TTSplashAd mAd;
        private AdSlotModel adSlotModel;

        public TTAdSplashSource(TTSplashAd ad, AdSlotModel adSlotModel) {
            this.mAd = ad;
            this.adSlotModel = adSlotModel;
        }

        /**
         * Builds the same keys as the reward source, but as an Object-valued map, which the splash
         * listener expects. content2 is platform plus code id with nothing between them, and
         * eventId is the ad type plus the suffix.
         */
        private Map<String, Object> event(String suffix) {
            Map<String, Object> dic = new HashMap<>();
            dic.put("content1", "SDK");
            dic.put("content2", adSlotModel.getPlatform() + adSlotModel.getCodeId());
            dic.put("content3", adSlotModel.getAdScene());
            dic.put("eventId", adSlotModel.getAdType() + suffix);
            return dic;
        }

        @Override
        public AdSplashSource setAdInteractionListener(final AdSplashInteractionListener listener) {
            // A null listener registers nothing; the source is returned either way for chaining.
            if (listener != null) {
                mAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        listener.onAdClicked(view, type, event("_click"));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        listener.onAdShow(view, type, event("_show"));
                    }

                    @Override
                    public void onAdSkip() {
                        listener.onAdSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        listener.onAdTimeOver();
                    }
                });
            }
            return this;
        }

        @Override
        public void render(ViewGroup container) {
            // Clearing the container first leaves the splash view as its only child.
            container.removeAllViews();
            container.addView(mAd.getSplashView());
        }
    }

    /**
     * Holds a prebuilt error, reported by load() (through run()) to the error callback set by then.
     */
    public static class ErrorCall extends BaseAdSplashCall implements Runnable {

        private Error mError;

        public ErrorCall(Error mError) {
            this.mError = mError;
        }

        @Override
        public void run() {
            // With no error callback set, the error goes nowhere.
            if (errorCallback != null) {
                errorCallback.invoke(mError);
            }
        }

        @Override
        public void load() {
            // Reports at once on the calling thread, so the error callback must be registered
            // before load.
            run();
        }
    }
}

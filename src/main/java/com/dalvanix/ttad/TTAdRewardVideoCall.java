/*
 * Adapts the TTAdNative reward-video load to the BaseAdRewardVideoCall callbacks. config stores
 * the SDK handle, slot and slot model. load then asks the SDK for one video and turns the answer
 * into either the load callback, with a TTAdRewardVideoSource, or the error callback. The source
 * forwards SDK playback events to an AdRewardVideoInteractionListener, adding an event map built
 * from the slot model to the show and click events. ErrorCall is a call that is already failed and
 * reports a given error as soon as it is loaded.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.reward.AdRewardVideoInteractionListener;
import com.dalvanix.ad_core.reward.AdRewardVideoSource;
import com.dalvanix.ad_core.reward.BaseAdRewardVideoCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads one reward video per request, shaped like TTAdFullscreenVideoCall.
 */
public class TTAdRewardVideoCall extends BaseAdRewardVideoCall {

    /**
     * These three are set only by config; load and the load callback read them.
     */
    private TTAdNative mNative;
    private AdSlot adSlot;
    private AdSlotModel adSlotModel;

    /**
     * Must be called before load(), which uses mNative without a null check.
     */
    public void config(TTAdNative mNative, AdSlot adSlot, AdSlotModel adSlotModel) {
        this.mNative = mNative;
        this.adSlot = adSlot;
        this.adSlotModel = adSlotModel;
    }

    @Override
    public void load() {
        // Only the SDK's message is kept. The numeric error code is dropped before it reaches the
        // error callback.
        mNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                didAdError(new Error(message));
                Log.d("TTAd-reward-error", message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // The anonymous listener reads the adSlotModel field when the SDK answers, not
                // when load was called. A config call made in between would change the model that
                // is reported.
                didAdLoad(ad, adSlotModel);
            }

            // The cached notice is ignored, so the load callback fires as soon as the ad object
            // arrives, whether or not its video is cached yet.
            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    public void didAdLoad(TTRewardVideoAd ad, AdSlotModel model) {
        // If no callback is registered, the loaded ad is dropped without notice.
        if (onAdLoadCallback != null) {
            onAdLoadCallback.invoke(new TTAdRewardVideoSource(ad, model));
        }
    }

    /**
     * If no error callback is registered, the error is dropped without notice.
     */
    public void didAdError(Error e) {
        if (onAdErrorCallback != null) {
            onAdErrorCallback.invoke(e);
        }
    }

    /**
     * Wraps one loaded video with the slot it came from, so its events can be tagged and it can be
     * shown in an activity.
     */
    public static class TTAdRewardVideoSource implements AdRewardVideoSource {

        private TTRewardVideoAd rewardVideoAd;
        private AdSlotModel adSlotModel;

        public TTAdRewardVideoSource(TTRewardVideoAd rewardVideoAd, AdSlotModel adSlotModel) {
            this.rewardVideoAd = rewardVideoAd;
            this.adSlotModel = adSlotModel;
        }

        /**
         * Builds the tracking map. content2 joins platform and code id with nothing between them,
         * so "ttad" and "945000002" give "ttad945000002". eventId is the ad type plus the suffix,
         * so "reward" and "_show" give "reward_show". A fresh map is built for each event.
         */
        private Map<String, String> event(String suffix) {
            Map<String, String> dic = new HashMap<>();
            dic.put("content1", "SDK");
            dic.put("content2", adSlotModel.getPlatform() + adSlotModel.getCodeId());
            dic.put("content3", adSlotModel.getAdScene());
            dic.put("eventId", adSlotModel.getAdType() + suffix);
            return dic;
        }

        @Override
        public AdRewardVideoSource setAdRewardVideoInteractionListener(final AdRewardVideoInteractionListener listener) {
            // If the ad or the listener is null, nothing is registered, but the source is still
            // returned so the render call can follow in the chain.
            if (rewardVideoAd != null && listener != null) {
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Only show and click carry the event map; the other callbacks pass no
                        // data.
                        listener.onAdShow(event("_show"));
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        listener.onAdVideoClick(event("_click"));
                    }

                    @Override
                    public void onAdClose() {
                        listener.onAdClose();
                    }

                    @Override
                    public void onVideoComplete() {
                        listener.onVideoComplete();
                    }

                    @Override
                    public void onVideoError() {
                        listener.onVideoError();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // The slot's code id goes out as adPositionNo.
                        listener.onRewardVerify(rewardVerify, rewardAmount, adSlotModel.getCodeId());
                    }

                    @Override
                    public void onSkippedVideo() {
                        listener.onSkippedVideo();
                    }
                });
            }
            return this;
        }

        @Override
        public void render(Activity activity) {
            // A null ad makes render do nothing, so no playback event will follow.
            if (rewardVideoAd != null) {
                rewardVideoAd.showRewardVideoAd(activity);
            }
        }
    }

    /**
     * Holds a prebuilt error, reported by load() (through run()) to the error callback set by then.
     */
    public static class ErrorCall extends BaseAdRewardVideoCall implements Runnable {

        private Error mError;

        public ErrorCall(Error mError) {
            this.mError = mError;
        }

        @Override
        public void run() {
            // A call with no error callback set reports nothing.
            if (onAdErrorCallback != null) {
                onAdErrorCallback.invoke(mError);
            }
        }

        @Override
        public void load() {
            // The error is reported at once on the calling thread, so onAdError must be set before
            // load or it is lost.
            run();
        }
    }
}

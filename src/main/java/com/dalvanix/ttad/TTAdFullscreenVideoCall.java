/*
 * Wraps the SDK full-screen video ad for the ad_core full-screen call API: config stores the
 * native client, slot and slot model, and load asks the SDK for one ad. Each of the SDK's three
 * callbacks goes to a matching base callback: errorCallback, loadCallback or cacheCallback. For a
 * load, the ad is first wrapped in a TTAdFullscreenVideoSource. The source attaches the caller's
 * interaction listener, adding tracking maps to show and bar-click events, and render shows the ad
 * on a given activity. Unlike the express and interstitial calls, this call keeps no loaded
 * sources. ErrorCall reports a preset error when run.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoListener;
import com.dalvanix.ad_core.fullscreen.AdFullscreenVideoSource;
import com.dalvanix.ad_core.fullscreen.BaseAdFullscreenVideoCall;

import java.util.HashMap;
import java.util.Map;

public class TTAdFullscreenVideoCall extends BaseAdFullscreenVideoCall {

    private TTAdNative mNative;
    private AdSlot adSlot;
    private AdSlotModel adSlotModel;
    /**
     * Must run before load, which uses mNative and adSlot without a null check.
     */
    public void config(TTAdNative mNative, AdSlot adSlot,AdSlotModel adSlotModel) {
        this.mNative = mNative;
        this.adSlot = adSlot;
        this.adSlotModel = adSlotModel;
    }


    @Override
    public void load() {
        mNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK error code is dropped; errorCallback receives only an Error built from
                // the message.
                didAdError(new Error(message));
                Log.d("TTAd-full-error",message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Loading and caching arrive as separate SDK callbacks, so a caller can hear from
                // loadCallback and cacheCallback at different times.
                didAdLoad(ad,adSlotModel);
                Log.d("TTAd-full-load","success");
            }

            @Override
            public void onFullScreenVideoCached() {
                didAdCached();
                Log.d("TTAd-full-cached","success");
            }
        });
    }

    public void didAdLoad(TTFullScreenVideoAd ad,AdSlotModel model){
        if (loadCallback != null){
            // A new source wraps each loaded ad. The call keeps no reference to it, so nothing in
            // this class ever destroys it.
            loadCallback.invoke(new TTAdFullscreenVideoSource(ad,model));
        }
    }

    public void didAdError(Error e){
        if (errorCallback != null){
            errorCallback.invoke(e);
        }
    }

    public void didAdCached(){
        if (cacheCallback != null){
            // cacheCallback always receives the fixed string "success" and no other data.
            cacheCallback.invoke("success");
        }
    }

    /**
     * Static, so it sees only the ad and slot model handed in and no state of the call that made
     * it.
     */
    public static class TTAdFullscreenVideoSource implements AdFullscreenVideoSource{

        private TTFullScreenVideoAd fullScreenVideoAd;
        private AdSlotModel adSlotModel;

        public TTAdFullscreenVideoSource(TTFullScreenVideoAd fullScreenVideoAd,AdSlotModel adSlotModel){
            this.fullScreenVideoAd = fullScreenVideoAd;
            this.adSlotModel = adSlotModel;
        }


        @Override
        public AdFullscreenVideoSource setAdFullscreenVideoInteractionListener(AdFullscreenVideoListener listener) {
            // With a null ad the listener is never attached, but the wrapper is still returned, so
            // chained calls keep working.
            if (fullScreenVideoAd != null){
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (listener != null){
                            // Tracking map: content1 is "SDK", content2 joins platform and code
                            // id, content3 is the scene, and eventId is the ad type plus "_show".
                            Map<String,Object> dic = new HashMap<>();
                            dic.put("content1","SDK");
                            dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                            dic.put("content3",adSlotModel.getAdScene());
                            dic.put("eventId",adSlotModel.getAdType()+"_show");
                            listener.onAdShow(dic);
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        if (listener != null){
                            Map<String,Object> dic = new HashMap<>();
                            dic.put("content1","SDK");
                            dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                            dic.put("content3",adSlotModel.getAdScene());
                            dic.put("eventId",adSlotModel.getAdType()+"_click");
                            listener.onAdVideoBarClick(dic);
                        }
                    }

                    @Override
                    public void onAdClose() {
                        if (listener != null){
                            // Close, complete and skip events are passed through without a
                            // tracking map.
                            listener.onAdClose();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        if (listener != null){
                            listener.onVideoComplete();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        if (listener != null){
                            listener.onSkippedVideo();
                        }
                    }
                });
            }
            return this;
        }

        @Override
        public void render(Activity activity) {
            if (fullScreenVideoAd != null){
                // Displays the ad over the given activity; with a null ad nothing happens.
                fullScreenVideoAd.showFullScreenVideoAd(activity);
            }
        }
    }

    /**
     * load is empty and the constructor only stores the error and calls it, so the error reaches
     * errorCallback only when run executes.
     */
    static public class ErrorCall extends BaseAdFullscreenVideoCall implements Runnable{

        private Error mError;

        public ErrorCall(Error mError){
            this.mError = mError;
            load();
        }

        @Override
        public void run() {
            if (errorCallback != null){
                errorCallback.invoke(mError);
            }
        }

        @Override
        public void load() {

        }
    }
}

/*
 * Loads the SDK's interaction express ads, used as interstitials, for the ad_core interstitial
 * call API. config stores the inputs, load asks the SDK, and results go to loadCallback as
 * TTAdInterstitialSource wrappers, or to errorCallback. Unlike the express call, an empty result
 * counts as an error here. The call keeps the latest batch and destroys it on reload, on
 * destroy(), or as soon as it arrives if destroy() already ran. Each source renders, then shows on
 * an activity. A source stays silent and inert once destroyed, and it hands itself to the listener
 * when rendering succeeds.
 */
package com.dalvanix.ttad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.interstitial.AdInterstitialInteractionListener;
import com.dalvanix.ad_core.interstitial.AdInterstitialRender;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.ad_core.interstitial.BaseAdInterstitialCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdInterstitialCall extends BaseAdInterstitialCall {

    private TTAdNative mNative;
    private AdSlot adSlot;
    /**
     * Starts as null and holds the latest batch until destroyAllAdSources releases it and sets it
     * back to null.
     */
    private List<AdInterstitialSource> mSources;
    private AdSlotModel adSlotModel;

    /**
     * 标记是否已经手动执行了销毁操作
     */
    private boolean mIsCallDestroyed;

    /**
     * The flag is set first so a batch still loading is destroyed on arrival, not handed to
     * loadCallback.
     */
    @Override
    public void destroy() {
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }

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
        // The SDK returns a list of express ads through this listener, one wrapper per ad.
        mNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                didAdError(new Error(message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list == null || list.size() == 0 ){
                    // A null or empty list is reported as an error whose message asks for a retry,
                    // so loadCallback never receives an empty list.
                    didAdError(new Error("需要重试"));
                }else {
                    List<AdInterstitialSource> mAdInterstitialSources = new ArrayList<>();
                    for (TTNativeExpressAd ad: list) {
                        mAdInterstitialSources.add(new TTAdInterstitialSource(ad,adSlotModel));
                    }
                    didAdLoad(mAdInterstitialSources);
                }

            }
        });
    }

    /**
     * Destroys the previous batch before storing the new one. If the call was already destroyed,
     * the new batch is destroyed too and loadCallback is skipped.
     */
    public void didAdLoad(List<AdInterstitialSource> mSources){
        // 清理已加载过的所有广告
        destroyAllAdSources();

        this.mSources = mSources;
        if (mIsCallDestroyed) {
            destroyAllAdSources();
        } else if (loadCallback != null) {
            loadCallback.invoke(mSources);
        }
    }

    public void didAdError(Error e){
        if (errorCallback != null){
            errorCallback.invoke(e);
        }
    }

    /**
     * 销毁所有已加载的资源
     */
    private void destroyAllAdSources() {
        // Null after an earlier destroy, so repeated destroy calls do nothing and no source is
        // destroyed twice.
        if (mSources == null) {
            return;
        }

        for (AdInterstitialSource source : mSources) {
            source.destroy();
        }

        mSources = null;
    }

    /**
     * Static, so it cannot read the call's flag; the call reaches it only through
     * destroyAllAdSources, which calls destroy on each source.
     */
    public static class TTAdInterstitialSource implements AdInterstitialSource, AdInterstitialRender {

        private TTNativeExpressAd mAd;
        private AdSlotModel adSlotModel;

        public TTAdInterstitialSource(TTNativeExpressAd mAd,AdSlotModel adSlotModel){
            this.mAd = mAd;
            this.adSlotModel = adSlotModel;
        }

        /**
         * Never reset once set, so a destroyed source can neither render nor show again.
         */
        private boolean mIsDestroy;

        @Override
        public void render() {
            // Rendering a destroyed ad is skipped, so no render callbacks follow destroy.
            if (mIsDestroy) {
                return;
            }
            mAd.render();
        }

        @Override
        public void destroy() {
            // 标记已手动销毁，内部将不再回调
            mIsDestroy = true;
            mAd.destroy();
        }

        @Override
        public void show(Activity activity) {
            // Showing a destroyed ad is skipped. onRenderSuccess passes this source to the
            // listener, which gives the caller the object to call show on.
            if (mIsDestroy) {
                return;
            }
            mAd.showInteractionExpressAd(activity);
        }

        @Override
        public AdInterstitialSource setAdInterstitialInteractionListener(AdInterstitialInteractionListener listener) {
            // Every callback below returns early once this source is destroyed, so the listener
            // hears nothing after destroy.
            mAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    if (mIsDestroy) {
                        return;
                    }
                    if (listener != null){
                        listener.onAdClose();
                    }
                }

                @Override
                public void onAdClicked(View view, int i) {
                    if (mIsDestroy) {
                        return;
                    }
                    if (listener != null){
                        // Tracking map with String values: content1 "SDK", content2 platform plus
                        // code id, content3 the scene, eventId the ad type plus "_click".
                        Map<String,String> dic = new HashMap<>();
                        dic.put("content1","SDK");
                        dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                        dic.put("content3",adSlotModel.getAdScene());
                        dic.put("eventId",adSlotModel.getAdType()+"_click");
                        listener.onAdClicked(dic);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (mIsDestroy) {
                        return;
                    }
                    if (listener != null){
                        Map<String,String> dic = new HashMap<>();
                        dic.put("content1","SDK");
                        dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                        dic.put("content3",adSlotModel.getAdScene());
                        dic.put("eventId",adSlotModel.getAdType()+"_show");
                        listener.onAdShow(dic);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    if (mIsDestroy) {
                        return;
                    }
                    if (listener != null){
                        // The SDK's failure message and code are dropped; the listener receives
                        // only the event.
                        listener.onRenderFail();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (mIsDestroy) {
                        return;
                    }
                    if (listener != null){
                        // Passes this wrapper, not the rendered view, so the listener gets an
                        // object it can show.
                        listener.onRenderSuccess(TTAdInterstitialSource.this);
                    }
                }
            });
            return this;
        }
    }

    /**
     * Unlike the other ErrorCall classes, the constructor only stores the error; the error reaches
     * errorCallback only when run executes.
     */
    static public class ErrorCall extends BaseAdInterstitialCall implements Runnable{

        private Error mError;

        public ErrorCall(Error mError){
            this.mError = mError;
        }

        @Override
        public void run() {
            if (errorCallback != null){
                errorCallback.invoke(mError);
            }
        }

        @Override
        public void destroy() {

        }

        @Override
        public void load() {

        }
    }

}

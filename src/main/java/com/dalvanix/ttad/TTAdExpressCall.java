/*
 * Wraps the TTAdNative native express ad request for the ad_core express call API: config stores
 * the native client, slot and slot model, load asks the SDK for ads, and the SDK's answer goes
 * either to errorCallback or, wrapped as TTAdExpressSource objects, to loadCallback. The call
 * keeps the latest batch in mSources and destroys it before a new batch replaces it, or at once if
 * destroy() ran before the SDK answered. Each source forwards click and show events with a
 * tracking map built from the slot model. Once the source or its owning call is destroyed, each
 * source sends render results to its onDestroy callback instead of the listener. ErrorCall is a
 * call whose load does nothing and which reports a preset error when run.
 */
package com.dalvanix.ttad;

import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.dalvanix.ad_core.base.AdSlotModel;
import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressInteractionListener;
import com.dalvanix.ad_core.express.AdExpressRender;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.express.BaseAdExpressCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TTAdExpressCall extends BaseAdExpressCall {

    /**
     * Holds the sources of the latest load so destroy can release them; starts as an empty list
     * and is set to null each time the sources are destroyed.
     */
    private List<AdExpressSource> mSources = new ArrayList<>();

    /**
     * 标记是否已经手动执行了销毁操作
     */
    private boolean mIsCallDestroyed;

    /**
     * The flag is set before the sources are destroyed, so a batch that arrives later is destroyed
     * in didAdLoad and live sources send render results to their onDestroy callback.
     */
    @Override
    public void destroy() {
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }

    /**
     * Must run before load, which uses mAdNative and mSlot without a null check.
     */
    public void config(TTAdNative mAdNative, AdSlot mSlot, AdSlotModel adSlotModel) {
        this.mAdNative = mAdNative;
        this.mSlot = mSlot;
        this.adSlotModel = adSlotModel;
    }

    private TTAdNative mAdNative;
    private AdSlot mSlot;
    private AdSlotModel adSlotModel;

    @Override
    public void load() {
        mAdNative.loadNativeExpressAd(mSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                didAdError(code,message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result counts as a successful load with an empty list, not as an
                // error, so loadCallback still fires.
                if (ads == null || ads.size() == 0){
                    didAdLoad(new ArrayList<>());
                }else {
                    List<AdExpressSource> mAdExpressSources = new ArrayList<>();
                    for ( TTNativeExpressAd ad:ads) {
                        // Every wrapper shares this call's adSlotModel, which it later reads for
                        // its tracking maps.
                        mAdExpressSources.add(new TTAdExpressSource(ad,adSlotModel));
                    }
                    didAdLoad(mAdExpressSources);
                }

            }
        });
    }

    /**
     * Only the message reaches errorCallback; the numeric code is only logged.
     */
    public void didAdError(int errorCode,String errorMsg){
        if (errorCallback != null){
            errorCallback.invoke(new Error(errorMsg));
        }
        Log.d("Ad",String.format("error code: %s ; message: %s ",errorCode,errorMsg));
    }

    /**
     * The old batch is always destroyed first. If destroy() was called while the request was
     * pending, the new batch is destroyed too and loadCallback is skipped, so the caller never
     * receives ads it has already given up.
     */
    public void didAdLoad(List<AdExpressSource> mSources){
        // 清理已加载过的所有广告
        destroyAllAdSources();

        this.mSources = mSources;
        if (mIsCallDestroyed) {
            destroyAllAdSources();
        } else if (loadCallback != null) {
            loadCallback.invoke(mSources);
        }
    }

    /**
     * 销毁所有已加载的资源
     */
    private void destroyAllAdSources() {
        // mSources is null after an earlier destroy, so a second call does nothing and no source
        // is destroyed twice.
        if (mSources == null) {
            return;
        }

        for (AdExpressSource source : mSources) {
            source.destroy();
        }

        mSources = null;
    }

    /**
     * An inner class, not static, so its render callbacks can read the owning call's
     * mIsCallDestroyed.
     */
    public class TTAdExpressSource implements AdExpressSource , AdExpressRender {

        private TTNativeExpressAd mAd;
        private AdSlotModel adSlotModel;

        public TTAdExpressSource(TTNativeExpressAd mAd,AdSlotModel adSlotModel){
            this.mAd = mAd;
            this.adSlotModel = adSlotModel;
        }

        @Override
        public AdExpressSource setAdInteractionListener(AdExpressInteractionListener listener) {
            // The listener passed in is captured by the SDK callback below, and this wrapper is
            // returned for chaining.
            mAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    if (listener != null){
                        // Tracking map: content1 is the fixed "SDK", content2 joins platform and
                        // code id, content3 is the scene, and eventId is the ad type plus
                        // "_click".
                        Map<String,Object> dic = new HashMap<>();
                        dic.put("content1","SDK");
                        dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                        dic.put("content3",adSlotModel.getAdScene());
                        dic.put("eventId",adSlotModel.getAdType()+"_click");
                        listener.onAdClicked(view,i,dic);
                    }
                }

                @Override
                public void onAdShow(View view, int i) {
                    if (listener != null){
                        Map<String,Object> dic = new HashMap<>();
                        dic.put("content1","SDK");
                        dic.put("content2",adSlotModel.getPlatform()+adSlotModel.getCodeId());
                        dic.put("content3",adSlotModel.getAdScene());
                        dic.put("eventId",adSlotModel.getAdType()+"_show");
                        listener.onAdShow(view,i,dic);
                    }
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // After either this source or the whole call is destroyed, the render result
                    // goes to mOnDestroyCallback with the view, and the listener hears nothing of
                    // it.
                    if (mIsDestroy || mIsCallDestroyed) {
                        if (mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(view);
                        }
                    } else if (listener != null) {
                        listener.onRenderFail(view, s, i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (mIsDestroy || mIsCallDestroyed) {
                        if (mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(view);
                        }
                    } else if (listener != null) {
                        listener.onRenderSuccess(view, v, v1);
                    }
                }
            });
            return this;
        }

        @Override
        public AdExpressSource setSlideIntervalTime(int i) {
            mAd.setSlideIntervalTime(i);
            return this;
        }

        @Override
        public AdExpressSource setCanInterruptVideoPlay(boolean b) {
            mAd.setCanInterruptVideoPlay(b);
            return this;
        }

        /**
         * Set through onDestroy; if it was never set, render results after destruction are
         * dropped.
         */
        private Function1<View> mOnDestroyCallback;
        @Override
        public AdExpressRender onDestroy(Function1<View> mOnDestroyCallback) {
            this.mOnDestroyCallback = mOnDestroyCallback;
            return this;
        }

        /**
         * Reset by render, so rendering again after destroy lets results reach the listener again,
         * unless the owning call is destroyed.
         */
        private boolean mIsDestroy;
        @Override
        public void render() {
            mIsDestroy = false;
            if (mAd != null){
                mAd.render();
            }
        }

        @Override
        public void destroy() {
            // The flag is set before the SDK ad is destroyed, so late render callbacks take the
            // onDestroy path.
            mIsDestroy = true;
            if (mAd != null){
                mAd.destroy();
            }
        }

        @Override
        public View getAdView() {
            return mAd.getExpressAdView();
        }
    }

    /**
     * The constructor's load() call does nothing, and errorCallback is read only when run
     * executes, so it must be set before run.
     */
    static public class ErrorCall extends BaseAdExpressCall implements Runnable{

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
        public void destroy() {

        }

        @Override
        public void load() {

        }
    }

}

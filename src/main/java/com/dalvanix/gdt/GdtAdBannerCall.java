/*
 * Wraps a GDT UnifiedBannerView as a banner source for the ad core. load() hands a one-element
 * source list to the load callback at once, before anything is fetched. The SDK request starts
 * only when the caller renders that source; its listener then forwards receive, exposure, click
 * and close events to the interaction listener, and no-ad errors to the call's error callback. Two
 * flags, one on the call and one on the source, mark destruction, and once either is set, late
 * receive or no-ad events go to the onDestroy callback instead.
 */
package com.dalvanix.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.dalvanix.ad_core.banner.AdBannerInteractionListener;
import com.dalvanix.ad_core.banner.AdBannerRender;
import com.dalvanix.ad_core.banner.AdBannerSource;
import com.dalvanix.ad_core.banner.BaseAdBannerCall;
import com.dalvanix.ad_core.base.Function1;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtAdBannerCall extends BaseAdBannerCall {

    private List<AdBannerSource> mSources;
    /**
     * Set by destroy() and never cleared; the source's SDK listener reads it to drop late results.
     */
    private boolean mIsCallDestroyed;
    private Activity activity;
    private String appId;
    private String codeId;

    public GdtAdBannerCall(Activity activity, String appId, String codeId) {
        this.activity = activity;
        this.appId = appId;
        this.codeId = codeId;
    }

    /***************************************广告对象销毁************************************************/
    @Override public void destroy() {
        // Base cleanup runs first, then the flag is raised before the sources are destroyed, so
        // callbacks arriving afterwards see the call as destroyed.
        super.destroy();
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }
    /***************************************广告对象加载************************************************/
    @Override public void load() {
        List<AdBannerSource> sources = new ArrayList<>();
        sources.add(new GdtAdBannerSource(activity,appId,codeId,this));
        // Because the list is delivered at once, the load callback fires even when no ad will be
        // available; that failure shows up only later, after render().
        didAdLoad(sources);
    }

    private void destroyAllAdSources() {
        if(mSources == null) {
            return;
        }

        for (final AdBannerSource ad : mSources) {
            ad.destroy();
        }
        mSources = null;
    }


    public void didAdLoad(List<AdBannerSource> sources) {
        // Earlier sources are destroyed first, so a repeated load does not leave a previous banner
        // view alive.
        destroyAllAdSources();
        mSources = sources;
        // If the call was destroyed in the meantime, the new sources are torn down too and the
        // callback is skipped.
        if (mIsCallDestroyed) {
            destroyAllAdSources();
            return;
        }
        if(onLoadCallback != null) {
            onLoadCallback.invoke(sources);
        }
    }

    public void didAdError(Error e) {
        if(onErrorCallback != null) {
            onErrorCallback.invoke(e);
        }
    }

    /***************************************广告对象内部子类************************************************/
    public static class GdtAdBannerSource implements AdBannerSource,AdBannerRender{
        private GdtAdBannerCall mCall;
        private boolean mIsDestroy;
        private Function1<View> mOnDestroyCallback;
        private UnifiedBannerView bannerView;
        private AdBannerInteractionListener listener;

        public GdtAdBannerSource(Activity activity, String appId, String codeId, GdtAdBannerCall call) {
            this.mCall = call;
            bannerView = new UnifiedBannerView(activity, appId, codeId, new UnifiedBannerADListener() {
                @Override
                public void onNoAD(AdError adError) {
                    // After destruction the view goes to the onDestroy callback instead of an
                    // error being reported.
                    if(mIsDestroy || mCall.mIsCallDestroyed) {
                        if(mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(bannerView);
                        }
                        return;
                    }
                    if (call != null) {
                        call.didAdError(new Error(adError.getErrorMsg()));
                    }
                    Log.v("gdt",adError.getErrorMsg()+" - "+adError.getErrorCode());
                }

                @Override
                public void onADReceive() {
                    if(mIsDestroy || mCall.mIsCallDestroyed) {
                        if(mOnDestroyCallback != null) {
                            mOnDestroyCallback.invoke(bannerView);
                        }
                        return;
                    }

                   // Receiving the ad counts as rendered; the size passed on is whatever the view
                   // currently measures.
                   if(listener != null ){
                       listener.onRenderSuccess(bannerView,bannerView.getWidth(),bannerView.getHeight());
                   }
                }
                @Override
                public void onADExposure() {
                    if(listener != null ){
                        // Banner events pass 0 and null for the listener's remaining arguments.
                        listener.onAdShow(bannerView,0,null);
                    }
                }

                @Override
                public void onADClosed() {
                    if(listener != null ){
                        listener.onAdClose(bannerView,0);
                    }
                }

                @Override
                public void onADLeftApplication() {

                }

                @Override
                public void onADClicked() {
                    if(listener != null ){
                        listener.onAdClicked(bannerView,0,null);
                    }
                }

                @Override
                public void onADOpenOverlay() {

                }

                @Override
                public void onADCloseOverlay() {

                }
            });
        }

        /***************************************接口实现************************************************/
        @Override public void render() {
            // Clears the source's destroyed flag so results of this request reach the listener;
            // once destroy() has nulled bannerView, no request is made.
            mIsDestroy = false;
            if(bannerView != null){
                bannerView.loadAD();
            }
        }

        /**
         * bannerView is used here without a null check, so this must be called before destroy().
         */
        @Override public AdBannerSource setSliderIntervalTime(int seconds) {
            //setRefresh 设置每隔多少s刷新
            bannerView.setRefresh(seconds);
            return this;
        }

        @Override public AdBannerSource setInteractionListener(AdBannerInteractionListener listener) {
            this.listener = listener;
            return this;
        }

        @Override public AdBannerRender onDestroy(Function1<View> callback) {
            mOnDestroyCallback = callback;
            return this;
        }

        @Override public void destroy() {
            // The flag is set before the view is destroyed, so any SDK callback that follows is
            // routed to the onDestroy callback.
            mIsDestroy = true;
            if(bannerView != null){
                bannerView.destroy();
            }
            bannerView = null;
        }
    }
}

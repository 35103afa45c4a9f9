/*
 * Loads a batch of GDT native express ads and exposes each returned view as its own renderable
 * source. load() builds a NativeExpressAD with the configured size and requests mCount ads. The
 * call is itself the SDK listener, so onADLoaded wraps every view, stores the wrappers in mSources
 * and passes them to the load callback. Later per-view events are routed by finding the wrapper
 * that holds the same view object. Sources remove themselves from mSources when destroyed, and a
 * destroyed call or source sends render results to the onDestroy callback instead of the listener.
 */
package com.dalvanix.gdt;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dalvanix.ad_core.base.Function1;
import com.dalvanix.ad_core.express.AdExpressInteractionListener;
import com.dalvanix.ad_core.express.AdExpressRender;
import com.dalvanix.ad_core.express.AdExpressSource;
import com.dalvanix.ad_core.express.BaseAdExpressCall;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtAdExpressCall extends BaseAdExpressCall implements NativeExpressAD.NativeExpressADListener {
    private NativeExpressAD mAd;
    private boolean mIsCallDestroyed;
    private Context mContext;
    private String mAppId;
    private String mCodeId;
    private ADSize mAdSize;
    private int mCount;
    /**
     * Starts as an empty list and is reset to one after teardown, so the event loops below can
     * iterate it without a null check.
     */
    private List<GdtAdExpressSource> mSources = new ArrayList<>();

    public GdtAdExpressCall(Context context, String appId, String codeId, int expressWidth, int expressHeight, int count) {
        mContext = context;
        mAppId = appId;
        mCodeId = codeId;
        mAdSize = new ADSize(expressWidth, expressHeight);
        mCount = count;
    }

    void removeSource(GdtAdExpressSource ad) {
        if(mSources != null) {
            mSources.remove(ad);
        }
    }


    @Override public void onADLoaded(List<NativeExpressADView> list) {
        // A null or empty result is still reported as a successful load with zero sources, not as
        // an error.
        if(list == null || list.size() == 0) {
            didAdLoad(new ArrayList<GdtAdExpressSource>());
            return;
        }

        // For example, asking for 3 ads and receiving 2 views yields a list of 2 sources.
        List<GdtAdExpressSource> sources = new ArrayList<>();
        for (final NativeExpressADView ad : list) {
            sources.add(new GdtAdExpressSource(ad,this));
        }
        didAdLoad(sources);
    }

    @Override public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // Matching is by reference; an event for a view no longer in mSources, for instance after
        // its source was destroyed, finds no match and is dropped.
        for (final GdtAdExpressSource source : mSources) {
            if(source.mAd == nativeExpressADView) {
                source.didRendererFail();
                break;
            }
        }
    }

    @Override public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        for (final GdtAdExpressSource source : mSources) {
            if(source.mAd == nativeExpressADView) {
                source.didRendererSuccess();
                break;
            }
        }
    }

    @Override public void onADExposure(NativeExpressADView nativeExpressADView) {
        for (final GdtAdExpressSource source : mSources) {
            if(source.mAd == nativeExpressADView) {
                source.didAdShow();
                break;
            }
        }
    }

    @Override public void onADClicked(NativeExpressADView nativeExpressADView) {
        for (final GdtAdExpressSource source : mSources) {
            if(source.mAd == nativeExpressADView) {
                source.didAdClick();
                break;
            }
        }

    }

    @Override public void onADClosed(NativeExpressADView nativeExpressADView) {
        for (final GdtAdExpressSource source : mSources) {
            if(source.mAd == nativeExpressADView) {
                source.didAdClose();
                break;
            }
        }
    }



    @Override public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
    }

    @Override public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        //正在打开其它视图回调，由于目前没有用到这个回调，所以留空
    }

    @Override public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
    }

    @Override public void onNoAD(AdError adError) {
        // A no-ad result goes straight to the error callback and is logged with its message and
        // code under the gdt tag.
        didAdError(new Error(adError.getErrorMsg()));
        Log.v("gdt",adError.getErrorMsg()+" - "+adError.getErrorCode());
    }


    @Override public void load() {
        // A new NativeExpressAD is built on every load, and mCount sets how many ads one request
        // asks for.
        mAd = new NativeExpressAD(mContext, mAdSize, mAppId, mCodeId, this);
        mAd.loadAD(mCount);
    }


    public void didAdError(Error e) {
        if(errorCallback != null) {
            errorCallback.invoke(e);
        }
    }
    public void didAdLoad(List<GdtAdExpressSource> sources) {
        // Previous sources are destroyed before the new batch replaces them; if the call was
        // destroyed while loading, the new batch is destroyed too and nothing is reported.
        destroyAllAdSources();
        mSources = sources;
        if (mIsCallDestroyed) {
            destroyAllAdSources();
            return;
        }

        if(loadCallback != null) {
            // The sources are copied into a List<AdExpressSource> because Java generics do not
            // accept a List<GdtAdExpressSource> where that type is expected.
            List<AdExpressSource> arr = new ArrayList<>();
            arr.addAll(sources);
            loadCallback.invoke(arr);
        }
    }


    /***************************************广告对象销毁************************************************/
    @Override public void destroy() {
        // Raising the flag first means the sources destroyed here, and any late SDK callback, see
        // the call as destroyed.
        mIsCallDestroyed = true;
        destroyAllAdSources();
    }
    private void destroyAllAdSources() {
        if(mSources == null) {
            return;
        }

        // destroy() removes each source from mSources, so iterate over a copy
        for (final AdExpressSource ad : new ArrayList<>(mSources)) {
            ad.destroy();
        }
        // Reset to an empty list rather than null, so later lookups and removeSource keep working.
        mSources = new ArrayList<>();
    }

    /***************************************广告对象内部子类************************************************/
    public class GdtAdExpressSource implements AdExpressSource,AdExpressRender{
        private GdtAdExpressCall mCall;
        private boolean mIsDestroy;
        private Function1<View> mOnDestroyCallback;
        private NativeExpressADView mAd;
        private AdExpressInteractionListener mInteractionListener;

        public GdtAdExpressSource(NativeExpressADView ad, GdtAdExpressCall call) {
            this.mAd = ad;
            this.mCall = call;
            // Video preloading starts as soon as the view is wrapped, before render() is called.
            mAd.preloadVideo();
        }

        /***************************************接口实现************************************************/
        @Override public void render() {
            // Clearing the flag lets a re-render report its result to the listener again.
            mIsDestroy = false;
            if(mAd != null){
                mAd.render();
            }
        }

        void didRendererFail() {
            // A destroyed source hands its view to the onDestroy callback instead of reporting the
            // failure.
            if(mIsDestroy || GdtAdExpressCall.this.mIsCallDestroyed) {
                if(mOnDestroyCallback != null) {
                    mOnDestroyCallback.invoke(mAd);
                }
                return;
            }
            if(mInteractionListener != null) {
                // Failures carry an empty message and code -1.
                mInteractionListener.onRenderFail(mAd,"",-1);
            }
        }

        void didRendererSuccess() {
            if(mIsDestroy || GdtAdExpressCall.this.mIsCallDestroyed) {
                if(mOnDestroyCallback != null) {
                    mOnDestroyCallback.invoke(mAd);
                }
                return;
            }

            if(mInteractionListener != null) {
                // The view's current width and height are reported as its rendered size.
                mInteractionListener.onRenderSuccess(mAd,mAd.getWidth(),mAd.getHeight());
            }
        }

        void didAdClick() {
            if(mInteractionListener != null) {
                mInteractionListener.onAdClicked(mAd, -1,null);
            }
        }


        void didAdShow() {
            if(mInteractionListener != null) {
                mInteractionListener.onAdShow(mAd,-1,null);
            }
        }






        void didAdClose() {
            if(mInteractionListener != null) {
                mInteractionListener.onAdClose(mAd);
            }
        }

        @Override public AdExpressSource setAdInteractionListener(AdExpressInteractionListener listener) {
            mInteractionListener = listener;
            return this;
        }

        /**
         * Accepted for chaining only; it stores nothing.
         */
        @Override public AdExpressSource setSlideIntervalTime(int seconds) {
            return this;
        }

        @Override public AdExpressRender onDestroy(Function1<View> callback) {
            mOnDestroyCallback = callback;
            return this;
        }

        @Override public View getAdView() {
            return mAd;
        }

        @Override public void destroy() {
            mIsDestroy = true;
            // Removing itself from the call's list stops further SDK events from being routed
            // here; the view reference is kept, so getAdView still returns it.
            mCall.removeSource(this);
            if(mAd != null){
                mAd.destroy();
            }
        }

        @Override
        public AdExpressSource setCanInterruptVideoPlay(boolean b) {
            return this;
        }
    }
}

/*
 * Adapts a GDT unified interstitial ad so that one object serves as the call, the source and the
 * render. The constructor creates the SDK ad with a listener, and load() requests it. On receipt
 * the call reports itself as the single loaded source, then signals render success to the
 * interaction listener. show() displays the ad as a popup window over the given activity, and
 * destroy() closes and destroys the SDK ad.
 */
package com.dalvanix.gdt;

import android.app.Activity;
import android.util.Log;

import com.dalvanix.ad_core.interstitial.AdInterstitialInteractionListener;
import com.dalvanix.ad_core.interstitial.AdInterstitialRender;
import com.dalvanix.ad_core.interstitial.AdInterstitialSource;
import com.dalvanix.ad_core.interstitial.BaseAdInterstitialCall;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class GdtAdInterstitialCall extends BaseAdInterstitialCall implements AdInterstitialSource, AdInterstitialRender {


    private UnifiedInterstitialAD mAd;
    private AdInterstitialInteractionListener mInteractionListener;
    private String mCodeId;
    private String mAppId;
    /**
     * Set by destroy() and checked when an ad arrives, so a late result is discarded.
     */
    private boolean mIsCallDestroyed;

    public GdtAdInterstitialCall(Activity mActivity, String appId, String codeId) {
        mAppId = appId;
        mCodeId = codeId;
        mAd = new UnifiedInterstitialAD(mActivity, appId, codeId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                if (mIsCallDestroyed) {
                    // An ad that arrives after destroy() is torn down again and reported to no
                    // one.
                    destroy();
                    return;
                }

                // The load callback runs before onRenderSuccess, so a listener set from inside
                // that callback still receives the render event.
                didLoad();

                if (mInteractionListener != null) {
                    mInteractionListener.onRenderSuccess(GdtAdInterstitialCall.this);
                }
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                didAdError(new Error(adError.getErrorMsg()));
                Log.v("gdt", adError.getErrorMsg() + " - " + adError.getErrorCode());
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {

                if (mInteractionListener != null) {
                    mInteractionListener.onAdShow(null);
                }
            }

            @Override
            public void onADClicked() {
                if (mInteractionListener != null) {
                    mInteractionListener.onAdClicked(null);
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if (mInteractionListener != null) {
                    mInteractionListener.onAdClose();
                }
            }
        });
    }

    @Override
    public void load() {
        if (mAd != null) {
            mAd.loadAD();
        }
    }

    @Override
    public void show(Activity activity) {
        mAd.showAsPopupWindow(activity);
    }

    @Override
    public AdInterstitialSource setAdInterstitialInteractionListener(AdInterstitialInteractionListener listener) {
        mInteractionListener = listener;
        return this;
    }

    /**
     * Empty: display happens in show(), and render success is signalled when the ad is received.
     */
    @Override
    public void render() {

    }

    @Override
    public void destroy() {
        mIsCallDestroyed = true;
        if (mAd != null) {
            // The ad is closed before it is destroyed, so a popup that is still showing is
            // dismissed first.
            mAd.close();
            mAd.destroy();
        }
    }

    public void didLoad() {
        if (loadCallback != null) {
            List<AdInterstitialSource> arr = new ArrayList<>();
            // The list holds only this object, since the call is its own source.
            arr.add(this);
            loadCallback.invoke(arr);
        }
    }

    void didAdError(Error e) {
        if (errorCallback != null) {
            errorCallback.invoke(e);
        }
    }
}

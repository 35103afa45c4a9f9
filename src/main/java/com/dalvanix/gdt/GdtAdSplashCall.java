/*
 * Wraps a GDT SplashAD as a splash call. The constructor builds the SDK ad with a listener that
 * forwards its events. load() fetches without showing, loadCallback receives this object once
 * onADLoaded fires, and render(container) shows the fetched ad. A no-ad answer goes to
 * errorCallback, and exposure and dismissal go to the interaction listener, which is read when
 * each event fires.
 */
package com.dalvanix.gdt;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.dalvanix.ad_core.splash.AdSplashInteractionListener;
import com.dalvanix.ad_core.splash.AdSplashSource;
import com.dalvanix.ad_core.splash.BaseAdSplashCall;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * This call is its own source: load() only fetches, and render() shows the fetched ad in the
 * container the app passes.
 */
public class GdtAdSplashCall extends BaseAdSplashCall implements AdSplashSource {

    private SplashAD mAd;
    private AdSplashInteractionListener mInteractionListener;

    public GdtAdSplashCall(Activity activity, String appId, String codeId) {
        // The trailing 0 passed after the listener is the fetch delay argument; 0 leaves the delay
        // to the SDK.
        mAd = new SplashAD(activity, appId, codeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                // GDT does not tell a skip from the end of the countdown; both leave the splash.
                if (mInteractionListener != null) {
                    mInteractionListener.onAdSkip();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (errorCallback != null) {
                    errorCallback.invoke(new Error(adError.getErrorMsg()));
                }
                Log.v("gdt", adError.getErrorMsg() + " - " + adError.getErrorCode());
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADExposure() {
                if (mInteractionListener != null) {
                    // Exposure, not onADPresent, counts as shown. GDT supplies none of the
                    // tracking arguments, so they go out as null, 0 and null.
                    mInteractionListener.onAdShow(null, 0, null);
                }
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                if (loadCallback != null) {
                    loadCallback.invoke(GdtAdSplashCall.this);
                }
            }
        }, 0);
    }

    @Override
    public void load() {
        // Only fetches; nothing appears until render passes a container to showAd, which belongs
        // after loadCallback has fired.
        mAd.fetchAdOnly();
    }

    @Override
    public AdSplashSource setAdInteractionListener(AdSplashInteractionListener listener) {
        mInteractionListener = listener;
        return this;
    }

    @Override
    public void render(ViewGroup container) {
        mAd.showAd(container);
    }
}

/*
 * Stores the load and error callbacks for subclasses. Each setter replaces the earlier one and
 * returns this. load() and destroy() are left to subclasses.
 */
package com.dalvanix.ad_core.interstitial;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdInterstitialCall implements AdInterstitialCall {
    /**
     * Null until onAdLoad is called, so subclasses check before invoking.
     */
    protected Function1<List<AdInterstitialSource>> loadCallback;
    protected Function1<Error> errorCallback;

    @Override
    public AdInterstitialCall onAdLoad(Function1<List<AdInterstitialSource>> callback) {
        loadCallback = callback;
        return this;
    }

    @Override
    public AdInterstitialCall onAdError(Function1<Error> callback) {
        errorCallback = callback;
        return this;
    }
}

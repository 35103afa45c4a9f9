/*
 * Holds one callback for each event type. Each setter replaces any earlier callback and returns
 * this, so registrations chain, as in call.onAdLoad(a).onAdError(b).load(). Subclasses read these
 * protected fields to deliver results, and a null field means nothing is registered.
 */
package com.dalvanix.ad_core.fullscreen;

import com.dalvanix.ad_core.base.Function1;

public abstract class BaseAdFullscreenVideoCall implements AdFullscreenVideoCall {
     protected Function1<AdFullscreenVideoSource> loadCallback;
     protected Function1<Error> errorCallback;
     protected Function1<String> cacheCallback;

    @Override
    public AdFullscreenVideoCall onAdLoad(Function1<AdFullscreenVideoSource> callback) {
        this.loadCallback = callback;
        return this;
    }

    @Override
    public AdFullscreenVideoCall onAdError(Function1<Error> callback) {
        errorCallback = callback;
        return this;
    }

    @Override
    public AdFullscreenVideoCall onAdCached(Function1<String> callback) {
        cacheCallback = callback;
        return this;
    }
}

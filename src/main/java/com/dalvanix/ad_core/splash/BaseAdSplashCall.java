/*
 * Holds the three splash callbacks that subclasses read when an outcome arrives; each register
 * method stores its callback and returns this, so registration chains into load().
 */
package com.dalvanix.ad_core.splash;

import com.dalvanix.ad_core.base.Function1;

/**
 * One callback per kind: registering again replaces the earlier one, and null clears it.
 */
public abstract class BaseAdSplashCall implements AdSplashCall {
    /**
     * AdSplashCallAdapter checks each of these fields for null before invoking it, so an unset
     * callback means the event is ignored.
     */
    protected Function1<AdSplashSource> loadCallback;
    protected Function1<Error> errorCallback;
    protected Function1<Integer> timeoutCallback;

    @Override
    public AdSplashCall onAdLoad(Function1<AdSplashSource> callback) {
        loadCallback = callback;
        return this;
    }

    @Override
    public AdSplashCall onAdError(Function1<Error> callback) {
        errorCallback = callback;
        return this;
    }

    /**
     * Returns this rather than a new call, so every step of the chain registers on the same
     * object.
     */
    @Override
    public AdSplashCall onTimeout(Function1<Integer> callback) {
        timeoutCallback = callback;
        return this;
    }
}

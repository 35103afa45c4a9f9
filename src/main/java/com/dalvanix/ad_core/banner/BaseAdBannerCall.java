/*
 * Keeps the callbacks passed to onLoad and onError for subclasses, which implement load(). Each
 * setter replaces the earlier callback and returns this, so calls can chain.
 */
package com.dalvanix.ad_core.banner;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdBannerCall implements AdBannerCall {
    /**
     * Both callbacks stay null until set, so subclasses must check them before invoking.
     */
    protected Function1<List<AdBannerSource>> onLoadCallback;
    protected Function1<Error> onErrorCallback;

    @Override
    public AdBannerCall onLoad(Function1<List<AdBannerSource>> callback) {
        onLoadCallback = callback;
        return this;
    }

    @Override
    public AdBannerCall onError(Function1<Error> callback) {
        onErrorCallback = callback;
        return this;
    }

    /**
     * Nothing to release here; subclasses that own sources override and call super.
     */
    @Override
    public void destroy() {
    }
}

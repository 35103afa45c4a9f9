/*
 * Stores the load and error callbacks for subclasses. Each setter replaces the earlier callback
 * and returns this for chaining. load() and destroy() are left to subclasses.
 */
package com.dalvanix.ad_core.express;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public abstract class BaseAdExpressCall implements AdExpressCall {
    /**
     * Null until onAdLoad is called, so check before invoking.
     */
    protected Function1<List<AdExpressSource>> loadCallback;
    protected Function1<Error> errorCallback;

    @Override
    public AdExpressCall onAdLoad(Function1<List<AdExpressSource>> callback) {
        loadCallback = callback;
        return this;
    }

    @Override
    public AdExpressCall onAdError(Function1<Error> callback) {
        errorCallback = callback;
        return this;
    }
}

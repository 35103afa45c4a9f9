/*
 * Stores the single-source load callback and the error callback for subclasses that implement
 * load(). Each setter replaces the earlier callback and returns this for chaining.
 */
package com.dalvanix.ad_core.reward;

import com.dalvanix.ad_core.base.Function1;

public abstract class BaseAdRewardVideoCall implements AdRewardVideoCall {
    /**
     * Null until onAdLoad is set, so check before invoking.
     */
    protected Function1<AdRewardVideoSource> onAdLoadCallback;
    protected Function1<Error> onAdErrorCallback;

    @Override
    public AdRewardVideoCall onAdLoad(Function1<AdRewardVideoSource> callback) {
        onAdLoadCallback = callback;
        return this;
    }

    @Override
    public AdRewardVideoCall onAdError(Function1<Error> callback) {
        onAdErrorCallback = callback;
        return this;
    }
}

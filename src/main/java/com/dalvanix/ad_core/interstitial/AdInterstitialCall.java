/*
 * Contract for one interstitial request: set the load and error callbacks, call load(), and
 * release it with destroy().
 */
package com.dalvanix.ad_core.interstitial;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdInterstitialCall {
    void load();

    void destroy();

    AdInterstitialCall onAdLoad(Function1<List<AdInterstitialSource>> callback);

    AdInterstitialCall onAdError(Function1<Error> callback);
}

/*
 * Splash request: a single-source load callback, an error callback, and a timeout callback that
 * receives an Integer.
 */
package com.dalvanix.ad_core.splash;

import com.dalvanix.ad_core.base.Function1;

public interface AdSplashCall {
    void load();

    AdSplashCall onAdLoad(Function1<AdSplashSource> callback);

    AdSplashCall onAdError(Function1<Error> callback);

    AdSplashCall onTimeout(Function1<Integer> callback);
}

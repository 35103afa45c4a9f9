/*
 * A chainable handle for a fullscreen video: register load, error and cache callbacks, then call
 * load().
 */
package com.dalvanix.ad_core.fullscreen;

import com.dalvanix.ad_core.base.Function1;

public interface AdFullscreenVideoCall {
    void load();

    AdFullscreenVideoCall onAdLoad(Function1<AdFullscreenVideoSource> callback);

    AdFullscreenVideoCall onAdError(Function1<Error> callback);

    AdFullscreenVideoCall onAdCached(Function1<String> callback);
}

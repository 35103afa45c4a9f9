/*
 * Contract for one banner request: set the load and error callbacks, call load(), and release it
 * with destroy().
 */
package com.dalvanix.ad_core.banner;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdBannerCall {
    void load();

    void destroy();

    AdBannerCall onLoad(Function1<List<AdBannerSource>> callback);

    AdBannerCall onError(Function1<Error> callback);
}

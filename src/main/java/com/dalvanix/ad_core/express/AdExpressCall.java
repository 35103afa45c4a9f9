/*
 * Contract for one express ad request: set the load and error callbacks, call load(), and release
 * it with destroy().
 */
package com.dalvanix.ad_core.express;

import com.dalvanix.ad_core.base.Function1;

import java.util.List;

public interface AdExpressCall {
    void load();

    void destroy();

    AdExpressCall onAdLoad(Function1<List<AdExpressSource>> callback);

    AdExpressCall onAdError(Function1<Error> callback);
}

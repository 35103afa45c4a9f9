/*
 * Reward video request: its load callback receives a single source rather than a list, and there
 * is no destroy().
 */
package com.dalvanix.ad_core.reward;

import com.dalvanix.ad_core.base.Function1;

public interface AdRewardVideoCall {
    void load();

    AdRewardVideoCall onAdLoad(Function1<AdRewardVideoSource> callback);

    AdRewardVideoCall onAdError(Function1<Error> callback);
}

package com.dalvanix.ad_core.banner;

import android.view.View;

import com.dalvanix.ad_core.base.Function1;

/**
 * Starts showing a banner; its view reaches the listener's onRenderSuccess.
 */
public interface AdBannerRender {
    void render();

    /**
     * The callback gets the ad view when a result arrives after the source was destroyed.
     */
    AdBannerRender onDestroy(Function1<View> callback);
}

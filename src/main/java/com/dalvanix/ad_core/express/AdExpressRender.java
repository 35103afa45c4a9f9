package com.dalvanix.ad_core.express;

import android.view.View;

import com.dalvanix.ad_core.base.Function1;

/**
 * Starts rendering an express ad; the rendered view reaches the listener's onRenderSuccess.
 */
public interface AdExpressRender {
    void render();

    View getAdView();

    /**
     * The callback gets the ad view when a render result arrives after the source was destroyed.
     */
    AdExpressRender onDestroy(Function1<View> callback);
}

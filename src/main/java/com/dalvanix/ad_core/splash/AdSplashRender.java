package com.dalvanix.ad_core.splash;

import android.view.ViewGroup;

/**
 * Shows an already loaded splash ad inside the given container.
 */
public interface AdSplashRender {
    void render(ViewGroup container);
}

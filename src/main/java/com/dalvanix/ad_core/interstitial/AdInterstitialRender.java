package com.dalvanix.ad_core.interstitial;

import android.app.Activity;

/**
 * render() prepares the ad; show() puts it over the given activity.
 */
public interface AdInterstitialRender {
    void render();

    void show(Activity activity);
}

/*
 * Shows a loaded fullscreen video ad on the given Activity.
 */
package com.dalvanix.ad_core.fullscreen;

import android.app.Activity;

public interface AdFullscreenVideoRender {
    void render(Activity activity);
}

package com.dalvanix.ad_core.reward;

import android.app.Activity;

/**
 * Shows an already loaded reward video inside the given activity.
 */
public interface AdRewardVideoRender {
    void render(Activity activity);
}

package com.dalvanix.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that lets one click through per window: a click within WINDOW_MS of the last one
 * that got through is dropped.
 */
public abstract class OnVibrateSafeClickListener implements View.OnClickListener {

    public static final long WINDOW_MS = 500;
    private long lastClickTime = -WINDOW_MS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < WINDOW_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    protected abstract void onSafeClick(View v);
}

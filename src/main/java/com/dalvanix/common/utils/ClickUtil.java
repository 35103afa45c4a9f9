/*
 * Two static helpers for screens: a debounce whose one static timestamp is shared by every caller
 * in the process, and a call that closes the soft keyboard.
 */
package com.dalvanix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ClickUtil {

    public static final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Starts one delay in the past, so the very first call always passes, even when
     * elapsedRealtime is still under 500 right after boot.
     */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    /**
     * True when at least MIN_CLICK_DELAY_TIME has passed since the last click it let through.
     */
    public static boolean notFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            // A rejected click leaves lastClickTime alone, so fast repeated taps stay blocked only
            // until 500 ms after the last click that passed.
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's token still names the window, so the keyboard can
        // be hidden.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

package com.dalvanix.lhm.ui.free;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.util.ApiRequestUtil;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the free-trial tests share: a signed-in user whose info the app has loaded, as Home does at start. */
public final class FreeFlow {
    private FreeFlow() {
    }

    public static void signIn(String userId) throws InterruptedException {
        resetClickGuard();
        Backend.signIn(userId);
        ApiRequestUtil.getInstance().setUserInfoBean(null);
        ApiRequestUtil.getInstance().getUserInfo(null);
        Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null, 5000);
    }

    /**
     * ClickUtil's last-click time is static and outlives a test, while each test's clock starts afresh: without this a
     * later test's taps would all count as "too fast" (a fresh process starts with it unset).
     */
    static void resetClickGuard() {
        try {
            java.lang.reflect.Field f = com.dalvanix.common.utils.ClickUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, -com.dalvanix.common.utils.ClickUtil.MIN_CLICK_DELAY_TIME);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Like Backend.settle, letting the screen draw frames (lists lay out their rows) while it waits. */
    public static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
        return Backend.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, 5000);
    }

    /** A user's tap: past the app's double-tap guards (ClickUtil, OnVibrateSafeClickListener), then a click. */
    public static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The popup of that class shown over the activity's content, or null. */
    public static <T extends View> T popup(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** The first view under root showing that text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}

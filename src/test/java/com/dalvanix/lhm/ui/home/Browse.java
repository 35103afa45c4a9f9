package com.dalvanix.lhm.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.start.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the program's start to Home for a signed-in user, and view look-ups. */
public final class Browse {
    private Browse() {
    }

    /** Starts the stand-in with the browse seed, stores user 1's token and follows the start-up chain to Home. */
    public static HomeActivity home() throws Exception {
        Backend.start("seeds/browse.json");
        return toHome().get();
    }

    /** Signs user 1 in (stored token) and follows the start-up chain from the launcher to Home. */
    public static ActivityController<HomeActivity> toHome() throws Exception {
        return toHome("1");
    }

    public static ActivityController<HomeActivity> toHome(String user) throws Exception {
        resetClickGuard();
        Backend.signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(main);
        assertTrue(Backend.settle(() -> shadow.peekNextStartedActivity() != null, 10000));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    /** Backend.settle, with the main looper's clock moving on 100 ms a round (delayed posts, frames). */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        return Backend.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 8000);
    }

    /** The app's static double-tap guard (ClickUtil) keeps the last tap's time from an earlier test's clock. */
    public static void resetClickGuard() throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -ClickUtil.MIN_CLICK_DELAY_TIME);
    }

    /** Lets the clock pass the app's 500 ms double-click guard (OnVibrateSafeClickListener). */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The first visible view under root showing text (a TextView; leading and trailing blanks aside), or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The view of class c added over the activity's content (popups), or null. */
    public static <T extends View> T popup(Activity activity, Class<T> c) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (c.isInstance(content.getChildAt(i))) {
                return c.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** The next screen of the app the activity started (permission requests passed over), or null. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}

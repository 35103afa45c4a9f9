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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: from the launcher to Home for a signed-in user; finding, tapping and following views. */
public final class Browse {
    private Browse() {
    }

    public static HomeActivity home() throws Exception {
        Backend.start("seeds/browse.json");
        return toHome("1").get();
    }

    /** Stores the user's token and follows the start-up chain from the launcher to Home. */
    public static ActivityController<HomeActivity> toHome(String user) throws Exception {
        Field last = ClickUtil.class.getDeclaredField("lastClickTime"); // this static tap guard outlives a test's clock
        last.setAccessible(true);
        last.setLong(null, -ClickUtil.MIN_CLICK_DELAY_TIME);
        Backend.signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return Robolectric.buildActivity(HomeActivity.class, next(main, HomeActivity.class)).setup();
    }

    /** Backend.settle with the main looper's clock moving 100 ms a round (delayed posts, frames). */
    public static boolean settle(BooleanSupplier done) throws InterruptedException {
        return Backend.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 8000);
    }

    /** Moves the clock past the app's 500 ms double-tap guards. */
    public static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The first visible TextView under root showing text (blanks around it aside), or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView t = text(((ViewGroup) root).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Taps the row (the parent) of the text. */
    public static void tap(View root, String text) {
        ((View) text(root, text).getParent()).performClick();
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

    /** The next screen the activity starts, waited for and checked to be c. */
    public static Intent next(Activity activity, Class<?> c) throws InterruptedException {
        Intent[] got = new Intent[1];
        assertTrue(c.getSimpleName(), settle(() -> (got[0] = started(activity)) != null));
        assertEquals(c.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    /** The next screen the activity started (permission requests passed over), or null. */
    public static Intent started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}

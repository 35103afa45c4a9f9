package com.dalvanix.lhm.ui.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.Steps;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the free-trial tests share. */
public final class FreeFlow {
    private FreeFlow() {
    }

    /** A signed-in user whose info the app has loaded, as Home does at start. */
    public static void signIn(String userId) throws Exception {
        // ClickUtil's last-click time is static and outlives a test while each test's clock starts afresh.
        Field f = ClickUtil.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, -ClickUtil.MIN_CLICK_DELAY_TIME);
        Backend.signIn(userId);
        ApiRequestUtil.getInstance().setUserInfoBean(null);
        ApiRequestUtil.getInstance().getUserInfo(null);
        Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null, 5000);
    }

    /** After a test: the token (stored, and held in ApiRequestUtil, which getToken() re-stores) would outlive it. */
    public static void end() {
        SPUtil.get().saveToken("");
        SPUtil.get().clearUserInfo();
        Backend.stop();
    }

    /** Starts a screen with the extras its caller puts (key, value, ...). */
    public static <T extends Activity> T launch(Class<T> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Like Backend.settle, letting the screen draw frames (lists lay out their rows) while it waits. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(done, 5000);
    }

    /** The same, for as long as the given milliseconds (an upload through Qiniu's SDK to the cloud's stand-in). */
    public static boolean await(BooleanSupplier done, long ms) throws InterruptedException {
        return Backend.settle(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        }, ms);
    }

    /** The gallery's answer to a pick: a small PNG file. */
    public static Intent pickedImage(Activity a) throws IOException {
        File shot = new File(a.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), StubServer.PNG);
        return new Intent().setData(Uri.fromFile(shot));
    }

    /** The key of the one file the cloud's stand-in holds, which has that many bytes. */
    public static String uploadedKey(long size) {
        synchronized (Backend.server()) {
            JsonObject uploads = Backend.server().state().getAsJsonObject("uploads");
            assertEquals(1, uploads.size());
            String key = uploads.keySet().iterator().next();
            assertEquals(size, uploads.getAsJsonObject(key).get("size").getAsLong());
            return key;
        }
    }

    /** What find gives once the user has scrolled the list far enough (by dx, dy a step). */
    public static <T> T scrollTo(RecyclerView list, int dx, int dy, Supplier<T> find) throws InterruptedException {
        assertTrue(await(() -> {
            if (find.get() == null && list.getAdapter() != null) {
                list.scrollBy(dx, dy);
            }
            return find.get() != null;
        }));
        return find.get();
    }

    /** A user's tap: past the app's double-tap guards (ClickUtil, OnVibrateSafeClickListener), then a click. */
    public static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        v.performClick();
    }

    /** The next screen the activity starts, once it does. */
    public static Intent next(Activity a) throws InterruptedException {
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity();
    }

    /** The popup of that class shown over the activity's content, or null. */
    public static <T extends View> T popup(Activity a, Class<T> type) {
        return Steps.popup(a, type);
    }

    public static <T extends View> T awaitPopup(Activity a, Class<T> type) throws InterruptedException {
        assertTrue(type.getSimpleName(), await(() -> popup(a, type) != null));
        return popup(a, type);
    }

    /** The first view under root showing that text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** A field of a record the server holds (section "orders" by orderId, "users" by id), read under its lock. */
    public static String held(String section, String id, String field) {
        synchronized (Backend.server()) {
            return record(section, id).get(field).getAsString();
        }
    }

    /** The server's state changes as no app call would change it (a review, an expiry, a setting). */
    public static void change(String section, String id, String field, Object value) {
        synchronized (Backend.server()) {
            JsonObject o = section.equals("server") ? Backend.server().state().getAsJsonObject("server") : record(section, id);
            o.add(field, new com.google.gson.Gson().toJsonTree(value));
        }
    }

    static JsonObject record(String section, String id) {
        for (JsonElement e : Backend.server().state().getAsJsonArray(section)) {
            JsonObject o = e.getAsJsonObject();
            if (id.equals(o.get(section.equals("orders") ? "orderId" : "id").getAsString())) {
                return o;
            }
        }
        throw new AssertionError(section + " " + id);
    }
}

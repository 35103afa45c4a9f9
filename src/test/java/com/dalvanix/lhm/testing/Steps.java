/*
 * Builds on Backend to sign in, open goods screens and follow the screens they start, to play
 * pause and resume and clipboard use, and to run main-looper time. It also looks up popups, server
 * rows and views beside a list, and installs a fake WeChat. Each helper that waits uses
 * Backend.settle with a 5000 ms limit and fails with an assertion when the limit runs out.
 */
package com.dalvanix.lhm.testing;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Small steps the gift and rebate tests share. */
public final class Steps {
    private Steps() {
    }

    /** Signed in as start-up and Home leave it, in a fresh process. */
    public static void signIn(String userId) throws Exception {
        // Clears the ApiRequestUtil singleton, so getInstance builds a new one with no user or
        // config cached by an earlier test.
        Field cache = ApiRequestUtil.class.getDeclaredField("apiRequestUtil");
        cache.setAccessible(true);
        cache.set(null, null);
        Backend.signIn(userId);
        // Both loads are asynchronous, so the wait below ends only once both cached values are
        // non-null.
        ApiRequestUtil.getInstance().getUserInfo(null);
        ApiRequestUtil.getInstance().loadViewConfig();
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null
                && ApiRequestUtil.getInstance().getViewConfigResponse() != null, 5000));
    }

    /** A goods screen opened as the lists do. */
    public static <T extends Activity> T open(Class<T> type, String goodsId) {
        // The goods id goes under IuleConstant.GOODS_ID, the extra the goods screens read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(IuleConstant.GOODS_ID, goodsId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen {@code from} opens; it must be {@code type}. */
    public static Intent next(Activity from, Class<?> type) throws InterruptedException {
        return next(from, type.getName());
    }

    public static Intent next(Activity from, String className) throws InterruptedException {
        // Peeking leaves the queued start in place, and getNextStartedActivity then takes it, so a
        // following call sees the start after it.
        assertTrue(Backend.settle(() -> shadowOf(from).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Compares the full class name, so a screen with the same simple name in another package
        // fails.
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    public static void awayAndBack(Activity a) {
        // Pause followed by resume, without a stop, runs the screen's resume code again, as when
        // the user returns.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    public static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        // Builds the screen from the intent that from started, so its extras carry over.
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    public static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Time passes on the main thread. */
    public static void later(int seconds) {
        // Advances the main looper's clock, so tasks posted with delays up to that many seconds
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static <T extends View> T popup(Activity a, Class<T> type) {
        // Looks only at direct children of the content frame, checking the last added one first.
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    public static JsonObject row(String table, String key, String value) {
        // Holds the server lock while scanning, and returns a deep copy so later server changes do
        // not show through. Rows without the key are skipped, and the result is null when no row
        // matches.
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().state().getAsJsonArray(table)) {
                JsonElement v = e.getAsJsonObject().get(key);
                if (v != null && value.equals(v.getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The screen's own view with this id, not a list row's. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T besideList(View list, int id) {
        // Searches only the list's siblings, so a row view with the same id is never returned; the
        // unchecked cast fails at the caller when the type differs.
        ViewGroup parent = (ViewGroup) list.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) return (T) parent.getChildAt(i);
        }
        return null;
    }

    /** WeChat is installed, with the certificate its SDK checks. */
    public static void installWeChat() throws ReflectiveOperationException {
        // Reads the signature the SDK expects, so that the fake package passes its certificate
        // check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        // Registers the package with Robolectric's package manager, where the SDK's installed-app
        // check finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}

package com.dalvanix.lhm.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.Steps;
import com.dalvanix.lhm.testing.WeChatApp;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: a user's tap, WeChat's part, what the app shows or opens. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Signed in as {@code userId}: Home opens on the Me tab, which shows the user's info. */
    public static HomeActivity openMe(String userId) throws InterruptedException {
        Backend.signIn(userId);
        // the window is up and its first frame lays the pages out before any reply comes in, as on a phone
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).visible();
        ((ViewPager) c.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView nick = c.resume().get().findViewById(R.id.tv_nickname_me);
        assertTrue(Backend.settle(() -> !"昵称".contentEquals(nick.getText()), 5000));
        return c.get();
    }

    /** A copy of what the stand-in now holds for user {@code id}. */
    public static JsonObject user(String id) {
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().state().getAsJsonArray("users")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /** The WeChat app is on the phone, signed with the certificate the WeChat SDK checks for. */
    public static void installWeChat() throws ReflectiveOperationException {
        Steps.installWeChat();
    }

    /** WeChat, asked to sign in (its request taken off the queue), answers with {@code code}. */
    public static void wechatAuthorizes(String code) {
        assertTrue("WeChat was asked", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null
                && WXEntryActivity.smCallback != null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.reply(resp)).setup();
    }

    /** A user's tap: time passes first, as between two real taps (the app drops taps within 500 ms). */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    public static <T extends View> T popup(Activity a, Class<T> type) {
        return Steps.popup(a, type);
    }

    /** The text of the last toast, plain or the app's own toast view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView custom = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.tv_content_bind_success);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the app opened (intents without a class, like permission requests, skipped), or null. */
    public static Intent next() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** The next screen opened, once the work on the network and the main thread is done. */
    public static Intent opened() throws InterruptedException {
        Intent[] got = new Intent[1];
        assertTrue("a screen opens", Backend.settle(() -> (got[0] = next()) != null, 5000));
        return got[0];
    }

    public static String screen(Intent i) {
        return i.getComponent().getClassName();
    }
}

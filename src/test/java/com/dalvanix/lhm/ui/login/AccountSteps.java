package com.dalvanix.lhm.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.common.ActivityCollector;
import com.dalvanix.common.utils.ClickUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.testing.WeChatApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.dalvanix.lhm.wxapi.WXEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: a user's click, WeChat's part, what a screen shows. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /**
     * What a new app process starts with, for the statics that outlive each test's Application: no cached user, no live activities, and
     * no last tap (ClickUtil's time of the last tap would be ahead of this test's clock, which starts again).
     */
    public static void freshProcess() throws ReflectiveOperationException {
        ApiRequestUtil.getInstance().setUserInfoBean(null);
        Field live = ActivityCollector.class.getDeclaredField("activities");
        live.setAccessible(true);
        ((List<?>) live.get(null)).clear();
        Field last = ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -ClickUtil.MIN_CLICK_DELAY_TIME);
    }

    /** Signed in as {@code userId}: Home opens on the Me tab, which shows the user's info. */
    public static HomeActivity openMe(String userId) throws InterruptedException {
        Backend.signIn(userId);
        // the window is up and its first frame lays the pages out before any reply comes in, as on a phone
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).create().start().postCreate(null).visible();
        HomeActivity home = c.get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        c.resume();
        TextView nick = home.findViewById(R.id.tv_nickname_me);
        if (!Backend.settle(() -> !"昵称".contentEquals(nick.getText()), 5000)) {
            throw new AssertionError("Me shows no user");
        }
        return home;
    }

    /** A copy of what the stand-in now holds for user {@code id}. */
    public static JsonObject user(String id) {
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().state().getAsJsonArray("users")) {
                if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** The WeChat app is on the phone, signed with the certificate the WeChat SDK checks for. */
    public static void installWeChat() throws ReflectiveOperationException {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat, asked to sign in, answers with {@code code}: the request it got is taken off the queue first. */
    public static void wechatAuthorizes(String code) {
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (asked == null || WXEntryActivity.smCallback == null) {
            throw new AssertionError("no sign-in request reached WeChat");
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.reply(resp)).setup();
    }

    /** A user's tap: time passes first, as between two real taps (the app drops taps within 500 ms). */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
    }

    public static <T extends View> T popup(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /** The text of the last toast, plain or the app's own toast view. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            TextView custom = t.getView().findViewById(R.id.tv_content_bind_success);
            if (custom != null) {
                return custom.getText().toString();
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the app opened (permission requests and other intents without a class skipped), or null. */
    public static Intent next() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    public static String nextScreen(Activity a) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}

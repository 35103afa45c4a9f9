package com.dalvanix.lhm.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertTrue;

/** Small steps the gift and rebate tests share. */
public final class Steps {
    private Steps() {
    }

    /** Signed in as the start-up and Home leave it, in a fresh process: token stored, user info and view config loaded. */
    public static void signIn(String userId) throws Exception {
        java.lang.reflect.Field cache = ApiRequestUtil.class.getDeclaredField("apiRequestUtil");
        cache.setAccessible(true);
        cache.set(null, null);             // a fresh process: nothing cached from an earlier test
        Backend.signIn(userId);
        ApiRequestUtil.getInstance().getUserInfo(null);
        ApiRequestUtil.getInstance().loadViewConfig();
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null
                && ApiRequestUtil.getInstance().getViewConfigResponse() != null, 5000));
    }

    /** The topmost popup of this type shown over the activity, or null. */
    public static <T extends View> T popup(Activity a, Class<T> type) {
        ViewGroup content = a.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (type.isInstance(content.getChildAt(i))) return type.cast(content.getChildAt(i));
        }
        return null;
    }

    /** The server's row of {@code table} whose {@code key} is {@code value}; call under synchronized(Backend.server()). */
    public static JsonObject row(String table, String key, String value) {
        for (JsonElement e : Backend.server().state().getAsJsonArray(table)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The view with this id among the list's siblings (the screen's own button, not a row's button with the same id). */
    public static <T extends View> T besideList(View list, int id) {
        ViewGroup parent = (ViewGroup) list.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getId() == id) return (T) parent.getChildAt(i);
        }
        return null;
    }

    /** The WeChat app is on the phone, signed with WeChat's certificate (read from the SDK, which checks it). */
    public static void installWeChat() throws ReflectiveOperationException {
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) cert.get(null))};
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}

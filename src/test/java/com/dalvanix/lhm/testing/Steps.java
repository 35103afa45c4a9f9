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

    /** Signed in as the start-up and Home leave it: token stored, user info and view config loaded into ApiRequestUtil. */
    public static void signIn(String userId) throws InterruptedException {
        ApiRequestUtil.getInstance().setUserInfoBean(null);
        ApiRequestUtil.getInstance().setViewConfig(null);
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
}

package com.dalvanix.lhm.testing;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Looks into a running screen the way a user sees it: popups over the content, texts; taps as a user taps. */
public final class ScreenProbe {
    private ScreenProbe() {
    }

    /** The popup of this class shown over the activity, or null. */
    public static <T extends View> T popup(Activity activity, Class<T> type) {
        return find(activity.findViewById(android.R.id.content), type);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                T t = find(g.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** A tap after a pause (the app drops taps that follow the last one within 500 ms of its clock). */
    public static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        v.performClick();
    }

    /** The stand-in's record of a seeded user (read or change it under synchronized(Backend.server())). */
    public static JsonObject user(String id) {
        for (JsonElement e : Backend.server().state().getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Lays a list out at a phone's size, so its rows exist as views. */
    public static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The view under root showing exactly this text, or null. */
    public static View findText(View root, String s) {
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), s);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(android.R.id.content), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

package com.dalvanix.common;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Live activities in start order; BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The newest live instance of cls, or null when there is none.
     */
    public static Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * Finishes every activity above cls so it comes to the front; starts it when it is not alive.
     */
    public static void toTopActivity(Class<?> cls) {
        Activity target = findActivity(cls);
        if (target == null) {
            Activity top = getTopActivity();
            if (top != null) {
                top.startActivity(new Intent(top, cls));
            }
            return;
        }
        for (int i = activities.size() - 1; i >= 0 && activities.get(i) != target; i--) {
            activities.get(i).finish();
            activities.remove(i);
        }
    }
}

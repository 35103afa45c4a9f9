package com.dalvanix.lhm.testing;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/** Plays the Taobao app's part as far as the device knows it: the package is installed and can be launched. */
public final class TaobaoApp {
    public static final String PACKAGE = "com.taobao.taobao";
    /** What the app opens an item page in: the shop's own detail screen (IntentUtil). */
    public static final String DETAIL = "com.taobao.tao.detail.activity.DetailActivity";

    private TaobaoApp() {
    }

    public static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}

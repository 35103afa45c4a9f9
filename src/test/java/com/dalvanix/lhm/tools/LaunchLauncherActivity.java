/*
 * Starts the backend from a data file (the start.data property, or the sample data when unset)
 * and, when start.user names a user, stores that user's token. It then resolves the app's one
 * launcher Activity from the manifest and builds it under Robolectric. For at most two screens it
 * waits up to 8 s for the screen to start another, prints the visible view tree, saves a PNG when
 * the native graphics runtime is present, and moves on to the started screen. LaunchApp's main
 * runs it through JUnitCore and turns the result into the exit code.
 */
package com.dalvanix.lhm.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.Screens;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Not named *Test: surefire skips it; LaunchApp runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchLauncherActivity {

    /**
     * The unchecked suppression covers the cast of Class.forName's result to an Activity class,
     * which holds as long as the resolved component names an Activity.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Backend.start(System.getProperty("start.data", "stubs/server/sample-data.json"));
        String user = System.getProperty("start.user");
        // An unset or empty start.user stores no token, so the chain runs as a signed-out user.
        if (user != null && !user.isEmpty()) {
            // The token is saved before any Activity is built, so the launcher screen already
            // finds it when it starts.
            SPUtil.get().saveToken(Backend.server().tokenFor(user));
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // setPackage limits the query to this app's own manifest entries, so other launchers on
        // the device are never counted.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        // Zero or several launcher activities fail here, before anything is launched.
        assertEquals("launcher activities in the manifest", 1, found.size());
        // An explicit component gives the loop a class name to load with Class.forName.
        Intent intent = new Intent(main).setComponent(new ComponentName(context, found.get(0).activityInfo.name));
        // The loop stops early when a screen starts nothing within 8 s (next stays null), so one
        // or two screens are shown.
        for (int screen = 1; intent != null && screen <= 2; screen++) {   // the launcher, then the screen it opens
            String name = intent.getComponent().getClassName();
            System.out.println("== Screen " + screen + ": " + name);
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent)
                    .setup().visible().get();
            // peekNextStartedActivity only looks, so the wait can poll it repeatedly;
            // getNextStartedActivity then takes the Intent once it is there.
            Intent next = Backend.settle(() -> shadowOf(activity).peekNextStartedActivity() != null, 8000)
                    ? shadowOf(activity).getNextStartedActivity() : null;
            // The tree is printed after the wait, so it shows the screen as it stands once its
            // data has arrived.
            dump(activity.getWindow().getDecorView(), "");
            if (Screens.nativeRuntimeAvailable()) {
                File png = Screens.savePng(Screens.draw(activity), "screen" + screen + "-" + activity.getClass().getSimpleName());
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
            intent = next;
        }
        Backend.stop();
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Each level adds two
     * spaces, so a line reads like `  TextView #title "Hi"` with the id and text parts left out
     * when absent.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    /**
     * Ids that are not resource entries make getResourceEntryName throw, and the id is then
     * printed in hex, so id 255 prints as "ff".
     */
    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(v.getId());
        }
    }
}

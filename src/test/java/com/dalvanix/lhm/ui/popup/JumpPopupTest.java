/*
 * Tests the popup shown before the app hands a goods link to the Taobao app. The package manager
 * is shadowed so that app counts as installed. The popup must cover the whole content view and
 * ignore Back and taps for its 2 s countdown. When the countdown ends it must remove itself and
 * start the Taobao detail screen with the link exactly once. Time only moves when the main looper
 * is idled, which lets the test stop at 1900 ms and then at 2000 ms.
 */
package com.dalvanix.lhm.ui.popup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.util.TbJumpUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JumpPopupTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theTaobaoJumpPopupStaysOverTheScreenThroughBackAndOutsideTouchesThenClosesItselfAndOpensTaobaoOnce() throws Exception {
        Backend.start("seeds/lib.json");                      // takes the popup's statistics call
        // The phone has Taobao.
        ComponentName taobao = new ComponentName("com.taobao.taobao", "com.taobao.tao.welcome.Welcome");
        // A bare ComponentActivity is enough, since the popup only needs an activity's content
        // view and its package manager.
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        // The component is registered with a launcher filter, the same way an installed app
        // appears, so the popup's check for the app finds it.
        pm.addActivityIfNotPresent(taobao);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(taobao, launcher);
        ViewGroup content = activity.findViewById(android.R.id.content);
        String link = "https://item.taobao.com/item.htm?id=7";

        // As the order screens call it for a Taobao goods item.
        new TbJumpUtil().showJumpPopup(activity, "1", "19.90", "保温杯", null, "g7", "好物店", link, true);
        // Runs the work the popup posted to the main thread, so it is attached before the content
        // view is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is added as the last child of the activity's content view, on top of the
        // screen.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof JumpPopup);
        JumpPopup popup = (JumpPopup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, popup.getLayoutParams().height);
        assertEquals("正在前往淘宝", ((TextView) popup.findViewById(R.id.tv_app_popup_jump)).getText().toString());
        assertEquals("保温杯", ((TextView) popup.findViewById(R.id.tv_goods_name)).getText().toString());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // The down and the up both use the current uptime and the point (1, 1), giving a complete
        // tap in the popup's top-left corner.
        long t = SystemClock.uptimeMillis();
        popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        popup.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // At 1900 ms the countdown has not yet ended, so neither Back nor the tap may have closed
        // the popup or started a screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertSame("back and outside touches leave it", content, popup.getParent());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // its 2 s countdown ends
        // A null parent means the popup removed itself from the content view.
        assertNull(popup.getParent());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.taobao.tao.detail.activity.DetailActivity", opened.getComponent().getClassName());
        // The link reaches the started screen as its data Uri, unchanged.
        assertEquals(Uri.parse(link), opened.getData());
        // A second started screen would mean the dismiss callback ran more than once.
        assertNull("the dismiss callback ran once", shadowOf(activity).getNextStartedActivity());
    }
}

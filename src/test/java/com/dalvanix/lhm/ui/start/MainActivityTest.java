/*
 * Runs MainActivity's start-up chain and checks where it leads. startUp builds the activity, waits
 * up to 10 s for it to start another screen, checks that it finishes itself and returns that
 * intent. With no token the chain opens the guide, and with a token saved for user 1 it opens
 * Home. The third test uses a RecordingBackend answering 503 and expects a NetErrorPopup in the
 * content view that back does not remove, with no next screen and the activity left open.
 */
package com.dalvanix.lhm.ui.start;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.RecordingBackend;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.NetErrorPopup;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private Intent startUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity below
        // still returns it.
        assertTrue("the chain opens the next screen", Backend.settle(() -> shadow.peekNextStartedActivity() != null, 10000));
        assertTrue(activity.isFinishing());
        return shadow.getNextStartedActivity();
    }

    @Test
    public void withoutATokenTheChainStoresTheConfigAndOpensTheGuide() throws Exception {
        Backend.start("seeds/start.json");
        Intent next = startUp();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, (int) SPUtil.get().getAppMode());            // the server's app mode (true) is stored
    }

    @Test
    public void withAStoredTokenTheChainOpensHome() throws Exception {
        Backend.start("seeds/start.json");
        // The token is saved before startUp builds MainActivity, so the chain finds it when it
        // runs.
        SPUtil.get().saveToken(Backend.server().tokenFor("1"));
        Intent next = startUp();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aVersionReplyOf500OrMoreBlocksStartUpWithAPopupThatStays() throws Exception {
        // A broken backend: every call answers code 503.
        RecordingBackend broken = RecordingBackend.answering("503", "down");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            assertTrue(Backend.settle(() -> findPopup(content) != null, 10000));
            // Back is pressed and then a condition that never holds is waited on for 300 ms,
            // giving any dismissal time to happen before the popup is looked for again.
            activity.onBackPressed();
            Backend.settle(() -> false, 300);
            assertNotNull("back does not dismiss it", findPopup(content));
            assertNull("start-up stops", shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            // Runs even when an assertion fails, so the failing backend does not outlive this
            // test.
            broken.stop();
        }
    }

    /**
     * Only direct children of the given root are checked, so a popup nested deeper is not found
     * and the result is null.
     */
    private static View findPopup(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof NetErrorPopup) {
                return root.getChildAt(i);
            }
        }
        return null;
    }
}

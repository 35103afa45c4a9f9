/*
 * Drives the message screen from Home against the browse seed. It checks that the unread badges
 * show, opens the message list from the bell and taps one unread message. It then marks the rest
 * read and confirms the badges are gone once Home is paused and resumed. A private helper reads a
 * message's status from the backend's state, so assertions check what the server recorded rather
 * than what the screen shows.
 */
package com.dalvanix.lhm.ui.message;

import android.view.View;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.tap;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static com.dalvanix.lhm.ui.home.Browse.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    /**
     * Stopping the backend after each test keeps its seeded state from reaching the next test.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String status(String id) {
        // Locks on the server object while walking its state, because the network threads
        // answering the app may change the messages array at the same moment.
        synchronized (Backend.server()) {
            for (JsonElement m : Backend.server().state().getAsJsonArray("messages")) {
                if (id.equals(m.getAsJsonObject().get("id").getAsString())) {
                    return m.getAsJsonObject().get("status").getAsString();
                }
            }
        }
        // Null means no message in the backend has that id.
        return null;
    }

    @Test
    public void theBellListsTheMessagesATapReadsOneAndRunsItsActionAllReadTheRestAndTheRedDotsGo() throws Exception {
        Backend.start("seeds/browse.json");
        ActivityController<HomeActivity> controller = toHome("1");
        HomeActivity home = controller.get();
        // The badge is found as a sibling of the bell icon under their shared parent, so this
        // lookup depends on that layout nesting; the Me tab badge is found the same way.
        TextView dot = ((View) home.findViewById(R.id.iv_msg).getParent()).findViewById(R.id.tv_msg_num);
        View meDot = ((View) home.findViewById(R.id.banner_mz_me).getParent()).findViewById(R.id.tv_msg_num);
        // The bell badge must read "2" and both badges must be visible; settle polls because the
        // count comes back from a network call.
        assertTrue(settle(() -> "2".contentEquals(dot.getText()) && dot.isShown() && meDot.getVisibility() == View.VISIBLE));
        home.findViewById(R.id.iv_msg).performClick();
        // next hands back the Intent Home started, so building from it gives MessageActivity the
        // same extras the app passed.
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, next(home, MessageActivity.class)).setup().get();
        View root = messages.getWindow().getDecorView();
        assertTrue(settle(() -> text(root, "试用申请已提交") != null && text(root, "返利到账") != null));
        tap(root, "试用申请已提交"); // an unread message: marked read alone, and its action runs
        next(messages, NewPersonActivity.class);
        // Message 1 flips to status "1" while message 2 is still "2", so the tap marked only the
        // tapped message read.
        assertTrue(settle(() -> "1".equals(status("1"))));
        assertEquals("2", status("2"));
        text(root, "全部已读").performClick();
        assertTrue(settle(() -> "全部已读成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", status("2"));
        // The badges are expected gone only after this pause and resume of Home.
        controller.pause().resume();
        assertTrue(settle(() -> dot.getVisibility() == View.GONE && meDot.getVisibility() == View.GONE));
    }
}

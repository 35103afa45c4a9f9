package com.dalvanix.lhm.ui.message;

import android.content.Intent;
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

import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.started;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static com.dalvanix.lhm.ui.home.Browse.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String status(String id) {
        synchronized (Backend.server()) {
            for (JsonElement m : Backend.server().state().getAsJsonArray("messages")) {
                if (id.equals(m.getAsJsonObject().get("id").getAsString())) {
                    return m.getAsJsonObject().get("status").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void theBellListsTheMessagesAllReadMarksThemAndTheRedDotsGo() throws Exception {
        Backend.start("seeds/browse.json");
        ActivityController<HomeActivity> controller = toHome();
        HomeActivity home = controller.get();
        View homeDot = home.findViewById(R.id.iv_msg);
        View dot = ((View) homeDot.getParent()).findViewById(R.id.tv_msg_num);
        View meDot = ((View) home.findViewById(R.id.banner_mz_me).getParent()).findViewById(R.id.tv_msg_num);
        assertTrue(settle(() -> dot.getVisibility() == View.VISIBLE && "2".contentEquals(((TextView) dot).getText())
                && meDot.getVisibility() == View.VISIBLE));
        homeDot.performClick();
        Intent open = started(home);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());

        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        View root = messages.getWindow().getDecorView();
        assertTrue(settle(() -> text(root, "试用申请已提交") != null && text(root, "返利到账") != null));
        text(root, "全部已读").performClick();
        assertTrue(settle(() -> "全部已读成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", status("1"));
        assertEquals("1", status("2"));

        controller.pause().resume();
        assertTrue(settle(() -> dot.getVisibility() == View.GONE && meDot.getVisibility() == View.GONE));
    }

    @Test
    public void tappingAnUnreadMessageMarksItReadAndRunsItsAction() throws Exception {
        Backend.start("seeds/browse.json");
        Backend.signIn("1");
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        View root = messages.getWindow().getDecorView();
        assertTrue(settle(() -> text(root, "试用申请已提交") != null));
        ((View) text(root, "试用申请已提交").getParent()).performClick();
        assertTrue(settle(() -> "1".equals(status("1"))));
        assertEquals("2", status("2"));
        assertEquals(NewPersonActivity.class.getName(), started(messages).getComponent().getClassName());
    }
}

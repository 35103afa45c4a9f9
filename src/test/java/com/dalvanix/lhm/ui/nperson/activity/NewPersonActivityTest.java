package com.dalvanix.lhm.ui.nperson.activity;

import android.content.Intent;
import android.view.View;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.NewPersonExitPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.home.Browse.later;
import static com.dalvanix.lhm.ui.home.Browse.popup;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.started;
import static com.dalvanix.lhm.ui.home.Browse.text;
import static com.dalvanix.lhm.ui.home.Browse.toHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewPersonActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static NewPersonActivity open(String user) throws Exception {
        Backend.start("seeds/browse.json");
        HomeActivity home = toHome(user).get();
        View ticket = home.findViewById(R.id.frame_ticket);
        // a new user's home shows the 24 h ticket; a tap opens the new-user list
        assertTrue(settle(() -> ticket.getVisibility() == View.VISIBLE));
        ticket.performClick();
        Intent intent = started(home);
        assertEquals(NewPersonActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewPersonActivity.class, intent).setup().get();
    }

    @Test
    public void newUserListShowsNoticesAndGoodsAndLeavingAsksThenGoesHome() throws Exception {
        NewPersonActivity screen = open("2");
        View root = screen.getWindow().getDecorView();
        assertTrue(settle(() -> text(root, "新人抽纸") != null && text(root, "138****0003 领取了新人抽纸") != null));
        ((View) text(root, "新人抽纸").getParent()).performClick();
        Intent detail = started(screen);
        assertEquals(FreeGoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra(IuleConstant.GOODS_ID));

        screen.findViewById(R.id.iv_back).performClick();
        NewPersonExitPopup ask = popup(screen, NewPersonExitPopup.class);
        assertFalse(screen.isFinishing());
        ask.findViewById(R.id.tv_cancle).performClick();
        assertTrue(settle(() -> popup(screen, NewPersonExitPopup.class) == null));
        assertNull(started(screen));
        later();

        screen.findViewById(R.id.iv_back).performClick();
        popup(screen, NewPersonExitPopup.class).findViewById(R.id.tv_exit).performClick();
        assertEquals(HomeActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onceTheNewUserRewardIsClaimedBackGoesHomeWithoutAsking() throws Exception {
        Backend.start("seeds/browse.json");
        toHome("1");
        NewPersonActivity screen = Robolectric.buildActivity(NewPersonActivity.class).setup().get();
        screen.onBackPressed();
        assertNull(popup(screen, NewPersonExitPopup.class));
        assertEquals(HomeActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}

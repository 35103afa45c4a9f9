/*
 * Checks the new-user screen reached from Home's ticket, and how leaving it behaves, against the
 * browse seed. The first test uses user 2, whose reward is unclaimed: it opens a goods detail from
 * the list, then cancels the exit popup once and confirms it the second time, which returns to
 * Home. The second test uses user 1, whose reward is claimed, and expects back to go Home with no
 * popup. It waits until Home has cached that user with newRewardStatus 1 before the screen is
 * built.
 */
package com.dalvanix.lhm.ui.nperson.activity;

import android.view.View;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.NewPersonExitPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.config.IuleConstant.GOODS_ID;
import static com.dalvanix.lhm.ui.home.Browse.later;
import static com.dalvanix.lhm.ui.home.Browse.next;
import static com.dalvanix.lhm.ui.home.Browse.popup;
import static com.dalvanix.lhm.ui.home.Browse.settle;
import static com.dalvanix.lhm.ui.home.Browse.started;
import static com.dalvanix.lhm.ui.home.Browse.tap;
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

    @Test
    public void theNewUserTicketOpensTheListWithNoticesAndGoodsAndLeavingAsksThenGoesHome() throws Exception {
        Backend.start("seeds/browse.json");
        HomeActivity home = toHome("2").get(); // an account under 24 h old, reward not claimed
        View ticket = home.findViewById(R.id.frame_ticket);
        // The ticket appears only after Home has loaded the user, so the test polls for it.
        assertTrue(settle(() -> ticket.getVisibility() == View.VISIBLE));
        ticket.performClick();
        NewPersonActivity screen = Robolectric.buildActivity(NewPersonActivity.class, next(home, NewPersonActivity.class)).setup().get();
        View root = screen.getWindow().getDecorView();
        // Both the goods entry and a claim notice with a masked phone number must be listed before
        // the tap.
        assertTrue(settle(() -> text(root, "新人抽纸") != null && text(root, "138****0003 领取了新人抽纸") != null));
        tap(root, "新人抽纸");
        // The tapped goods opens its detail with GOODS_ID "5".
        assertEquals("5", next(screen, FreeGoodsDetailsActivity.class).getStringExtra(GOODS_ID));

        screen.findViewById(R.id.iv_back).performClick();
        popup(screen, NewPersonExitPopup.class).findViewById(R.id.tv_cancle).performClick();
        assertTrue(settle(() -> popup(screen, NewPersonExitPopup.class) == null));
        // Cancelling starts no screen and leaves this one open.
        assertNull(started(screen));
        assertFalse(screen.isFinishing());
        // Lets time pass before the second back tap, so it is handled on its own.
        later();
        screen.findViewById(R.id.iv_back).performClick();
        popup(screen, NewPersonExitPopup.class).findViewById(R.id.tv_exit).performClick();
        next(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onceTheNewUserRewardIsClaimedBackGoesHomeWithoutAsking() throws Exception {
        Backend.start("seeds/browse.json");
        toHome("1");
        assertTrue(settle(() -> ApiRequestUtil.getInstance().getUserInfoBean() != null
                && ApiRequestUtil.getInstance().getUserInfoBean().getNewRewardStatus() == 1)); // Home cached the user
        // Built without an Intent extra, because only the back behaviour is checked here.
        NewPersonActivity screen = Robolectric.buildActivity(NewPersonActivity.class).setup().get();
        // Calls onBackPressed directly, the same path the back key takes.
        screen.onBackPressed();
        assertNull(popup(screen, NewPersonExitPopup.class));
        next(screen, HomeActivity.class);
        assertTrue(screen.isFinishing());
    }
}

/*
 * Drives GoodsRebateDetailsActivity, the rebate goods detail screen, against the server started
 * from seeds/rebate.json, using the Steps helpers to sign in, open screens, find popups and take
 * the next started screen. It covers four paths: ordering after the rebate agreement, the new
 * user's first-day gift on back, customer service when the detail fails, and the routing of a
 * guest or a user without a phone. openRebate waits for the order button's label and then for the
 * new-user check, so each test starts from a loaded screen. Backend.stop ends the server after
 * each test.
 */
package com.dalvanix.lhm.ui.goods;

import android.content.Intent;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.me.activity.JoinUsActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewPersonActivity;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GoodsRebateDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static GoodsRebateDetailsActivity openRebate() throws InterruptedException {
        GoodsRebateDetailsActivity a = open(GoodsRebateDetailsActivity.class, "3");
        TextView button = a.findViewById(R.id.tv_order);
        // The order button is empty until the detail arrives; its label is the sign that the goods
        // loaded.
        assertTrue(Backend.settle(() -> button.length() > 0, 5000));
        // The condition is never true, so the whole 1000 wait runs, and the back-press tests see
        // the screen after the check has answered.
        Backend.settle(() -> false, 1000);                    // the new-user status check
        return a;
    }

    private static String text(GoodsRebateDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void agreeingToTheRebateAgreementPlacesTheOrderAndOpensItsTasks() throws Exception {
        signIn("1");
        GoodsRebateDetailsActivity detail = openRebate();
        assertEquals("立即抢购", text(detail, R.id.tv_order));
        assertEquals("返¥60.00", text(detail, R.id.tv_return_price));
        detail.findViewById(R.id.ll_order).performClick();
        // Clicking the order row shows the agreement popup first; agreeing stores the choice and
        // places the order.
        popup(detail, AgreementPopup.class).findViewById(R.id.tv_agree_popup_agreement).performClick();

        Intent task = next(detail, RebateTaskActivity.class);
        assertTrue(SPUtil.get().getRebateAgreement());
        // The new order is found on the server by the id passed in the task screen's extras, and
        // it starts at status 10.
        assertEquals(10, row("orders", "orderId", task.getStringExtra(IuleConstant.ORDER_ID)).get("originStatus").getAsInt());
        // After the order, the screen's button label turns to the continue wording.
        assertTrue(Backend.settle(() -> "继续操作".equals(text(detail, R.id.tv_order)), 5000));
    }

    @Test
    public void backWithinTheNewUsersFirstDayOffersTheGiftWithItsCountdownOnce() throws Exception {
        signIn("3");                                           // created an hour ago, gift not taken
        GoodsRebateDetailsActivity detail = openRebate();
        detail.onBackPressed();
        TicketPopup ticket = popup(detail, TicketPopup.class);
        assertFalse(detail.isFinishing());
        later(2);
        String left = ((TextView) ticket.findViewById(R.id.cdv_ticket_popup)).getText().toString();
        // The user was created an hour ago, so about 24:00 minus 1:00 = 23:00:00 is left of the
        // first day; a few seconds later it reads 22:59:xx, so both prefixes are accepted.
        assertTrue(left, left.startsWith("22:5") || left.startsWith("23:00"));
        ticket.findViewById(R.id.iv_use).performClick();
        next(detail, NewPersonActivity.class);

        // The gift was already offered once on this screen, so the second back press finishes it.
        detail.onBackPressed();                                // offered once: now back leaves
        assertTrue(detail.isFinishing());
        // A fresh detail screen for the same user also leaves at once, so the once-only offer is
        // held beyond the single screen.
        GoodsRebateDetailsActivity again = openRebate();
        again.onBackPressed();
        assertTrue("not offered again on another page", again.isFinishing());
    }

    @Test
    public void customerServiceOpensEvenWhenTheGoodsDetailDoesNotLoad() throws Exception {
        signIn("1");
        GoodsRebateDetailsActivity detail = open(GoodsRebateDetailsActivity.class, "999");   // no such goods
        // The whole 1000 wait runs out, so the refused request has answered before the
        // customer-service click.
        Backend.settle(() -> false, 1000);                    // the detail request is refused
        detail.findViewById(R.id.ll_serve).performClick();
        next(detail, JoinUsActivity.class);
    }

    @Test
    public void backAfterTheFirstDayJustLeaves() throws Exception {
        signIn("1");
        GoodsRebateDetailsActivity detail = openRebate();
        detail.onBackPressed();
        // User 1 is past the first day, so back shows no gift popup and finishes the screen.
        assertNull(popup(detail, TicketPopup.class));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void orderingSendsAGuestToTheGuideAndAUserWithoutAPhoneToBindOne() throws Exception {
        SPUtil.get().saveToken("");
        GoodsRebateDetailsActivity guest = openRebate();
        guest.findViewById(R.id.ll_order).performClick();
        // With no signed-in user the order tap goes to the guide, not to the agreement.
        next(guest, GuideActivity.class);
        signIn("6");
        GoodsRebateDetailsActivity noPhone = openRebate();
        noPhone.findViewById(R.id.ll_order).performClick();
        // Seeded user 6 has no phone, so the same tap leads to phone binding instead.
        next(noPhone, BindPhoneActivity.class);
    }
}

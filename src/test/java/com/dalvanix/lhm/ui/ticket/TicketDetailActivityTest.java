/*
 * Walks from Home through 我的卡券 and the coupon shop to a coupon's detail page against the reward
 * seed, with user 1 signed in. detail performs that walk and returns the controller so a test can
 * pause and resume the page, and orders copies the server's couponOrders. The first test confirms
 * a 1.99 yuan payment and expects one unpaid order for coupon id 1. After a return without paying,
 * it expects a 订单未支付 toast, no GetCouponPopup and still 2 coupons. The second expects a coupon
 * needing Lv.2 to show LevelLimitPopup instead of PayPopup.
 */
package com.dalvanix.lhm.ui.ticket;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.me.activity.MyTicketActivity;
import com.dalvanix.lhm.ui.popup.GetCouponPopup;
import com.dalvanix.lhm.ui.popup.LevelLimitPopup;
import com.dalvanix.lhm.ui.popup.PayPopup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.member.MemberActivityTest.popup;
import static com.dalvanix.lhm.ui.member.MemberActivityTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/reward.json");
        Backend.signIn("1");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void buyingACouponGoesToThePaymentPageAndUnpaidItIssuesNothing() throws Exception {
        ActivityController<TicketDetailActivity> detail = detail("必中券x1");
        TicketDetailActivity activity = detail.get();
        assertTrue(Backend.settle(() -> "立即购买".equals(((TextView) activity.findViewById(R.id.tv_buy)).getText().toString()), 5000));
        assertTrue(Backend.settle(() -> withText(activity.findViewById(R.id.rv_ticket_detail), "购买后30天内有效") != null, 5000));
        activity.findViewById(R.id.tv_buy).performClick();
        View pay = popup(activity, PayPopup.class);
        assertEquals("确认支付1.99元", ((TextView) pay.findViewById(R.id.tv_pay_sure)).getText().toString());
        pay.findViewById(R.id.tv_pay_sure).performClick();
        // orders() returns a deep copy taken under the lock, so each poll reads a snapshot, never
        // the live array.
        assertTrue(Backend.settle(() -> orders().size() == 1, 5000));
        JsonObject order = orders().get(0).getAsJsonObject();
        assertEquals(1, order.get("cpId").getAsInt());
        assertEquals(false, order.get("paid").getAsBoolean());

        detail.pause().resume();                      // back from the payment page without paying
        assertTrue(Backend.settle(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(popup(activity, GetCouponPopup.class));
        // The coupon list is read under the server lock; a count of 2 means the unpaid order added
        // no coupon.
        synchronized (Backend.server()) {
            assertEquals(2, Backend.server().state().getAsJsonArray("coupons").size());
        }
    }

    @Test
    public void aCouponAboveTheMembersLevelIsRefusedBeforePaying() throws Exception {
        TicketDetailActivity activity = detail("黄金必中券礼包x1").get();
        assertTrue(Backend.settle(() -> "立即购买".equals(((TextView) activity.findViewById(R.id.tv_buy)).getText().toString()), 5000));
        activity.findViewById(R.id.tv_buy).performClick();
        View limit = popup(activity, LevelLimitPopup.class);
        assertNotNull(limit);
        assertEquals("该卡券需体验官等级达到Lv.2才可购买，请先提升体验官等级", ((TextView) limit.findViewById(R.id.tv_content)).getText().toString());
        assertNull(popup(activity, PayPopup.class));
    }

    /** Me → 我的卡券 → 卡券商城 → the coupon named so. */
    static ActivityController<TicketDetailActivity> detail(String name) throws Exception {
        // Robolectric only records started intents, so each screen is built from the intent the
        // previous one started.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_my_ticket).performClick();
        MyTicketActivity mine = Robolectric.buildActivity(MyTicketActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        mine.findViewById(R.id.tv_right_content_tools_bar).performClick();
        Intent shopIntent = shadowOf(mine).getNextStartedActivity();
        TicketShopActivity shop = Robolectric.buildActivity(TicketShopActivity.class, shopIntent).setup().get();
        RecyclerView list = shop.findViewById(R.id.rv_ticket);
        // The shop list fills from the backend, so the named row is waited for before it is looked
        // up and clicked.
        assertTrue(Backend.settle(() -> withText(list, name) != null, 5000));
        View row = withText(list, name);
        // The match may sit inside a list item; climbing until the parent is the RecyclerView
        // itself gives the item's root view, which is then clicked.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TicketDetailActivity.class, open).setup();
    }

    static JsonArray orders() {
        synchronized (Backend.server()) {
            JsonArray a = Backend.server().state().getAsJsonArray("couponOrders");
            // A missing couponOrders gives an empty array instead of null, so callers can call
            // size() at once.
            return a == null ? new JsonArray() : a.deepCopy();
        }
    }
}

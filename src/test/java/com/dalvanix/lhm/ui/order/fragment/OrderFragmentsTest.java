/*
 * Tests the order screens reached from the home screen: the four tabs of orders, the popups that
 * give up or delete an order, and which screen each row opens for its order's state. Each test
 * starts the local backend from the orders seed, signs in as user "1", opens HomeActivity and
 * drives its order tabs through the shared view pager. Every assertion about order state reads the
 * backend's own record, not the UI, so a test only passes once the request has reached the
 * backend. Rows are matched by their "name|state" text.
 */
package com.dalvanix.lhm.ui.order.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.evalua.EvaluaTaskActivity;
import com.dalvanix.lhm.ui.free.ApplyFailActivity;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.order.activity.NewOrderDetailActivity;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;
import com.dalvanix.lhm.ui.popup.GiveUpOrderPopup;
import com.dalvanix.lhm.ui.popup.OrderFailPopup;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.SPUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dalvanix.lhm.ui.order.OrderScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Orders: the four tabs of Home's 申请中心, the row actions by state, give up and delete through GiveUpOrderPopup. */
@RunWith(RobolectricTestRunner.class)
public class OrderFragmentsTest {

    /**
     * Built fresh for each test in setUp, so a state change in one test never carries into the
     * next.
     */
    private HomeActivity home;
    /**
     * The pager holding the order tabs, 0 to 3; it is a different pager from R.id.viewPager, the
     * home screen's own pages.
     */
    private ViewPager tabs;

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/orders.json");
        Backend.signIn("1");
        // The storage permissions are granted before HomeActivity is built, so it never stops at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();   // as the start-up opens it
        // Read once, after setup has built the fragments, and reused by every helper.
        tabs = home.findViewById(R.id.view_pager);
    }

    @After
    public void tearDown() {
        // The stored user is cleared before the backend stops, so the next test's sign-in starts
        // from no saved session.
        SPUtil.get().clearUserInfo();
        Backend.stop();
    }

    private RecyclerView list(int tab) {
        // The fragment is looked up through the adapter's getItem and its view is read directly,
        // so this only works for a tab whose fragment already has a view; a null getView would
        // throw here.
        OrderFragment f = (OrderFragment) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(tab);
        return f.getView().findViewById(R.id.rv_iule);
    }

    /** Shows tab {@code tab} and waits until it lists orders. */
    private RecyclerView open(int tab) throws Exception {
        // Switches without smooth scrolling so the page changes at once, with no animation to wait
        // for.
        tabs.setCurrentItem(tab, false);
        // The list is looked up again on each poll, so the wait keeps working if the fragment's
        // view is replaced while it loads.
        assertTrue(await(() -> !shown(list(tab)).isEmpty()));
        return list(tab);
    }

    private static String status(String orderId) {
        JsonObject o = record("orders", "orderId", orderId);
        // Status 53 with the deleted flag set gives "53 deleted"; without the flag it is just
        // "53", so one string comparison checks both fields.
        return o.get("originStatus").getAsInt() + (o.has("deleted") ? " deleted" : "");
    }

    @Test
    public void theOrdersTabAndMesOrderGridOpenTheTabsWithTheirOrders() throws Exception {
        View bottom = home.findViewById(R.id.navigation);
        RecyclerView bar = bottom.findViewById(R.id.recyclerView);
        rows(bar).get(1).performClick();                                          // 申请中心
        // Index 1 of the home pager is the page that holds the order tabs.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        // Tab 0 lists every state, so the eight rows here are every order of user "1" in the order
        // the screen shows them.
        assertTrue(await(() -> !shown(list(0)).isEmpty()));
        assertEquals(Arrays.asList("抽纸|待领取", "手环|待领取", "保温杯|待领取", "收纳盒|待领取", "四件套|待确认", "保温杯|申请中", "抽纸|待收货", "手环|待评价"),
                shown(list(0)));

        RecyclerView grid = home.findViewById(R.id.rv_order_me);                  // Me: 进行中 / 已完成 / 已失效 / 全部
        // Item 2 of the grid is expected to open order tab 2, the tab listing failed orders.
        rows(grid).get(2).findViewById(R.id.ll_item_order).performClick();
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(await(() -> !shown(list(2)).isEmpty()));
        assertEquals(Arrays.asList("保温杯|申请失败"), shown(list(2)));
        assertEquals(Arrays.asList("四件套|已返利"), shown(open(1)));
    }

    @Test
    public void givingUpAnApplicationAsksFirstThenRefreshesEveryTab() throws Exception {
        RecyclerView all = open(3);
        // Tab 2 starts with one row, so the two rows expected after giving up show that this tab
        // took the change.
        assertEquals(1, shown(open(2)).size());
        tabs.setCurrentItem(3, false);
        row(all, "保温杯|申请中").findViewById(R.id.iv_more).performClick();
        pickMenu("放弃申请");
        GiveUpOrderPopup ask = popup(home, GiveUpOrderPopup.class);
        assertNotNull(ask);
        assertEquals("放弃订单", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_cancle_giveup_order).performClick();             // 取消: nothing is sent
        // Cancelling must leave the order at status "0" on the backend.
        assertEquals("0", status("1001"));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // past the double-tap guard
        row(all, "保温杯|申请中").findViewById(R.id.iv_more).performClick();
        pickMenu("放弃申请");
        popup(home, GiveUpOrderPopup.class).findViewById(R.id.tv_sure_giveup_order).performClick();
        // Waits until the backend holds status 51 and tab 2, which is not the tab on screen, has
        // reloaded to two rows.
        assertTrue(await(() -> "51".equals(status("1001")) && shown(list(2)).size() == 2));
        assertEquals(Arrays.asList("保温杯|已失效", "保温杯|申请失败"), shown(list(2)));  // the other tab was reloaded too
        // The row leaves the all-orders tab as well, once that tab reloads.
        assertTrue(await(() -> row(all, "保温杯|申请中") == null));
    }

    @Test
    public void aFailedOrdersMenuTellsWhyAndDeletesItFromEveryTabAfterAsking() throws Exception {
        RecyclerView all = open(3);
        RecyclerView failed = open(2);
        row(failed, "保温杯|申请失败").findViewById(R.id.iv_more).performClick();
        pickMenu("失败原因");
        // The reason and the note come from the order's record in the seed.
        OrderFailPopup why = popup(home, OrderFailPopup.class);
        assertEquals("申请未通过", ((TextView) why.findViewById(R.id.tv_reason_popup_orderFail)).getText().toString());
        assertEquals("名额已满", ((TextView) why.findViewById(R.id.tv_note_popup_orderFail)).getText().toString());
        why.findViewById(R.id.tv_sure_popup_orderFail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // past the double-tap guard
        row(failed, "保温杯|申请失败").findViewById(R.id.iv_more).performClick();
        pickMenu("删除订单");
        GiveUpOrderPopup ask = popup(home, GiveUpOrderPopup.class);
        assertEquals("删除订单", ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_sure_giveup_order).performClick();
        // The delete must both set status 53 with the deleted flag on order 1005 and remove the
        // row from the all-orders tab.
        assertTrue(await(() -> "53 deleted".equals(status("1005")) && row(all, "保温杯|申请失败") == null));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // When the tab has no orders, its only child is the empty view, which has no tv_name.
        assertTrue(await(() -> rows(failed).get(0).findViewById(R.id.tv_name) == null));   // the empty view
    }

    @Test
    public void aDeleteTheServerRefusesShowsItsReasonAndKeepsTheRow() throws Exception {
        RecyclerView failed = open(2);
        synchronized (Backend.server()) {                                          // deleted meanwhile on another phone
            Backend.server().state().getAsJsonArray("orders").get(4).getAsJsonObject().addProperty("deleted", true);   // 1005
        }
        row(failed, "保温杯|申请失败").findViewById(R.id.iv_more).performClick();
        pickMenu("删除订单");
        popup(home, GiveUpOrderPopup.class).findViewById(R.id.tv_sure_giveup_order).performClick();
        // The toast shows the error the server returned for an order it no longer finds.
        assertTrue(await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
        // Because the delete failed, the row stays in the tab.
        assertNotNull(row(failed, "保温杯|申请失败"));
    }

    @Test
    public void aRowAndItsButtonOpenTheScreenOfTheOrdersTypeAndState() throws Exception {
        RecyclerView all = open(3);
        // Each entry gives the row's text, the view to tap (0 means the row itself, since resource
        // ids are never 0), the screen expected to open, and the ORDER_TYPE extra it should carry
        // (null when it carries none).
        Object[][] taps = {
                // row text, view tapped, screen, ORDER_TYPE extra
                {"保温杯|申请中", 0, FreeResultActivity.class, "0"},                  // trial under review
                {"保温杯|待领取", 0, FreeResultActivity.class, "2"},                  // trial won: give the order number
                {"保温杯|待领取", R.id.tv_get_now, FreeResultActivity.class, "2"},
                {"保温杯|申请失败", 0, ApplyFailActivity.class, null},                // refused
                {"四件套|待确认", 0, OrderDetailActivity.class, null},                // rebate and gift orders: detail
                {"四件套|待确认", R.id.tv_get_now, RebateTaskActivity.class, "0"},    // rebate tasks to do
                {"收纳盒|待领取", 0, OrderDetailActivity.class, null},
                {"抽纸|待收货", 0, NewOrderDetailActivity.class, null},               // new-user gift shipped
                {"四件套|已返利", 0, OrderDetailActivity.class, null},
                {"手环|待评价", 0, EvaluaTaskActivity.class, null},                   // received: review to upload
                {"手环|待评价", R.id.tv_evalua, EvaluaTaskActivity.class, null}};
        // Each tap's started screen is taken off the queue as it is checked, so the next entry
        // sees only its own screen.
        for (Object[] t : taps) {
            View r = row(all, (String) t[0]);
            ((int) t[1] == 0 ? r : r.findViewById((int) t[1])).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The row text is the assert message, so a failure names the row.
            assertEquals(t[0] + "", ((Class<?>) t[2]).getName(), next.getComponent().getClassName());
            // assertEquals with null passes only when the extra is absent, which is why the detail
            // screens are given null.
            assertEquals(t[0] + "", t[3], next.getStringExtra(IuleConstant.ORDER_TYPE));
            assertNotNull(next.getStringExtra(IuleConstant.ORDER_ID));
        }
        // Once every entry has been checked the queue must be empty, so no tap started a second
        // screen.
        assertFalse(shadowOf(home).getNextStartedActivity() != null);
    }
}

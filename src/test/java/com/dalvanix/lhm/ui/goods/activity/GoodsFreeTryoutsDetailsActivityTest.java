/*
 * Drives GoodsFreeTryoutsDetailsActivity, the free-trial detail screen, through its apply flow
 * against the server started from seeds/free.json. apply opens the screen for a goods id, waits
 * for the apply label and taps the apply row. Then the test answers the gate popup that appears:
 * expand-apply, more applies by video, coupon choice, the level gate, or an open won order. Each
 * test checks the next started screen and the server's orders, users and coupons. The seed holds
 * six orders, 2001 to 2006, so a new order gets 2007 and an unchanged count of 6 shows no order
 * was made.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeFlow;
import com.dalvanix.lhm.ui.free.FreeTaskActivity;
import com.dalvanix.lhm.ui.popup.ApplyNumPopup;
import com.dalvanix.lhm.ui.popup.ChooseCouponPopup;
import com.dalvanix.lhm.ui.popup.ExpandApplyPopup;
import com.dalvanix.lhm.ui.popup.FreeOrderPopup;
import com.dalvanix.lhm.ui.popup.MemberExclusivePopup;
import com.dalvanix.lhm.ui.popup.NpersonPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.awaitPopup;
import static com.dalvanix.lhm.ui.free.FreeFlow.held;
import static com.dalvanix.lhm.ui.free.FreeFlow.next;
import static com.dalvanix.lhm.ui.free.FreeFlow.popup;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static com.dalvanix.lhm.ui.free.FreeFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsFreeTryoutsDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/free.json");
        // The app mode is set to 0 before each test, so every test starts from the same mode.
        SPUtil.get().setAppMode(0);
    }

    @After
    public void tearDown() {
        FreeFlow.end();
    }

    /** As the home list, a banner or a push opens it; then the user taps the apply button. */
    private static GoodsFreeTryoutsDetailsActivity apply(String goodsId) throws InterruptedException {
        GoodsFreeTryoutsDetailsActivity a = FreeFlow.launch(GoodsFreeTryoutsDetailsActivity.class, IuleConstant.GOODS_ID, goodsId);
        TextView button = a.findViewById(R.id.tv_order);
        // The tap waits for the label because the apply row does nothing useful until the detail
        // has loaded.
        assertTrue(await(() -> "申请体验".contentEquals(button.getText())));
        tap(a.findViewById(R.id.ll_order));
        return a;
    }

    @Test
    public void applyPassesTheGatesCreatesTheOrderAndOpensTheTasks() throws Exception {
        signIn("1");
        GoodsFreeTryoutsDetailsActivity a = apply("1");
        tap(awaitPopup(a, ExpandApplyPopup.class).findViewById(R.id.tv_continue));
        Intent next = next(a);
        assertEquals(FreeTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(IuleConstant.GOODS_ID));
        assertEquals("2007", next.getStringExtra(IuleConstant.ORDER_ID));       // the new order (the seed has 2001-2006)
        // A newly created trial order starts at status 10, before any task is done.
        assertEquals("10", held("orders", "2007", "originStatus"));
        assertEquals("2", held("users", "1", "applyRemain"));                   // it took one of the day's applies
    }

    @Test
    public void withNoAppliesLeftAVideoTaskAddsOneAndTheApplyGoesOn() throws Exception {
        ApiRequestUtil.getInstance().getAdConfigRequest();                     // as the start-up does
        signIn("2");
        GoodsFreeTryoutsDetailsActivity a = apply("1");
        ApplyNumPopup p = awaitPopup(a, ApplyNumPopup.class);
        TextView button = p.findViewById(R.id.tv_apply);
        RecyclerView tasks = p.findViewById(R.id.rv_apply_num_task);
        // Both the task rows and the button's complete-tasks label must be present before the
        // first task row is tapped.
        assertTrue(await(() -> tasks.getChildCount() > 0 && "完成任务后继续申请".contentEquals(button.getText())));
        tap(tasks.getChildAt(0));                                               // 看视频获取次数
        ViewGroup content = a.findViewById(android.R.id.content);
        assertTrue(await(() -> withText(content, "Ad") != null));
        tap(withText(content, "Ad"));                                           // the ad plays to its end and closes
        // The video task's reward turns the button into the continue-apply label, and tapping it
        // then goes on to the task screen.
        assertTrue(await(() -> "继续申请".contentEquals(button.getText())));
        assertNotNull(withText(tasks, "还可获得0次"));                          // the day's one video is used
        tap(button);
        assertEquals(FreeTaskActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void aCouponChosenOnThePageGoesWithTheApply() throws Exception {
        signIn("1");
        GoodsFreeTryoutsDetailsActivity a = FreeFlow.launch(GoodsFreeTryoutsDetailsActivity.class, IuleConstant.GOODS_ID, "8");
        RecyclerView page = a.findViewById(R.id.recyclerView);
        tap(FreeFlow.scrollTo(page, 0, 150, () -> page.findViewById(R.id.cl_use_coupon)));
        RecyclerView coupons = awaitPopup(a, ChooseCouponPopup.class).findViewById(R.id.rv_choose_coupon);
        // Exactly one coupon is offered for goods 8, so the first row is the one chosen.
        assertTrue(await(() -> coupons.getChildCount() == 1));
        tap(coupons.getChildAt(0));                                              // the user's coupon 3, usable here
        // Choosing a coupon closes the chooser before the apply goes on.
        assertNull(popup(a, ChooseCouponPopup.class));
        tap(awaitPopup(a, ExpandApplyPopup.class).findViewById(R.id.tv_continue));
        Intent next = next(a);
        assertEquals(FreeTaskActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(IuleConstant.COUPON_ID));
        // The apply carries the coupon: the order is marked as using one and the coupon's status
        // turns to 2.
        assertEquals("true", held("orders", "2007", "isUsedCoupon"));
        assertEquals("2", held("coupons", "3", "status"));                      // used
    }

    @Test
    public void theLevelGateStopsTheApplyBeforeTheServer() throws Exception {
        signIn("1");
        GoodsFreeTryoutsDetailsActivity a = apply("2");
        MemberExclusivePopup p = awaitPopup(a, MemberExclusivePopup.class);
        assertEquals("该商品需体验官等级达到Lv.2才可申请", ((TextView) p.findViewById(R.id.tv_content)).getText().toString());
        assertNull(popup(a, ExpandApplyPopup.class));
        // The level check runs in the app, so the server holds its six seeded orders and no new
        // one.
        assertEquals(6, Backend.server().state().getAsJsonArray("orders").size());
    }

    @Test
    public void serverCodes10079And10048GiveTheirPopups() throws Exception {
        // The user's level has dropped since the app loaded it: the app lets the apply through, the server answers 10079.
        FreeFlow.change("users", "1", "score", 500);
        // The high score is in place during sign-in, so the app loads a level that passes its own
        // gate; the server is then set back to 0 before the apply.
        signIn("1");
        FreeFlow.change("users", "1", "score", 0);
        GoodsFreeTryoutsDetailsActivity a = apply("2");
        tap(awaitPopup(a, ExpandApplyPopup.class).findViewById(R.id.tv_continue));
        MemberExclusivePopup member = awaitPopup(a, MemberExclusivePopup.class);
        assertEquals("该商品为会员专享，升级会员后即可申请", ((TextView) member.findViewById(R.id.tv_content)).getText().toString());

        // Tag-4 goods skip the confirm popups; with no applies left the server answers 10048.
        signIn("2");
        GoodsFreeTryoutsDetailsActivity b = apply("5");
        assertNotNull(withText(awaitPopup(b, NpersonPopup.class), "今日申请次数已用完，完成任务可获得更多申请次数"));
        // The 10048 answer shows only the popup and starts no screen.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void aWonOrderStillWaitingForItsNumberIsOfferedFirst() throws Exception {
        signIn("3");
        GoodsFreeTryoutsDetailsActivity a = apply("5");
        // User 3 already has a won order waiting for its number, so that popup comes in place of
        // the expand-apply popup and the apply makes no new order.
        awaitPopup(a, FreeOrderPopup.class);
        assertNull(popup(a, ExpandApplyPopup.class));
        assertEquals(6, Backend.server().state().getAsJsonArray("orders").size());
    }
}

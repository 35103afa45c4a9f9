/*
 * Drives the free-trial result screens against the server started from seeds/free.json. Each test
 * signs in a seeded user and opens FreeResultActivity or ApplyFailActivity with a goods id and an
 * order id. It then checks the shown views, the next screen the activity starts and the order
 * record the server now holds. Backend.start runs before each test and FreeFlow.end after it. The
 * FreeFlow helpers do the waiting: await waits for a condition, next takes the activity's next
 * started intent, and held reads a stored field as a string.
 */
package com.dalvanix.lhm.ui.free;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.TaobaoApp;
import com.dalvanix.lhm.ui.popup.ApplyGetPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.awaitPopup;
import static com.dalvanix.lhm.ui.free.FreeFlow.held;
import static com.dalvanix.lhm.ui.free.FreeFlow.next;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static com.dalvanix.lhm.ui.free.FreeFlow.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeResultActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/free.json");
    }

    @After
    public void tearDown() {
        FreeFlow.end();
    }

    /** As the task screen or the order list opens it. */
    private static <T extends android.app.Activity> T open(Class<T> type, String goodsId, String orderId) {
        // The extras go to launch as alternating key and value pairs, here the goods id and then
        // the order id.
        return FreeFlow.launch(type, IuleConstant.GOODS_ID, goodsId, IuleConstant.ORDER_ID, orderId);
    }

    @Test
    public void submittedApplicationShowsTheWaitAndItsBooster() throws Exception {
        signIn("2");
        FreeResultActivity a = open(FreeResultActivity.class, "4", "2001");
        TextView title = a.findViewById(R.id.tv_title);
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        // The title and the list rows load after the screen opens, so both are awaited together
        // before the booster row is looked up and tapped.
        assertTrue(await(() -> "申请已提交，请耐心等待".contentEquals(title.getText()) && withText(list, "直接领取") != null));
        tap(withText(list, "直接领取"));                                 // the booster: invite friends, or a coupon
        RecyclerView pages = awaitPopup(a, ApplyGetPopup.class).findViewById(R.id.rv_apply_get);
        // The popup's pages list is scrolled with the 300, 0 pair until the supplier yields a
        // coupon list that has at least one row; while the list is missing or still empty the
        // supplier returns null, meaning not found yet.
        RecyclerView coupons = FreeFlow.scrollTo(pages, 300, 0, () -> {
            RecyclerView t = pages.findViewById(R.id.rv_ticket);
            return t != null && t.getChildCount() > 0 ? t : null;
        });
        tap(coupons.getChildAt(0));                                      // the user's must-win coupon wins it at once
        Intent again = next(a);
        // The win is shown by the screen starting FreeResultActivity again for the same order,
        // rather than by a view changing in place.
        assertEquals(FreeResultActivity.class.getName(), again.getComponent().getClassName());   // reopened, now won
        // The server moved order 2001 to status 20 once the coupon won it.
        assertEquals("20", held("orders", "2001", "originStatus"));
    }

    @Test
    public void wonApplicationTakesThePlatformOrderNumber() throws Exception {
        // Without this config request the later check of the pasted order number would have no
        // patterns to match against.
        ApiRequestUtil.getInstance().loadViewConfig();     // as the start-up does: it holds the order-number patterns
        signIn("3");
        FreeResultActivity a = open(FreeResultActivity.class, "3", "2002");
        TextView title = a.findViewById(R.id.tv_title);
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        assertTrue(await(() -> "申请成功".contentEquals(title.getText()) && list.findViewById(R.id.tv_order_number) != null));
        TaobaoApp.install();
        tap(list.findViewById(R.id.tv_to_taobao));                     // the goods link of the task type, not the platform's
        // The URL must be the goods link for this goods id, so a wrong source for the link shows
        // up here as a different item id.
        assertEquals(Uri.parse("https://item.taobao.com/item.htm?id=600000000033"), next(a).getData());
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        // The five-digit clip fails the order-number check, so the paste is refused with the toast
        // and the confirm tap below must start nothing.
        cm.setPrimaryClip(ClipData.newPlainText("no", "12345"));           // not a Taobao order number
        tap(list.findViewById(R.id.tv_order_number));
        assertEquals("请复制正确的订单号", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.tv_sure));
        // The condition is never true, so settle runs out its whole 300 wait, which gives any
        // request the confirm tap sent time to finish before the assert.
        Backend.settle(() -> false, 300);
        assertNull(shadowOf(a).getNextStartedActivity());

        // This 19-digit clip passes the check, and confirming it opens the completion screen and
        // moves order 2002 from its won state to 30.
        cm.setPrimaryClip(ClipData.newPlainText("no", "3012345678901234567"));
        tap(list.findViewById(R.id.tv_order_number));
        tap(a.findViewById(R.id.tv_sure));
        assertEquals(FreeOrderCompletionActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("30", held("orders", "2002", "originStatus"));
    }

    @Test
    public void refusedApplicationShowsTheWinners() throws Exception {
        signIn("2");
        ApplyFailActivity a = open(ApplyFailActivity.class, "3", "2003");
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        // The name is one of the winners held in the seed; it appearing in the list shows the
        // refused screen loaded its winner rows.
        assertTrue(await(() -> withText(list, "小刚") != null));
    }
}

package com.dalvanix.lhm.ui.free;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.ApplyGetPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.popup;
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
        com.dalvanix.lhm.util.SPUtil.get().clearUserInfo();   // the stored token would outlive the test
        Backend.stop();
    }

    /** As the task screen (or the order list) opens it. */
    private static <T extends android.app.Activity> T open(Class<T> type, String goodsId, String orderId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra(IuleConstant.GOODS_ID, goodsId).putExtra(IuleConstant.ORDER_ID, orderId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String originStatus(String orderId) {
        synchronized (Backend.server()) {
            for (JsonElement o : Backend.server().state().getAsJsonArray("orders")) {
                if (orderId.equals(o.getAsJsonObject().get("orderId").getAsString())) {
                    return o.getAsJsonObject().get("originStatus").getAsString();
                }
            }
        }
        return null;
    }

    @Test
    public void submittedApplicationShowsTheWaitAndItsBooster() throws Exception {
        signIn("2");
        FreeResultActivity a = open(FreeResultActivity.class, "4", "2001");
        TextView title = a.findViewById(R.id.tv_title);
        assertTrue(await(() -> "申请已提交，请耐心等待".contentEquals(title.getText())));
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        assertTrue(await(() -> withText(list, "直接领取") != null));     // the order needs invites: the booster is offered
        tap(withText(list, "直接领取"));
        assertTrue(await(() -> popup(a, ApplyGetPopup.class) != null));
        // Its second page: the user's must-win coupon for these goods wins the application at once.
        RecyclerView pages = popup(a, ApplyGetPopup.class).findViewById(R.id.rv_apply_get);
        assertTrue(await(() -> {
            RecyclerView t = pages.findViewById(R.id.rv_ticket);
            if (t == null) {
                pages.scrollBy(300, 0);
            }
            return t != null && t.getChildCount() > 0;
        }));
        tap(((RecyclerView) pages.findViewById(R.id.rv_ticket)).getChildAt(0));
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeResultActivity.class.getName(), again.getComponent().getClassName());   // reopened in its won state
        assertEquals("20", originStatus("2001"));
    }

    @Test
    public void wonApplicationTakesThePlatformOrderNumber() throws Exception {
        ApiRequestUtil.getInstance().loadViewConfig();     // as the start-up does: it holds the order-number patterns
        signIn("3");
        FreeResultActivity a = open(FreeResultActivity.class, "3", "2002");
        TextView title = a.findViewById(R.id.tv_title);
        assertTrue(await(() -> "申请成功".contentEquals(title.getText())));
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        assertTrue(await(() -> list.findViewById(R.id.tv_order_number) != null));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);

        cm.setPrimaryClip(ClipData.newPlainText("no", "12345"));           // not a Taobao order number
        tap(list.findViewById(R.id.tv_order_number));
        assertEquals("请复制正确的订单号", ShadowToast.getTextOfLatestToast());
        tap(a.findViewById(R.id.tv_sure));
        Backend.settle(() -> false, 300);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("20", originStatus("2002"));

        cm.setPrimaryClip(ClipData.newPlainText("no", "3012345678901234567"));
        tap(list.findViewById(R.id.tv_order_number));
        tap(a.findViewById(R.id.tv_sure));
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(FreeOrderCompletionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("30", originStatus("2002"));
    }

    @Test
    public void refusedApplicationShowsTheWinners() throws Exception {
        signIn("2");
        ApplyFailActivity a = open(ApplyFailActivity.class, "3", "2003");
        RecyclerView list = a.findViewById(R.id.rv_rebate_result);
        assertTrue(await(() -> withText(list, "小刚") != null));
    }
}

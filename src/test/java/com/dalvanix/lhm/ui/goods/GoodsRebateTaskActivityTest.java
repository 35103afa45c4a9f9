/*
 * Follows the older rebate task path that a push's action opens, from the task list to the
 * order-number page and on to completion, against the server started from seeds/rebate.json. The
 * TaobaoWebView shadow lets the test resolve the pasted short link through TaobaoWebView.redirect.
 * The screen's submit button gets its click listener only after the link step passes. Each stage's
 * result is checked in the stored order's originStatus.
 */
package com.dalvanix.lhm.ui.goods;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.goods.activity.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.util.action.ActionUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaobaoWebView.class)
public class GoodsRebateTaskActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void aPushOpensTheOldRebateTaskThenTheOrderNumberPageThenTheCompletion() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("4");
        TaobaoApp.install();
        GoodsRebateDetailsActivity shown = open(GoodsRebateDetailsActivity.class, "3");   // the screen the user is on
        new ActionUtil().doAction("lhm://toOrderTask?goodsId=3&type=rebate");           // the push's action
        // doAction starts the task screen from the screen already shown, so follow takes it from
        // that activity.
        GoodsRebateTaskActivity task = follow(shown, GoodsRebateTaskActivity.class);
        View list = task.findViewById(R.id.recyclerView);
        assertTrue(Backend.settle(() -> list.findViewById(R.id.tv_stick) != null, 5000));
        // besideList finds the tv_confirm outside the list, the screen's own submit, not the link
        // step's button of the same id.
        TextView go = besideList(list, R.id.tv_confirm);
        assertEquals("已购买，前往填写订单号", go.getText().toString());
        assertFalse("nothing to submit before the link step", go.hasOnClickListeners());

        list.findViewById(R.id.tv_to_taobao).performClick();
        // later(3) lets the delayed jump to Taobao happen before the started intent is read.
        later(3);
        assertEquals(TaobaoApp.PACKAGE, shadowOf(task).getNextStartedActivity().getComponent().getPackageName());
        copy("【淘宝】https://m.tb.cn/h.Xyz789 「纯棉四件套」");
        list.findViewById(R.id.tv_stick).performClick();
        list.findViewById(R.id.tv_confirm).performClick();
        // The short link must resolve to the item page before the step passes and the screen's
        // submit gains its listener.
        TaobaoWebView.redirect("https://m.tb.cn/h.Xyz789", "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000003");
        assertTrue(Backend.settle(go::hasOnClickListeners, 5000));
        go.performClick();

        FreeGoodsOrdeWriteActivity writes = follow(task, FreeGoodsOrdeWriteActivity.class);
        // Reaching the order-number page leaves order 2002 at 20; the accepted number below moves
        // it to 30.
        assertEquals(20, row("orders", "orderId", "2002").get("originStatus").getAsInt());
        View rows = writes.findViewById(R.id.recyclerView);
        assertTrue(Backend.settle(() -> ((android.view.ViewGroup) rows).getChildCount() > 0, 5000));
        copy("1234567890123456");
        writes.findViewById(R.id.tv_stickup).performClick();
        besideList(rows, R.id.tv_confirm).performClick();
        Intent done = next(writes, OrderCompletionActivity.class);
        // The return price comes through as the extra "60.00", the same amount the detail screen
        // shows for goods 3.
        assertEquals("60.00", done.getStringExtra(IuleConstant.RETURN_PRICE));
        assertEquals(30, row("orders", "orderId", "2002").get("originStatus").getAsInt());
    }
}

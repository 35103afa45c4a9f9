/*
 * Drives GoodsFreeTryoutsTaskActivity through its link step and submit, then checks the result
 * screen it opens, against the server started from seeds/free.json. The pasted short link is
 * resolved by feeding the PageWebView's client the redirect events by hand. The screen's own
 * submit, a sibling of the list, gains a click listener once the link passes. Because a started
 * activity is only recorded, the test builds TryOutApplyResultActivity from the recorded intent to
 * read its title and result date.
 */
package com.dalvanix.lhm.ui.goods.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeFlow;
import com.dalvanix.lhm.ui.free.PageWebView;
import com.dalvanix.lhm.ui.order.activity.TryOutApplyResultActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old trial path, which only a push's lhm://toOrderTask?goodsId=..&type=rebate opens (ActionUtil). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class GoodsFreeTryoutsTaskActivityTest {

    @After
    public void tearDown() {
        FreeFlow.end();
    }

    @Test
    public void theLinkIsCheckedAndTheApplyOpensTheOldResultPage() throws Exception {
        Backend.start("seeds/free.json");
        FreeFlow.signIn("1");
        GoodsFreeTryoutsTaskActivity a = FreeFlow.launch(GoodsFreeTryoutsTaskActivity.class, IuleConstant.GOODS_ID, "7");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The link step's paste button may lie below the fold, so the list is scrolled until it
        // exists.
        View stick = FreeFlow.scrollTo(list, 0, 150, () -> list.findViewById(R.id.tv_stick));
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("tb", "https://m.tb.cn/h.xyz 雨伞"));
        // The paste reads the clipboard, and the step's confirm then loads the short link in the
        // hidden WebView.
        tap(stick);
        tap(list.findViewById(R.id.tv_confirm));
        String item = "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000007";
        WebView page = PageWebView.last;                     // Taobao's short link redirects to the item page
        WebViewClient web = shadowOf(page).getWebViewClient();
        web.onPageStarted(page, "https://m.tb.cn/h.xyz", null);
        web.shouldOverrideUrlLoading(page, item);
        web.onPageStarted(page, item, null);
        web.shouldOverrideUrlLoading(page, item + "&x=1");
        View submit = null;                                  // the screen's own tv_confirm, not the step's
        ViewGroup parent = (ViewGroup) list.getParent();
        // The list's siblings are searched in order, skipping the list itself, until one holds a
        // tv_confirm; the loop needs such a sibling to exist.
        for (int i = 0; submit == null; i++) {
            submit = parent.getChildAt(i) == list ? null : parent.getChildAt(i).findViewById(R.id.tv_confirm);
        }
        assertTrue(await(submit::hasOnClickListeners));
        tap(submit);
        Intent result = FreeFlow.next(a);
        assertEquals(TryOutApplyResultActivity.class.getName(), result.getComponent().getClassName());
        // It is always opened as "0" (pending), so its order-number section (and OrderCompletionActivity) is not reached.
        TryOutApplyResultActivity r = Robolectric.buildActivity(TryOutApplyResultActivity.class, result).setup().get();
        assertTrue(await(() -> "正在申请，请耐心等待".contentEquals(((TextView) r.findViewById(R.id.tv_title)).getText())));
        assertEquals("20", FreeFlow.held("orders", "2007", "originStatus"));   // applied, approved for the order number
        long end = Long.parseLong(FreeFlow.held("orders", "2007", "auditEndTime"));
        // auditEndTime is in seconds, so it is compared with the current time divided by 1000.
        assertTrue(end > System.currentTimeMillis() / 1000);
        // The shown day is one day after the audit end: for end = 1000 s, 1000 * 1000 + 86400000 =
        // 87400000 ms, formatted as yyyy-MM-dd in the default time zone.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(end * 1000L + 86400000L));
        assertTrue(await(() -> r.findViewById(R.id.tv_result) != null
                && ("申请结果将于" + day + " 前公布").contentEquals(((TextView) r.findViewById(R.id.tv_result)).getText())));
    }
}

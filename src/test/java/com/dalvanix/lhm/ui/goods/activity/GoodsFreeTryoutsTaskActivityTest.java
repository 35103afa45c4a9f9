package com.dalvanix.lhm.ui.goods.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.PageWebView;
import com.dalvanix.lhm.ui.order.activity.TryOutApplyResultActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.ui.free.FreeFlow.await;
import static com.dalvanix.lhm.ui.free.FreeFlow.signIn;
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
        com.dalvanix.lhm.util.SPUtil.get().clearUserInfo();
        Backend.stop();
    }

    private static android.view.View submitButton(RecyclerView list) {
        android.view.ViewGroup parent = (android.view.ViewGroup) list.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            android.view.View v = parent.getChildAt(i);
            android.view.View b = v == list ? null : v.findViewById(R.id.tv_confirm);
            if (b != null) {
                return b;
            }
        }
        throw new AssertionError("no tv_confirm");
    }

    @Test
    public void theLinkIsCheckedAndTheApplyOpensTheOldResultPage() throws Exception {
        Backend.start("seeds/free.json");
        signIn("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsFreeTryoutsTaskActivity.class)
                .putExtra(IuleConstant.GOODS_ID, "7");
        GoodsFreeTryoutsTaskActivity a = Robolectric.buildActivity(GoodsFreeTryoutsTaskActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertTrue(await(() -> {
            if (list.findViewById(R.id.tv_stick) == null && list.getAdapter() != null) {
                list.scrollBy(0, 150);
            }
            return list.findViewById(R.id.tv_stick) != null;
        }));
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("tb", "https://m.tb.cn/h.xyz 雨伞"));
        tap(list.findViewById(R.id.tv_stick));
        tap(list.findViewById(R.id.tv_confirm));
        WebView page = PageWebView.last;                     // Taobao's short link redirects to the item page
        WebViewClient web = shadowOf(page).getWebViewClient();
        web.onPageStarted(page, "https://m.tb.cn/h.xyz", null);
        web.shouldOverrideUrlLoading(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000007");
        web.onPageStarted(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000007", null);
        web.shouldOverrideUrlLoading(page, "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000007&x=1");
        android.view.View submit = submitButton(list);                 // the screen's own tv_confirm, not the step's
        assertTrue(await(submit::hasOnClickListeners));
        tap(submit);
        assertTrue(await(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(TryOutApplyResultActivity.class.getName(), result.getComponent().getClassName());
        // It is always opened as "0" (pending), so its order-number section (and OrderCompletionActivity) is not reached.
        TryOutApplyResultActivity r = Robolectric.buildActivity(TryOutApplyResultActivity.class, result).setup().get();
        assertTrue(await(() -> "正在申请，请耐心等待".contentEquals(((android.widget.TextView) r.findViewById(R.id.tv_title)).getText())));
        synchronized (Backend.server()) {
            for (JsonElement e : Backend.server().state().getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ("7".equals(o.get("goodId").getAsString())) {
                    assertEquals(20, o.get("originStatus").getAsInt());   // applied and approved for the order number
                }
            }
        }
    }
}

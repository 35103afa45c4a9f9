package com.dalvanix.lhm.ui.rebate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.TaobaoApp;
import com.dalvanix.lhm.ui.popup.RebateWriteOrderPopup;
import com.dalvanix.lhm.ui.popup.ShopLinkPopup;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.dalvanix.lhm.testing.Steps.popup;
import static com.dalvanix.lhm.testing.Steps.row;
import static com.dalvanix.lhm.testing.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaobaoWebView.class)
public class RebateTaskActivityTest {
    private static final String ITEM = "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000003";

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("4");
        TaobaoApp.install();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private RebateTaskActivity open(String orderType) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebateTaskActivity.class);
        intent.putExtra(IuleConstant.GOODS_ID, "3");
        intent.putExtra(IuleConstant.ORDER_ID, "2002");
        intent.putExtra(IuleConstant.ORDER_TYPE, orderType);
        RebateTaskActivity a = Robolectric.buildActivity(RebateTaskActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_rebate_task);
        assertTrue(Backend.settle(() -> list.findViewById(R.id.tv_find_goods) != null, 5000));
        return a;
    }

    private static void copy(Context c, String text) {
        ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    private static JsonObject order() {
        synchronized (Backend.server()) {
            return row("orders", "orderId", "2002").deepCopy();
        }
    }

    @Test
    public void findTheGoodsInTaobaoCheckItsLinkWriteTheOrderNumberAndSubmit() throws Exception {
        RebateTaskActivity a = open("0");
        View list = a.findViewById(R.id.rv_rebate_task), submit = a.findViewById(R.id.tv_sure);
        View confirmLink = list.findViewById(R.id.tv_find_goods_sure);
        assertFalse(submit.isEnabled());
        assertFalse(confirmLink.isEnabled());

        list.findViewById(R.id.tv_find_goods).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the jump popup counts down, then Taobao opens
        Intent taobao = shadowOf(a).getNextStartedActivity();
        assertEquals(TaobaoApp.PACKAGE, taobao.getComponent().getPackageName());
        assertTrue("back from Taobao, the link step opens", Backend.settle(confirmLink::isEnabled, 5000));

        copy(a, "【淘宝】https://m.tb.cn/h.Abc123 「纯棉四件套」");
        confirmLink.performClick();
        ShopLinkPopup shop = popup(a, ShopLinkPopup.class);
        shop.findViewById(R.id.tv_past_shoplink).performClick();
        shop.findViewById(R.id.tv_sure_shoplink).performClick();
        // Taobao's web plays its part: the short link redirects to the item page.
        WebView web = TaobaoWebView.last;
        assertEquals("https://m.tb.cn/h.Abc123", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, "https://m.tb.cn/h.Abc123", null);
        client.shouldOverrideUrlLoading(web, ITEM);
        client.onPageStarted(web, ITEM, null);
        client.shouldOverrideUrlLoading(web, ITEM + "&spm=a1");
        View finish = list.findViewById(R.id.tv_finish);
        assertTrue(Backend.settle(() -> finish.getVisibility() == View.VISIBLE
                && order().get("originStatus").getAsInt() == 20, 5000));
        assertFalse("the order number is still missing", submit.isEnabled());

        copy(a, "1234567890123456");
        list.findViewById(R.id.tv_finish_sure).performClick();
        RebateWriteOrderPopup write = popup(a, RebateWriteOrderPopup.class);
        write.findViewById(R.id.tv_paste_write_order).performClick();
        write.findViewById(R.id.tv_submit_write_order).performClick();
        assertTrue(Backend.settle(submit::isEnabled, 5000));
        assertEquals("1234567890123456", order().get("userOrderId").getAsString());
        assertEquals(30, order().get("originStatus").getAsInt());

        submit.performClick();
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(RebateResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(a.isFinishing());
        RebateResultActivity done = Robolectric.buildActivity(RebateResultActivity.class, result).setup().get();
        assertEquals("提交成功", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());
    }
}

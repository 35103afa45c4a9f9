package com.dalvanix.lhm.ui.nperson;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.testing.TaobaoApp;
import static com.dalvanix.lhm.testing.Steps.popup;
import static com.dalvanix.lhm.testing.Steps.row;
import static com.dalvanix.lhm.testing.Steps.signIn;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsDetailsActivity;
import com.dalvanix.lhm.ui.nperson.activity.FreeGoodsOrdeWritesActivity;
import com.dalvanix.lhm.ui.nperson.activity.NewOrderCompletionActivity;
import com.dalvanix.lhm.ui.popup.BindTbPopup;
import com.dalvanix.lhm.ui.popup.OrderSurePopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FreeGiftOrderTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
    }

    @After
    public void tearDown() {
        AlibcLogin.setTaobaoSession(null);
        Backend.stop();
    }

    @Test
    public void newUserBindsTaobaoOrdersTheGiftInTaobaoAndPastesTheOrderNumber() throws Exception {
        signIn("3");
        TaobaoApp.install();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FreeGoodsDetailsActivity.class);
        open.putExtra(IuleConstant.GOODS_ID, "5");
        ActivityController<FreeGoodsDetailsActivity> c = Robolectric.buildActivity(FreeGoodsDetailsActivity.class, open).setup();
        FreeGoodsDetailsActivity detail = c.get();
        TextView button = detail.findViewById(R.id.tv_order);
        assertTrue(Backend.settle(() -> "前往淘宝下单".contentEquals(button.getText()), 5000));

        detail.findViewById(R.id.ll_order).performClick();
        BindTbPopup bind = popup(detail, BindTbPopup.class);
        assertNotNull("no Taobao account yet: the bind popup", bind);
        Session tb = new Session();
        tb.nick = "tb_new";
        tb.openId = "tb-open-3";
        AlibcLogin.setTaobaoSession(tb);
        bind.findViewById(R.id.tv_sure).performClick();
        assertTrue(Backend.settle(() -> popup(detail, OrderSurePopup.class) != null, 5000));
        popup(detail, OrderSurePopup.class).findViewById(R.id.tv_sure).performClick();

        assertTrue(Backend.settle(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        Intent taobao = shadowOf(detail).getNextStartedActivity();
        assertEquals(TaobaoApp.PACKAGE, taobao.getComponent().getPackageName());
        assertEquals("https://item.taobao.com/item.htm?id=600000000005", taobao.getDataString());
        String orderId;
        synchronized (Backend.server()) {
            JsonObject user = row("users", "id", "3");
            assertEquals("tb_new", user.get("taobaoId").getAsString());
            JsonObject order = row("orders", "userId", "3");
            assertEquals(20, order.get("originStatus").getAsInt());
            orderId = order.get("orderId").getAsString();
        }

        c.pause().stop();          // the user is in Taobao, then comes back
        c.restart().resume();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(FreeGoodsOrdeWritesActivity.class.getName(), write.getComponent().getClassName());

        FreeGoodsOrdeWritesActivity writes = Robolectric.buildActivity(FreeGoodsOrdeWritesActivity.class, write).setup().get();
        Backend.settle(() -> false, 300);
        ClipboardManager cm = (ClipboardManager) writes.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("order", "1234567890123456"));
        writes.findViewById(R.id.tv_stickup).performClick();
        writes.findViewById(R.id.tv_submit).performClick();
        assertTrue(Backend.settle(() -> shadowOf(writes).peekNextStartedActivity() != null, 5000));
        Intent done = shadowOf(writes).getNextStartedActivity();
        assertEquals(NewOrderCompletionActivity.class.getName(), done.getComponent().getClassName());
        synchronized (Backend.server()) {
            JsonObject order = row("orders", "orderId", orderId);
            assertEquals("1234567890123456", order.get("userOrderId").getAsString());
            assertEquals(30, order.get("originStatus").getAsInt());
        }
        NewOrderCompletionActivity completion = Robolectric.buildActivity(NewOrderCompletionActivity.class, done).setup().get();
        assertTrue(completion.findViewById(R.id.rv_order_completion).isShown());
    }
}

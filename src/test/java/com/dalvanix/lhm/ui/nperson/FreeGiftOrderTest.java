package com.dalvanix.lhm.ui.nperson;

import android.content.*;
import android.os.*;
import android.widget.*;
import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.dalvanix.lhm.*;
import com.dalvanix.lhm.config.*;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.util.*;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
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

    private ActivityController<FreeGoodsDetailsActivity> controller;

    private FreeGoodsDetailsActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeGoodsDetailsActivity.class);
        controller = Robolectric.buildActivity(FreeGoodsDetailsActivity.class, intent.putExtra(IuleConstant.GOODS_ID, "5")).setup();
        FreeGoodsDetailsActivity a = controller.get();
        TextView button = a.findViewById(R.id.tv_order);
        assertTrue(Backend.settle(() -> "前往淘宝下单".contentEquals(button.getText()), 5000));
        return a;
    }

    @Test
    public void newUserBindsTaobaoOrdersTheGiftInTaobaoAndPastesTheOrderNumber() throws Exception {
        signIn("3");
        TaobaoApp.install();
        FreeGoodsDetailsActivity detail = open();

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

        controller.pause().resume();               // the user is in Taobao, then comes back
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

    @Test
    public void aUserWhoHadTheGiftIsToldSoAndTheDetailCloses() throws Exception {
        signIn("1");
        FreeGoodsDetailsActivity detail = open();
        detail.findViewById(R.id.ll_order).performClick();
        popup(detail, NpersonPopup.class).findViewById(R.id.ll_back_popup_nperson).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void withoutTaobaoOnThePhoneTheOrderStaysButNoWritePageFollows() throws Exception {
        signIn("3");
        ApiRequestUtil.getInstance().getUserInfoBean().setTaobaoId("tb_new");   // Taobao bound, app since removed
        FreeGoodsDetailsActivity detail = open();
        detail.findViewById(R.id.ll_order).performClick();
        popup(detail, OrderSurePopup.class).findViewById(R.id.tv_sure).performClick();
        assertTrue(Backend.settle(() -> "未安装淘宝".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aWrongOrARefusedOrderNumberIsClearedAndGoesNowhere() throws Exception {
        signIn("3");                                           // no approved order on the gift yet
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeGoodsOrdeWritesActivity.class);
        FreeGoodsOrdeWritesActivity writes = Robolectric.buildActivity(FreeGoodsOrdeWritesActivity.class,
                intent.putExtra(IuleConstant.GOODS_ID, "5")).setup().get();
        TextView number = writes.findViewById(R.id.tv_stickup);
        Backend.settle(() -> false, 300);
        for (String pasted : new String[]{"12345", "1234567890123456"}) {
            number.setText(pasted);
            writes.findViewById(R.id.tv_submit).performClick();
            assertTrue(pasted, Backend.settle(() -> number.length() == 0, 5000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("任务已提交，请勿重复操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(writes).getNextStartedActivity());
    }
}

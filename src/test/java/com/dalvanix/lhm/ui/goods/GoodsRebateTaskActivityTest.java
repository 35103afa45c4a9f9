package com.dalvanix.lhm.ui.goods;

import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvanix.lhm.*;
import com.dalvanix.lhm.config.*;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.goods.activity.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.util.action.ActionUtil;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TaobaoWebView.class)
public class GoodsRebateTaskActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("t", text));
    }

    @Test
    public void aPushOpensTheOldRebateTaskThenTheOrderNumberPageThenTheCompletion() throws Exception {
        signIn("4");
        TaobaoApp.install();
        Intent shown = new Intent(RuntimeEnvironment.getApplication(), GoodsRebateDetailsActivity.class);
        GoodsRebateDetailsActivity top = Robolectric.buildActivity(GoodsRebateDetailsActivity.class,
                shown.putExtra(IuleConstant.GOODS_ID, "3")).setup().get();

        new ActionUtil().doAction("lhm://toOrderTask?goodsId=3&type=rebate");   // the push's action
        Intent open = shadowOf(top).getNextStartedActivity();
        assertEquals(GoodsRebateTaskActivity.class.getName(), open.getComponent().getClassName());

        GoodsRebateTaskActivity task = Robolectric.buildActivity(GoodsRebateTaskActivity.class, open).setup().get();
        RecyclerView list = task.findViewById(R.id.recyclerView);
        assertTrue(Backend.settle(() -> list.findViewById(R.id.tv_stick) != null, 5000));
        TextView next = besideList(list, R.id.tv_confirm);
        assertEquals("已购买，前往填写订单号", next.getText().toString());
        next.performClick();
        assertEquals("no step done yet", null, shadowOf(task).peekNextStartedActivity());

        list.findViewById(R.id.tv_to_taobao).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(TaobaoApp.PACKAGE, shadowOf(task).getNextStartedActivity().getComponent().getPackageName());
        copy("【淘宝】https://m.tb.cn/h.Xyz789 「纯棉四件套」");
        list.findViewById(R.id.tv_stick).performClick();
        list.findViewById(R.id.tv_confirm).performClick();
        TaobaoWebView.redirect("https://m.tb.cn/h.Xyz789", "https://h5.m.taobao.com/awp/core/detail.htm?id=600000000003");
        assertTrue(Backend.settle(next::hasOnClickListeners, 5000));

        next.performClick();
        assertTrue(Backend.settle(() -> shadowOf(task).peekNextStartedActivity() != null, 5000));
        Intent write = shadowOf(task).getNextStartedActivity();
        assertEquals(FreeGoodsOrdeWriteActivity.class.getName(), write.getComponent().getClassName());
        synchronized (Backend.server()) {
            assertEquals(20, row("orders", "orderId", "2002").get("originStatus").getAsInt());
        }

        FreeGoodsOrdeWriteActivity writes = Robolectric.buildActivity(FreeGoodsOrdeWriteActivity.class, write).setup().get();
        Backend.settle(() -> false, 300);
        copy("1234567890123456");
        writes.findViewById(R.id.tv_stickup).performClick();
        besideList(writes.findViewById(R.id.recyclerView), R.id.tv_confirm).performClick();
        assertTrue(Backend.settle(() -> shadowOf(writes).peekNextStartedActivity() != null, 5000));
        Intent done = shadowOf(writes).getNextStartedActivity();
        assertEquals(OrderCompletionActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("60.00", done.getStringExtra(IuleConstant.RETURN_PRICE));
        synchronized (Backend.server()) {
            JsonObject order = row("orders", "orderId", "2002");
            assertEquals("1234567890123456", order.get("userOrderId").getAsString());
            assertEquals(30, order.get("originStatus").getAsInt());
        }
        Robolectric.buildActivity(OrderCompletionActivity.class, done).setup();
    }
}

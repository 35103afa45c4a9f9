package com.dalvanix.lhm.ui.goods;

import android.content.Intent;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.goods.activity.GoodsRebateDetailsActivity;
import com.dalvanix.lhm.ui.popup.AgreementPopup;
import com.dalvanix.lhm.ui.rebate.RebateTaskActivity;
import com.dalvanix.lhm.util.SPUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalvanix.lhm.testing.Steps.row;
import static com.dalvanix.lhm.testing.Steps.popup;
import static com.dalvanix.lhm.testing.Steps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsRebateDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private GoodsRebateDetailsActivity open(String goodsId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsRebateDetailsActivity.class);
        intent.putExtra(IuleConstant.GOODS_ID, goodsId);
        GoodsRebateDetailsActivity a = Robolectric.buildActivity(GoodsRebateDetailsActivity.class, intent).setup().get();
        TextView button = a.findViewById(R.id.tv_order);
        assertTrue(Backend.settle(() -> button.getText().length() > 0, 5000));
        return a;
    }

    @Test
    public void agreeingToTheRebateAgreementPlacesTheOrderAndOpensItsTasks() throws Exception {
        signIn("1");
        GoodsRebateDetailsActivity detail = open("3");
        assertEquals("立即抢购", ((TextView) detail.findViewById(R.id.tv_order)).getText().toString());
        assertEquals("返¥60.00", ((TextView) detail.findViewById(R.id.tv_return_price)).getText().toString());

        detail.findViewById(R.id.ll_order).performClick();
        AgreementPopup agreement = popup(detail, AgreementPopup.class);
        assertNotNull("first rebate order: the agreement", agreement);
        agreement.findViewById(R.id.tv_agree_popup_agreement).performClick();

        assertTrue(Backend.settle(() -> shadowOf(detail).peekNextStartedActivity() != null, 5000));
        Intent task = shadowOf(detail).getNextStartedActivity();
        assertEquals(RebateTaskActivity.class.getName(), task.getComponent().getClassName());
        assertTrue(SPUtil.get().getRebateAgreement());
        synchronized (Backend.server()) {
            JsonObject order = row("orders", "orderId", task.getStringExtra(IuleConstant.ORDER_ID));
            assertEquals("1", order.get("userId").getAsString());
            assertEquals(10, order.get("originStatus").getAsInt());
        }
        assertTrue("the button now follows the order", Backend.settle(() ->
                "继续操作".contentEquals(((TextView) detail.findViewById(R.id.tv_order)).getText()), 5000));
    }
}

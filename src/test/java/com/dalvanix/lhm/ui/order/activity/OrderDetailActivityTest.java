/*
 * Opens order details directly by order id, the way a row of the order list opens them, for user 1
 * on the orders seed, and checks each screen against the backend. The tests cancel a rebate order
 * that awaits confirmation and give a gift order a new address. They also show the parcel trace of
 * a shipped gift and the empty trace of a rebate order. Taps and text reads go through
 * OrderScreens.find, which returns only shown views and lays out lists first, so hidden views with
 * the same id are passed over.
 */
package com.dalvanix.lhm.ui.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.nperson.activity.InputAddressActivity;
import com.dalvanix.lhm.ui.popup.GiveUpOrderPopup;
import com.dalvanix.lhm.ui.popup.LogisticsPopup;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.ui.order.OrderScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Order details as a row of the order list opens them: OrderDetailActivity (rebate and gift orders), NewOrderDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        SPUtil.get().clearUserInfo();
        Backend.start("seeds/orders.json");
        Backend.signIn("1");
    }

    @After
    public void tearDown() {
        SPUtil.get().clearUserInfo();
        Backend.stop();
    }

    /**
     * Builds the screen with the order id as its only extra.
     */
    private static <T extends Activity> T open(Class<T> screen, String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(IuleConstant.ORDER_ID, orderId);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(Activity a, int id) {
        // find gives null when no shown view has the id, so tapping a hidden control fails here
        // with a NullPointerException.
        find(a.getWindow().getDecorView(), View.class, id).performClick();
    }

    @Test
    public void aRebateOrderWaitingForConfirmationCanBeCancelledFromItsDetail() throws Exception {
        OrderDetailActivity detail = open(OrderDetailActivity.class, "1002");
        // The status is loaded from the network, so the test waits for it before reading the other
        // fields.
        assertTrue(await(() -> "待确认".equals(text(detail, R.id.tv_order_status))));
        assertEquals("去确认", text(detail, R.id.tv_write_order_number));
        assertEquals("超级返利", text(detail, R.id.tv_order_type));
        tap(detail, R.id.tv_cancel);
        popup(detail, GiveUpOrderPopup.class).findViewById(R.id.tv_sure_giveup_order).performClick();
        assertTrue(await(() -> "已失效".equals(text(detail, R.id.tv_order_status))));
        // Cancelling sets the order's originStatus to 51 on the server.
        assertEquals(51, record("orders", "orderId", "1002").get("originStatus").getAsInt());
    }

    @Test
    public void aGiftOrderTakesANewAddressFromItsDetail() throws Exception {
        OrderDetailActivity detail = open(OrderDetailActivity.class, "1006");
        assertTrue(await(() -> "待确认".equals(text(detail, R.id.tv_order_status))));
        tap(detail, R.id.tv_write_address);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(InputAddressActivity.class.getName(), next.getComponent().getClassName());

        InputAddressActivity input = Robolectric.buildActivity(InputAddressActivity.class, next).setup().get();
        ((EditText) input.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) input.findViewById(R.id.edit_phone)).setText("13900000002");
        ((EditText) input.findViewById(R.id.edit_detail_address)).setText("学院路2号");
        input.findViewById(R.id.tv_save_input_address).performClick();           // no area picked yet: refused
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        input.findViewById(R.id.tv_area).performClick();
        for (int level = 0; level < 3; level++) {                                  // province, city, district
            // Each pick opens the next level, so the list is looked up again in the latest dialog
            // on every pass.
            ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, 0);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // past the double-tap guard
        input.findViewById(R.id.tv_save_input_address).performClick();
        assertTrue(await(input::isFinishing));
        // The save updated address 1 in place with the new name and detail.
        assertEquals("李四", record("addresses", "addressId", "1").get("realName").getAsString());   // the default address
        assertEquals("学院路2号", record("addresses", "addressId", "1").get("detail").getAsString());
    }

    @Test
    public void aShippedGiftShowsItsStateAndTheTraceOfItsParcel() throws Exception {
        NewOrderDetailActivity detail = open(NewOrderDetailActivity.class, "1003");
        // The title and the logistics line can arrive separately, hence a wait for each.
        assertTrue(await(() -> "商品待收货".equals(text(detail, R.id.tv_title))));
        assertTrue(await(() -> "物流状态：运输中".equals(text(detail, R.id.tv_logistics_type))));
        assertEquals("快件已到达杭州转运中心", text(detail, R.id.tv_logistics_detail_title));
        tap(detail, R.id.tv_logistics);
        LogisticsPopup trace = popup(detail, LogisticsPopup.class);
        RecyclerView steps = trace.findViewById(R.id.rv_popup_logistics);
        // Waits for an adapter holding two steps; the latest step, in transit, is listed first.
        assertTrue(await(() -> steps.getAdapter() != null && steps.getAdapter().getItemCount() == 2));
        assertEquals("运输中", ((TextView) rows(steps).get(0).findViewById(R.id.tv_title_item_logistics)).getText().toString());
        assertEquals("已揽件", ((TextView) rows(steps).get(1).findViewById(R.id.tv_title_item_logistics)).getText().toString());
        // With steps present, the empty-trace picture stays hidden.
        assertEquals(View.GONE, trace.findViewById(R.id.iv_logistucs_none).getVisibility());
    }

    @Test
    public void aRebateOrderLabelsItsParcelAndWithNoTraceYetThePopupShowsTheEmptyPicture() throws Exception {
        OrderDetailActivity detail = open(OrderDetailActivity.class, "1004");
        assertTrue(await(() -> "物流状态：签收".equals(text(detail, R.id.tv_logistics_status))));
        tap(detail, R.id.tv_logistics);
        LogisticsPopup trace = popup(detail, LogisticsPopup.class);
        // A fixed wait with no condition: the reply must have arrived, and with an empty trace
        // nothing changes on screen that the test could wait for.
        Backend.settle(() -> false, 500);                                          // the empty trace has come back
        // No adapter is set when the trace is empty.
        assertNull(((RecyclerView) trace.findViewById(R.id.rv_popup_logistics)).getAdapter());
        assertEquals(View.VISIBLE, trace.findViewById(R.id.iv_logistucs_none).getVisibility());
    }
}

/*
 * Checks the cash detail screen against a backend seeded from seeds/money.json. open() signs a
 * user in on a fresh process, builds the screen and waits until the balance carries its currency
 * sign and the records have either an adapter or the empty image. The test reads user 1's balance
 * and single record, then taps the record's order button and checks the Intent for the order
 * detail screen. The withdraw and card-binding tests also start from open().
 */
package com.dalvanix.lhm.ui.cash;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.order.activity.OrderDetailActivity;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the backend afresh from the seed, so changes one test makes to the
        // server's records never reach the next.
        Backend.start("seeds/money.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Me's cash row (the user has a phone): balance, records and the bank card load. */
    static CashDetailActivity open(String user) throws Exception {
        Backend.freshProcess();
        // The process reset and sign-in come before the Activity is built, so its first requests
        // already go out as this user.
        Backend.signIn(user);
        CashDetailActivity a = Robolectric.buildActivity(CashDetailActivity.class).setup().get();
        // A balance alone is not enough: the wait also needs the record list to have an adapter,
        // or the empty-state image to be shown, within 5 s.
        assertTrue(Backend.settle(() -> text(a, R.id.tv_withdraw_money_cashDetail).startsWith("￥")
                && (((RecyclerView) a.findViewById(R.id.rv_cash_detail)).getAdapter() != null
                || a.findViewById(R.id.iv_empty_cashDetail).getVisibility() == android.view.View.VISIBLE), 5000));
        return a;
    }

    @Test
    public void theBalanceAndItsRecordsShowAndARecordOpensItsOrder() throws Exception {
        CashDetailActivity a = open("1");
        assertEquals("￥25.50", text(a, R.id.tv_withdraw_money_cashDetail));
        RecyclerView list = a.findViewById(R.id.rv_cash_detail);
        // The RecyclerView has no child rows until it is laid out, so getChildAt(0) needs this
        // step.
        layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        android.view.View row = list.getChildAt(0);
        assertEquals("+¥20.00", text(row, R.id.tv_money_item_cashDetail));
        tap(row.findViewById(R.id.btn_order_detail));
        // The order detail screen may start only after further work, so the test waits up to 5 s
        // for it instead of reading it at once.
        assertTrue(Backend.settle(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The Intent carries the order id of the tapped record as a string extra.
        assertEquals("1004", next.getStringExtra(IuleConstant.ORDER_ID));
    }
}

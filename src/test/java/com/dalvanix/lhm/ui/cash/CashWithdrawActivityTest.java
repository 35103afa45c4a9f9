/*
 * Checks the withdraw-to-card screen reached from cash detail, with user 1 seeded at a 25.50
 * balance and a bound card. open() waits for the bank info, taps withdraw and builds the screen
 * from the started Intent. The tests cover a withdrawal with its fee, the amount limits, and a
 * card without a branch, reading the server's records under its lock to see whether the balance
 * changed.
 */
package com.dalvanix.lhm.ui.cash;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.CashWithdrawPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashWithdrawActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Cash detail's "withdraw" with a card bound. */
    private CashWithdrawActivity open(CashDetailActivity detail) throws Exception {
        // The tap only leads to the withdraw screen once the bound card is known, because user 2,
        // who has no card, is sent to the binding screen by the same tap.
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getBankInfo() != null, 5000));
        tap(detail.findViewById(R.id.tv_withdraw_cash_detail));
        Intent next = shadowOf(detail).getNextStartedActivity();
        CashWithdrawActivity a = Robolectric.buildActivity(CashWithdrawActivity.class, next).setup().get();
        // The available amount shown with its currency sign marks the screen's data as loaded.
        assertTrue(Backend.settle(() -> text(a, R.id.tv_cash_cash_withdraw).startsWith("￥"), 5000));
        return a;
    }

    /**
     * The server record is read while holding the server's lock, so the read does not overlap a
     * request that is changing the record. toPlainString keeps the scale, so the result reads
     * "5.50" and never uses exponent notation.
     */
    private static String balance(String id) {
        synchronized (Backend.server()) {
            return user(id).get("balance").getAsBigDecimal().toPlainString();
        }
    }

    @Test
    public void withdrawingToTheCardShowsTheFeeAndTheBalanceDrops() throws Exception {
        CashDetailActivity detail = CashDetailActivityTest.open("1");
        CashWithdrawActivity a = open(detail);
        // Only the card's last four digits are shown, after the bank name.
        assertEquals("中国工商银行 **** 0001", text(a, R.id.tv_bankcard_cash_withdraw));
        ((EditText) a.findViewById(R.id.edit_cash_cash_withdraw)).setText("20");
        // An amount of 20 gives a fee of 1 and 19.00 arriving, and the prompt updates as soon as
        // the text is set.
        assertEquals("需支付手续费1元，预计到账19.00元", text(a, R.id.tv_prompt));
        tap(a.findViewById(R.id.ll_withdraw_cash_withdraw));
        assertTrue(Backend.settle(() -> popup(a, CashWithdrawPopup.class) != null, 5000));
        assertTrue(text(popup(a, CashWithdrawPopup.class), R.id.text_item_withdrawalsuccess_arrivetime).contains("已扣除手续费1元预计到账19.00元"));
        // On the server, 25.50 - 20 = 5.50.
        assertEquals("5.50", balance("1"));
        // the cash screen underneath refreshes its balance
        assertTrue(Backend.settle(() -> text(detail, R.id.tv_withdraw_money_cashDetail).equals("￥5.50"), 5000));
    }

    @Test
    public void amountsAreCappedAtTheBalanceAndOneYuanOrLessCannotBeWithdrawn() throws Exception {
        CashWithdrawActivity a = open(CashDetailActivityTest.open("1"));
        EditText amount = a.findViewById(R.id.edit_cash_cash_withdraw);
        View withdraw = a.findViewById(R.id.ll_withdraw_cash_withdraw);
        // An amount of 1 is refused: the prompt asks for more than 1 and the button is disabled.
        amount.setText("1");
        assertEquals("1元以上可提现", text(a, R.id.tv_prompt));
        assertFalse(withdraw.isEnabled());
        // 300 is more than the 25.50 balance, so the field is cut back to the balance and the
        // button becomes enabled.
        amount.setText("300");
        assertEquals("25.50", amount.getText().toString());
        assertTrue(withdraw.isEnabled());
        // The withdraw-all button fills in the full balance, which here matches the capped value.
        tap(a.findViewById(R.id.tv_qbtx_cash_withdraw));
        assertEquals("25.50", amount.getText().toString());
    }

    @Test
    public void aCardWithoutItsBranchIsSentBackToTheBindScreenFirst() throws Exception {
        // The seeded card loses its branch name under the server's lock, before the screens load
        // it.
        synchronized (Backend.server()) {
            user("1").getAsJsonObject("bankCard").remove("branchName");
        }
        CashWithdrawActivity a = open(CashDetailActivityTest.open("1"));
        ((EditText) a.findViewById(R.id.edit_cash_cash_withdraw)).setText("20");
        tap(a.findViewById(R.id.ll_withdraw_cash_withdraw));
        // The Intent is read without waiting, since the tap starts the bind screen directly.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NewBindBankCardActivity.class.getName(), next.getComponent().getClassName());
        // The bind screen is opened with type 1 and updateBranch set. The balance stays 25.50
        // because nothing was withdrawn.
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(next.getBooleanExtra("updateBranch", false));
        assertEquals("25.50", balance("1"));
    }
}

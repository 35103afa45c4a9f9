/*
 * Checks binding a bank card for user 2, who has no card, starting from the cash detail screen's
 * withdraw button. edit() fills a row through its edit popup, and pickBranch() confirms the first
 * entry of the branch sheet. Bank, city and branch are picked in ChooseBankActivity and confirmed
 * through the confirm popup and an SMS code read from the server. The card must then be stored,
 * and the cash screen must go on to the withdrawal. A second test checks that incomplete forms are
 * refused.
 */
package com.dalvanix.lhm.ui.cash;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.popup.BankCardPopup;
import com.dalvanix.lhm.ui.popup.BankCodePopup;
import com.dalvanix.lhm.ui.popup.BankEditPopup;
import com.dalvanix.lhm.ui.popup.ChooseBranchPopup;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewBindBankCardActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static NewBindBankCardActivity openFromCash(CashDetailActivity detail) throws Exception {
        // A settle whose condition never holds just lets 300 ms pass for the cash screen's
        // requests. With no card loaded, the tap then starts the binding screen.
        Backend.settle(() -> false, 300);
        tap(detail.findViewById(R.id.tv_withdraw_cash_detail));
        Intent next = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(NewBindBankCardActivity.class, next).setup().get();
    }

    /**
     * Each row opens a BankEditPopup, and the value counts only once the popup's confirm button is
     * tapped.
     */
    private static void edit(Activity a, int row, String value) {
        tap(a.findViewById(row));
        BankEditPopup p = popup(a, BankEditPopup.class);
        ((EditText) p.findViewById(R.id.edit_name)).setText(value);
        tap(p.findViewById(R.id.tv_sure));
    }

    /** Picks the first bank, the first city and then the first branch there in the branch sheet. */
    private static void pickBranch(ChooseBankActivity c, int row) throws Exception {
        // The same sheet serves the bank row and the branch row. The wait needs the popup and at
        // least one laid-out row, and confirming right away takes the first entry.
        tap(c.findViewById(row));
        assertTrue(Backend.settle(() -> popup(c, ChooseBranchPopup.class) != null
                && ((ViewGroup) popup(c, ChooseBranchPopup.class).findViewById(R.id.rv_choose_branch)).getChildCount() > 0, 5000));
        tap(popup(c, ChooseBranchPopup.class).findViewById(R.id.tv_sure));
    }

    @Test
    public void bindingACardThroughBankCityBranchAndSmsCodeSavesItAndGoesOnToWithdraw() throws Exception {
        CashDetailActivity detail = CashDetailActivityTest.open("2");
        NewBindBankCardActivity a = openFromCash(detail);
        // The bound phone is shown with its middle four digits hidden.
        assertEquals("138****0002", text(a, R.id.tv_phone));
        edit(a, R.id.cl_name, "李小红");
        edit(a, R.id.cl_bank_card, "6225880000000000002");

        tap(a.findViewById(R.id.cl_bank));
        // The bank chooser is built from the Intent the bank row started.
        ChooseBankActivity c = Robolectric.buildActivity(ChooseBankActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        pickBranch(c, R.id.cl_choose_bank);
        assertEquals("中国工商银行", text(c, R.id.tv_bank));
        tap(c.findViewById(R.id.cl_choose_city));
        // The city picker is a Dialog rather than a view popup, so it is found through
        // ShadowDialog, and confirming takes its default selection.
        assertTrue(Backend.settle(() -> ShadowDialog.getLatestDialog() != null, 5000));
        Dialog cities = ShadowDialog.getLatestDialog();
        tap(findText(cities.getWindow().getDecorView(), "确定"));
        assertEquals("浙江省杭州市", text(c, R.id.tv_city));
        pickBranch(c, R.id.cl_choose_branch);
        tap(c.findViewById(R.id.tv_finish));
        assertTrue(c.isFinishing());
        // After the chooser finishes, the bind screen shows the bank and branch joined into one
        // name.
        assertEquals("中国工商银行杭州西湖支行", text(a, R.id.tv_bank));

        tap(a.findViewById(R.id.tv_submit));
        // Submitting shows the full card number in a confirm popup before any code is asked for.
        BankCardPopup confirm = popup(a, BankCardPopup.class);
        assertEquals("6225880000000000002", text(confirm, R.id.tv_bankcard_bank_popup));
        tap(confirm.findViewById(R.id.tv_sure_bank_popup));
        // Confirming asks the server for an SMS code, and the test waits until the server holds
        // one for this phone.
        assertTrue(Backend.settle(() -> Backend.server().smsCode("13800000002") != null, 5000));
        BankCodePopup code = popup(a, BankCodePopup.class);
        ((EditText) code.findViewById(R.id.edit_code)).setText(Backend.server().smsCode("13800000002"));
        tap(code.findViewById(R.id.tv_sure));
        // A successful bind finishes the screen and shows a success toast.
        assertTrue(Backend.settle(a::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("绑定银行卡信息成功"));
        synchronized (Backend.server()) {
            JsonObject card = user("2").getAsJsonObject("bankCard");
            assertEquals("6225880000000000002", card.get("bankCard").getAsString());
            assertEquals("李小红", card.get("name").getAsString());
            assertEquals("中国工商银行", card.get("bankName").getAsString());
            // The stored branch code is the one for the branch picked in the sheet.
            assertEquals("102331000101", card.get("branchCode").getAsString());
        }
        // the cash screen goes on to the withdrawal
        assertEquals(CashWithdrawActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void incompleteFormsAreRefused() throws Exception {
        // Only the name is filled, so submitting stops at the missing bank with a toast and no
        // confirm popup.
        NewBindBankCardActivity a = openFromCash(CashDetailActivityTest.open("2"));
        edit(a, R.id.cl_name, "李小红");
        tap(a.findViewById(R.id.tv_submit));
        assertEquals("请选择银行", ShadowToast.getTextOfLatestToast());
        assertNull(popup(a, BankCardPopup.class));
        // a card number of fewer than 16 digits is not taken
        edit(a, R.id.cl_bank_card, "622588000000");
        // The 12-digit number is refused when the edit popup is confirmed, before any submit.
        assertEquals("请输入正确银行卡号", ShadowToast.getTextOfLatestToast());
    }
}

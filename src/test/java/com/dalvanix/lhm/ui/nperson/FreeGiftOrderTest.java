/*
 * Exercises the free-gift order flow from the goods detail page, through the Taobao handoff, to
 * pasting an order number, with the rebate seed loaded fresh before each test. Each test signs in
 * a seeded user and drives the popups and screens through the shared steps (open, popup, follow,
 * row). It then checks the backend rows for the bound Taobao id, the pasted order number and the
 * order status. Tests cover a new user, a user who already had the gift, a missing Taobao app, and
 * refused or premature order numbers.
 */
package com.dalvanix.lhm.ui.nperson;

import android.content.Intent;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
        // The Taobao session is static in the login library; clearing it keeps a later test from
        // starting with a user already bound.
        AlibcLogin.setTaobaoSession(null);
        Backend.stop();
    }

    /**
     * Waits up to 5 s for the order button's label, which appears once the detail of goods "5" has
     * loaded; tapping earlier would act on an empty page.
     */
    private static FreeGoodsDetailsActivity openGift() throws InterruptedException {
        FreeGoodsDetailsActivity a = open(FreeGoodsDetailsActivity.class, "5");
        TextView button = a.findViewById(R.id.tv_order);
        assertTrue(Backend.settle(() -> "前往淘宝下单".contentEquals(button.getText()), 5000));
        return a;
    }

    @Test
    public void newUserBindsTaobaoOrdersTheGiftInTaobaoAndPastesTheOrderNumber() throws Exception {
        signIn("3");
        TaobaoApp.install();
        FreeGoodsDetailsActivity detail = openGift();
        detail.findViewById(R.id.ll_order).performClick();
        Session tb = new Session();
        tb.nick = "tb_new";
        // The session must be in place before the bind popup is confirmed; its nick "tb_new" is
        // the taobaoId the users row is later expected to hold.
        AlibcLogin.setTaobaoSession(tb);                      // the Taobao app signs the user in
        popup(detail, BindTbPopup.class).findViewById(R.id.tv_sure).performClick();
        assertTrue(Backend.settle(() -> popup(detail, OrderSurePopup.class) != null, 5000));
        popup(detail, OrderSurePopup.class).findViewById(R.id.tv_sure).performClick();

        // The started Intent targets the Taobao app's detail screen, and its URL carries the item
        // id of the gift.
        Intent taobao = next(detail, TaobaoApp.DETAIL);
        assertEquals("https://item.taobao.com/item.htm?id=600000000005", taobao.getDataString());
        assertEquals("tb_new", row("users", "id", "3").get("taobaoId").getAsString());
        String orderId = row("orders", "userId", "3").get("orderId").getAsString();
        // The write page is expected to follow only after the detail has been left and come back
        // to.
        awayAndBack(detail);

        FreeGoodsOrdeWritesActivity writes = follow(detail, FreeGoodsOrdeWritesActivity.class);
        // Waits 500 ms with no condition so the goods detail request can finish; a number
        // submitted before it loads goes nowhere, as the last test shows.
        Backend.settle(() -> false, 500);                     // the goods detail
        copy("1234567890123456");
        writes.findViewById(R.id.tv_stickup).performClick();
        writes.findViewById(R.id.tv_submit).performClick();
        follow(writes, NewOrderCompletionActivity.class);
        JsonObject order = row("orders", "orderId", orderId);
        assertEquals("1234567890123456", order.get("userOrderId").getAsString());
        // A valid pasted number moves the order to status 30; without the Taobao app the order
        // stays at 20.
        assertEquals(30, order.get("originStatus").getAsInt());
    }

    @Test
    public void aUserWhoHadTheGiftIsToldSoAndTheDetailCloses() throws Exception {
        signIn("1");
        FreeGoodsDetailsActivity detail = openGift();
        detail.findViewById(R.id.ll_order).performClick();
        // User 1 already had the gift, so a different popup appears, and its back control closes
        // the detail without starting another screen.
        popup(detail, NpersonPopup.class).findViewById(R.id.ll_back_popup_nperson).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void withoutTheTaobaoAppTheOrderIsMadeButNoWritePageFollows() throws Exception {
        signIn("3");
        // Setting taobaoId on the cached user skips the bind popup, so the order confirm popup
        // comes first.
        ApiRequestUtil.getInstance().getUserInfoBean().setTaobaoId("tb_new");   // bound before, app since removed
        FreeGoodsDetailsActivity detail = openGift();
        detail.findViewById(R.id.ll_order).performClick();
        popup(detail, OrderSurePopup.class).findViewById(R.id.tv_sure).performClick();
        assertTrue(Backend.settle(() -> "未安装淘宝".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Status 20: the order exists, but nothing is written to it.
        assertEquals(20, row("orders", "userId", "3").get("originStatus").getAsInt());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aWrongOrARefusedOrderNumberIsClearedAndGoesNowhere() throws Exception {
        signIn("3");                                           // no approved order on the gift
        FreeGoodsOrdeWritesActivity writes = open(FreeGoodsOrdeWritesActivity.class, "5");
        TextView number = writes.findViewById(R.id.tv_stickup);
        Backend.settle(() -> false, 500);
        // "12345" is too short, and the 16-digit number is refused because user 3 has no approved
        // order; in both cases the field must end up empty.
        for (String pasted : new String[]{"12345", "1234567890123456"}) {
            number.setText(pasted);
            writes.findViewById(R.id.tv_submit).performClick();
            assertTrue(pasted, Backend.settle(() -> number.length() == 0, 5000));
            // Lets time pass between the two submits so the second is handled on its own.
            later(1);
        }
        // The latest toast is the refusal of the 16-digit number, the second one tried.
        assertEquals("任务已提交，请勿重复操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(writes).getNextStartedActivity());
    }

    @Test
    public void anOrderNumberIsNotSentBeforeTheGoodsDetailLoads() throws Exception {
        signIn("3");
        // Goods "999" is refused by the backend, so the goods detail never loads.
        FreeGoodsOrdeWritesActivity writes = open(FreeGoodsOrdeWritesActivity.class, "999");   // the detail is refused
        Backend.settle(() -> false, 500);
        ((TextView) writes.findViewById(R.id.tv_stickup)).setText("1234567890123456");
        writes.findViewById(R.id.tv_submit).performClick();
        Backend.settle(() -> false, 500);
        // Nothing starts, because the submit came before any goods detail was loaded.
        assertNull(shadowOf(writes).getNextStartedActivity());
    }
}

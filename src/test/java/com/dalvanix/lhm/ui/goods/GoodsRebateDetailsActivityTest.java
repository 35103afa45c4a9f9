package com.dalvanix.lhm.ui.goods;

import android.content.*;
import android.os.*;
import android.widget.*;
import com.dalvanix.lhm.*;
import com.dalvanix.lhm.config.*;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.goods.activity.*;
import com.dalvanix.lhm.ui.guide.*;
import com.dalvanix.lhm.ui.login.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import com.dalvanix.lhm.ui.popup.*;
import com.dalvanix.lhm.ui.rebate.*;
import com.dalvanix.lhm.util.*;
import com.google.gson.JsonObject;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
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

    @Test
    public void backWithinTheNewUsersFirstDayOffersTheGiftWithItsCountdownOnce() throws Exception {
        signIn("3");                                           // created an hour ago, gift not taken
        GoodsRebateDetailsActivity detail = open("3");
        Backend.settle(() -> false, 300);
        detail.onBackPressed();
        TicketPopup ticket = popup(detail, TicketPopup.class);
        assertNotNull(ticket);
        assertFalse(detail.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String left = ((TextView) ticket.findViewById(R.id.cdv_ticket_popup)).getText().toString();
        assertTrue(left, left.startsWith("22:5") || left.startsWith("23:00"));
        ticket.findViewById(R.id.iv_use).performClick();
        assertEquals(NewPersonActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.onBackPressed();                                // offered once: now back leaves
        assertTrue(detail.isFinishing());
        GoodsRebateDetailsActivity again = open("3");
        again.onBackPressed();
        assertTrue("not offered again on another page", again.isFinishing());
    }

    @Test
    public void backAfterTheFirstDayJustLeaves() throws Exception {
        signIn("1");
        GoodsRebateDetailsActivity detail = open("3");
        Backend.settle(() -> false, 300);
        detail.onBackPressed();
        assertNull(popup(detail, TicketPopup.class));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void orderingSendsAGuestToTheGuideAndAUserWithoutAPhoneToBindOne() throws Exception {
        SPUtil.get().saveToken("");
        GoodsRebateDetailsActivity guest = open("3");
        guest.findViewById(R.id.ll_order).performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        signIn("6");
        GoodsRebateDetailsActivity noPhone = open("3");
        noPhone.findViewById(R.id.ll_order).performClick();
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(noPhone).getNextStartedActivity().getComponent().getClassName());
    }
}

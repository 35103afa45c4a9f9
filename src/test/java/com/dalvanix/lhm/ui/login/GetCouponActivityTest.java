/*
 * Tests GetCouponActivity against the rebate seed in the two ways it is opened. After a first
 * login it should record on the server that the coupon page was shown, then lead to the new-user
 * goods. For a coupon order it should show the order's goods and lead to the gift detail. Both
 * tests wait for a given button to appear in the coupon list before clicking it.
 */
package com.dalvanix.lhm.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.nperson.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GetCouponActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/rebate.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Set by openCoupons to the list of the activity it last built; the tests look up their rows
     * and buttons inside it.
     */
    private static View list;

    private static GetCouponActivity openCoupons(Intent intent, int view) throws InterruptedException {
        GetCouponActivity a = Robolectric.buildActivity(GetCouponActivity.class, intent).setup().get();
        list = a.findViewById(R.id.rv_get_coupon);
        // The list fills from the network after setup, so the wait lasts until the requested
        // button id is present.
        assertTrue(Backend.settle(() -> list.findViewById(view) != null, 5000));
        return a;
    }

    @Test
    public void afterTheFirstLoginTheCouponPageIsMarkedShownAndLeadsToTheNewUserGoods() throws Exception {
        signIn("3");
        GetCouponActivity a = openCoupons(new Intent(RuntimeEnvironment.getApplication(), GetCouponActivity.class), R.id.tv_start_use);
        // The flag is matched as text inside the user's keyValue string; has() covers the time
        // before the field exists.
        assertTrue(Backend.settle(() -> row("users", "id", "3").has("keyValue") && row("users", "id", "3").get("keyValue").getAsString().contains("\"hasShowTicket\":true"), 5000));
        list.findViewById(R.id.tv_start_use).performClick();
        // Steps.next checks that the activity started NewPersonActivity and returns that intent.
        next(a, NewPersonActivity.class);
    }

    @Test
    public void aCouponOrderShowsItsGoodsAndOpensTheGiftDetail() throws Exception {
        signIn("5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCouponActivity.class)
                .putExtra("comeType", 1).putExtra("orderId", "2003");      // as Home puts them for a coupon order
        GetCouponActivity a = openCoupons(intent, R.id.tv_start_get);
        TextView name = list.findViewById(R.id.tv_goods_name);
        assertTrue(Backend.settle(() -> "新人0元购 抽纸".contentEquals(name.getText()), 5000));
        list.findViewById(R.id.tv_start_get).performClick();
        // The gift detail receives goods id 5 under GOODS_ID.
        assertEquals("5", next(a, FreeGoodsDetailsActivity.class).getStringExtra(IuleConstant.GOODS_ID));
        // For a coupon order, back just finishes the activity.
        a.onBackPressed();
        assertTrue("a coupon order's page just closes", a.isFinishing());
    }
}

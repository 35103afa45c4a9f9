package com.dalvanix.lhm.ui.login;

import android.content.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.dalvanix.lhm.*;
import com.dalvanix.lhm.config.*;
import com.dalvanix.lhm.testing.*;
import com.dalvanix.lhm.ui.nperson.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import static com.dalvanix.lhm.testing.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetCouponActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static GetCouponActivity open(Intent intent, int view) throws InterruptedException {
        GetCouponActivity a = Robolectric.buildActivity(GetCouponActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.rv_get_coupon);
        assertTrue(Backend.settle(() -> list.findViewById(view) != null, 5000));
        return a;
    }

    @Test
    public void afterTheFirstLoginTheCouponPageIsMarkedShownAndLeadsToTheNewUserGoods() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("3");
        GetCouponActivity a = open(new Intent(RuntimeEnvironment.getApplication(), GetCouponActivity.class), R.id.tv_start_use);
        assertTrue(Backend.settle(() -> {
            synchronized (Backend.server()) {
                return String.valueOf(row("users", "id", "3").get("keyValue")).contains("hasShowTicket");
            }
        }, 5000));
        a.findViewById(R.id.rv_get_coupon).findViewById(R.id.tv_start_use).performClick();
        assertEquals(NewPersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCouponOrderShowsItsGoodsAndOpensTheGiftDetail() throws Exception {
        Backend.start("seeds/rebate.json");
        signIn("5");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetCouponActivity.class)
                .putExtra("comeType", 1).putExtra("orderId", "2003");      // as Home puts them for a coupon order
        GetCouponActivity a = open(intent, R.id.tv_start_get);
        TextView name = a.findViewById(R.id.rv_get_coupon).findViewById(R.id.tv_goods_name);
        assertTrue(Backend.settle(() -> "新人0元购 抽纸".contentEquals(name.getText()), 5000));
        a.findViewById(R.id.rv_get_coupon).findViewById(R.id.tv_start_get).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(FreeGoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra(IuleConstant.GOODS_ID));
        a.onBackPressed();
        assertTrue("a coupon order's page just closes", a.isFinishing());
    }
}

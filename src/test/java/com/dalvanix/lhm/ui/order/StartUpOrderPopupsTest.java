/*
 * Starts the app from MainActivity to Home with user 1's token saved, as after a sign-in on an
 * earlier run. It checks what Home does with the orders the orders seed holds for that user. The
 * start helper takes the Intent MainActivity fires, optionally adds a login extra, and builds Home
 * from it, so calling it twice in one test is a second app start over the same backend. Each test
 * depends on the backend state changing between starts: an order leads to its popup or page once,
 * and the next start shows something else.
 */
package com.dalvanix.lhm.ui.order;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.config.IuleConstant;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.free.FreeResultActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.login.GetCouponActivity;
import com.dalvanix.lhm.ui.popup.ApplySuccessPopup;
import com.dalvanix.lhm.ui.start.MainActivity;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalvanix.lhm.ui.order.OrderScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** On Home's start the orders waiting for the user lead, once per order, to ApplySuccessPopup or GetCouponActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartUpOrderPopupsTest {

    @Before
    public void setUp() throws Exception {
        // Stored user info is cleared before and after each test, so one test's token never signs
        // in the next.
        SPUtil.get().clearUserInfo();
        Backend.start("seeds/orders.json");
        SPUtil.get().saveToken(Backend.server().tokenFor("1"));   // signed in on an earlier run,
        // Recorded as already done along with the token, so the start behaves like a returning
        // user's.
        SPUtil.get().setFistInvitation();                          // which also asked for the inviter's code
        // Storage permissions are granted up front, so the start does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        SPUtil.get().clearUserInfo();
        Backend.stop();
    }

    /** The app from its launcher to Home; {@code extra} is what a login adds to Home's Intent. */
    private static HomeActivity start(String extra) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts Home only after its own work finishes, so the test waits for an
        // Intent to be queued.
        assertTrue(await(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        if (extra != null) {
            // The extra is a boolean true under the given key, for example "loginCome".
            next.putExtra(extra, true);
        }
        // Building Home from MainActivity's Intent keeps every extra MainActivity set.
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    private static String goodsOf(ApplySuccessPopup p) {
        return ((TextView) p.findViewById(R.id.tv_goods_name)).getText().toString().trim();
    }

    @Test
    public void aWonTrialGreetsTheUserOnceAndLeadsToTheOrderNumberStep() throws Exception {
        HomeActivity home = start(null);
        assertTrue(await(() -> popup(home, ApplySuccessPopup.class) != null));
        ApplySuccessPopup won = popup(home, ApplySuccessPopup.class);
        assertEquals("恭喜您，试用申请成功！", ((TextView) won.findViewById(R.id.tv_title)).getText().toString());
        String first = goodsOf(won);
        won.findViewById(R.id.tv_get_now).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FreeResultActivity.class.getName(), next.getComponent().getClassName());
        // The trial popup passes order type "2" on to FreeResultActivity.
        assertEquals("2", next.getStringExtra(IuleConstant.ORDER_TYPE));
        // The popup has closed after the tap.
        assertEquals(popup(home, ApplySuccessPopup.class), null);

        // A second start must show a different trial's goods, so the won trial just handled is not
        // offered again.
        HomeActivity again = start(null);                                          // the next start: the other won trial
        assertTrue(await(() -> popup(again, ApplySuccessPopup.class) != null));
        assertNotEquals(first, goodsOf(popup(again, ApplySuccessPopup.class)));
    }

    @Test
    public void afterLoginTheNewUserRewardOrderOpensTheCouponPageOnceThenTheTrialPopupComes() throws Exception {
        HomeActivity home = start("loginCome");
        assertTrue(await(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent coupon = shadowOf(home).getNextStartedActivity();
        assertEquals(GetCouponActivity.class.getName(), coupon.getComponent().getClassName());
        // comeType 1 and order "1008" identify the new-user reward order.
        assertEquals(1, coupon.getIntExtra("comeType", 0));
        assertEquals("1008", coupon.getStringExtra("orderId"));

        HomeActivity again = start("loginCome");
        assertTrue(await(() -> popup(again, ApplySuccessPopup.class) != null));
        // On the second start with the login extra, no coupon page opens; the trial popup shows
        // instead.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}

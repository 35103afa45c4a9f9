/*
 * Opens Me as user 1 of the money seed and taps the cash, coin and friends rows. It then opens Me
 * again as user 3 after a fresh process and taps the cash and coin rows. Each tap's started intent
 * is read off Home's queue.
 */
package com.dalvanix.lhm.ui.me;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.cash.CashDetailActivity;
import com.dalvanix.lhm.ui.coin.CoinBalanceActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.me.activity.MyFriendsActivity;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Where Me's money rows lead: the coin, cash and friends screens, cash and coins only with a phone bound. */
@RunWith(RobolectricTestRunner.class)
public class MeMoneyRowsTest {

    /**
     * There is no setUp; the test starts its own Backend, and this stops it.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Assumes the tap started an activity; a row that opens nothing fails here with a
     * NullPointerException.
     */
    private static String opens(HomeActivity home, int row) {
        tap(home.findViewById(row));
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theMoneyRowsOpenTheirScreensAndCashAndCoinsNeedAPhone() throws Exception {
        Backend.start("seeds/money.json");
        HomeActivity home = openMe("1");
        assertEquals(CashDetailActivity.class.getName(), opens(home, R.id.ll_cash_me));
        assertEquals(CoinBalanceActivity.class.getName(), opens(home, R.id.ll_coin_me));
        assertEquals(MyFriendsActivity.class.getName(), opens(home, R.id.ll_my_friend));

        // Called between the two users, so user 3's Home is built after Backend.freshProcess
        // rather than on user 1's session.
        Backend.freshProcess();
        HomeActivity noPhone = openMe("3");
        // Without a bound phone, both gated rows open BindPhoneActivity.
        assertEquals(BindPhoneActivity.class.getName(), opens(noPhone, R.id.ll_cash_me));
        assertEquals(BindPhoneActivity.class.getName(), opens(noPhone, R.id.ll_coin_me));
    }
}

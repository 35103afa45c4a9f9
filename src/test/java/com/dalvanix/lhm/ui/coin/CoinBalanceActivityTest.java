/*
 * Checks the coin balance screen with a backend seeded from seeds/money.json. open() signs a user
 * in on a fresh process and waits for the coin balance and exactly two withdraw options. The tests
 * withdraw to WeChat for user 1 and check the popup and the server's coin count, send a user
 * without a phone to BindPhoneActivity, and show the server's refusal when the day's withdrawal
 * limit is used up. Coins are read from the server's record under its lock.
 */
package com.dalvanix.lhm.ui.coin;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.popup.CoinWithdrawPopup;

import org.robolectric.shadows.ShadowToast;

import static com.dalvanix.lhm.testing.ScreenProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoinBalanceActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/money.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Opened from Me's coins row: the balance and the options load, the first option is chosen. */
    private CoinBalanceActivity open(String user) throws Exception {
        Backend.freshProcess();
        Backend.signIn(user);
        CoinBalanceActivity a = Robolectric.buildActivity(CoinBalanceActivity.class).setup().get();
        RecyclerView options = a.findViewById(R.id.rv_coinBalance);
        // Two options and a non-empty balance mark the screen as loaded.
        assertTrue(Backend.settle(() -> options.getAdapter() != null && options.getAdapter().getItemCount() == 2
                && !text(a, R.id.tv_coin_coinBalance).isEmpty(), 5000));
        return a;
    }

    private static long coins(String user) {
        synchronized (Backend.server()) {
            return user(user).get("coin").getAsLong();
        }
    }

    @Test
    public void withdrawingToWeChatShowsTheResultAndTheBalanceDrops() throws Exception {
        CoinBalanceActivity a = open("1");
        // User 1 starts with 5200 coins.
        assertEquals("5200", text(a, R.id.tv_coin_coinBalance));
        tap(a.findViewById(R.id.ll_withdrawWechat_coinBalance));
        assertTrue(Backend.settle(() -> popup(a, CoinWithdrawPopup.class) != null, 5000));
        assertTrue(text(popup(a, CoinWithdrawPopup.class), R.id.text_item_withdrawalsuccess_arrivetime).contains("已成功提现0.3 元"));
        // The server deducts 3000 coins (5200 to 2200), and the screen then refreshes to the new
        // count.
        assertEquals(2200, coins("1"));
        assertTrue(Backend.settle(() -> text(a, R.id.tv_coin_coinBalance).equals("2200"), 5000));
    }

    @Test
    public void withdrawingNeedsAPhoneAndWeChat() throws Exception {
        // User 3 has no phone, so the tap goes straight to BindPhoneActivity.
        CoinBalanceActivity noPhone = open("3");
        tap(noPhone.findViewById(R.id.ll_withdrawWechat_coinBalance));
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(noPhone).getNextStartedActivity().getComponent().getClassName());

        // WeChat not bound: the WeChat sign-in starts, and on a device without WeChat it says so.
        CoinBalanceActivity noWeChat = open("2");
        // User 2 has a phone but no WeChat binding. With no WeChat package on this device, the
        // sign-in stops with a toast.
        tap(noWeChat.findViewById(R.id.ll_withdrawWechat_coinBalance));
        // A fixed 200 ms wait lets the toast appear, since there is no screen change to wait for.
        Backend.settle(() -> false, 200);
        assertTrue(ShadowToast.showedToast("请安装微信后登录"));
        // No withdrawal took place, so user 2 keeps all 5000 coins.
        assertEquals(5000, coins("2"));
    }

    @Test
    public void aRefusedWithdrawalShowsTheServersReasonAndKeepsTheCoins() throws Exception {
        synchronized (Backend.server()) {
            // Setting today's withdrawal count to 2 makes the server refuse the next withdrawal.
            user("1").getAsJsonObject("today").addProperty("coinWithdraws", 2);
        }
        CoinBalanceActivity a = open("1");
        tap(a.findViewById(R.id.ll_withdrawWechat_coinBalance));
        assertTrue(Backend.settle(() -> popup(a, CoinWithdrawPopup.class) != null, 5000));
        CoinWithdrawPopup p = popup(a, CoinWithdrawPopup.class);
        // The popup shows a failure title and the server's own reason text, and the coins stay at
        // 5200.
        assertEquals("提现失败", text(p, R.id.tv_title_withdrawalsuccess));
        assertEquals("今日提现次数已用完", text(p, R.id.text_item_withdrawalsuccess_arrivetime));
        assertEquals(5200, coins("1"));
    }
}

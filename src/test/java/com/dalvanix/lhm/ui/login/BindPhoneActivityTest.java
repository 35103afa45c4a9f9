/*
 * Tests phone binding end to end against a Backend started from the account seed. In the first
 * test, Me's phone row opens BindPhoneActivity, a valid number moves on to InputCodeActivity, and
 * the SMS code the server recorded is typed in to finish. A second test checks the number rules
 * through their toasts. A third drives InputCodeActivity directly with a wrong code and then the
 * resend countdown. setUp starts a new Backend for each test and tearDown stops it, so server
 * state written by one test does not reach the next.
 */
package com.dalvanix.lhm.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    /**
     * Eleven digits starting with 1, so it passes the number checks; Me later shows it as
     * 139****0004, with the first three and last four digits kept.
     */
    private static final String PHONE = "13900000004";

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Locks on the server object, as AccountSteps.user does, because requests may still be writing
     * to it; the result is null until a code has been requested for PHONE.
     */
    private static String sms() {
        synchronized (Backend.server()) {
            return Backend.server().smsCode(PHONE);
        }
    }

    @Test
    public void aPhoneBoundByItsSmsCodeFromMeShowsOnTheRow() throws Exception {
        // Home is kept in a local so its Me row can be checked after the bind flow, which runs in
        // other activities, has finished.
        HomeActivity home = openMe("4");
        tap(home.findViewById(R.id.frame_phone_me));
        // next() skips intents that have no component, so only a screen start is compared here.
        Intent open = next();
        assertEquals(BindPhoneActivity.class.getName(), screen(open));
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, open).setup().get();
        ((EditText) bind.findViewById(R.id.edit_phone_bindPhone)).setText(PHONE);
        tap(bind.findViewById(R.id.tv_continue_bindPhone));

        // The continue tap on a valid number queues InputCodeActivity's intent; building that
        // activity from it is what starts the code request.
        InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class, next()).setup().get();
        assertTrue("the code is sent at once", Backend.settle(() -> sms() != null, 5000));
        ((EditText) input.findViewById(R.id.edit_code_inputCode)).setText(sms());     // the sixth digit submits
        // Closing the input screen marks success, and waiting for it ensures the server write and
        // the toast have happened before the checks below.
        assertTrue(Backend.settle(input::isFinishing, 5000));
        assertEquals(PHONE, user("4").get("phone").getAsString());
        assertEquals("绑定成功!", toast());
        // The earlier bind screen is closed too, not only the code screen.
        assertTrue(bind.isFinishing());
        // Home's Me row is refreshed with the masked number, and the row is disabled so a bound
        // phone cannot be bound again.
        assertEquals("139****0004", ((TextView) home.findViewById(R.id.tv_phone_me)).getText().toString());
        assertFalse(home.findViewById(R.id.frame_phone_me).isEnabled());
    }

    @Test
    public void onlyAnElevenDigitNumberStartingWithOneGoesOn() {
        // Built with no intent and no signed-in user; no case here is expected to get past the
        // number checks.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        EditText phone = bind.findViewById(R.id.edit_phone_bindPhone);
        // Each pair is an input and its expected toast: the empty string, ten digits, and eleven
        // digits not starting with 1.
        String[][] refused = {{"", "请输入您的手机号码"}, {"1390000000", "您的手机号码位数不正确"}, {"23900000004", "请输入正确的手机号码"}};
        for (String[] r : refused) {
            phone.setText(r[0]);
            // tap idles 600 ms first, so the loop's repeated taps on one button are not dropped by
            // the app's 500 ms guard.
            tap(bind.findViewById(R.id.tv_continue_bindPhone));
            assertEquals(r[0], r[1], toast());
            // Using the input as the assertion message names the failing case; null means no
            // screen was started.
            assertNull(r[0], next());
        }
    }

    @Test
    public void aWrongCodeShowsTheServersReasonAndTheResendWaitsSixtySeconds() throws Exception {
        // Only signed in: InputCodeActivity is opened straight from an intent carrying the phone
        // extra, the way the bind screen opens it.
        Backend.signIn("4");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InputCodeActivity.class).putExtra("phone", PHONE);
        InputCodeActivity input = Robolectric.buildActivity(InputCodeActivity.class, open).setup().get();
        // The screen asks for a code as it starts, so one is recorded before anything is typed.
        assertTrue(Backend.settle(() -> sms() != null, 5000));
        String first = sms();
        TextView reason = input.findViewById(R.id.tv_fail_reason_inputCode);
        ((EditText) input.findViewById(R.id.edit_code_inputCode)).setText(first.equals("000000") ? "111111" : "000000");
        assertTrue(Backend.settle(() -> "验证码错误".contentEquals(reason.getText()), 5000));
        assertFalse(input.isFinishing());
        assertFalse(user("4").has("phone"));

        TextView resend = input.findViewById(R.id.tv_right_inputCode);
        tap(resend);                                                    // still counting down: nothing is sent
        // The condition never holds, so this is a plain 300 ms wait that gives any resend request
        // time to reach the server before the codes are compared.
        Backend.settle(() -> false, 300);
        assertEquals(first, sms());
        // Moving the main looper 60 s ahead runs the whole countdown, after which the button shows
        // its resend text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取", resend.getText().toString());
        tap(resend);
        // A new code replaces the first one on the server, the old reason is cleared, and the
        // countdown starts again, so the button no longer shows the resend text.
        assertTrue(Backend.settle(() -> !first.equals(sms()), 5000));
        assertEquals("", reason.getText().toString());
        assertNotEquals("重新获取", resend.getText().toString());
    }
}

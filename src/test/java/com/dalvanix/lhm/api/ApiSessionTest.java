/*
 * Runs the SMS login flow end to end against the seeded local backend. It opens InputCodeActivity
 * with the extras used for login, waits until the server has issued a code for the phone, and
 * types that code. It then waits until SPUtil holds a token and checks that a later getUserInfo
 * call returns the seeded user. Backend is static, so tearDown stops it after each test.
 */
package com.dalvanix.lhm.api;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.login.InputCodeActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiSessionTest {
    private static final String PHONE = "13800000001";

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void thePhoneAndItsSmsCodeLogTheUserInAndLaterCallsAreAnsweredForThem() throws Exception {
        // The seed file supplies the user that the final assertions expect for this phone.
        Backend.start("seeds/lib.json");
        // As BindPhoneActivity opens it in the login flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputCodeActivity.class)
                .putExtra("phone", PHONE).putExtra("meCome", false).putExtra("loginCome", true);
        InputCodeActivity activity = Robolectric.buildActivity(InputCodeActivity.class, intent).setup().get();
        // Opening the activity sends the code by itself; the test only waits until the server has
        // recorded one.
        assertTrue("the code is sent to the phone", Backend.settle(() -> Backend.server().smsCode(PHONE) != null, 5000));

        ((EditText) activity.findViewById(R.id.edit_code_inputCode)).setText(Backend.server().smsCode(PHONE));
        // A stored token marks the login as done; later requests depend on it.
        assertTrue("logged in", Backend.settle(() -> !TextUtils.isEmpty(SPUtil.get().getToken()), 5000));

        List<UserInfoBean> got = new ArrayList<>();
        ApiRequestUtil.getInstance().getUserInfo(new UserInfoInterface() {
            @Override
            public void userInfoSuccess(UserInfoBean user) {
                got.add(user);
            }

            @Override
            public void userInfoFail() {
                // A failure callback fails the test instead of leaving it waiting until the
                // timeout.
                throw new AssertionError("user info failed");
            }
        });
        assertTrue(Backend.settle(() -> !got.isEmpty(), 5000));
        // Phone, nickname and coin balance must match the seeded record, which shows that the call
        // ran as the logged-in user.
        assertEquals(PHONE, got.get(0).getPhone());
        assertEquals("小明", got.get(0).getNickName());
        assertEquals(100, got.get(0).getCoin());
    }
}

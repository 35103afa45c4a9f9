/*
 * Drives the 淘宝授权 row on SignActivity against a seeded backend, with the Taobao sign-in answered
 * through AlibcLogin.setTaobaoSession. setUp signs user 1 in and waits until both the row and the
 * cached user info exist, since task() reads that row and the binding needs the user. One test
 * sets a session and expects the row to turn from 去授权 to 可领取, with the nick and open id stored on
 * the server and locally; the other sets none and expects nothing bound.
 */
package com.dalvanix.lhm.ui.reward;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.util.ApiRequestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static com.dalvanix.lhm.ui.reward.SignActivityTest.row;
import static com.dalvanix.lhm.ui.reward.SignActivityTest.text;
import static org.junit.Assert.*;

/** The task centre's "淘宝授权" task: BindTaobaoUtil with the Taobao app playing its part. */
@RunWith(RobolectricTestRunner.class)
public class TaobaoAuthorizationTest {
    private SignActivity sign;

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        Backend.signIn("1");
        sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(Backend.settle(() -> row(sign, "淘宝授权") != null && ApiRequestUtil.getInstance().getUserInfoBean() != null, 10000));
    }

    @After
    public void tearDown() {
        // The session is static, so clearing it here keeps a session set by one test from reaching
        // the next.
        AlibcLogin.setTaobaoSession(null);
        Backend.stop();
    }

    private String task() {
        return text(row(sign, "淘宝授权"), R.id.tv_type_signTask);
    }

    @Test
    public void theTaobaoSessionIsBoundAndTheTaskListGoesOn() throws Exception {
        Session taobao = new Session();
        taobao.nick = "tb_xiaoming";
        taobao.openId = "tb-open-1";
        taobao.avatarUrl = "http://127.0.0.1/img/tb.png";
        AlibcLogin.setTaobaoSession(taobao);
        assertEquals("去授权", task());
        tap(row(sign, "淘宝授权"));
        assertTrue(Backend.settle(() -> "可领取".equals(task()), 5000));
        assertEquals("tb_xiaoming", user("1").get("taobaoId").getAsString());
        assertEquals("tb-open-1", user("1").get("taobaoOpenId").getAsString());
        assertEquals("tb_xiaoming", ApiRequestUtil.getInstance().getUserInfoBean().getTaobaoId());
    }

    @Test
    public void whenTaobaoRefusesTheSignInNothingIsBound() throws Exception {
        tap(row(sign, "淘宝授权"));
        // The condition never holds, so this call only waits out its 300 ms before the checks that
        // nothing changed.
        Backend.settle(() -> false, 300);
        assertFalse(user("1").has("taobaoId"));
        assertEquals("去授权", task());
    }
}

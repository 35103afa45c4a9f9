/*
 * Checks the guide screen that a user without a token sees. Opening it clears a stored token, its
 * banner starts on the first guide picture, and its two links open the protocol and privacy pages.
 * Login is a tap on the WeChat row followed by a simulated WeChat answer whose code picks the
 * seeded account. The next screen depends on that account: Home, phone binding or coupons. With
 * the agreement box unticked, login only warns. Each test runs on the account seed with WeChat
 * installed and stops the backend afterwards.
 */
package com.dalvanix.lhm.ui.guide;

import android.content.Intent;
import android.widget.ImageView;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.login.BindPhoneActivity;
import com.dalvanix.lhm.ui.login.GetCouponActivity;
import com.dalvanix.lhm.ui.web.CommonWebActivity;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;
import com.dalvanix.lhm.wxapi.WXEntryActivity;
import com.zhouwei.mzbanner.MZBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private GuideActivity guide;

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        installWeChat();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The guide, as the start-up opens it without a token; the user taps WeChat login and WeChat answers. */
    private Intent logIn(String wechatCode) throws Exception {
        // Builds a fresh guide on every call, so one test can log in twice with different codes.
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.ll_login_guide));
        wechatAuthorizes(wechatCode);
        // Returns the screen the login opened after WeChat answered.
        return opened();
    }

    @Test
    public void theGuideLogsOutShowsItsBannerAndOpensTheAgreementPages() throws Exception {
        // Signs in first, so the empty token after the guide opens shows that the guide logged the
        // user out.
        Backend.signIn("1");
        ApiRequestUtil.getInstance().getConfig();
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getmConfig() != null, 5000));
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("", SPUtil.get().getToken());
        ImageView page = ((MZBannerView<?>) guide.findViewById(R.id.banner_guide)).getViewPager().findViewById(R.id.iv_guide_banner);
        // The page image must come from guide_one_pic, which places the banner on its first page.
        assertEquals(R.mipmap.guide_one_pic, shadowOf(page.getDrawable()).getCreatedFromResId());

        tap(guide.findViewById(R.id.tv_protocol_guide));
        Intent protocol = next();
        assertEquals(CommonWebActivity.class.getName(), screen(protocol));
        // Agreement links are built on the server's base URL and carry the v=2 query.
        assertEquals(Backend.server().baseUrl() + "h5/protocol.html?v=2", protocol.getStringExtra("url"));
        tap(guide.findViewById(R.id.tv_privacy_guide));
        assertEquals(Backend.server().baseUrl() + "h5/privacy.html?v=2", next().getStringExtra("url"));
    }

    @Test
    public void weChatLoginStoresTheTokenAndOpensHome() throws Exception {
        Intent home = logIn("wx-old");
        assertEquals(HomeActivity.class.getName(), screen(home));
        assertTrue(home.getBooleanExtra("loginCome", false));
        assertEquals("登录成功", toast());
        // The server's sessions must map the stored token to user "2", the account that code
        // "wx-old" answers with. This is read under the server's lock.
        synchronized (Backend.server()) {
            assertEquals("2", Backend.server().state().getAsJsonObject("sessions").get(SPUtil.get().getToken()).getAsString());
        }
        assertEquals("13800000002", ApiRequestUtil.getInstance().getUserInfoBean().getPhone());
    }

    @Test
    public void withTheAgreementUntickedLoginWarnsAndAsksWeChatNothing() throws Exception {
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Tapping the box unticks it, so the agreement starts out ticked.
        tap(guide.findViewById(R.id.iv_checkbox_guide));
        tap(guide.findViewById(R.id.ll_login_guide));
        assertEquals("请先阅读并勾选用户隐私协议", toast());
        // With no WeChat callback registered and no screen started, WeChat was never asked.
        assertNull(WXEntryActivity.smCallback);
        assertNull(next());
    }

    @Test
    public void loginSendsAUserWithoutPhoneToBindingAndANewUserToTheCoupons() throws Exception {
        // "wx-new" answers with an account that has no phone, so login goes to phone binding,
        // still flagged as coming from login.
        Intent bind = logIn("wx-new");
        assertEquals(BindPhoneActivity.class.getName(), screen(bind));
        assertTrue(bind.getBooleanExtra("loginCome", false));
        assertEquals(GetCouponActivity.class.getName(), screen(logIn("wx-coupon")));   // newRewardStatus 0, no key values yet
    }
}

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

import static com.dalvanix.lhm.ui.login.AccountSteps.installWeChat;
import static com.dalvanix.lhm.ui.login.AccountSteps.nextScreen;
import static com.dalvanix.lhm.ui.login.AccountSteps.tap;
import static com.dalvanix.lhm.ui.login.AccountSteps.toast;
import static com.dalvanix.lhm.ui.login.AccountSteps.wechatAuthorizes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        ApiRequestUtil.getInstance().setUserInfoBean(null);
        installWeChat();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theGuideLogsOutShowsItsBannerAndOpensTheAgreementPages() throws Exception {
        Backend.signIn("1");
        ApiRequestUtil.getInstance().getConfig();
        assertTrue(Backend.settle(() -> ApiRequestUtil.getInstance().getmConfig() != null, 5000));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("", SPUtil.get().getToken());

        MZBannerView<?> banner = guide.findViewById(R.id.banner_guide);
        ImageView page = banner.getViewPager().findViewById(R.id.iv_guide_banner);
        assertEquals(R.mipmap.guide_one_pic, shadowOf(page.getDrawable()).getCreatedFromResId());

        tap(guide.findViewById(R.id.tv_protocol_guide));
        Intent protocol = shadowOf(guide).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals(Backend.server().baseUrl() + "h5/protocol.html?v=2", protocol.getStringExtra("url"));
        tap(guide.findViewById(R.id.tv_privacy_guide));
        assertEquals(Backend.server().baseUrl() + "h5/privacy.html?v=2", shadowOf(guide).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void weChatLoginStoresTheTokenAndOpensHome() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.ll_login_guide));
        wechatAuthorizes("wx-old");

        assertTrue(Backend.settle(() -> nextScreen(guide) != null, 5000));
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("loginCome", false));
        assertEquals("登录成功", toast());
        synchronized (Backend.server()) {
            assertEquals("2", Backend.server().state().getAsJsonObject("sessions").get(SPUtil.get().getToken()).getAsString());
        }
        assertEquals("13800000002", ApiRequestUtil.getInstance().getUserInfoBean().getPhone());
    }

    @Test
    public void withTheAgreementUntickedLoginWarnsAndAsksWeChatNothing() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.iv_checkbox_guide));
        WXEntryActivity.smCallback = null;
        tap(guide.findViewById(R.id.ll_login_guide));
        assertEquals("请先阅读并勾选用户隐私协议", toast());
        assertNull(WXEntryActivity.smCallback);
        assertNull(nextScreen(guide));
    }

    @Test
    public void loginRoutesAUserWithoutPhoneToBindingAndANewUserToTheCoupons() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(guide.findViewById(R.id.ll_login_guide));
        wechatAuthorizes("wx-new");
        assertTrue(Backend.settle(() -> nextScreen(guide) != null, 5000));
        Intent bind = shadowOf(guide).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("loginCome", false));

        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        tap(again.findViewById(R.id.ll_login_guide));
        wechatAuthorizes("wx-coupon");                 // newRewardStatus 0, no key values stored yet
        assertTrue(Backend.settle(() -> nextScreen(again) != null, 5000));
        assertEquals(GetCouponActivity.class.getName(), nextScreen(again));
    }
}

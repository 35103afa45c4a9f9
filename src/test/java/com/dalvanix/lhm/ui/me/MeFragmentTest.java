/*
 * Tests Home's Me tab against the account seed with user 1 signed in: binding WeChat, the
 * all-orders shortcut, logging out, and entering an inviter code. setUp opens Home on the Me tab
 * before each test, so every test starts from the same loaded profile, and tearDown stops the
 * Backend.
 */
package com.dalvanix.lhm.ui.me;

import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.testing.Backend;
import com.dalvanix.lhm.ui.guide.GuideActivity;
import com.dalvanix.lhm.ui.home.activity.HomeActivity;
import com.dalvanix.lhm.ui.popup.InvitationPopup;
import com.dalvanix.lhm.util.ApiRequestUtil;
import com.dalvanix.lhm.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalvanix.lhm.ui.login.AccountSteps.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    /**
     * Home opened on the Me tab for user 1, rebuilt before each test.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        home = openMe("1");
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The inviter row's popup, with {@code code} typed and confirmed. */
    private InvitationPopup enterInviter(String code) {
        // The popup is opened only if it is not already showing, so a second call after a refused
        // code types into the same popup.
        if (popup(home, InvitationPopup.class) == null) tap(home.findViewById(R.id.frame_invite_me));
        InvitationPopup invitation = popup(home, InvitationPopup.class);
        ((EditText) invitation.findViewById(R.id.edit_code_popup_invitation)).setText(code);
        tap(invitation.findViewById(R.id.tv_sure_popup_invitation));
        return invitation;
    }

    @Test
    public void bindingWeChatFromMeMarksTheRowBound() throws Exception {
        // Must come before the tap, so the row's request goes to WeChat.
        installWeChat();
        assertEquals("暂未绑定", text(R.id.tv_wechatType_me));
        tap(home.findViewById(R.id.frame_wechat_me));
        // The reply carries code wx-me-1, and the server stores the open id as wx-wx-me-1, which
        // is the code with a wx- prefix.
        wechatAuthorizes("wx-me-1");
        assertTrue(Backend.settle(() -> "已绑定".equals(text(R.id.tv_wechatType_me)), 5000));
        assertEquals("wx-wx-me-1", user("1").get("wechatOpenId").getAsString());
        assertEquals("绑定成功", toast());
        assertFalse(home.findViewById(R.id.frame_wechat_me).isEnabled());
    }

    @Test
    public void allOrdersOpensTheOrdersTabAtAll() {
        tap(home.findViewById(R.id.tv_allorder_me));
        // Outer pager page 1 is the orders tab; inside it, the orders pager view_pager is set to
        // page 3.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());   // 全部
    }

    @Test
    public void loggingOutClearsTheTokenAndItsHeaderAndOpensTheGuide() throws Exception {
        tap(home.findViewById(R.id.tv_login_out_me));
        assertEquals(GuideActivity.class.getName(), screen(next()));
        assertTrue(home.isFinishing());
        // The token in preferences is emptied and the cached user info is dropped.
        assertEquals("", SPUtil.get().getToken());
        assertNull(ApiRequestUtil.getInstance().getUserInfoBean());
        // A real request made after logout is answered 401, which shows the token header is no
        // longer sent.
        assertEquals("401", Api.getInstance().getApiService().userInfoRequest().blockingFirst().getCode());
    }

    @Test
    public void anInviterCodeIsSentAndTheRowLocks() throws Exception {
        assertEquals("点击填写", text(R.id.tv_invite_me));
        // The space is dropped: "L200 002" is saved and shown as L200002.
        enterInviter("L200 002");
        assertTrue(Backend.settle(() -> "L200002".equals(text(R.id.tv_invite_me)), 5000));
        assertEquals("L200002", user("1").get("inviterCode").getAsString());
        assertFalse(home.findViewById(R.id.frame_invite_me).isEnabled());
        // An accepted code closes the popup.
        assertNull(popup(home, InvitationPopup.class));
    }

    @Test
    public void anInviterCodeIsRefusedWhenItIsTheUsersOwnOrUnknown() throws Exception {
        enterInviter("L100001");
        // The user's own code is refused at once with a local toast, so no wait is needed.
        assertEquals("邀请码错误，请重新输入！", toast());
        enterInviter("L999999");
        // An unknown code goes to the server, and its reason is toasted only after the reply, so
        // this check has to wait.
        assertTrue(Backend.settle(() -> "邀请码错误".equals(toast()), 5000));
        assertNotNull("the popup stays for another try", popup(home, InvitationPopup.class));
        assertEquals("点击填写", text(R.id.tv_invite_me));
        assertFalse(user("1").has("inviterCode"));
    }
}

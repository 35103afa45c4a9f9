package com.dalvanix.lhm.ui.me;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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

import static com.dalvanix.lhm.ui.login.AccountSteps.freshProcess;
import static com.dalvanix.lhm.ui.login.AccountSteps.installWeChat;
import static com.dalvanix.lhm.ui.login.AccountSteps.next;
import static com.dalvanix.lhm.ui.login.AccountSteps.openMe;
import static com.dalvanix.lhm.ui.login.AccountSteps.popup;
import static com.dalvanix.lhm.ui.login.AccountSteps.tap;
import static com.dalvanix.lhm.ui.login.AccountSteps.toast;
import static com.dalvanix.lhm.ui.login.AccountSteps.user;
import static com.dalvanix.lhm.ui.login.AccountSteps.wechatAuthorizes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Backend.start("seeds/account.json");
        freshProcess();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private TextView text(int id) {
        return home.findViewById(id);
    }

    @Test
    public void bindingWeChatFromMeMarksTheRowBound() throws Exception {
        installWeChat();
        home = openMe("1");
        assertEquals("暂未绑定", text(R.id.tv_wechatType_me).getText().toString());
        tap(home.findViewById(R.id.frame_wechat_me));
        wechatAuthorizes("wx-me-1");
        assertTrue(Backend.settle(() -> "已绑定".contentEquals(text(R.id.tv_wechatType_me).getText()), 5000));
        assertEquals("wx-wx-me-1", user("1").get("wechatOpenId").getAsString());
        assertEquals("绑定成功", toast());
        assertFalse(home.findViewById(R.id.frame_wechat_me).isEnabled());
    }

    @Test
    public void loggingOutClearsTheTokenAndItsHeaderAndOpensTheGuide() throws Exception {
        home = openMe("1");
        tap(home.findViewById(R.id.tv_login_out_me));
        Intent guide = next();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertEquals("", SPUtil.get().getToken());
        assertNull(ApiRequestUtil.getInstance().getUserInfoBean());
        assertEquals("401", Api.getInstance().getApiService().userInfoRequest().blockingFirst().getCode());
    }

    @Test
    public void anInviterCodeIsSentAndTheRowLocks() throws Exception {
        home = openMe("1");
        assertEquals("点击填写", text(R.id.tv_invite_me).getText().toString());
        tap(home.findViewById(R.id.frame_invite_me));
        InvitationPopup invitation = popup(home, InvitationPopup.class);
        ((EditText) invitation.findViewById(R.id.edit_code_popup_invitation)).setText("L200 002");
        tap(invitation.findViewById(R.id.tv_sure_popup_invitation));
        assertTrue(Backend.settle(() -> "L200002".contentEquals(text(R.id.tv_invite_me).getText()), 5000));
        assertEquals("L200002", user("1").get("inviterCode").getAsString());
        assertFalse(home.findViewById(R.id.frame_invite_me).isEnabled());
        assertNull(popup(home, InvitationPopup.class));
    }

    @Test
    public void anInviterCodeIsRefusedWhenItIsTheUsersOwnOrUnknown() throws Exception {
        home = openMe("1");
        tap(home.findViewById(R.id.frame_invite_me));
        InvitationPopup invitation = popup(home, InvitationPopup.class);
        EditText code = invitation.findViewById(R.id.edit_code_popup_invitation);
        code.setText("L100001");
        tap(invitation.findViewById(R.id.tv_sure_popup_invitation));
        assertEquals("邀请码错误，请重新输入！", toast());

        code.setText("L999999");
        tap(invitation.findViewById(R.id.tv_sure_popup_invitation));
        assertTrue(Backend.settle(() -> "邀请码错误".equals(toast()), 5000));
        assertNotNull("the popup stays for another try", popup(home, InvitationPopup.class));
        assertEquals("点击填写", text(R.id.tv_invite_me).getText().toString());
        assertFalse(user("1").has("inviterCode"));
    }
}

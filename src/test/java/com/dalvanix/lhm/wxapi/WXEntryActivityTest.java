/*
 * Checks how WXEntryActivity passes a WeChat reply to a waiting login. deliver sets the static
 * smCallback to collect responses, starts the activity with the intent from WeChatApp.reply, and
 * checks that the activity finishes and clears smCallback. Clearing the callback means a reply
 * reaches a login only once. An OK auth reply delivers its code with error code 0, and a cancelled
 * one delivers a response with no code even though one was set.
 */
package com.dalvanix.lhm.wxapi;

import com.dalvanix.lhm.commoninterface.WeChatService;
import com.dalvanix.lhm.testing.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private List<WeChatService.WeChatResponse> deliver(BaseResp resp) {
        List<WeChatService.WeChatResponse> got = new ArrayList<>();
        // got::add keeps every response, so a second delivery would show up as a size above 1.
        WXEntryActivity.smCallback = got::add;
        ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.reply(resp)).setup();
        assertTrue(c.get().isFinishing());
        assertNull(WXEntryActivity.smCallback);
        return got;
    }

    @Test
    public void authReplyHandsTheCodeToTheWaitingLoginOnce() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-7";
        List<WeChatService.WeChatResponse> got = deliver(resp);
        assertEquals(1, got.size());
        assertEquals("wx-code-7", got.get(0).getAuthorizeCode());
        assertEquals(0, got.get(0).getErrorCode());
    }

    @Test
    public void cancelledAuthIsDeliveredWithoutACode() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.code = "ignored";
        List<WeChatService.WeChatResponse> got = deliver(resp);
        assertEquals(1, got.size());
        assertNull(got.get(0).getAuthorizeCode());
    }
}

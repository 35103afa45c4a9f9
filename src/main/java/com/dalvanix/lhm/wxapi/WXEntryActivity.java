/*
 * Receives the WeChat SDK's callback intent, turns a successful login authorization into a
 * WeChatResponse and hands it to a one-shot static callback before closing. onCreate and
 * onNewIntent pass the intent to the IWXAPI, which calls onReq or onResp on this activity, and
 * onResp then closes the screen and fires smCallback.
 */
package com.dalvanix.lhm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.commoninterface.WeChatService;
import com.dalvanix.lhm.ui.login.WeChatResponseAdapter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Static so the caller can set it before WeChat launches this activity; it is cleared after
     * each delivery, so it must be set again for every new request.
     */
    public  static Callback1<WeChatService.WeChatResponse> smCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    String codes = null;

    @Override
    public void onResp(BaseResp baseResp) {
        WeChatResponseAdapter adapter = new WeChatResponseAdapter();
        // Only a successful auth response fills the adapter; any other error code or response type
        // still reaches the callback, with nothing set on the adapter here.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp.getType() ==  ConstantsAPI.COMMAND_SENDAUTH) {
                codes = ((SendAuth.Resp) baseResp).code;
                adapter.setCommond(ConstantsAPI.COMMAND_SENDAUTH)
                        .setAuthorizeCode(codes)
                        .setErrorCode(0);
            }
        }
        finish(adapter);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    private void finish(WeChatService.WeChatResponse response) {
        finish();
        if (smCallback != null) {
            smCallback.execute(response);
        }
        smCallback = null;
    }
}

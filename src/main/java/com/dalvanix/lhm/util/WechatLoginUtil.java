/*
 * Runs a WeChat sign-in and hands the caller a token and user profile. startWechatLogin stores the
 * caller's callback and asks the WeChat SDK for an authorization code. The SDK's result comes back
 * through the static WXEntryActivity.smCallback. The code is then sent to either the login or the
 * bind endpoint. Both save any returned token as a Bearer Authorization header and then fetch the
 * user profile, which is cached in ApiRequestUtil before the stored callback receives it.
 */
package com.dalvanix.lhm.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvanix.common.net.NetWork;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.R;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback1;
import com.dalvanix.lhm.base.Callback2;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.LoginRequest;
import com.dalvanix.lhm.commoninterface.WeChatService;
import com.dalvanix.lhm.ui.login.WeChatResponseAdapter;
import com.dalvanix.lhm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatLoginUtil {
    private Activity mActivity;
    /**
     * Replaced on every startWechatLogin call and invoked only from a successful profile response,
     * so a failed request or an uninstalled WeChat never reaches it.
     */
    private Callback2<String, UserInfoBean> callback2;

    public WechatLoginUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A second call before the first completes overwrites both this field and
     * WXEntryActivity.smCallback, so only the latest caller is answered.
     */
    public void startWechatLogin(Callback2<String, UserInfoBean> callback2) {
        this.callback2 = callback2;
        getWechatCode(mActivity, new Callback1<WeChatService.WeChatResponse>() {
            @Override
            public void execute(final WeChatService.WeChatResponse r) {
                // -100: WeChat is not installed or the app could not be registered
                if (r != null && r.getErrorCode() == -100) {
                    WechatLoginUtil.this.mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(WechatLoginUtil.this.mActivity, "请安装微信后登录", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (r != null && r.getCommand() == 1 && r.getErrorCode() == 0) {
                    if (TextUtils.isEmpty(SPUtil.get().getToken())) {
                        WechatLoginUtil.this.loginWechat(r.getAuthorizeCode());
                    } else if (ApiRequestUtil.getInstance().getUserInfoBean() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone())) {
                        WechatLoginUtil.this.loginWechat(r.getAuthorizeCode());
                    } else {
                        WechatLoginUtil.this.bindWechat(r.getAuthorizeCode());
                    }
                }
            }
        });
    }

    private void getWechatCode(Activity activity, Callback1<WeChatService.WeChatResponse> smCallback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        // registerApp is attempted only when WeChat is installed. Either failure is reported
        // synchronously as command 1 with error -100, which is the case startWechatLogin checks
        // for, and it returns before the callback is stored.
        if (!api.isWXAppInstalled() || !api.registerApp("YOUR_WECHAT_APP_ID")) {
            if (smCallback != null) {
                smCallback.execute(new WeChatResponseAdapter().setCommond(1).setErrorCode(-100));
            }
            return;
        }
        // Stored before sendReq so the callback is already in place when the response is handled.
        WXEntryActivity.smCallback = smCallback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    private void loginWechat(String code) {
        if (!TextUtils.isEmpty(code)) {
            LoginRequest request = new LoginRequest(mActivity);
            // The phone is sent only when a cached user exists and has a non-empty phone.
            if (!(ApiRequestUtil.getInstance().getUserInfoBean() == null || TextUtils.isEmpty(ApiRequestUtil.getInstance().getUserInfoBean().getPhone()))) {
                request.phone = ApiRequestUtil.getInstance().getUserInfoBean().getPhone();
            }
            request.phoneSystem = "Android  " + DeviceInfoUtil.getInstance().getPhoneModel();
            request.wechatCode = code;
            request.umengToken = SPUtil.get().getDeviceToken();
            Api.getInstance().getApiService().wechatLoginRequest(request).compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                public void onSuccess(BaseHttpRespData<String> t) {
                    // An empty token leaves the saved token and header unchanged, yet getUserInfo
                    // still runs and passes the empty value on to the caller.
                    if (!TextUtils.isEmpty(t.getData())) {
                        SPUtil.get().saveToken(t.getData());
                        NetWork.get().addExtraMoreHeaders("Authorization", String.format("Bearer %s", SPUtil.get().getToken()));
                    }
                    // The profile request is made after the header update above, so a new token is
                    // already in the header it sends.
                    WechatLoginUtil.this.getUserInfo(t.getData());
                }

                public boolean onFailed(Throwable throwable) {
                    return false;
                }
            });
        }
    }

    private void bindWechat(String code) {
        if (!TextUtils.isEmpty(code)) {
            Api.getInstance().getApiService().bindWechatRequest(code).compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<String>>() {
                public void onSuccess(BaseHttpRespData<String> t) {
                    if (!TextUtils.isEmpty(t.getData())) {
                        SPUtil.get().saveToken(t.getData());
                        NetWork.get().addExtraMoreHeaders("Authorization", String.format("Bearer %s", SPUtil.get().getToken()));
                    }
                    // Type 1 picks the bind-success text. The login path shows no toast.
                    WechatLoginUtil.this.showLoginSuccessToast(1);
                    WechatLoginUtil.this.getUserInfo(t.getData());
                }

                public boolean onFailed(Throwable throwable) {
                    return false;
                }
            });
        }
    }

    private void getUserInfo(final String token) {
        Api.getInstance().getApiService().userInfoRequest().compose(SchedulerApplier.DefaultSchedulers()).subscribe(new IuleSubscriber<BaseHttpRespData<UserInfoBean>>() {
            public void onSuccess(BaseHttpRespData<UserInfoBean> t) {
                // A missing body or profile still answers the caller, with a null user, and leaves
                // the cached bean as it was.
                if (t == null || t.getData() == null) {
                    if (WechatLoginUtil.this.callback2 != null) {
                        WechatLoginUtil.this.callback2.execute(token, null);
                    }
                    return;
                }
                // The cache is updated before the callback, so the caller and the next
                // startWechatLogin branch both see the new phone.
                ApiRequestUtil.getInstance().setUserInfoBean(t.getData());
                if (WechatLoginUtil.this.callback2 != null) {
                    WechatLoginUtil.this.callback2.execute(token, t.getData());
                }
            }

            public boolean onFailed(Throwable throwable) {
                return false;
            }
        });
    }

    private void showLoginSuccessToast(int type) {
        final Toast toast = new Toast(this.mActivity);
        View bindSuccessView = LayoutInflater.from(this.mActivity).inflate(R.layout.toast_bind_success, null);
        ((TextView) bindSuccessView.findViewById(R.id.tv_content_bind_success)).setText(type == 0 ? "登录成功" : "绑定成功");
        toast.setView(bindSuccessView);
        // Gravity value 17 is Gravity.CENTER, so the toast appears in the middle of the screen
        // with no offset.
        toast.setGravity(17, 0, 0);
        // The toast is built on the calling thread but shown on the UI thread, since network
        // callbacks may not arrive there.
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                toast.show();
            }
        });
    }
}

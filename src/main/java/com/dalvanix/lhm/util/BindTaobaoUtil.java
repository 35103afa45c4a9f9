/*
 * Links a taobao account to the app account. startBindTaobao opens the AlibcLogin sheet and copies
 * avatar, nick and openId from the resulting session into a TaoBaoRequset. It then logs the SDK
 * session out and posts the request to taobao_bind. After a successful bind it updates the user
 * info cached by ApiRequestUtil, or fetches that info when none is cached, and only then runs the
 * caller's callback. A failed login is only logged and a failed bind is ignored, so in both cases
 * the callback never runs.
 */
package com.dalvanix.lhm.util;

import android.util.Log;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.dalvanix.common.net.bean.BaseHttpRespData;
import com.dalvanix.common.net.rxjava.SchedulerApplier;
import com.dalvanix.lhm.api.Api;
import com.dalvanix.lhm.api.IuleSubscriber;
import com.dalvanix.lhm.base.Callback0;
import com.dalvanix.lhm.bean.UserInfoBean;
import com.dalvanix.lhm.bean.request.TaoBaoRequset;
import com.dalvanix.lhm.commoninterface.UserInfoInterface;

/**
 * Describe:绑定淘宝工具类
 */
public class BindTaobaoUtil {

    private static final String TAG = "领惠猫项目";
    //绑定淘宝，绑定成功后回调
    public void startBindTaobao(final Callback0 callback) {
        final AlibcLogin alibcLogin = AlibcLogin.getInstance();
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String userNick) {
                //获取淘宝用户登录信息，Session中包含了用户登录信息
                Session session = alibcLogin.getSession();
                Log.i(TAG, "onSuccess: 获取淘宝信息成功");

                final TaoBaoRequset taoBaoRequset = new TaoBaoRequset();
                // Nick is used both as taobaoId and, after the bind, as the local nickname; the
                // request is final so the subscriber can read these fields later.
                taoBaoRequset.taobaoAva = session.avatarUrl;
                taoBaoRequset.taobaoId = session.nick;
                taoBaoRequset.taobaoOpenId = session.openId;
                // Logs out right after the session values are copied, before the bind is sent, so
                // the request depends only on the copied fields; the logout result is neither
                // awaited nor checked.
                doTbLoginOut(alibcLogin);
                Api.getInstance().getApiService().taobao_bind(taoBaoRequset)
                        .compose(SchedulerApplier.DefaultSchedulers())
                        .subscribe(new IuleSubscriber<BaseHttpRespData>() {
                            @Override
                            public void onSuccess(BaseHttpRespData data) {
                                Log.i(TAG, "onSuccess: ");
                                UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
                                // With a cached user, the bind is applied locally (taobaoId and
                                // nickname from nick, head image from the avatar) and saved back.
                                // CheckLoginUtil's taobao check reads this cached taobaoId.
                                if (userInfoBean != null) {
                                    userInfoBean.setTaobaoId(taoBaoRequset.taobaoId);
                                    userInfoBean.setHeadImgUrl(taoBaoRequset.taobaoAva);
                                    userInfoBean.setNickName(taoBaoRequset.taobaoId);
                                    ApiRequestUtil.getInstance().setUserInfoBean(userInfoBean);
                                    if(callback!=null){
                                        callback.execute();
                                    }
                                } else {
                                    // With no cached user, the profile is fetched from the server
                                    // instead; the callback runs only if that fetch succeeds,
                                    // since userInfoFail does nothing.
                                    ApiRequestUtil.getInstance().getUserInfo(new UserInfoInterface() {
                                        @Override
                                        public void userInfoSuccess(UserInfoBean userInfoBean) {
                                            if(callback!=null){
                                                callback.execute();
                                            }
                                        }

                                        @Override
                                        public void userInfoFail() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean onFailed(Throwable e) {
                                return false;
                            }
                        });
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed or cancelled login is only logged; the callback is not run.
                Log.i(TAG, "onFailure: 获取淘宝信息失败" + code + "  -----" + msg);
            }
        });

    }

    /**
     * Null-safe logout whose callbacks are both empty, so success and failure are treated the
     * same.
     */
    private void doTbLoginOut(AlibcLogin alibcLogin) {
        if (alibcLogin != null) {
            alibcLogin.logout(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult, String openId, String userNick) {

                }

                @Override
                public void onFailure(int code, String msg) {
                }
            });
        }
    }
}

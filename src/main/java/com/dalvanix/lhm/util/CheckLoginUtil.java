/*
 * Tells whether the current user meets a named requirement. Login token and agreement flags come
 * from SPUtil, and binding state comes from the user info cached in ApiRequestUtil. checkLogin
 * maps each LoginEnum value to one check or an AND of several. No request is made, so results
 * reflect only what was last stored or cached.
 */
package com.dalvanix.lhm.util;

import android.text.TextUtils;

import com.dalvanix.lhm.bean.UserInfoBean;

/**
 * Describe: 检测登录状态工具
 */
public class CheckLoginUtil {


    public enum LoginEnum{
        token, //只有token
        wechat,//绑定微信
        phone,//绑定手机号
        taobao,
        trialProtocol,  //试客协议
        rebateAgreement,//返利协议
        level1,//level1 到达token、绑定手机号
        level2,//token、绑定淘宝
        level3,//token、绑定微信
        levelMax //token、手机号、微信、淘宝全部满足
    }


    /**
     * Combined cases use the non-short-circuit &, so every check in them runs. With no cached user
     * each binding check is false, so level1, level2, level3 and levelMax are false even when a
     * token exists. Example: level2 is true only with a non-empty token and a non-empty cached
     * taobaoId. A null argument throws NullPointerException at the switch.
     */
    public static boolean checkLogin(LoginEnum loginEnum){
        boolean check = false;
        switch (loginEnum){
            case phone:
                check = checBindPhone();
                break;
            case token:
                check = checkToken();
                break;
            case wechat:
                check = checkBindWechat();
                break;
            case level1:
                check = checkToken() & checBindPhone();
                break;
            case level2:
                check = checkToken() & checkBindTaobao();
                break;
            case level3:
                check = checkToken() & checkBindWechat();
                break;
            case levelMax:
                check = checkToken() & checBindPhone() & checkBindWechat() & checkBindTaobao();
                break;
            case rebateAgreement:
                // Agreement flags are read straight from SPUtil and do not depend on the token or
                // the cached user.
                check = SPUtil.get().getRebateAgreement();
                break;
            case taobao:
                check = checkBindTaobao();
                break;
            case trialProtocol:
                check = SPUtil.get().getTrialProtocol();
                break;
            default:
                check = false ;
        }
        return check;
    }

    /**
     * 是否登录
     */
    private static boolean checkToken(){
        // Counts as logged in whenever the stored token is non-empty; the token is not checked
        // against the server.
        String token = SPUtil.get().getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 是否绑定手机
     */
    private static boolean checBindPhone(){
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean == null) {
            return false;
        } else {
            if (TextUtils.isEmpty(userInfoBean.getPhone())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 是否绑定微信
     */
    private static boolean checkBindWechat() {
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean == null) {
            return false;
        }
        // Any nonzero wechatStatus counts as bound.
        return userInfoBean.getWechatStatus() != 0;
    }

    /**
     *是否绑定淘宝
     */
    private static boolean checkBindTaobao(){
        UserInfoBean userInfoBean = ApiRequestUtil.getInstance().getUserInfoBean();
        if (userInfoBean == null) {
            return false;
        } else {
            // Bound means a non-empty cached taobaoId, which BindTaobaoUtil sets after a
            // successful bind.
            if (TextUtils.isEmpty(userInfoBean.getTaobaoId())) {
                return false;
            } else {
                return true;
            }
        }

    }
}

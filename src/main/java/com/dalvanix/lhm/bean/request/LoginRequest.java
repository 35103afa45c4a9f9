/*
 * Login request whose constructor fills in channel and device number from the activity. phone,
 * validateCode, wechatCode, umengToken and phoneSystem stay null until the caller sets them.
 */
package com.dalvanix.lhm.bean.request;

import android.app.Activity;

import com.dalvanix.common.utils.DeviceInfoUtil;

public class LoginRequest {
    public String phone;
    public String validateCode;
    public String wechatCode;
    /**
     * 渠道
     */
    public String channel;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 推送友盟的token
     */
    public String umengToken;
    /**
     * 用户登录手机系统
     */
    public String phoneSystem;

    public LoginRequest(Activity activity) {
        channel = DeviceInfoUtil.getInstance().getChannel(activity);
        deviceId = DeviceInfoUtil.getInstance().getDeviceNo(activity);
    }
}

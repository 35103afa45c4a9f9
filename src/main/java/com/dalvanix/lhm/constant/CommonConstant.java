/*
 * Holds app-wide constants: a conversion ratio of 10000, two integer codes for share targets, and
 * SDK application identifiers read elsewhere in the app.
 */
package com.dalvanix.lhm.constant;

/**
 * 常量
 */

public class CommonConstant {

    public static final int convertible_proportion = 10000;//转换比例
    public static final int SHARE_WECHAT = 0;//微信好友
    public static final int SHARE_WECHAT_CIRCLEFRIENDS = 1;//微信朋友圈

    /**
     * 微信 appID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String APPKEY_UMENG = "YOUR_UMENG_APPKEY";//APPKEY
    public static final String SECRET_UMENG = "YOUR_UMENG_SECRET";//SECRET

}

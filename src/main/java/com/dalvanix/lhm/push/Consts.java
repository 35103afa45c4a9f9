/*
 * Groups the application keys and secrets that PushService passes to the push SDK and to the
 * vendor push channels when it registers them.
 */
package com.dalvanix.lhm.push;

/*各推送服务的 appID/appKey 等*/
public interface Consts {

    String PUSH_APPKEY_UMENG = "YOUR_UMENG_APPKEY";//APPKEY
    String PUSH_SECRET_UMENG = "YOUR_UMENG_SECRET";//SECRET
    /**
     * 小米
     */
    String PUSH_APPID_XIAOMI = "YOUR_XIAOMI_APPID";
    String PUSH_APPKEY_XIAOMI = "YOUR_XIAOMI_APPKEY";

    /**
     * OPPO
     */
    String PUSH_APPKEY_OPPO = "YOUR_OPPO_APPKEY";
    String PUSH_APPSECERT_OPPO = "YOUR_OPPO_APPSECRET";
}

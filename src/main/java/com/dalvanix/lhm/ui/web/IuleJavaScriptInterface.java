/*
 * Methods that page JavaScript can call once CommonWebActivity registers an instance as kqhb. They
 * return the stored login token, the phone model, the channel and a fixed version text. ensure
 * shows a thanks toast and closes the owning activity.
 */
package com.dalvanix.lhm.ui.web;

import android.webkit.JavascriptInterface;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.common.utils.ToastUtil;
import com.dalvanix.lhm.util.SPUtil;

public class IuleJavaScriptInterface {

    private CommonWebActivity mCommonWebViewActivity;


    public IuleJavaScriptInterface(CommonWebActivity commonWebViewActivity){
        mCommonWebViewActivity = commonWebViewActivity;
    }

    @JavascriptInterface
    public String getUid() {
        return SPUtil.get().getToken();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return DeviceInfoUtil.getInstance().getPhoneModel();
    }

    @JavascriptInterface
    public String getChannel() {
        return DeviceInfoUtil.getInstance().getChannel(mCommonWebViewActivity);
    }


    @JavascriptInterface
    public String ensure(){
        ToastUtil.makeText(mCommonWebViewActivity,"感谢您的建议").show();
        mCommonWebViewActivity.finish();
        return "ok";
    }

    @JavascriptInterface
    public String getVersionInfo() {
        return "2.1.0";
    }

}

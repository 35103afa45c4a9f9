/*
 * Holds device and app details that are set when the object is built. These are a fixed platform
 * string, the channel from DeviceInfoUtil, brand, model, device, the Android ID, and the build
 * fingerprint, time, serial and hardware.
 */
package com.dalvanix.lhm.bean;

import android.os.Build;
import android.provider.Settings;

import com.dalvanix.common.utils.DeviceInfoUtil;
import com.dalvanix.lhm.App;

import java.io.Serializable;

public class BaseRequestBean implements Serializable {

    private String deviceType = "android";
    private String channel = DeviceInfoUtil.getInstance().getChannel(App.getContext());
    /**
     * Field initializers run in declaration order, so channel is already set when its value is
     * copied here.
     */
    private String place = channel;
    private String version = "1.2.0";
    private String brand = DeviceInfoUtil.getInstance().getPhoneBRAND();
    private String deviceModel = DeviceInfoUtil.getInstance().getPhoneModel();
    private String device = DeviceInfoUtil.getInstance().getSystemDevice();
    private String deviceId = Settings.System.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    private String fingerprint = Build.FINGERPRINT;
    /**
     * Build.TIME is a long in milliseconds; the empty-string concatenation stores it as decimal
     * text.
     */
    private String time = Build.TIME + "";
    private String serial = Build.SERIAL;
    private String hardware = Build.HARDWARE;
    private String versionCode = "120";
    private String versionName = "1.2.0";

}

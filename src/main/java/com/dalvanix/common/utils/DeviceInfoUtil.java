/*
 * Reads device and install facts for the rest of the app: the channel meta-data, the Android ID
 * and IMEI, the build brand, model and maker, the system version, the screen size, and whether one
 * store app is installed. The single instance holds no state, and every method reads afresh from
 * the Context or from Build.
 */
package com.dalvanix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfoUtil {

    private static final DeviceInfoUtil sInstance = new DeviceInfoUtil();

    public static DeviceInfoUtil getInstance() {
        return sInstance;
    }

    /**
     * The channel from the manifest meta-data UMENG_CHANNEL, "" when there is none.
     */
    public String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // metaData is null when the application declares no meta-data at all. The value is
            // read as an Object because a numeric manifest value arrives as a number rather than a
            // String.
            Object channel = metaData == null ? null : metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public String getDeviceNo(Context context) {
        // Reads the secure setting on each call; the result can be null, and callers get it
        // unchanged.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs READ_PHONE_STATE; throws SecurityException without it.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when no telephony service is available.
        return tm == null ? null : tm.getDeviceId();
    }

    public String getPhoneBRAND() {
        return Build.BRAND;
    }

    public String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * The maker in lower case, e.g. "xiaomi", "huawei", "oppo", "vivo".
     */
    public String getPhoneName() {
        // Locale.ROOT keeps the lower-casing independent of the device language.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public String getSystemDevice() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Screen size in pixels.
     */
    public Point getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the metrics of the app's resources, so width and height follow the current
        // orientation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * True when the Tencent app store (yyb) is installed.
     */
    public boolean isYybInstalled(Context context) {
        try {
            // Flag 0 asks for basic package info only. NameNotFoundException is the not-installed
            // answer, and on Android 11 and later it also comes when the package is not visible to
            // this app.
            context.getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

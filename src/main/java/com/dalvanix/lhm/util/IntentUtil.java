/*
 * Opens another installed app by package name, optionally pointing it at a URL. Each method
 * returns false without starting anything when the package manager has no launch intent for the
 * app; otherwise it starts the app and returns true. The class holds no state.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtil {


    public Boolean jumpTaoBaoGoods(Context context, String url){
            String target = "com.taobao.taobao";
            PackageManager pm = context.getPackageManager();
            // 获取指定包名的这个app的可用于启动的Intent (其实就是获取MainActivity 和 MainActivity 的data等信息)
            Intent launchIntentForPackage = pm.getLaunchIntentForPackage(target);
        // Null when the package is not installed or has no launcher activity.
        if (launchIntentForPackage == null){
            return false;
        }
// ACTION_VIEW 是用来调用使 android 系统显示用户数据的组件如activity来处理的动作（例如 使用图片查看器显示图片，使用网页浏览器显示网页等）。
        launchIntentForPackage.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            // With a URL, the launch intent is retargeted to a named detail activity in that
            // package and carries the URL as data. Without one, the app opens on its launcher
            // screen. If the named activity is absent, startActivity throws rather than the method
            // returning false.
            launchIntentForPackage.setClassName(target,"com.taobao.tao.detail.activity.DetailActivity");
            launchIntentForPackage.setData(Uri.parse(url));
        }
        context.startActivity(launchIntentForPackage);
            return true;
    }

    public Boolean jumpPddGoods(Context context, String url){
        String target = "com.xunmeng.pinduoduo";
        PackageManager pm = context.getPackageManager();
        // 获取指定包名的这个app的可用于启动的Intent (其实就是获取MainActivity 和 MainActivity 的data等信息)
        Intent launchIntentForPackage = pm.getLaunchIntentForPackage(target);
        if (launchIntentForPackage == null){
            return false;
        }
// ACTION_VIEW 是用来调用使 android 系统显示用户数据的组件如activity来处理的动作（例如 使用图片查看器显示图片，使用网页浏览器显示网页等）。
        launchIntentForPackage.setAction(Intent.ACTION_VIEW);
        if (!TextUtils.isEmpty(url)) {
            // Unlike the method above, the component stays the launcher activity, which receives
            // the URL as data.
            launchIntentForPackage.setData(Uri.parse(url));
        }
        context.startActivity(launchIntentForPackage);
        return true;
    }
}

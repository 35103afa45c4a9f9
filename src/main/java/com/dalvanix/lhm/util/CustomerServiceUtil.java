/*
 * Opens JoinUsActivity from the given context; both overloads ignore their url argument and build
 * the same plain intent.
 */
package com.dalvanix.lhm.util;

import android.content.Context;
import android.content.Intent;

import com.dalvanix.lhm.ui.me.activity.JoinUsActivity;

/**
 * 客服
 */
public class CustomerServiceUtil {
    /**
     * 跳转客服界面
     * @param context
     * @param url
     */
    public static void toCustomerServiceActivity(Context context,String ...url){
        Intent intent=new Intent(context, JoinUsActivity.class);
        context.startActivity(intent);
    }
    /**
     * 跳转客服界面
     * @param context
     * @param url
     */
    public static void toCustomerServiceActivity(Context context,String url){
        // For a single String argument Java picks this overload over the varargs one, which serves
        // calls with zero or several strings.
        Intent intent=new Intent(context, JoinUsActivity.class);
        context.startActivity(intent);
    }
}

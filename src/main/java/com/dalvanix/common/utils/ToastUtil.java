/*
 * Builds a short-duration Toast but does not show it; callers must call show().
 */
package com.dalvanix.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}

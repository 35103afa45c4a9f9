package com.dalvanix.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

public class StringUtil {

    /**
     * Shows text in sizes[1] sp and every occurrence of each mark in sizes[0] sp.
     * Example: ("¥9.9", {14, 20}, {"¥"}) gives a 14sp "¥" before a 20sp "9.9".
     */
    public static SpannableString textSizeTransition(String text, Integer[] sizes, String[] marks) {
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new AbsoluteSizeSpan(sizes[1], true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String mark : marks) {
            for (int i = text.indexOf(mark); i >= 0 && !mark.isEmpty(); i = text.indexOf(mark, i + mark.length())) {
                ss.setSpan(new AbsoluteSizeSpan(sizes[0], true), i, i + mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }
}

package com.dalvanix.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TextUtil {

    /**
     * A price whose decimals (from the point on) are drawn at 0.7 of the text size: "12.50" shows
     * "12" large and ".50" small.
     */
    public static SpannableString changTVsize(String price) {
        String text = price == null ? "" : price;
        SpannableString ss = new SpannableString(text);
        int point = text.indexOf('.');
        if (point >= 0) {
            ss.setSpan(new RelativeSizeSpan(0.7f), point, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * The JSON object as a map, null when json is empty or not an object.
     */
    public static Map<String, Object> jsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {
            }.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Joins with ",": ["1", "2"] gives "1,2".
     */
    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * Splits a "、"-joined text, as the interest list is saved.
     */
    public static List<String> stringToList(String text) {
        return split(text, "、");
    }

    public static List<String> stringToListByComma(String text) {
        return split(text, ",");
    }

    private static List<String> split(String text, String separator) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(separator)));
    }
}

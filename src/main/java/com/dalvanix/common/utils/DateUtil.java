/*
 * Formats epoch milliseconds into fixed date patterns and reshapes date texts from one pattern to
 * another. Every conversion goes through format, which uses the device's default time zone. Text
 * inputs go through reformat, which turns a null or unparsable input into an empty string instead
 * of throwing.
 */
package com.dalvanix.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. The "...FromSecond" methods take milliseconds.
 */
public class DateUtil {

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat on each call, because one instance must not be shared across
        // threads; Locale.CHINA keeps digits and field texts the same whatever the device language
        // is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getDataFromSecond(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(millis));
    }

    public static String getDataFromSecondToMm(long millis) {
        return format("yyyy-MM-dd HH:mm", new Date(millis));
    }

    public static String getDataFromSecondToTime(long millis) {
        return format("yyyyMMddHHmmss", new Date(millis));
    }

    public static String getYYMMDataFromSecond(long millis) {
        return format("yyyy-MM-dd", new Date(millis));
    }

    public static String getYMDateFromDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /**
     * "MM-dd" of a "yyyy-MM-dd HH:mm:ss" time, "" when it does not parse.
     */
    public static String getDataToMmdd(String time) {
        return reformat(time, "yyyy-MM-dd HH:mm:ss", "MM-dd");
    }

    public static String getDataToHhmm(String time) {
        return reformat(time, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * Year of a "yyyy-MM-dd" date, "" when it does not parse.
     */
    public static String getYYFromString(String date) {
        return reformat(date, "yyyy-MM-dd", "yyyy");
    }

    public static String getMMFromString(String date) {
        return reformat(date, "yyyy-MM-dd", "MM");
    }

    private static String reformat(String text, String from, String to) {
        if (text == null) {
            return "";
        }
        try {
            // parse reads from the start of the text and ignores whatever follows a match, so a
            // full "yyyy-MM-dd HH:mm:ss" text also parses under "yyyy-MM-dd". Only ParseException
            // is caught; other runtime exceptions reach the caller.
            return format(to, new SimpleDateFormat(from, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            return "";
        }
    }
}

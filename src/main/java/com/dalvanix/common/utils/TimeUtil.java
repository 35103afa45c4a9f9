/*
 * A single helper that says how long today still lasts, counted in the device's default time zone.
 */
package com.dalvanix.common.utils;

import java.util.Calendar;

public class TimeUtil {

    /**
     * Seconds left until the end of today (local time).
     */
    public static long getLastSeconds() {
        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, 0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        // Moves today's midnight one day on, rolling over month and year. At 23:59:30 the result
        // is 30; the division drops leftover milliseconds.
        end.add(Calendar.DAY_OF_MONTH, 1);
        return (end.getTimeInMillis() - now.getTimeInMillis()) / 1000;
    }
}

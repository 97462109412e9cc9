package com.teltavio.lollipop.utils;

import app.util.MiscUtils;

/**
 * The older screens' date texts. Time zones are ids such as "Asia/Taipei"; "default_timezone" (or
 * none) means the device's zone.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** Formats time (epoch millis) with pattern in timezone; with useNow the current time is shown instead. */
    public static String format(long time, String pattern, String timezone, boolean useNow) {
        return MiscUtils.formatDate(useNow ? System.currentTimeMillis() : time, pattern, timezone);
    }

    /** A remaining play time as "mm:ss" ("h:mm:ss" from one hour up). */
    public static String formatTime(int millis) {
        return MiscUtils.formatDuration(millis);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}

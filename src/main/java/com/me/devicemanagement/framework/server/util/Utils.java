/*
 * Formats epoch-millisecond times as text in fixed patterns, giving "--" for a null time, and
 * converts between comma-separated text and lists. The date helpers all go through getDate or
 * getTime, which build a new SimpleDateFormat on each call, so no formatter instance is shared
 * between threads.
 */
package com.me.devicemanagement.framework.server.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and times as the web client shows them, and lists kept as comma-separated text.
 */
public class Utils {
    public static final String DATE_FORMAT = "MMM d, yyyy";
    public static final String TIME_FORMAT = "MMM d, yyyy hh:mm a";
    public static final String NO_VALUE = "--";

    public static String getDate(Long time) {
        return getDate(time, DATE_FORMAT);
    }

    public static String getDate(Long time, String format) {
        // Uses the JVM's default locale and time zone; getDate(null) gives "--" whatever the
        // format.
        return time == null ? NO_VALUE : new SimpleDateFormat(format).format(new Date(time));
    }

    public static String getEventDate(Long time) {
        return getDate(time, DATE_FORMAT);
    }

    public static String getEventTime(Long time) {
        return getDate(time, TIME_FORMAT);
    }

    public static String getTime(Long time) {
        return getDate(time, TIME_FORMAT);
    }

    /**
     * A null locale or a null time zone falls back to the JVM default for that part only.
     */
    public static String getTime(Long time, String format, Locale locale, TimeZone timeZone) {
        if (time == null) {
            return NO_VALUE;
        }
        SimpleDateFormat formatter = locale == null ? new SimpleDateFormat(format) : new SimpleDateFormat(format, locale);
        if (timeZone != null) {
            formatter.setTimeZone(timeZone);
        }
        return formatter.format(new Date(time));
    }

    /** The server's time with its zone, e.g. "Dec 17, 2026 02:30 AM UTC". */
    public static String getServerTimeInString(Long time) {
        return getDate(time, TIME_FORMAT + " z");
    }

    public static List<String> convertToList(String values) {
        List<String> list = new ArrayList<String>();
        if (values != null) {
            // Splits on commas, trims each part and drops blank ones, so "a, ,b" becomes [a, b];
            // null gives an empty list.
            for (String value : values.split(",")) {
                if (!value.trim().isEmpty()) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    public static String convertToString(List<String> values) {
        // A null list stays null and an empty list gives ""; convertToList turns the text back
        // only for values without commas or surrounding spaces.
        return values == null ? null : String.join(",", values);
    }

    public static ArrayList<Long> convertAsLongList(String values, String separator) {
        ArrayList<Long> list = new ArrayList<Long>();
        if (values != null) {
            // The separator is quoted so it matches literally: "1.2.3" with "." gives [1, 2, 3];
            // any non-blank part that is not a number makes Long.valueOf throw
            // NumberFormatException.
            for (String value : values.split(java.util.regex.Pattern.quote(separator))) {
                if (!value.trim().isEmpty()) {
                    list.add(Long.valueOf(value.trim()));
                }
            }
        }
        return list;
    }
}

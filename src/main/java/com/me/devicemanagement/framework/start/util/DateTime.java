package com.me.devicemanagement.framework.start.util;

import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

/**
 * Dates as text and as milliseconds, and named time ranges (as DateTimeUtil gives them).
 */
public class DateTime {
    /** The time of the text in the pattern, in milliseconds. */
    public static Long dateInLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date).getTime();
    }

    /** "date1" the first and "date2" the last millisecond of the named period. */
    public static Hashtable determine_From_To_Times(String period) {
        return DateTimeUtil.determine_From_To_Times(period);
    }
}

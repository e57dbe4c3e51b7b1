package com.adventnet.sym.start.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text and as milliseconds.
 */
public class DateTime {
    /** The time of the text in the pattern, in milliseconds. */
    public static Long dateInLong(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date).getTime();
    }

    public static String longdateToString(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}

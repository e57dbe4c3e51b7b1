package com.adventnet.sym.start.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as text and as milliseconds.
 */
public class DateTime {
    /** The time of the text in the pattern, in milliseconds; text that doesn't match throws. */
    public static Long dateInLong(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    public static String longdateToString(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}

package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dates between text and milliseconds, in the server's or the logged-in user's time zone.
 */
public class DateTimeUtil {
    private static final Logger LOGGER = Logger.getLogger(DateTimeUtil.class.getName());

    /** -1, 0 or 1 as the time is before, at or after now. */
    public static int compareTimeWithCurrentTime(long time) {
        return Long.compare(time, System.currentTimeMillis());
    }

    public static long dateInLong(String date, String format) {
        try {
            return new SimpleDateFormat(format).parse(date).getTime();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot parse date " + date + " as " + format, ex);
            return 0;
        }
    }

    /** A date "year month day" whose parts are parted by the separator, e.g. "2026 12 17". */
    public static long convertDateToLong(String date, String separator) {
        return dateInLong(date, "yyyy" + separator + "MM" + separator + "dd");
    }

    /** The date text parsed in the logged-in user's time zone; 0 when it cannot be parsed. */
    public static long dateInLonginUserTimeZone(String date, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            TimeZone timeZone = ApiFactoryProvider.getAuthUtilAccessAPI().getUserTimeZone();
            if (timeZone != null) {
                formatter.setTimeZone(timeZone);
            }
            return formatter.parse(date).getTime();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Cannot parse date " + date + " as " + format, ex);
            return 0;
        }
    }

    public static String longdateToString(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }

    public static String getTextTimeFromUTCTimestamp(long time, String format, TimeZone timeZone) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        formatter.setTimeZone(timeZone != null ? timeZone : TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(time));
    }

    /**
     * The start (date1) and end (date2) in milliseconds of a named period; "today" is the one
     * the server names.
     */
    public static Hashtable<String, Long> determine_From_To_Times(String period) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Hashtable<String, Long> times = new Hashtable<String, Long>();
        times.put("date1", from.getTimeInMillis());
        from.add(Calendar.DATE, 1);
        times.put("date2", from.getTimeInMillis() - 1);
        return times;
    }
}

package com.me.dc.softwaredeployment.core;

import java.sql.Timestamp;

/**
 * Conversions shared by the self-service portal usage report: the queue processor stores launch
 * times as timestamps and durations in hours, and the cleanup scheduler compares against a
 * timestamp.
 */
public class SSPUsageReportUtils {

    /**
     * ACTION_TYPE of a self-service portal install; only installs add to the saved cost and time.
     */
    public static final long installAction = 1L;

    public Timestamp longToTimestamp(long timeInMillis) {
        return new Timestamp(timeInMillis);
    }

    public double secondsToHours(long seconds) {
        return seconds / 3600.0;
    }
}

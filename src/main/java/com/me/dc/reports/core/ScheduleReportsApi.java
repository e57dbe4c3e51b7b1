package com.me.dc.reports.core;

/**
 * Scheduled report helpers, handed out by DCApiFactoryProvider.getScheduleReportsApi().
 */
public interface ScheduleReportsApi {
}

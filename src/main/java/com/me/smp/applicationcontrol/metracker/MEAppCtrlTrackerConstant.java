package com.me.smp.applicationcontrol.metracker;

/**
 * The application control reports tracked (names this build's own): each report's view count is
 * the AppCtrlParams value of its name; the scheduled ones are the ViewParams view names.
 */
public class MEAppCtrlTrackerConstant {
    public static final String[] ACP_METRACK_REPORTS = {"AllowedApplicationsReport", "BlockedApplicationsReport", "ElevatedApplicationsReport", "GreyListApplicationsReport"};
    public static final String[] ACP_METRACK_SCHEDULE_REPORTS = {"AllowedApplicationsReport", "BlockedApplicationsReport", "ElevatedApplicationsReport"};
}

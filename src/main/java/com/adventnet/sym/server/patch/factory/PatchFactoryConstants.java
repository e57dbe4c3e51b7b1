/*
 * Holds the fully qualified class names that PatchAPIFactoryProvider loads by reflection, one per
 * role: summary server (ss prefix), probe, and standalone or shared.
 */
package com.adventnet.sym.server.patch.factory;

public class PatchFactoryConstants
{
    /**
     * These fields are public, static and not final, so code can switch an implementation by
     * assigning another class name before the matching getter's first call. After that the cached
     * instance is used until resetObjects clears it, where it does.
     */
    public static String ssPatchDBSyncClass = "com.adventnet.sym.server.patch.summaryserver.summary.task.PatchDBSyncTaskImpl";
    public static String probePatchDBSyncClass = "com.adventnet.sym.server.patch.summaryserver.probe.task.PatchDBSyncTaskImpl";
    public static String standalonePatchDBSyncClass = "com.adventnet.sym.server.patch.standalone.task.PatchDBSyncTaskImpl";
    public static String ssPatchReportGenerationClass = "com.adventnet.sym.server.patch.summaryserver.summary.task.PatchReportGenerationImpl";
    public static String probePatchReportGenerationClass = "com.adventnet.sym.server.patch.summaryserver.probe.task.PatchReportGenerationImpl";
    public static String standalonePatchReportGenerationClass = "com.adventnet.sym.server.patch.standalone.task.PatchReportGenerationImpl";
    public static String ssPatchDataUtilClass = "com.adventnet.sym.server.patch.summaryserver.summary.util.SSPatchDataUtilImpl";
    /**
     * Probe and standalone servers both use this class in getPatchDataUtilImpl.
     */
    public static String patchDataUtilClass = "com.adventnet.sym.server.patch.util.PatchDataUtilImpl";
    public static String externalDownloadToolUtilClass = "com.adventnet.sym.server.patch.util.ExtenalDownloadToolUtilImpl";
    public static String ssExternalDownloadToolUtilClass = "com.adventnet.sym.server.patch.summaryserver.summary.util.SSExternalDownloadToolUtilImpl";
    public static String ssDBSyncDownloadUtilClass = "com.adventnet.sym.server.patch.summaryserver.summary.util.SSPatchSyncDownloadUtil";
    /**
     * Used for every role except summary servers.
     */
    public static String patchDBSyncDownloadUtilClass = "com.adventnet.sym.server.crawler.DBSyncDownloadUtil";
}

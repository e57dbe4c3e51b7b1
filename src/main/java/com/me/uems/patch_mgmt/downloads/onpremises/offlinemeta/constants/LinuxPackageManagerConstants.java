/*
 * Holds shared names for the offline-meta code: a parameter table with its name and value columns,
 * integer download-state codes, and string keys for initiator, start time, status, last update,
 * per-flavor status and schedule type.
 */
package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.constants;

public class LinuxPackageManagerConstants {
    public static final String OFFLINE_META_PARAMS_TABLE = "OfflineMetaParams";
    public static final String OFFLINE_META_PARAMS_PARAM_NAME_COL = "PARAM_NAME";
    public static final String OFFLINE_META_PARAMS_PARAM_VALUE_COL = "PARAM_VALUE";
    public static final String IS_LINUX_PLATFORM_EXIST = "IS_LINUX_PLATFORM_EXIST";
    public static final String FLAVORS_IN_NETWORK = "FLAVORS_IN_NETWORK";

    /**
     * Download states are stored as these integer codes rather than strings. The four codes are
     * distinct values between 220 and 224.
     */
    public static final int YET_TO_DOWNLOAD = 224;
    public static final int IN_PROGRESS = 220;
    public static final int FAILED = 223;
    public static final int SUCCESS = 222;

    public static final String SYNC_INITIATED_BY = "syncInitiatedBy";
    public static final String DOWNLOAD_START_TIME = "offlinemetaDownloadStartTime";
    public static final String DOWNLOAD_STATUS = "offlineMetaDownloadStatus";
    public static final String LAST_SUCCESSFUL_UPDATE = "lastSuccessfulUpdate";
    public static final String LAST_UPDATE_TIME = "lastOfflinMetaUpdateTime";
    public static final String FLAVOR_WISE_STATUS = "flavorWiseStatus";
    public static final String IN_PROGRESS_STRING = "inProgress";
    public static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
    public static final String ON_DEMAND_DOWNLOAD="ON_DEMAND_DOWNLOAD";
    public static final String SCHEDULED_DOWNLOAD ="SCHEDULED_DOWNLOAD";
}

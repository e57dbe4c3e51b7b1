/*
 * Holds the state of one patch-database sync as a mutable bean that one sync step fills and a
 * later step reads, with a field, setter and usually a getter per item. Boolean wrapper flags
 * start at FALSE, except syncStatus, which starts at TRUE. The is* accessors read a null flag as
 * false. Integer statuses start at 0 and primitive booleans start at false. The getters return the
 * held collections and objects themselves, so the steps share them. getSyncType is the one member
 * not backed by a field: it asks the patch DB sync API on every call.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.me.dc.server.factory.DCApiFactoryProvider;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * The state of one patch-database sync, handed from the static (server-wide) sync to the per-customer
 * sync: who started it and how, and the outcome of each module.
 */
public class PatchDBSyncBean {
    /**
     * The per-platform and per-module statuses are plain ints, so they read 0 until a sync step
     * sets them.
     */
    private int avUpdateExecutionStatus;
    private int executionStatus;
    private int windowsexecutionStatus;
    private int macexecutionStatus;
    private int linuxexecutionStatus;
    private int networkDeviceexecutionStatus;
    private int softmgmtExecutionstatus;
    private int driverDll_status;
    private int drvforceupdate_status;
    private String crawlerRoStatus;
    /**
     * These flags and times are kept as strings exactly as the sync hands them over, with no
     * parsing here.
     */
    private String isLocalDBUpdate;
    private String isSchModeStr;
    private String isTuesdayScheduler;
    private String lastPatchSupportedTime;
    private String lastAppSupportedTime;
    private HashMap lastReleaseTimeMap;
    private Long lastSyncTime;
    /**
     * This starts as an empty map, so getModulesExecutionStatus is non-null unless a caller passes
     * null to the setter.
     */
    private HashMap<String, Integer> modulesExecutionStatus = new HashMap<String, Integer>();
    private PackageCRSStatusListenerImp msgListner;
    /**
     * The Boolean flags below default to FALSE but accept null through their setters, which is why
     * their is* accessors guard against null.
     */
    private Boolean offlineMetaGenReq = Boolean.FALSE;
    private Boolean osVersionSyncStatus = Boolean.FALSE;
    private boolean postSyncCalculationRequired;
    private String remarks;
    private Boolean scan = Boolean.FALSE;
    private Boolean staticSyncSkipped = Boolean.FALSE;
    private boolean syncFileStatus;
    private List syncList;
    private Properties syncResult;
    /**
     * This starts TRUE, so isSyncStatus reports success until a step sets it to FALSE or null.
     */
    private Boolean syncStatus = Boolean.TRUE;
    private Long taskID;
    /**
     * The field is a Long but setTime takes a primitive long, so it is null only until first set
     * and cannot be cleared back to null.
     */
    private Long time;
    private Boolean updateRunning = Boolean.FALSE;
    private Boolean uploadPatchesJSONSyncStatus = Boolean.FALSE;
    private String userName;
    private Boolean vulnerabilityDBChanged = Boolean.FALSE;

    public int getAvUpdateExecutionStatus() {
        return avUpdateExecutionStatus;
    }

    public void setAvUpdateExecutionStatus(int avUpdateExecutionStatus) {
        this.avUpdateExecutionStatus = avUpdateExecutionStatus;
    }

    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int executionStatus) {
        this.executionStatus = executionStatus;
    }

    public int getWindowsexecutionStatus() {
        return windowsexecutionStatus;
    }

    public void setWindowsexecutionStatus(int windowsexecutionStatus) {
        this.windowsexecutionStatus = windowsexecutionStatus;
    }

    public int getMacexecutionStatus() {
        return macexecutionStatus;
    }

    public void setMacexecutionStatus(int macexecutionStatus) {
        this.macexecutionStatus = macexecutionStatus;
    }

    public int getLinuxexecutionStatus() {
        return linuxexecutionStatus;
    }

    public void setLinuxexecutionStatus(int linuxexecutionStatus) {
        this.linuxexecutionStatus = linuxexecutionStatus;
    }

    public int getNetworkDeviceexecutionStatus() {
        return networkDeviceexecutionStatus;
    }

    public void setNetworkDeviceexecutionStatus(int networkDeviceexecutionStatus) {
        this.networkDeviceexecutionStatus = networkDeviceexecutionStatus;
    }

    public void setSoftmgmtExecutionstatus(int softmgmtExecutionstatus) {
        this.softmgmtExecutionstatus = softmgmtExecutionstatus;
    }

    public void setDriverDll_status(int driverDll_status) {
        this.driverDll_status = driverDll_status;
    }

    public void setDrvforceupdate_status(int drvforceupdate_status) {
        this.drvforceupdate_status = drvforceupdate_status;
    }

    public void setCrawlerRoStatus(String crawlerRoStatus) {
        this.crawlerRoStatus = crawlerRoStatus;
    }

    public String getIsLocalDBUpdate() {
        return isLocalDBUpdate;
    }

    public void setIsLocalDBUpdate(String isLocalDBUpdate) {
        this.isLocalDBUpdate = isLocalDBUpdate;
    }

    public String getIsSchModeStr() {
        return isSchModeStr;
    }

    public void setIsSchModeStr(String isSchModeStr) {
        this.isSchModeStr = isSchModeStr;
    }

    public void setIsTuesdayScheduler(String isTuesdayScheduler) {
        this.isTuesdayScheduler = isTuesdayScheduler;
    }

    public String getLastPatchSupportedTime() {
        return lastPatchSupportedTime;
    }

    public void setLastPatchSupportedTime(String lastPatchSupportedTime) {
        this.lastPatchSupportedTime = lastPatchSupportedTime;
    }

    public String getLastAppSupportedTime() {
        return lastAppSupportedTime;
    }

    public void setLastAppSupportedTime(String lastAppSupportedTime) {
        this.lastAppSupportedTime = lastAppSupportedTime;
    }

    public void setLastReleaseTimeMap(HashMap lastReleaseTimeMap) {
        this.lastReleaseTimeMap = lastReleaseTimeMap;
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Returns the live map, not a copy, so puts by the caller are seen by every later reader of
     * this bean.
     */
    public HashMap<String, Integer> getModulesExecutionStatus() {
        return modulesExecutionStatus;
    }

    /**
     * Replaces the whole map; passing null makes the getter return null from then on.
     */
    public void setModulesExecutionStatus(HashMap<String, Integer> modulesExecutionStatus) {
        this.modulesExecutionStatus = modulesExecutionStatus;
    }

    public PackageCRSStatusListenerImp getMsgListner() {
        return msgListner;
    }

    public void setMsgListner(PackageCRSStatusListenerImp msgListner) {
        this.msgListner = msgListner;
    }

    public boolean isOfflineMetaGenReq() {
        // Null-safe unboxing: after setOfflineMetaGenReq(null) this returns false instead of
        // throwing.
        return offlineMetaGenReq != null && offlineMetaGenReq;
    }

    public void setOfflineMetaGenReq(Boolean offlineMetaGenReq) {
        this.offlineMetaGenReq = offlineMetaGenReq;
    }

    /**
     * Returns the wrapper as stored, so it is null if the setter was given null, and a caller that
     * unboxes it would throw.
     */
    public Boolean getOsVersionSyncStatus() {
        return osVersionSyncStatus;
    }

    public void setOsVersionSyncStatus(Boolean osVersionSyncStatus) {
        this.osVersionSyncStatus = osVersionSyncStatus;
    }

    public boolean isPostSyncCalculationRequired() {
        return postSyncCalculationRequired;
    }

    public void setPostSyncCalculationRequired(boolean postSyncCalculationRequired) {
        this.postSyncCalculationRequired = postSyncCalculationRequired;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * As with the other is* accessors, a null flag reads as false.
     */
    public boolean isScan() {
        return scan != null && scan;
    }

    public void setScan(Boolean scan) {
        this.scan = scan;
    }

    public Boolean getStaticSyncSkipped() {
        return staticSyncSkipped;
    }

    public void setStaticSyncSkipped(Boolean staticSyncSkipped) {
        this.staticSyncSkipped = staticSyncSkipped;
    }

    public boolean getSyncFileStatus() {
        return syncFileStatus;
    }

    public void setSyncFileStatus(boolean syncFileStatus) {
        this.syncFileStatus = syncFileStatus;
    }

    /**
     * The raw list is returned as held, and its element type is set by whoever filled it.
     */
    public List getSyncList() {
        return syncList;
    }

    public void setSyncList(List syncList) {
        this.syncList = syncList;
    }

    public Properties getSyncResult() {
        return syncResult;
    }

    public void setSyncResult(Properties syncResult) {
        this.syncResult = syncResult;
    }

    /**
     * This is true by default because the field starts TRUE; it is false for FALSE or null.
     */
    public boolean isSyncStatus() {
        return syncStatus != null && syncStatus;
    }

    public void setSyncStatus(Boolean syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Long getTaskID() {
        return taskID;
    }

    public void setTaskID(Long taskID) {
        this.taskID = taskID;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Autoboxes the primitive into the Long field.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setUpdateRunning(Boolean updateRunning) {
        this.updateRunning = updateRunning;
    }

    public Boolean getUploadPatchesJSONSyncStatus() {
        return uploadPatchesJSONSyncStatus;
    }

    public void setUploadPatchesJSONSyncStatus(Boolean uploadPatchesJSONSyncStatus) {
        this.uploadPatchesJSONSyncStatus = uploadPatchesJSONSyncStatus;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isVulnerabilityDBChanged() {
        return vulnerabilityDBChanged != null && vulnerabilityDBChanged;
    }

    public void setVulnerabilityDBChanged(Boolean vulnerabilityDBChanged) {
        this.vulnerabilityDBChanged = vulnerabilityDBChanged;
    }

    /**
     * True when this sync was started as a force sync: the force-sync flag stays set from the
     * request until the customer sync has finished.
     */
    public boolean getSyncType() {
        // Reads the ForceSync parameter afresh, defaulting to "false". parseBoolean gives true
        // only for "true" in any case, so "yes" or "1" read as false, and the result can change
        // between calls.
        return Boolean.parseBoolean(DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams("ForceSync", "false"));
    }
}

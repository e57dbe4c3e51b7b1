package com.me.mdm.server.enrollment.api.model;

/**
 * Sync state of a business store (MdBusinessStoreSyncStatus): the sync's type, its remarks (an
 * error key), error code and status (2 running, 4 failed).
 */
public class BusinessStoreSyncStatus {
    private final Long businessStoreID;
    private final Integer syncType;
    private final String remarks;
    private final Integer errorCode;
    private final Integer syncStatus;

    public BusinessStoreSyncStatus(Long businessStoreID, Integer syncType, String remarks, Integer errorCode, Integer syncStatus) {
        this.businessStoreID = businessStoreID;
        this.syncType = syncType;
        this.remarks = remarks;
        this.errorCode = errorCode;
        this.syncStatus = syncStatus;
    }

    public Long getBusinessStoreID() {
        return businessStoreID;
    }

    public Integer getSyncType() {
        return syncType;
    }

    public String getRemarks() {
        return remarks;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }
}

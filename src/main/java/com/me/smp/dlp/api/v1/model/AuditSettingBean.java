/*
 * Immutable holder, filled once through its constructor and read through getters;
 * DlpSettingService builds it from a DLPAuditSettings row.
 */
package com.me.smp.dlp.api.v1.model;

/**
 * A customer's audit and archive retention settings of the data leak prevention add-on.
 */
public class AuditSettingBean {
    private Boolean isAuditReportEnabled;
    private Integer daysToRetailAuditData;
    private Boolean isArchiveEnabled;
    private Integer daysToRetainArchivedFiles;

    /**
     * Argument order is audit flag, audit days, archive flag, archive days; every value may be
     * null, and all four are null when the customer has no saved row.
     */
    public AuditSettingBean(Boolean isAuditReportEnabled, Integer daysToRetailAuditData, Boolean isArchiveEnabled, Integer daysToRetainArchivedFiles) {
        this.isAuditReportEnabled = isAuditReportEnabled;
        this.daysToRetailAuditData = daysToRetailAuditData;
        this.isArchiveEnabled = isArchiveEnabled;
        this.daysToRetainArchivedFiles = daysToRetainArchivedFiles;
    }

    public Boolean getIsAuditReportEnabled() {
        return isAuditReportEnabled;
    }

    public Integer getDaysToRetailAuditData() {
        return daysToRetailAuditData;
    }

    public Boolean getIsArchiveEnabled() {
        return isArchiveEnabled;
    }

    public Integer getDaysToRetainArchivedFiles() {
        return daysToRetainArchivedFiles;
    }
}

/*
 * Bean pairing a status string with remarks; either constructor can build it, and the setters
 * change fields afterwards.
 */
package com.me.dc.patch.api.v1.model.settings;

/**
 * Result of an internal patch setting change: a status ("Success"/"Failed") and remarks.
 */
public class InternalSettingsResponse {

    private String status;
    private String remarks;

    /**
     * Leaves status and remarks null until the setters run.
     */
    public InternalSettingsResponse() {
    }

    public InternalSettingsResponse(String status, String remarks) {
        this.status = status;
        this.remarks = remarks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}

package com.me.dconpremise.server.serverrequirements.entity;

/**
 * One check of the minimum system requirements as the console lists it: what was checked (type),
 * what is required (details), what was found short (remarks) and its StatusConstants code
 * (0 while none is set).
 */
public class RemarkStatus {

    private String type;
    private String details;
    private String remarks;
    private int remarksStatus;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getRemarksStatus() {
        return remarksStatus;
    }

    public void setRemarksStatus(int remarksStatus) {
        this.remarksStatus = remarksStatus;
    }

    @Override
    public String toString() {
        return "RemarkStatus{type=" + type + ", details=" + details + ", remarks=" + remarks + ", remarksStatus=" + remarksStatus + "}";
    }
}

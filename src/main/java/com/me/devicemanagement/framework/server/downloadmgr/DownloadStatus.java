package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * Result of one download: status 0 on success, 10010 when the server answered not modified,
 * 10008 on a failure; the server's Last-Modified time, and the error text, key and arguments.
 */
public class DownloadStatus {
    private int status = 10008;
    private String lastModifiedTime = null;
    private String errorMessage = null;
    private String errMsgKey = null;
    private Object errMsgArgs = null;
    /** 0 when the certificate was validated (or no https was used), 1 when it failed validation */
    private int sslValidationStatus = 0;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(String lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessageKey() {
        return errMsgKey;
    }

    public void setErrMsgKey(String errMsgKey) {
        this.errMsgKey = errMsgKey;
    }

    public Object getErrorMessageArgs() {
        return errMsgArgs;
    }

    public void setErrMsgArgs(Object errMsgArgs) {
        this.errMsgArgs = errMsgArgs;
    }

    public int getSslValidationStatus() {
        return sslValidationStatus;
    }

    public void setSslValidationStatus(int sslValidationStatus) {
        this.sslValidationStatus = sslValidationStatus;
    }

    @Override
    public String toString() {
        return "DownloadStatus{status=" + status + ", lastModifiedTime=" + lastModifiedTime + ", errorMessage=" + errorMessage + "}";
    }
}

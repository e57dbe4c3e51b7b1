package com.me.devicemanagement.framework.server.dms;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import java.util.Properties;

/**
 * One download of a named file from the CRS server, handed to the download listeners before the
 * download (to set form data and headers) and after it (with the status code and the result).
 */
public class DMSDownloadEvent {
    private String crsFilePath;
    private Properties formData;
    private Properties headers;
    private int statusCode;
    private DownloadStatus downloadStatus;

    public String getCrsFilePath() {
        return crsFilePath;
    }

    public void setCrsFilePath(String crsFilePath) {
        this.crsFilePath = crsFilePath;
    }

    public Properties getFormData() {
        return formData;
    }

    public void setFormData(Properties formData) {
        this.formData = formData;
    }

    public Properties getHeaders() {
        return headers;
    }

    public void setHeaders(Properties headers) {
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}

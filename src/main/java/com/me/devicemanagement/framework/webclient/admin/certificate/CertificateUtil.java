/*
 * Lazily creates one shared instance and turns DownloadManager's status for a URL and target path
 * into a map: isSuccess, plus errorMessage when the download failed.
 */
package com.me.devicemanagement.framework.webclient.admin.certificate;

import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;

import java.util.HashMap;

/**
 * Certificate files of the server's console.
 */
public class CertificateUtil {
    private static CertificateUtil certificateUtil = null;

    public static synchronized CertificateUtil getInstance() {
        if (certificateUtil == null) {
            certificateUtil = new CertificateUtil();
        }
        return certificateUtil;
    }

    /** Fetches the file; the result holds isSuccess and, on failure, errorMessage. */
    public HashMap downloadFile(String url, String downloadPath) {
        DownloadStatus status = DownloadManager.getInstance().downloadFile(url, downloadPath, null);
        HashMap result = new HashMap();
        // Only status 0 counts as success; any other code adds errorMessage, so a caller reads
        // errorMessage only after isSuccess is false.
        result.put("isSuccess", status.getStatus() == 0);
        if (status.getStatus() != 0) {
            result.put("errorMessage", status.getErrorMessage());
        }
        return result;
    }
}

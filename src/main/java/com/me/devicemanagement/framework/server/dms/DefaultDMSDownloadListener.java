package com.me.devicemanagement.framework.server.dms;

/**
 * Listener of the download of one repository file: before the download it may set the form data
 * and headers of the event, after it it acts on the status code. By default the event passes
 * through unchanged.
 */
public class DefaultDMSDownloadListener {

    public DMSDownloadEvent preFileDownload(DMSDownloadEvent event) {
        return event;
    }

    public DMSDownloadEvent postDownloadEvent(DMSDownloadEvent event) {
        return event;
    }
}

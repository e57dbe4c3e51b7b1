/*
 * Mutable holder for patch download settings, read and written as JSON through Jackson by its
 * getters and setters. All fields are boxed types, so each can be null when a value is absent, and
 * no setter checks ranges or combinations. The notify task id is kept out of JSON in both
 * directions and out of toString, so it can only be set from code.
 */
package com.me.dc.patch.api.v1.model.settings.cleanupSettings;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

public class DownloadSettings {

    /**
     * Nothing here keeps this flag and downloadAllMissingPatches exclusive; both may be true,
     * false or null at once.
     */
    private Boolean downloadApprovedMissingPatches;
    private Boolean downloadAllMissingPatches;
    private Boolean notifyDownloadFailure;
    /**
     * Stored as given, with no range or zero check.
     */
    private Integer timeToNotifyDownloadFailure;
    private String email;
    /**
     * Annotating both accessors with JsonIgnore keeps this id out of serialized output and ignores
     * it in incoming JSON.
     */
    private Long notifyTaskId;
    private List<DownloadWindow> downloadWindows;

    public Boolean getDownloadApprovedMissingPatches() {
        return downloadApprovedMissingPatches;
    }

    public void setDownloadApprovedMissingPatches(Boolean downloadApprovedMissingPatches) {
        this.downloadApprovedMissingPatches = downloadApprovedMissingPatches;
    }

    public Boolean getDownloadAllMissingPatches() {
        return downloadAllMissingPatches;
    }

    public void setDownloadAllMissingPatches(Boolean downloadAllMissingPatches) {
        this.downloadAllMissingPatches = downloadAllMissingPatches;
    }

    public Boolean getNotifyDownloadFailure() {
        return notifyDownloadFailure;
    }

    public void setNotifyDownloadFailure(Boolean notifyDownloadFailure) {
        this.notifyDownloadFailure = notifyDownloadFailure;
    }

    public Integer getTimeToNotifyDownloadFailure() {
        return timeToNotifyDownloadFailure;
    }

    public void setTimeToNotifyDownloadFailure(Integer timeToNotifyDownloadFailure) {
        this.timeToNotifyDownloadFailure = timeToNotifyDownloadFailure;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @JsonIgnore
    public Long getNotifyTaskId() {
        return notifyTaskId;
    }

    @JsonIgnore
    public void setNotifyTaskId(Long notifyTaskId) {
        this.notifyTaskId = notifyTaskId;
    }

    public List<DownloadWindow> getDownloadWindows() {
        return downloadWindows;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show through this
     * object.
     */
    public void setDownloadWindows(List<DownloadWindow> downloadWindows) {
        this.downloadWindows = downloadWindows;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and the email is wrapped in single quotes.
        return "DownloadSettings{" +
                "downloadApprovedMissingPatches=" + downloadApprovedMissingPatches + ", downloadAllMissingPatches=" + downloadAllMissingPatches + ", notifyDownloadFailure=" + notifyDownloadFailure +
                ", timeToNotifyDownloadFailure=" + timeToNotifyDownloadFailure + ", email='" + email + '\'' +
                ", downloadWindows=" + downloadWindows +
                '}';
    }

}

/*
 * Plain bean with a no-argument constructor and a getter and setter for each field, so Jackson can
 * turn it to and from JSON. Names in the stored JSON follow the getter and setter names.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx.metrack;

/**
 * Usage data of the nginx debug mode: whether and how it was enabled, for how long, why, the size
 * of its logs, and the nginx peaks.
 */
public class NginxDebugMETrackData {
    private boolean debugEnabled;
    /**
     * Stores a mode as an int, in the form NginxDebugEnableMode.code records it (1 for API, 2 for
     * MONITOR). It stays 0 while no mode has been set.
     */
    private int enableMode;
    private long enableTime;
    private int debugDays;
    private long debugEnableCount;
    private String enableReason;
    private long debugLogSize;
    private int debugUploadLimitExceedCount;
    /**
     * Written as a nested JSON object, or as null while no stub data has been set.
     */
    private NginxStubData nginxStubData;

    /**
     * Because the getter starts with "is" and returns a boolean, Jackson names the JSON property
     * debugEnabled, matching the setter.
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public int getEnableMode() {
        return enableMode;
    }

    public void setEnableMode(int enableMode) {
        this.enableMode = enableMode;
    }

    public long getEnableTime() {
        return enableTime;
    }

    public void setEnableTime(long enableTime) {
        this.enableTime = enableTime;
    }

    public int getDebugDays() {
        return debugDays;
    }

    public void setDebugDays(int debugDays) {
        this.debugDays = debugDays;
    }

    public long getDebugEnableCount() {
        return debugEnableCount;
    }

    public void setDebugEnableCount(long debugEnableCount) {
        this.debugEnableCount = debugEnableCount;
    }

    public String getEnableReason() {
        return enableReason;
    }

    public void setEnableReason(String enableReason) {
        this.enableReason = enableReason;
    }

    public long getDebugLogSize() {
        return debugLogSize;
    }

    public void setDebugLogSize(long debugLogSize) {
        this.debugLogSize = debugLogSize;
    }

    public int getDebugUploadLimitExceedCount() {
        return debugUploadLimitExceedCount;
    }

    public void setDebugUploadLimitExceedCount(int debugUploadLimitExceedCount) {
        this.debugUploadLimitExceedCount = debugUploadLimitExceedCount;
    }

    public NginxStubData getNginxStubData() {
        return nginxStubData;
    }

    public void setNginxStubData(NginxStubData nginxStubData) {
        this.nginxStubData = nginxStubData;
    }
}

package com.me.dconpremise.server.serverrequirements.constants;

/**
 * Result of one check (processor, RAM, disk) of the minimum system requirements.
 */
public enum StatusConstants {

    SUCCESS_STATUS(1),
    FAILURE_STATUS(2),
    INFO_STATUS(3);

    private final int statusCode;

    StatusConstants(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Null for a code no status has (0: the check set none). */
    public static StatusConstants valueOfCode(int statusCode) {
        for (StatusConstants status : values()) {
            if (status.statusCode == statusCode) {
                return status;
            }
        }
        return null;
    }
}

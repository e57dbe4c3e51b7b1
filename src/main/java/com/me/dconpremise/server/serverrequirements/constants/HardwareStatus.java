package com.me.dconpremise.server.serverrequirements.constants;

import com.me.dc.common.api.utils.I18N;

/**
 * Overall verdict of one section of the minimum system requirements (the server, the SQL server,
 * the network, the distribution server): its code and its text for the console.
 */
public enum HardwareStatus {

    SUFFICIENT(1, "dc.rest.api.server.system_requirement.status_sufficient"),
    NEED_ATTENTION(2, "dc.rest.api.server.system_requirement.status_need_attention"),
    CRITICAL(3, "dc.rest.api.server.system_requirement.status_critical"),
    INFORMATION(4, "dc.rest.api.server.system_requirement.status_information");

    private final int statusCode;
    private final String messageKey;

    HardwareStatus(int statusCode, String messageKey) {
        this.statusCode = statusCode;
        this.messageKey = messageKey;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return I18N.getMsg(messageKey);
    }

    /** Null for a code no status has. */
    public static HardwareStatus valueOfCode(int statusCode) {
        for (HardwareStatus status : values()) {
            if (status.statusCode == statusCode) {
                return status;
            }
        }
        return null;
    }
}

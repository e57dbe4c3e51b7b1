package com.me.devicemanagement.framework.server.eventlog;

public class EventConstant {
    /** The user that the server's own actions are logged under. */
    public static final String DC_SYSTEM_USER = "DC-SYSTEM-USER";
}

package com.me.devicemanagement.onpremise.server.webserver.nginx;

/**
 * The outcome of a request to switch nginx debug mode, with the text reported for it.
 */
public enum NginxDebugStatus {
    DEBUG_ENABLED("Nginx debug mode enabled"),
    DEBUG_ENABLED_ALREADY("Nginx debug mode is already enabled"),
    DEBUG_DISABLED("Nginx debug mode disabled"),
    DEBUG_DISABLED_ALREADY("Nginx debug mode is already disabled"),
    DEBUG_DISABLED_RECENTLY("Nginx debug mode was disabled recently; it can be enabled again after the interval"),
    DEBUG_STATE_CHANGE_EXCEPTION("Nginx debug mode could not be changed");

    private final String message;

    NginxDebugStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

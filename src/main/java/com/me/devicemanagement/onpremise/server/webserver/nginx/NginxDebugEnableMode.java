package com.me.devicemanagement.onpremise.server.webserver.nginx;

/**
 * Who turned nginx debug mode on: an administrator through the debug API, or the nginx monitor on
 * an anomaly. The code is what the usage tracking records.
 */
public enum NginxDebugEnableMode {
    API(1), MONITOR(2);

    public final int code;

    NginxDebugEnableMode(int code) {
        this.code = code;
    }
}

package com.me.devicemanagement.onpremise.webclient.common;

/**
 * Web-client helpers of the on-premise server.
 */
public class SYMClientUtil {
    /** The server has one sign-in service, under which every login's account is. */
    public static final String SERVICE_NAME = "System";

    public static String getServiceName(String loginName) {
        return SERVICE_NAME;
    }
}

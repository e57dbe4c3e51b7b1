package com.me.dc.integration.mdm.log;

/**
 * Device events of the modern management (UEM) enrollment that are logged in one line.
 */
public enum UemEcLogDeviceEvent {
    MODERN_STATUS_UPDATED,
    WINDOWS_OTP_CREATED,
    WINDOWS_OTP_CREATION_FAILED,
    MAC_MOBILE_CONFIG_DOWNLOAD_SUCCESS,
    MAC_MOBILE_CONFIG_DOWNLOAD_FAILED
}

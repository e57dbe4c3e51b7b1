package com.me.mdm.googlemgmt.Utils;

import java.time.Instant;

/**
 * Device names and times as the Android Management API gives them.
 */
public class DeviceUtil {
    private static DeviceUtil deviceUtil = null;

    public static DeviceUtil getInstance() {
        if (deviceUtil == null) {
            deviceUtil = new DeviceUtil();
        }
        return deviceUtil;
    }

    /** The device id (the UDID here), the last part of enterprises/<e>/devices/<id>. */
    public String getDeviceID(String deviceName) {
        return deviceName.substring(deviceName.lastIndexOf('/') + 1);
    }

    /** An RFC 3339 UTC time ("2024-01-02T03:04:05.678Z") in epoch milliseconds. */
    public Long convertZuluToMillis(String zuluTime) {
        return Instant.parse(zuluTime).toEpochMilli();
    }
}

package com.me.dc.integration.mdm.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One line per device event of the modern management enrollment: the event, the device's serial
 * number and UDID, its computer resource id and its device resource id (-1 when not known).
 */
public class UemEcOneLineLogger {
    private static final Logger LOGGER = Logger.getLogger("UemEcOneLineLogger");

    public static void logDeviceEvent(UemEcLogDeviceEvent event, Level level, String serialNumber, String udid, long resourceId, long deviceResourceId) {
        LOGGER.log(level, "{0}|SERIAL_NUMBER={1}|UDID={2}|RESOURCE_ID={3}|DEVICE_RESOURCE_ID={4}",
                new Object[]{event, serialNumber, udid, String.valueOf(resourceId), String.valueOf(deviceResourceId)});
    }
}

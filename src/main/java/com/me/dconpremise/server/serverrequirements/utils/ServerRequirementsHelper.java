package com.me.dconpremise.server.serverrequirements.utils;

import com.me.dconpremise.server.serverrequirements.constants.SystemRequirementsConstants;
import com.me.dconpremise.server.serverrequirements.entity.SystemReqMeTrackData;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;

import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared steps of the minimum system requirements check: whether it runs (server parameter
 * VALIDATE_MINIMUM_SYS_REQUIREMENT, on unless stored "false"), the console alert it shows when
 * the requirements are not met, size conversions and the usage-tracking record.
 */
public class ServerRequirementsHelper {

    private static final Logger LOGGER = Logger.getLogger("SysStatusLogger");

    /** Console message shown while the server falls short of the minimum requirements. */
    public static final String ALERT_MESSAGE = "MINIMUM_SYSTEM_REQUIREMENT_NOT_MET";

    private static final long KB = 1024L;
    private static final long GB = KB * KB * KB;

    public static boolean isFeatureEnabled() {
        String value = SyMUtil.getServerParameter("VALIDATE_MINIMUM_SYS_REQUIREMENT");
        return !"false".equalsIgnoreCase(value);
    }

    public static void enableAlertBox() {
        MessageProvider.getInstance().unhideMessage(ALERT_MESSAGE);
        LOGGER.log(Level.INFO, "Minimum system requirement alert shown");
    }

    public static void disableAlertBox() {
        MessageProvider.getInstance().hideMessage(ALERT_MESSAGE);
        LOGGER.log(Level.INFO, "Minimum system requirement alert hidden");
    }

    /**
     * "8GB", "500 MB", "1TB" or a plain byte count to bytes (units of 1024); -1 for text that is
     * no size.
     */
    public static long convertReadableSizeToBytes(String size) {
        try {
            String text = size.trim().toUpperCase(Locale.ENGLISH);
            String[] units = {"TB", "GB", "MB", "KB", "B"};
            long[] factors = {GB * KB, GB, KB * KB, KB, 1L};
            for (int i = 0; i < units.length; i++) {
                if (text.endsWith(units[i])) {
                    double value = Double.parseDouble(text.substring(0, text.length() - units[i].length()).trim());
                    return Math.round(value * factors[i]);
                }
            }
            return Long.parseLong(text);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Cannot convert the size {0} to bytes", size);
            return -1L;
        }
    }

    /**
     * A measured size in bytes to the nearest whole GB (memory reported as 7.8 GB counts as 8 GB);
     * -1, 0 and sizes under half a GB stay as they are.
     */
    public static long getRoundedValue(long bytes) {
        long gigabytes = Math.round((double) bytes / GB);
        if (bytes <= 0 || gigabytes == 0) {
            return bytes;
        }
        return gigabytes * GB;
    }

    public static void logSystemDetails(Properties availableProps, Properties requirementProps) {
        LOGGER.log(Level.INFO, "Available system details: {0}", availableProps);
        LOGGER.log(Level.INFO, "Required system details: {0}", requirementProps);
    }

    /** The record holds each SystemRequirementsConstants value that the properties carry. */
    public static SystemReqMeTrackData buildMeTrackData(Properties availableProps) {
        SystemReqMeTrackData data = new SystemReqMeTrackData();
        for (SystemRequirementsConstants constant : SystemRequirementsConstants.values()) {
            data.put(constant.getValue(), availableProps.getProperty(constant.getValue()));
        }
        return data;
    }
}

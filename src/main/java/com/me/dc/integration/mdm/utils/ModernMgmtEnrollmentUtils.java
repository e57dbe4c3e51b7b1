/*
 * Reports whether automatic enrollment is turned off for a platform by looking up a
 * MDMEnrollmentSettings row whose ENABLE_FOR_WINDOWS or ENABLE_FOR_MAC column is true. The
 * platform check delegates to the two per-platform lookups, and a failed lookup counts as enabled.
 */
package com.me.dc.integration.mdm.utils;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ModernMgmtEnrollmentUtils {
    private static final Logger logger = Logger.getLogger("MDMModernMgmtLogger");

    private ModernMgmtEnrollmentUtils() {
        //private constructor to avoid instantiation
    }

    /**
     * Platform 2 is checked against the Mac setting and 1 against the Windows setting. Any other
     * value returns false without a database read, so it is never reported as disabled.
     */
    public static boolean isUemAutomaticEnrollmentDisabled(int platform) {
        if (platform == 2 && !ModernMgmtEnrollmentUtils.isMacAutomaticEnrollmentEnabled()) {
            logger.log(Level.INFO, "Mac UEM Automatic Enrollment is disabled for this customer.");
            return true;
        } else if (platform == 1 && !ModernMgmtEnrollmentUtils.isWindowsAutomaticEnrollmentEnabled()) {
            logger.log(Level.INFO, "Windows UEM Automatic Enrollment is disabled for this customer.");
            return true;
        }
        return false;
    }

    public static boolean isWindowsAutomaticEnrollmentEnabled() {
        try {
            // A matching row means enabled and a null row means disabled. On any exception the
            // method logs and returns true, so isUemAutomaticEnrollmentDisabled then returns false
            // for Windows.
            Row enrollmentRow = DBUtil.getRowFromDB("MDMEnrollmentSettings", "ENABLE_FOR_WINDOWS", true);
            return enrollmentRow != null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while fetching status of stopWindowsUEMEnrollment feature param  : ", e);
            return true;
        }
    }

    public static boolean isMacAutomaticEnrollmentEnabled() {
        try {
            // Same rule as the Windows lookup, applied to the ENABLE_FOR_MAC column.
            Row enrollmentRow = DBUtil.getRowFromDB("MDMEnrollmentSettings", "ENABLE_FOR_MAC", true);
            return enrollmentRow != null;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while fetching status of stopWindowsUEMEnrollment feature param  : ", e);
            return true;
        }
    }
}

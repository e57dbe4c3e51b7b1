package com.me.mdm.uem;

import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.DBUtil;

/**
 * Devices under modern management: those whose enrollment request (EnrollmentRequestToDevice) is
 * the request of a computer waiting to enroll through modern management (DeviceForEnrollment).
 */
public class ModernDeviceUtil {

    /** The DeviceForEnrollment row of the device's enrollment request; null for another device. */
    public static Row getDeviceForEnrollment(long resourceId) throws Exception {
        Row request = DBUtil.getRowFromDB("EnrollmentRequestToDevice", "MANAGED_DEVICE_ID", resourceId);
        return request == null ? null : DBUtil.getRowFromDB("DeviceForEnrollment", "ENROLLMENT_REQUEST_ID", request.get("ENROLLMENT_REQUEST_ID"));
    }

    public static boolean isModernManagementCapableResource(long resourceId) throws Exception {
        return getDeviceForEnrollment(resourceId) != null;
    }
}

package com.me.mdm.googlemgmt.core;

/**
 * The device fields each Android Management call asks for or changes.
 */
public class AndroidMgmtRequestFieldsProvider {

    /** A device's own policy is set through its policy name alone. */
    public static String getPerDevicePolicyUpdateMask() {
        return "policyName";
    }

    /** What enrollment needs of a listed device. */
    public static String getEnrollmentRequestFields() {
        return "nextPageToken,devices(name,state,enrollmentTime,enrollmentTokenData,enrollmentTokenName,managementMode,ownership,"
                + "hardwareInfo,softwareInfo,userName,policyName)";
    }

    /** What an asset scan reports of a device. */
    public String getAssetScanRequestFields(Long customerID) {
        return "name,state,appliedState,lastStatusReportTime,managementMode,ownership,hardwareInfo,softwareInfo,memoryInfo,"
                + "networkInfo,securityPosture,deviceSettings,applicationReports,policyCompliant,appliedPolicyName";
    }
}

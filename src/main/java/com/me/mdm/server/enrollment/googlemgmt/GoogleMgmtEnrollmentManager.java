package com.me.mdm.server.enrollment.googlemgmt;

import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.server.profiles.googlemgmt.GoogleMgmtPolicyManager;

/**
 * Enrollment through Android Management: the default policy that an enrollment token enrolls
 * devices with, before each device gets its own policy.
 */
public class GoogleMgmtEnrollmentManager {
    private static GoogleMgmtEnrollmentManager enrollmentManager = null;

    public static GoogleMgmtEnrollmentManager getInstance() {
        if (enrollmentManager == null) {
            enrollmentManager = new GoogleMgmtEnrollmentManager();
        }
        return enrollmentManager;
    }

    /** The default policy (MDMDefaultAMPolicy): status reporting on, as each device's own policy starts. */
    public Policy getDefaultAMPolicy(Long customerID) {
        return GoogleMgmtPolicyManager.getInstance().getStatusReportingSettings().setName(GoogleMgmtConstants.EnrollmentConstants.DEFAULT_AM_POLICY);
    }
}

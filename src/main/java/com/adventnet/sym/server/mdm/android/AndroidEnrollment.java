/*
 * Records an Android enrollment failure. A lazily created shared instance takes the fields of the
 * failure message and writes a failed status and the message's remarks onto the enrollment request
 * through the enrollment request handler. When that fails, it logs the error instead of throwing.
 */
package com.adventnet.sym.server.mdm.android;

import com.me.mdm.server.enrollment.MDMEnrollmentRequestHandler;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Enrollment of Android devices.
 */
public class AndroidEnrollment {
    private static AndroidEnrollment androidEnrollment = null;
    private Logger logger = Logger.getLogger("MDMEnrollment");
    /** REQUEST_STATUS of a failed enrollment request (3 is an enrolled one). */
    private static final int ENROLLMENT_FAILED = 0;

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static AndroidEnrollment getInstance() {
        if (androidEnrollment == null) {
            androidEnrollment = new AndroidEnrollment();
        }
        return androidEnrollment;
    }

    /** Marks the enrollment request (EnrollmentReqID) of the failure message failed, with its Remarks. */
    public void updateEnrollmentfailed(HashMap<String, String> hmap) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("REQUEST_STATUS", ENROLLMENT_FAILED);
            properties.put("REMARKS", hmap.get("Remarks"));
            // Long.valueOf throws when EnrollmentReqID is absent or not a number. The catch below
            // logs that error and leaves the request unchanged.
            MDMEnrollmentRequestHandler.getInstance().updateEnrollmentRequestProperties(Long.valueOf(hmap.get("EnrollmentReqID")), properties);
            logger.log(Level.INFO, "Enrollment of {0} failed: {1}", new Object[]{hmap.get("UDID"), hmap.get("Remarks")});
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while updating the failed enrollment", ex);
        }
    }
}

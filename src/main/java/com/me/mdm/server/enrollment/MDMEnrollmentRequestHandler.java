package com.me.mdm.server.enrollment;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Enrollment requests of devices (DeviceEnrollmentRequest).
 */
public class MDMEnrollmentRequestHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static MDMEnrollmentRequestHandler mdmEnrollmentRequestHandler;

    public static MDMEnrollmentRequestHandler getInstance() {
        if (mdmEnrollmentRequestHandler == null) {
            mdmEnrollmentRequestHandler = new MDMEnrollmentRequestHandler();
        }
        return mdmEnrollmentRequestHandler;
    }

    /** Sets the request's columns named by the keys to their values. */
    public void updateEnrollmentRequestProperties(Long enrollmentRequestId, JSONObject properties) throws Exception {
        DataObject dataObject = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", enrollmentRequestId);
        Row row = dataObject.getRow("DeviceEnrollmentRequest");
        if (row == null) {
            LOGGER.log(Level.WARNING, "No enrollment request {0} to update", enrollmentRequestId);
            return;
        }
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String column = keys.next();
            row.set(column, properties.get(column));
        }
        dataObject.updateRow(row);
        MDMUtil.getPersistence().update(dataObject);
    }
}

/*
 * Reads and updates DeviceEnrollmentRequest rows and the Resource name of a managed device,
 * getting the persistence layer from MDMUtil on each call. It also checks an uploaded stream for a
 * UTF-8 byte order mark or for valid UTF-8. getInstance creates the single instance lazily on its
 * first call, and the instance holds no state besides the logger. Every update follows the same
 * order: fetch the DataObject, change its row, mark the row with updateRow, then write the
 * DataObject back with update.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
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
        // Each key is used unchanged as a column name and every key is set, so the JSON must hold
        // only columns of DeviceEnrollmentRequest.
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String column = keys.next();
            row.set(column, properties.get(column));
        }
        // The changed row is marked in the DataObject before the whole DataObject is written back.
        dataObject.updateRow(row);
        MDMUtil.getPersistence().update(dataObject);
    }

    /** The REQUEST_STATUS of the enrollment request, -1 when there is no such request. */
    public int getEnrollmentRequestStatus(Long enrollmentRequestId, String udid) throws Exception {
        Row row = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", enrollmentRequestId).getRow("DeviceEnrollmentRequest");
        // A request whose status is null returns the same -1 as a missing request, so callers
        // cannot tell the two cases apart.
        if (row == null || row.get("REQUEST_STATUS") == null) {
            LOGGER.log(Level.INFO, "No status of enrollment request {0} (UDID {1})", new Object[]{enrollmentRequestId, udid});
            return -1;
        }
        return (Integer) row.get("REQUEST_STATUS");
    }

    /** The latest enrollment request made for the managed device (by its UDID); null when none. */
    public Long getEnrollmentRequestIdFromManagedDeviceID(Long managedDeviceId) throws Exception {
        Object udid = MDMUtil.getPersistence().get("ManagedDevice", managedDeviceId).getFirstValue("ManagedDevice", "UDID");
        Long enrollmentRequestId = null;
        Iterator rows = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "UDID"), udid, QueryConstants.EQUAL)).getRows("DeviceEnrollmentRequest");
        while (rows.hasNext()) {
            Long requestId = (Long) ((Row) rows.next()).get("ENROLLMENT_REQUEST_ID");
            // Keeps the largest ENROLLMENT_REQUEST_ID seen so far. For example, rows with ids 7,
            // 12 and 9 give 7, then 12, and 12 stays.
            enrollmentRequestId = enrollmentRequestId == null || requestId > enrollmentRequestId ? requestId : enrollmentRequestId;
        }
        return enrollmentRequestId;
    }

    /** The latest enrollment request of the device's UDID; null when none. */
    public Long getEridFromUdid(String udid) throws Exception {
        Long enrollmentRequestId = null;
        Iterator rows = MDMUtil.getPersistence().get("DeviceEnrollmentRequest", new Criteria(Column.getColumn("DeviceEnrollmentRequest", "UDID"), udid, QueryConstants.EQUAL)).getRows("DeviceEnrollmentRequest");
        while (rows.hasNext()) {
            Long requestId = (Long) ((Row) rows.next()).get("ENROLLMENT_REQUEST_ID");
            enrollmentRequestId = enrollmentRequestId == null || requestId > enrollmentRequestId ? requestId : enrollmentRequestId;
        }
        return enrollmentRequestId;
    }

    /** Renames the managed device (its Resource NAME). */
    public void updateDeviceName(Long managedDeviceId, Long enrollmentRequestId, String deviceName, Boolean isModifiedByUser) throws Exception {
        // The managed device id is used directly as the Resource key, so both tables share that
        // id.
        DataObject resourceDO = MDMUtil.getPersistence().get("Resource", managedDeviceId);
        Row row = resourceDO.getRow("Resource");
        row.set("NAME", deviceName);
        resourceDO.updateRow(row);
        MDMUtil.getPersistence().update(resourceDO);
        // enrollmentRequestId and isModifiedByUser are used only in this log line.
        LOGGER.log(Level.INFO, "Device {0} of enrollment request {1} renamed (by user: {2})", new Object[]{managedDeviceId, enrollmentRequestId, isModifiedByUser});
    }

    /** Whether the stream starts with the UTF-8 byte order mark (EF BB BF); reads and closes it. */
    public boolean isBOMPresent(java.io.InputStream in) throws java.io.IOException {
        // try-with-resources closes the caller's stream on return and on exception alike.
        try (java.io.InputStream stream = in) {
            byte[] head = new byte[3];
            // A stream shorter than three bytes, or a read that returns fewer bytes, gives false.
            // Masking with 0xFF turns each signed byte into 0 to 255 before the comparison; for
            // example, byte -17 becomes 0xEF.
            return stream.read(head) == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF;
        }
    }

    /** Whether the whole stream is valid UTF-8 text; reads and closes it. */
    public boolean isUTFencoding(java.io.InputStream in) throws java.io.IOException {
        try (java.io.InputStream stream = in) {
            // A decoder from newDecoder throws CharacterCodingException on malformed input instead
            // of replacing it, which is what turns bad bytes into false. The whole stream is held
            // in memory, and an empty stream gives true.
            java.nio.charset.StandardCharsets.UTF_8.newDecoder().decode(java.nio.ByteBuffer.wrap(stream.readAllBytes()));
            return true;
        } catch (java.nio.charset.CharacterCodingException ex) {
            return false;
        }
    }
}

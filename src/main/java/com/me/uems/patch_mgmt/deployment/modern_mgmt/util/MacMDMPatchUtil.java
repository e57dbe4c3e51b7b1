/*
 * Keeps MDM replies for Mac OS update requests and the MDM enrollment type of each Mac agent, and
 * derives from enrollment counts which setup messages to show. Replies are found by exact match on
 * resource, type, expiry time and patch through responseCriteria, so storing and reading must pass
 * the same four values. Failures are caught and logged inside, and read as false, an empty text or
 * a count of 0.
 */
package com.me.uems.patch_mgmt.deployment.modern_mgmt.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mac OS updates through modern management: the requests sent to MDM and its replies per computer,
 * type (0 schedule OS update, 1 OS update status), expiry time and patch (table MDMPatchResponse),
 * and how each Mac agent is enrolled in MDM (MacAgentEnrollment: 0 not enrolled, 1 enrolled with a
 * profile, 2 enrolled through Apple Business Manager).
 */
public class MacMDMPatchUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMModernMgmtAPILogger");
    private static MacMDMPatchUtil instance = null;

    public static synchronized MacMDMPatchUtil getInstance() {
        if (instance == null) {
            instance = new MacMDMPatchUtil();
        }
        return instance;
    }

    /**
     * All four values must match, so each request has its own row; e.g. a reply for the same
     * computer and patch with a later expiry time goes to a new row.
     */
    private Criteria responseCriteria(Long resourceId, Integer type, Long expiryTime, Long patchId) {
        return new Criteria(Column.getColumn("MDMPatchResponse", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MDMPatchResponse", "TYPE"), type, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MDMPatchResponse", "EXPIRY_TIME"), expiryTime, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MDMPatchResponse", "PATCH_ID"), patchId, QueryConstants.EQUAL));
    }

    /** Map keys: resourceId, type, expiryTime, and patchId, collectionId, response where known. */
    public Boolean addorUpdateMDMPatchResponseTable(HashMap map) {
        try {
            // The casts throw ClassCastException when a value has another type, such as type given
            // as a Long; that is caught below and the method returns false.
            Long resourceId = (Long) map.get("resourceId");
            Integer type = (Integer) map.get("type");
            Long expiryTime = (Long) map.get("expiryTime");
            Long patchId = (Long) map.get("patchId");
            DataObject responseDO = DataAccess.get("MDMPatchResponse", responseCriteria(resourceId, type, expiryTime, patchId));
            boolean isNew = responseDO.isEmpty();
            Row row = isNew ? new Row("MDMPatchResponse") : responseDO.getFirstRow("MDMPatchResponse");
            row.set("RESOURCE_ID", resourceId);
            row.set("TYPE", type);
            row.set("EXPIRY_TIME", expiryTime);
            row.set("PATCH_ID", patchId);
            // Optional values are set only when present, so an update without them keeps what an
            // earlier call stored.
            if (map.get("collectionId") != null) {
                row.set("COLLECTION_ID", map.get("collectionId"));
            }
            if (map.get("response") != null) {
                // The reply is stored as its toString text, whatever object the map holds.
                row.set("RESPONSE", map.get("response").toString());
            }
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (isNew) {
                responseDO.addRow(row);
                DataAccess.add(responseDO);
            } else {
                responseDO.updateRow(row);
                DataAccess.update(responseDO);
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while storing the MDM patch response", e);
            return false;
        }
    }

    /** The stored MDM reply, or an empty text while none has come. */
    public String getMDMResponseFromTable(Long resourceId, Integer type, Long expiryTime, Long patchId) {
        try {
            DataObject responseDO = DataAccess.get("MDMPatchResponse", responseCriteria(resourceId, type, expiryTime, patchId));
            // No row, a row with no reply yet and a read failure all give an empty text, so
            // callers cannot tell them apart.
            Object response = responseDO.isEmpty() ? null : responseDO.getFirstRow("MDMPatchResponse").get("RESPONSE");
            return response == null ? "" : (String) response;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the MDM patch response", e);
            return "";
        }
    }

    public Boolean updateEnrollmentTypeForMacAgent(Long resourceId, int enrollType) {
        try {
            // Upsert keyed by resource: the first row's type is overwritten, or a row is inserted
            // for an agent seen the first time.
            DataObject enrollDO = DataAccess.get("MacAgentEnrollment", new Criteria(Column.getColumn("MacAgentEnrollment", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (enrollDO.isEmpty()) {
                Row row = new Row("MacAgentEnrollment");
                row.set("RESOURCE_ID", resourceId);
                row.set("ENROLL_TYPE", enrollType);
                enrollDO.addRow(row);
                DataAccess.add(enrollDO);
            } else {
                Row row = enrollDO.getFirstRow("MacAgentEnrollment");
                row.set("ENROLL_TYPE", enrollType);
                enrollDO.updateRow(row);
                DataAccess.update(enrollDO);
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating the enrollment type of " + resourceId, e);
            return false;
        }
    }

    /** Mac agents not yet enrolled in MDM (pending), or enrolled. */
    public int getMacSystemsCount(boolean pending) {
        // Pending counts rows of type 0; otherwise every row of any other type, 1 or 2 per the
        // class description.
        return countEnrolled(pending ? QueryConstants.EQUAL : QueryConstants.NOT_EQUAL, 0);
    }

    private int countEnrolled(int comparator, int enrollType) {
        try {
            // Counts by walking the returned rows; on failure the count is 0, so the message
            // checks below treat it as no agents of that kind.
            DataObject enrollDO = DataAccess.get("MacAgentEnrollment", new Criteria(Column.getColumn("MacAgentEnrollment", "ENROLL_TYPE"), enrollType, comparator));
            int count = 0;
            Iterator rows = enrollDO.getRows("MacAgentEnrollment");
            while (rows.hasNext()) {
                rows.next();
                count++;
            }
            return count;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while counting Mac agents", e);
            return 0;
        }
    }

    public boolean showSeamlessPatchingPendingMachinesMsg() {
        // Shown while at least one agent still has type 0.
        return getMacSystemsCount(true) > 0;
    }

    /** Mac agents exist but none is enrolled in MDM yet. */
    public boolean showMDMProfilePrerequisitesNotConfiguredMsg() {
        // E.g. 4 pending and 0 enrolled show the message; 4 pending and 1 enrolled do not.
        return getMacSystemsCount(true) > 0 && getMacSystemsCount(false) == 0;
    }

    /** Macs are enrolled, but none through Apple Business Manager. */
    public boolean showABMEnrollmentNotConfiguredMsg() {
        // E.g. 3 enrolled agents, all of type 1, give 0 of type 2 and show the message; with no
        // enrolled agent it is not shown.
        return getMacSystemsCount(false) > 0 && countEnrolled(QueryConstants.EQUAL, 2) == 0;
    }
}

package com.me.mdm.server.privacy;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the server may collect from the devices of a customer, by device ownership
 * (MDMPrivacySettings: FETCH_LOCATION, FETCH_INSTALLED_APP; 2 means it must not).
 */
public class PrivacySettingsHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");

    /**
     * The privacy settings (fetch_location, fetch_installed_app) for the customer and ownership of
     * the enrollment request; empty when the customer set none.
     */
    public JSONObject getPrivacySettingsJSONForEnrollmentRequest(Long enrollmentRequestId) {
        JSONObject privacyJSON = new JSONObject();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
            query.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, QueryConstants.EQUAL));
            DataObject requestDO = MDMUtil.getPersistence().get(query);
            if (requestDO.isEmpty()) {
                return privacyJSON;
            }
            Object ownedBy = requestDO.getFirstValue("DeviceEnrollmentRequest", "OWNED_BY");
            Criteria criteria = new Criteria(Column.getColumn("MDMPrivacySettings", "CUSTOMER_ID"), requestDO.getFirstValue("Resource", "CUSTOMER_ID"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MDMPrivacySettings", "OWNED_BY"), ownedBy == null ? 0 : ownedBy, QueryConstants.EQUAL));
            Row row = MDMUtil.getPersistence().get("MDMPrivacySettings", criteria).getRow("MDMPrivacySettings");
            if (row != null) {
                privacyJSON.put("fetch_location", row.get("FETCH_LOCATION"));
                privacyJSON.put("fetch_installed_app", row.get("FETCH_INSTALLED_APP"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting privacy settings of enrollment request " + enrollmentRequestId, ex);
        }
        return privacyJSON;
    }
}

/*
 * Reads the FCM project assigned to an app code. FCMProjectDetails is inner-joined to
 * UEMSAppToFCMProjectRel on the project id and filtered by the app code. The row's project and
 * credential columns are returned as a JSON object.
 */
package com.me.mdm.onpremise.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.mdm.server.factory.SecureKeyProviderAPI;

import org.json.JSONObject;

/**
 * On-premise secrets, kept in the server's database: the FCM projects (FCMProjectDetails) and
 * which app uses which (UEMSAppToFCMProjectRel).
 */
public class SecureKeyProviderImpl implements SecureKeyProviderAPI {

    @Override
    public JSONObject getFCMProjectDetails(int appCode) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("FCMProjectDetails"));
        // The inner join drops projects that have no app mapping, so an app code with no mapping
        // yields no row.
        query.addJoin(new Join("FCMProjectDetails", "UEMSAppToFCMProjectRel", new String[]{"FCM_PROJECT_DETAILS_ID"}, new String[]{"FCM_PROJECT_DETAILS_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("UEMSAppToFCMProjectRel", "UEMS_APP_CODE"), appCode, QueryConstants.EQUAL));
        query.addSelectColumn(Column.getColumn("FCMProjectDetails", "*"));
        // Only the first matching project row is read when an app code maps to more than one.
        Row row = DataAccess.get(query).getRow("FCMProjectDetails");
        JSONObject projectDetails = new JSONObject();
        if (row != null) {
            // With no row the result is an empty JSON object, not null; a null column leaves its
            // key out, because JSONObject.put with a null value removes the key.
            projectDetails.put("project_id", row.get("FCM_PROJECT_ID"));
            projectDetails.put("project_sender_id", row.get("FCM_PROJECT_SENDER_ID"));
            projectDetails.put("private_key_id", row.get("PRIVATE_KEY_ID"));
            projectDetails.put("private_key", row.get("PRIVATE_KEY"));
            projectDetails.put("client_email", row.get("CLIENT_EMAIL"));
            projectDetails.put("client_id", row.get("CLIENT_ID"));
        }
        return projectDetails;
    }
}

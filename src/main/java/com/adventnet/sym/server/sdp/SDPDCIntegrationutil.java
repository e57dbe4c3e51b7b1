/*
 * Posts a workstation's logged on user to the help desk and records that user locally. sendtoSDP
 * posts an ADD_REQUESTER operation, then sets the workstation asset's owner through
 * SdpRequestImpl, and reports the outcome as Properties. addorUpdateDCSDPUserMapping reads the
 * RESOURCE_ID and LAST_LOGGED_ON_USER keys of such Properties and inserts or updates the
 * computer's DCSDPUserMapping row. A shared instance is created on first use.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

/**
 * Tells the help desk who uses each workstation: the logged on user is added as a requester and
 * made the owner of the workstation's asset; what was posted is kept in DCSDPUserMapping.
 */
public class SDPDCIntegrationutil {
    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static SDPDCIntegrationutil instance = null;

    public static SDPDCIntegrationutil getInstance() {
        if (instance == null) {
            instance = new SDPDCIntegrationutil();
        }
        return instance;
    }

    /**
     * Posts the user and the ownership; checkforPosting is false when the help desk gave no
     * answer, IS_DATA_POSTED true when it took the ownership.
     */
    public Properties sendtoSDP(Long resourceId, String user, String domainName, String fullName, String fqdn, String authenticationKey, String apiurl, String apiurlForUser) {
        Properties prop = new Properties();
        prop.setProperty("RESOURCE_ID", String.valueOf(resourceId));
        // Set before the try, so these keys are present even when posting fails; Properties
        // rejects a null value, so a null user throws here instead of being logged.
        prop.setProperty("LAST_LOGGED_ON_USER", user);
        String status = "";
        try {
            Properties requesterProp = new Properties();
            requesterProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
            requesterProp.setProperty("OPERATION_NAME", "ADD_REQUESTER");
            // The requester body is {"operation":{"details":{"name","loginname","logindomain"}}},
            // with the user as both name and login name.
            JSONObject requester = new JSONObject().put("operation", new JSONObject().put("details",
                    new JSONObject().put("name", user).put("loginname", user).put("logindomain", domainName)));
            // The requester reply is not checked; only a thrown exception stops the method before
            // the ownership step.
            SDPODIntegrationUtil.getInstance().requestSDP(SDPNotificationUtil.getInstance().createSDPURLConnection(new URL(apiurl), null, true, true, true), requester, requesterProp);

            HashMap userMapping = new HashMap();
            userMapping.put("authenticationKey", authenticationKey);
            // Falls back to the full name when no FQDN is given.
            userMapping.put("fqdn", fqdn != null ? fqdn : fullName);
            userMapping.put("userName", user);
            userMapping.put("apiurlForUser", apiurlForUser);
            status = SdpRequestImpl.getInstance().updateAssetOwnerToSDP("Workstation", userMapping);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while posting the user of " + resourceId, e);
        }
        // An empty status, as when an exception hit before the ownership call returned, gives
        // checkforPosting false; a status of "Failed" gives checkforPosting true and
        // IS_DATA_POSTED false, and "SUCCESS" gives both true.
        prop.setProperty("checkforPosting", String.valueOf(status != null && !status.isEmpty()));
        prop.setProperty("IS_DATA_POSTED", String.valueOf("Success".equalsIgnoreCase(status)));
        return prop;
    }

    /** Keeps the user posted for the computer. */
    public void addorUpdateDCSDPUserMapping(Properties prop) {
        try {
            // A resource id of "null", as sendtoSDP writes for a null id, fails to parse and is
            // only logged.
            Long resourceId = Long.valueOf(prop.getProperty("RESOURCE_ID"));
            DataObject mappingDO = DataAccess.get("DCSDPUserMapping", new Criteria(Column.getColumn("DCSDPUserMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            // One row per computer: a new row when none exists, otherwise the first row gets the
            // new user.
            if (mappingDO.isEmpty()) {
                Row row = new Row("DCSDPUserMapping");
                row.set("RESOURCE_ID", resourceId);
                row.set("LAST_LOGGED_ON_USER", prop.getProperty("LAST_LOGGED_ON_USER"));
                mappingDO = new WritableDataObject();
                mappingDO.addRow(row);
                DataAccess.add(mappingDO);
            } else {
                Row row = mappingDO.getFirstRow("DCSDPUserMapping");
                row.set("LAST_LOGGED_ON_USER", prop.getProperty("LAST_LOGGED_ON_USER"));
                mappingDO.updateRow(row);
                DataAccess.update(mappingDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while saving the user mapping", e);
        }
    }
}

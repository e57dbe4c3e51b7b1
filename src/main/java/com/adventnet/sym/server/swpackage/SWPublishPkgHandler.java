/*
 * Keeps the publish state and license type of software packages, and follows the help-desk
 * requests that users raise for packages until they are decided.
 * getPendingSDPRequestedIDsForApproval lists the undecided requests together with the computer's
 * customer and domain, which a caller needs for the other calls. updateApprovalStatus stores a
 * decision, and generateApprovalStatusXML then writes every current request row of the computer
 * into its XML, so it shows only decisions stored before it runs. notifyAgentOnDemand sets the
 * refresh flag on the computer's agent contact, and checkSettingsAndcloseSDPRaisedTicket may
 * delete the request row, which drops it from any XML written afterwards. Every method catches its
 * exceptions, logs them and returns an empty or false default.
 */
package com.adventnet.sym.server.swpackage;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Packages published to the self-service portal (SWPackagePublishDetails) and users' requests for
 * them raised as help-desk tickets (SDPSWRequest: resource, customer, ticket id, approval and
 * ticket status), whose approval reaches the agent through an XML in the client data.
 */
public class SWPublishPkgHandler {
    /**
     * Shares its logger name with SWPackageUtil, so both classes write to one log.
     */
    private static Logger logger = Logger.getLogger("SoftwareDeploymentLogger");

    /**
     * The package's publish rows, of the current customer only when customer specific.
     */
    public DataObject isPackagePublished(Long packageId, boolean isCustomerSpecific) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SWPackagePublishDetails"));
            query.addSelectColumn(Column.getColumn("SWPackagePublishDetails", "*"));
            Criteria criteria = new Criteria(Column.getColumn("SWPackagePublishDetails", "PACKAGE_ID"), packageId, QueryConstants.EQUAL);
            // With a null customer id, even a customer-specific check matches the package's
            // publish rows of every customer.
            if (isCustomerSpecific) {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                if (customerId != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn("SWPackagePublishDetails", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
                }
            }
            query.setCriteria(criteria);
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking publish state of package " + packageId, e);
        }
        // A failed query returns the same empty object as an unpublished package, so the two cases
        // cannot be told apart by isEmpty.
        return new WritableDataObject();
    }

    /**
     * Sets LICENSE_TYPE on the package's first SWPackage row. A package id without a row writes
     * nothing and creates no row.
     */
    public void addOrUpdateSWPkgLicenseDetails(Long packageId, int licenseType) {
        try {
            DataObject packageDO = DataAccess.get("SWPackage", new Criteria(Column.getColumn("SWPackage", "PACKAGE_ID"), packageId, QueryConstants.EQUAL));
            if (!packageDO.isEmpty()) {
                Row row = packageDO.getFirstRow("SWPackage");
                row.set("LICENSE_TYPE", licenseType);
                packageDO.updateRow(row);
                DataAccess.update(packageDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating license of package " + packageId, e);
        }
    }

    /**
     * Requests whose ticket awaits approval: RESOURCE_ID, CUSTOMER_ID, DOMAIN_NAME and
     * SDP_Request_id of each.
     */
    public JSONArray getPendingSDPRequestedIDsForApproval() {
        JSONArray requests = new JSONArray();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("SDPSWRequest"));
            query.addJoin(new Join("SDPSWRequest", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("SDPSWRequest", "*"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            // Every status other than the two decided ones counts as pending, so any new status
            // text is listed here as well.
            query.setCriteria(new Criteria(Column.getColumn("SDPSWRequest", "APPROVAL_STATUS"), new String[]{"Approved", "Denied"}, QueryConstants.NOT_IN));
            DataObject requestDO = DataAccess.get(query);
            Iterator rows = requestDO.getRows("SDPSWRequest");
            while (rows.hasNext()) {
                Row requestRow = (Row) rows.next();
                // The inner join drops requests whose resource has no Resource row, so this lookup
                // finds a row for every request that is iterated.
                Row resourceRow = requestDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), requestRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                JSONObject request = new JSONObject();
                request.put("RESOURCE_ID", requestRow.get("RESOURCE_ID"));
                request.put("CUSTOMER_ID", resourceRow.get("CUSTOMER_ID"));
                request.put("DOMAIN_NAME", resourceRow.get("DOMAIN_NETBIOS_NAME"));
                request.put("SDP_Request_id", requestRow.get("REQUEST_ID"));
                requests.put(request);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting pending help desk requests", e);
        }
        // On an exception, the requests added before the failure are still returned.
        return requests;
    }

    /**
     * Changes only the first row with this request id, and does nothing when none exists. Both
     * statuses are overwritten with the given values, including null.
     */
    public void updateApprovalStatus(String requestId, String approvalStatus, String ticketStatus) {
        try {
            DataObject requestDO = DataAccess.get("SDPSWRequest", new Criteria(Column.getColumn("SDPSWRequest", "REQUEST_ID"), requestId, QueryConstants.EQUAL));
            if (!requestDO.isEmpty()) {
                Row row = requestDO.getFirstRow("SDPSWRequest");
                row.set("APPROVAL_STATUS", approvalStatus);
                row.set("TICKET_STATUS", ticketStatus);
                requestDO.updateRow(row);
                DataAccess.update(requestDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating request " + requestId, e);
        }
    }

    /**
     * Writes the approval state of the computer's requests to its XML in the customer's client
     * data and marks it in the domain's metadata.
     */
    public void generateApprovalStatusXML(Long customerId, String domainName, Long resourceId) {
        try {
            // Reads all request rows of the computer, decided or not, and the whole object goes
            // into one XML file.
            DataObject requestDO = DataAccess.get("SDPSWRequest", new Criteria(Column.getColumn("SDPSWRequest", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // Each computer has its own directory under the customer's client data directory.
            // mkdirs creates missing parents, and its result is not checked, so a directory that
            // could not be made surfaces as an exception from generateXML, which is logged.
            String dir = metaDataUtil.getClientDataDir(customerId) + File.separator + resourceId;
            new File(dir).mkdirs();
            metaDataUtil.generateXML(requestDO, dir + File.separator + "sw-request-status.xml", "sw-request-status");
            // A null customerId throws a NullPointerException here at the latest, after the file
            // may already be written. The catch logs it.
            metaDataUtil.addOrUpdateMetaData("sw-request-status", customerId.longValue(), domainName);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing request status of " + resourceId, e);
        }
    }

    /**
     * Asks the computer to fetch its request status on its next contact; false when the computer
     * has no agent contact.
     */
    public Boolean notifyAgentOnDemand(Long resourceId) {
        try {
            DataObject contactDO = DataAccess.get("AgentContact", new Criteria(Column.getColumn("AgentContact", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            if (contactDO.isEmpty()) {
                return false;
            }
            Row row = contactDO.getFirstRow("AgentContact");
            // Only the first AgentContact row of the computer is flagged.
            row.set("REFRESH_REQUIRED", true);
            contactDO.updateRow(row);
            DataAccess.update(contactDO);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while notifying agent " + resourceId, e);
        }
        // An exception also yields false, the same answer as a computer with no agent contact.
        return false;
    }

    /**
     * Once decided, the request is done: its record is removed when the setting to close raised
     * tickets (SW_CLOSE_SDP_TICKET, PatchDBDetails) is on.
     */
    public void checkSettingsAndcloseSDPRaisedTicket(Long customerId, String requestId, Long resourceId) {
        // A missing parameter gives null, and "true".equalsIgnoreCase(null) is false, so nothing
        // is deleted. "TRUE" or "True" enable the deletion.
        if ("true".equalsIgnoreCase(com.adventnet.sym.server.patch.util.PatchUtil.getInstance().getPatchDBParameter("SW_CLOSE_SDP_TICKET"))) {
            try {
                // Deletes every row with this request id. The customer and resource ids only
                // appear in the log line.
                DataAccess.delete("SDPSWRequest", new Criteria(Column.getColumn("SDPSWRequest", "REQUEST_ID"), requestId, QueryConstants.EQUAL));
                logger.log(Level.INFO, "Request " + requestId + " of " + resourceId + " closed for customer " + customerId);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception while closing request " + requestId, e);
            }
        }
    }
}

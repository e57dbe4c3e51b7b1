/*
 * Serves the help desk's plugin requests. Every answer goes through gerateResponseToBaseSserver,
 * which writes one JSON object; respondFailure wraps it for failures. Request handlers read
 * URL-decoded parameters, then look up, add or rename customers and remote offices and write their
 * mapping rows. The two addorupdate methods sync one account and one site from a JSON object,
 * customer first, because the site method needs the customer id. The disable methods then mark
 * mappings the sync did not send as inactive. All SQL goes through queryLong and update, each
 * opening its own connection.
 */
package com.me.dconpremise.webclient.mesolutions;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.sym.webclient.admin.som.ReplicationPolicyUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.som.core.RemoteOfficeDAOUtil;
import com.me.dconpremise.server.admin.CustomerInfoUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * What the help desk plugin requests share: the JSON answer to the help desk (operation, status,
 * message, errorCode and further details), its request values, and the help desk's accounts and
 * sites kept as this server's customers and remote offices (IntegratedProductCustomerMapping,
 * IntegratedProductRemoteOfficeMapping).
 */
public class DCPluginUtil {

    private static Logger logger = Logger.getLogger("SDPIntegrationLog");
    private static DCPluginUtil dcPluginUtil = null;

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized DCPluginUtil getInstance() {
        if (dcPluginUtil == null) {
            dcPluginUtil = new DCPluginUtil();
        }
        return dcPluginUtil;
    }

    /**
     * Short form: errorCode -1 and null details, so neither errorCode nor extra keys are written.
     */
    public void gerateResponseToBaseSserver(HttpServletRequest request, HttpServletResponse response, String operation, String status, String message) throws IOException {
        gerateResponseToBaseSserver(request, response, operation, status, message, -1, null);
    }

    public void gerateResponseToBaseSserver(HttpServletRequest request, HttpServletResponse response, String operation, String status, String message, int errorCode) throws IOException {
        gerateResponseToBaseSserver(request, response, operation, status, message, errorCode, null);
    }

    /** Answers the help desk in JSON; errorCode -1 means none. */
    public void gerateResponseToBaseSserver(HttpServletRequest request, HttpServletResponse response, String operation, String status, String message, int errorCode, HashMap<String, String> details) throws IOException {
        JSONObject result = new JSONObject();
        // A null operation is written as JSON null, so the key stays in the answer; a null status
        // or message is dropped by JSONObject.put.
        result.put("operation", operation == null ? JSONObject.NULL : operation);
        result.put("status", status);
        result.put("message", message);
        if (errorCode != -1) {
            result.put("errorCode", errorCode);
        }
        if (details != null) {
            // Details are put after the fixed keys, so a detail named "status" or "message"
            // replaces that value.
            for (Map.Entry<String, String> detail : details.entrySet()) {
                result.put(detail.getKey(), detail.getValue());
            }
        }
        response.setContentType("application/json");
        response.getWriter().write(result.toString());
        response.getWriter().flush();
    }

    /**
     * Same answer as the five-argument gerateResponseToBaseSserver.
     */
    public void sendResponse(HttpServletRequest request, HttpServletResponse response, String operation, String status, String message) throws IOException {
        gerateResponseToBaseSserver(request, response, operation, status, message, -1, null);
    }

    /** The request parameter, URL-decoded (UTF-8); null when absent. */
    public String getDecodeValue(HttpServletRequest request, String name) {
        String value = request.getParameter(name);
        if (value == null) {
            return null;
        }
        try {
            // getParameter has already decoded the value once, so this is a second decoding:
            // "R%26D" becomes "R&D" and "a+b" becomes "a b".
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception ex) {
            // A malformed escape such as "50%" throws here; the value is then returned as
            // received.
            logger.log(Level.WARNING, "Cannot decode the parameter " + name, ex);
            return value;
        }
    }

    /**
     * The help desk's mail server becomes this server's (mail.host, mail.port, mail.fromAddress,
     * mail.fromName from the parameters mailServer, mailPort, senderAddress, senderName).
     */
    public void updateMailserverDetailsFromBaseserver(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Pairs of request parameter and JVM system property. The properties are set in memory
        // only, for the whole JVM.
        String[][] settings = {{"mailServer", "mail.host"}, {"mailPort", "mail.port"}, {"senderAddress", "mail.fromAddress"}, {"senderName", "mail.fromName"}};
        for (String[] setting : settings) {
            String value = getDecodeValue(request, setting[0]);
            // Absent or empty parameters leave the existing property as it is.
            if (value != null && !value.isEmpty()) {
                System.setProperty(setting[1], value);
            }
        }
        // Logs mail.host even if this request did not change it.
        logger.log(Level.INFO, "Mail server of the help desk taken: {0}", System.getProperty("mail.host"));
        gerateResponseToBaseSserver(request, response, "updateMailserverDetails", "success", "Mail server details updated");
    }

    /** Adds the customer accountName, or renames oldAccountName to it. */
    public void addOrUpdateCustomer(HttpServletRequest request, HttpServletResponse response) {
        // Echoed back as received; when absent it is answered as JSON null.
        String operation = request.getParameter("operation");
        String customerName = getDecodeValue(request, "accountName");
        String oldCustomerName = getDecodeValue(request, "oldAccountName");
        try {
            CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
            // An old name, when sent, finds the record to rename. Example: oldAccountName "Acme"
            // and accountName "Acme Ltd" rename Acme's record; if "Acme" is unknown, "Acme Ltd" is
            // added as a new customer.
            Long customerID = customerInfoUtil.getCustomerId(oldCustomerName != null ? oldCustomerName : customerName);
            String message;
            if (customerID == -1L) {
                customerID = customerInfoUtil.addCustomer(customerName, new Properties());
                // Each newly added customer gets its root certificate right after creation.
                customerInfoUtil.generateRootCertificateForCustomer(customerID);
                message = "Account " + customerName + " added";
            } else {
                renameCustomer(customerID, customerName);
                message = "Account " + customerName + " updated";
            }
            HashMap<String, String> details = new HashMap<>();
            // The help desk receives the id of the added or renamed customer.
            details.put("customerID", String.valueOf(customerID));
            gerateResponseToBaseSserver(request, response, operation, "success", message, -1, details);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding or updating the account " + customerName, ex);
            respondFailure(request, response, operation, "Problem while add/update of account " + customerName);
        }
    }

    /** Answers with the id of the customer accountName (-1 when there is none). */
    public void getCustomerID(HttpServletRequest request, HttpServletResponse response) {
        String customerName = getDecodeValue(request, "accountName");
        Long customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
        HashMap<String, String> details = new HashMap<>();
        details.put("customerID", String.valueOf(customerID));
        try {
            // An unknown name is answered with status "Failure" and customerID "-1"; the message
            // carries the account name.
            gerateResponseToBaseSserver(request, response, "getCustomerID", customerID == -1L ? "Failure" : "success", customerName, -1, details);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while answering the customer id of " + customerName, ex);
        }
    }

    /** Maps the customer accountName to the help desk's account integratedCustomerId of productName. */
    public void updateMapping(HttpServletRequest request, HttpServletResponse response) {
        String customerName = getDecodeValue(request, "accountName");
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            Long integrationID = IntegrationDBUtil.getIntegrationIdOfIntegrationName(request.getParameter("productName"));
            if (customerID == -1L || integrationID == null) {
                respondFailure(request, response, "updateMapping", "Unknown account or product");
                return;
            }
            String integratedCustomerName = getDecodeValue(request, "integratedCustomerName");
            // A missing or non-numeric integratedCustomerId throws NumberFormatException and ends
            // in the failure answer. The help desk name defaults to accountName, and the mapping
            // is written as active.
            mapCustomer(customerID, Long.valueOf(request.getParameter("integratedCustomerId")), integrationID, integratedCustomerName == null ? customerName : integratedCustomerName, true);
            gerateResponseToBaseSserver(request, response, "updateMapping", "success", "Mapping updated");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while mapping the account " + customerName, ex);
            respondFailure(request, response, "updateMapping", "Problem while mapping the account " + customerName);
        }
    }

    /** Removes the mapping of the customer accountName to productName. */
    public void deleteMapping(HttpServletRequest request, HttpServletResponse response) {
        String customerName = getDecodeValue(request, "accountName");
        try {
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId(customerName);
            Long integrationID = IntegrationDBUtil.getIntegrationIdOfIntegrationName(request.getParameter("productName"));
            // Zero rows removed is answered as status "Failure" with "No mapping".
            int removed = update("DELETE FROM IntegratedProductCustomerMapping WHERE CUSTOMER_ID = ? AND INTEGRATION_ID = ?", customerID, integrationID);
            gerateResponseToBaseSserver(request, response, "deleteMapping", removed > 0 ? "success" : "Failure", removed > 0 ? "Mapping deleted" : "No mapping");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while unmapping the account " + customerName, ex);
            respondFailure(request, response, "deleteMapping", "Problem while unmapping the account " + customerName);
        }
    }

    /**
     * The customer that the help desk's account (integratedCustomerId, accountName, of
     * productName) stands for: the mapped one, renamed to accountName, else the customer of that
     * name or a new one, mapped (active). -1 when it cannot be had.
     */
    public Long addorupdateCustomersForIntegratedProducts(JSONObject sites, String loginName) {
        String customerName = sites.optString("accountName", null);
        try {
            Long integrationID = IntegrationDBUtil.getIntegrationIdOfIntegrationName(sites.optString("productName", null));
            // getString throws when integratedCustomerId is missing, and the method then returns
            // -1.
            Long integratedCustomerID = Long.valueOf(sites.getString("integratedCustomerId"));
            DataObject mappingDO = IntegrationDBUtil.getCustomerProductDataMapping(null, integratedCustomerID, integrationID, null, null);
            // Looks up an existing mapping of this help desk account for this integration; its
            // customer wins over any name match.
            Long customerID = mappingDO.isEmpty() ? null : (Long) mappingDO.getFirstValue("IntegratedProductCustomerMapping", "CUSTOMER_ID");
            CustomerInfoUtil customerInfoUtil = CustomerInfoUtil.getInstance();
            if (customerID != null) {
                // A mapped customer is renamed to the help desk's current name, unless that name
                // is null or empty.
                renameCustomer(customerID, customerName);
            } else {
                customerID = customerInfoUtil.getCustomerId(customerName);
                if (customerID == -1L) {
                    customerID = customerInfoUtil.addCustomer(customerName, new Properties());
                    customerInfoUtil.generateRootCertificateForCustomer(customerID);
                }
            }
            // MERGE rewrites the row for this customer and integration, so a mapping made inactive
            // by an earlier sync becomes active again.
            mapCustomer(customerID, integratedCustomerID, integrationID, customerName, true);
            return customerID;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while taking the account " + customerName + " by " + loginName, ex);
            return -1L;
        }
    }

    /**
     * The remote office that the help desk's site (integratedROId, remoteOfficeName) of the account
     * stands for: the mapped one, renamed, else the office of that name or a new one, mapped
     * (active). -1 when it cannot be had.
     */
    public Long addorupdateROForIntegratedProducts(JSONObject sites, String loginName, Long customerID) {
        String officeName = sites.optString("remoteOfficeName", null);
        try {
            Long integrationID = IntegrationDBUtil.getIntegrationIdOfIntegrationName(sites.optString("productName", null));
            String integratedROParam = sites.optString("integratedROId", null);
            // Sites without integratedROId are matched by name only, and no mapping is written for
            // them.
            Long integratedROID = integratedROParam == null ? null : Long.valueOf(integratedROParam);
            // The join on BranchOfficeDetails.CUSTOMER_ID matches only offices of this customer,
            // so the same site id under another customer is not picked up.
            Long branchID = integratedROID == null ? null : queryLong("SELECT m.BRANCH_OFFICE_ID FROM IntegratedProductRemoteOfficeMapping m, BranchOfficeDetails b"
                    + " WHERE m.BRANCH_OFFICE_ID = b.BRANCH_OFFICE_ID AND m.INTEGRATED_RO_ID = ? AND m.INTEGRATED_PRODUCT_ID = ? AND b.CUSTOMER_ID = ?", integratedROID, integrationID, customerID);
            if (branchID != null) {
                update("UPDATE BranchOfficeDetails SET BRANCH_OFFICE_NAME = ? WHERE BRANCH_OFFICE_ID = ?", officeName, branchID);
            } else {
                branchID = BranchOfficeUtil.getBranchOfficeID(officeName, customerID);
                if (branchID == -1L) {
                    Map<String, Object> branchDetails = new HashMap<>();
                    branchDetails.put("remoteOfficeName", officeName);
                    branchDetails.put("description", "--");
                    branchDetails.put("hasDS", false);
                    branchDetails.put("isProxyDefined", false);
                    branchDetails.put("hasOSDeployment", false);
                    Map<String, Object> replicationDetails = new HashMap<>();
                    // A new office gets the customer's default replication policy, passed as a
                    // string.
                    replicationDetails.put("replicationPolicyID", String.valueOf(ReplicationPolicyUtil.getDefaultRepPolicyId(customerID)));
                    branchDetails.put("replicationPolicy", replicationDetails);
                    Map added = new RemoteOfficeDAOUtil().addOrUpdateRemoteOffice(branchDetails, null, customerID);
                    // Anything but Boolean.TRUE in status counts as failure, and -1 is returned
                    // before any mapping is written.
                    if (!Boolean.TRUE.equals(added.get("status"))) {
                        return -1L;
                    }
                    branchID = (Long) added.get("remoteOfficeID");
                }
            }
            if (integratedROID != null) {
                // Written as active, so a site sent again after being made inactive is active
                // again.
                IntegrationDBUtil.addROProductDataMapping(branchID, integratedROID, integrationID, officeName, true);
            }
            return branchID;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while taking the site " + officeName + " by " + loginName, ex);
            return -1L;
        }
    }

    /** After a full sync: the product's account mappings of accounts the help desk did not send are made inactive. */
    public void disableCustomerMappingForIntegratedProducts(List integratedCustomerIDs, Long integrationID) {
        disableMappings("UPDATE IntegratedProductCustomerMapping SET IS_ACTIVE = FALSE WHERE INTEGRATION_ID = ? AND INTEGRATED_CUSTOMER_ID NOT IN ", integratedCustomerIDs, integrationID);
    }

    /** After a full sync: the product's site mappings of sites the help desk did not send are made inactive. */
    public void disableROIntegratedProducts(List integratedROIDs, Long integrationID) {
        disableMappings("UPDATE IntegratedProductRemoteOfficeMapping SET IS_ACTIVE = FALSE WHERE INTEGRATED_PRODUCT_ID = ? AND INTEGRATED_RO_ID NOT IN ", integratedROIDs, integrationID);
    }

    /**
     * Builds one placeholder for each non-null id, after the integration id. Example: ids [5,
     * null, "7"] give "(?, ?)" with values {integrationID, 5L, 7L}.
     */
    private void disableMappings(String sql, List integratedIDs, Long integrationID) {
        StringBuilder inList = new StringBuilder("(");
        // Sized for every id; null entries leave unused slots, which are dropped when the array is
        // trimmed below.
        Object[] values = new Object[integratedIDs.size() + 1];
        values[0] = integrationID;
        int count = 0;
        for (Object integratedID : integratedIDs) {
            if (integratedID != null) {
                inList.append(count == 0 ? "?" : ", ?");
                // Parsed before the try, so a non-numeric id throws NumberFormatException out to
                // the caller.
                values[++count] = Long.valueOf(integratedID.toString());
            }
        }
        inList.append(")");
        try {
            Object[] used = new Object[count + 1];
            System.arraycopy(values, 0, used, 0, count + 1);
            // With no non-null ids the update is skipped and 0 is logged: nothing is made
            // inactive, because "NOT IN ()" would not be valid SQL.
            int disabled = count == 0 ? 0 : update(sql + inList, used);
            logger.log(Level.INFO, "Integration {0}: {1} mappings made inactive", new Object[]{integrationID, disabled});
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while disabling the mappings of integration " + integrationID, ex);
        }
    }

    private void mapCustomer(Long customerID, Long integratedCustomerID, Long integrationID, String integratedCustomerName, boolean isActive) throws Exception {
        // MERGE with KEY (CUSTOMER_ID, INTEGRATION_ID) updates the row for that pair or inserts
        // one, so a customer has at most one mapping for each integration.
        update("MERGE INTO IntegratedProductCustomerMapping (CUSTOMER_ID, INTEGRATED_CUSTOMER_ID, INTEGRATION_ID, INTEGRATED_CUSTOMER_NAME, IS_ACTIVE)"
                + " KEY (CUSTOMER_ID, INTEGRATION_ID) VALUES (?, ?, ?, ?, ?)", customerID, integratedCustomerID, integrationID, integratedCustomerName, isActive);
    }

    private void renameCustomer(Long customerID, String customerName) throws Exception {
        // A null or empty name leaves the current name, so an account sent without a name is not
        // blanked.
        if (customerName != null && !customerName.isEmpty()) {
            update("UPDATE CustomerInfo SET CUSTOMER_NAME = ? WHERE CUSTOMER_ID = ?", customerName, customerID);
        }
    }

    /**
     * An IOException while answering is only logged, so callers finish normally.
     */
    private void respondFailure(HttpServletRequest request, HttpServletResponse response, String operation, String message) {
        try {
            gerateResponseToBaseSserver(request, response, operation, "Failure", message);
        } catch (IOException ex) {
            logger.log(Level.WARNING, "Exception while answering the help desk", ex);
        }
    }

    /**
     * Binds values to 1-based placeholders in order and returns the first column of the first row,
     * or null for no rows; an SQL NULL there reads as 0.
     */
    private static Long queryLong(String sql, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getLong(1) : null;
            }
        }
    }

    /**
     * Returns the affected row count. Each call uses its own connection, so the steps of one
     * request are not grouped into one shared transaction.
     */
    private static int update(String sql, Object... values) throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setObject(i + 1, values[i]);
            }
            return statement.executeUpdate();
        }
    }
}

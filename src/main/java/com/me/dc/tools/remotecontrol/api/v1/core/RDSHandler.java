/*
 * Serves remote-control calls from one shared instance. getRdsConnection records each new
 * connection in RCHistoryResource and returns the generated connection id with computer and
 * gateway details. Clipboard text is looked up by session and viewer in an in-memory map, and
 * run-as domains and domain credentials are read from the database. A common helper groups
 * credential rows by domain name, adding user names and stored passwords only for the
 * single-credential lookup.
 */
package com.me.dc.tools.remotecontrol.api.v1.core;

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
import com.adventnet.sym.server.admin.DCCredentialManager;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.tools.liveconnect.ComputerDetails;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Remote-control (RDS) sessions: each connection of a technician to a computer is kept in
 * RCHistoryResource (its CONNECTION_ID is the session id the viewer joins through the gateway),
 * the text on each session's shared clipboard, and the run-as credentials of the domains.
 */
public class RDSHandler {
    private static Logger logger = Logger.getLogger("RDSLogger");
    private static RDSHandler rdsHandler = null;
    /**
     * Keys are "sessionId:viewerId" strings. The concurrent map allows access from several request
     * threads without locking, and its contents live only in memory.
     */
    private final Map<String, String> clipboardData = new ConcurrentHashMap<String, String>();

    /**
     * Synchronized lazy creation, so every caller shares one instance and, with it, one clipboard
     * map.
     */
    public static synchronized RDSHandler getInstance() {
        if (rdsHandler == null) {
            rdsHandler = new RDSHandler();
        }
        return rdsHandler;
    }

    /**
     * Opens a connection of the technician to the computer and returns what the viewer needs to
     * join it: the session (connection) id, the computer, and the gateway port of the protocol.
     */
    public Map<String, Object> getRdsConnection(Long resourceId, Long loginId, Long accountId, String protocol, String userName, String isAlreadyConnectTech, String clientIP, boolean forceViewOnly) throws Exception {
        ComputerDetails computer = new ComputerDetails(resourceId);
        // The computer is looked up first so that no history row is written for an unknown
        // resource id; a null computer name is treated as no such computer.
        if (computer.getComputerName() == null) {
            throw new Exception("No computer with resource id " + resourceId);
        }
        Row historyRow = new Row("RCHistoryResource");
        historyRow.set("RESOURCE_ID", resourceId);
        historyRow.set("LOGIN_ID", loginId);
        historyRow.set("LOGON_USER_NAME", userName);
        historyRow.set("CLIENT_IP", clientIP);
        historyRow.set("VIEW_ONLY", forceViewOnly);
        // The start time is in epoch milliseconds from the server clock.
        historyRow.set("START_TIME", System.currentTimeMillis());
        DataObject historyDO = DataAccess.constructDataObject();
        historyDO.addRow(historyRow);
        DataAccess.add(historyDO);
        // CONNECTION_ID is read from the row only after the add, once the insert has given it a
        // value.
        Long connectionId = (Long) historyRow.get("CONNECTION_ID");

        HashMap gateway = RDSUtil.getInstance().getRCConnectionDetailsHash();
        boolean isSecure = "https".equalsIgnoreCase(protocol);
        Map<String, Object> connDetails = new HashMap<String, Object>();
        connDetails.put("resourceID", resourceId);
        connDetails.put("computerName", computer.getComputerName());
        connDetails.put("domainName", computer.getDomainName());
        connDetails.put("osPlatform", computer.getOsPlatform());
        connDetails.put("loggedOnUsers", computer.getLoggedOnUsers());
        connDetails.put("connectionID", connectionId);
        // The same connection id is returned as both connectionID and sessionID; the viewer joins
        // the gateway with it.
        connDetails.put("sessionID", connectionId);
        connDetails.put("accountID", accountId);
        connDetails.put("userName", userName);
        connDetails.put("clientIP", clientIP);
        connDetails.put("isViewOnly", forceViewOnly);
        // isAlreadyConnectTech arrives as a string; anything but "true" in any case, including
        // null, becomes false.
        connDetails.put("isAlreadyConnectTech", Boolean.parseBoolean(isAlreadyConnectTech));
        connDetails.put("useSSL", isSecure);
        // "https" in any case selects GATEWAY_SECURE_PORT; any other protocol, including null,
        // selects the non-secure port.
        connDetails.put("gatewayPort", isSecure ? gateway.get("GATEWAY_SECURE_PORT") : gateway.get("GATEWAY_NONSECURE_PORT"));
        logger.log(Level.INFO, "RDS connection {0} opened by {1} for {2}", new Object[]{connectionId, userName, computer.getComputerName()});
        return connDetails;
    }

    /** The text on the shared clipboard of the viewer in the session, empty when none. */
    public Map<String, Object> getClipboardDataInTomcatGateway(long sessionId, long viewerId) {
        Map<String, Object> cbMap = new HashMap<String, Object>();
        // A missing entry gives an empty string instead of null; e.g. session 5 and viewer 2 look
        // up the key "5:2".
        String data = clipboardData.get(sessionId + ":" + viewerId);
        cbMap.put("sessionID", sessionId);
        cbMap.put("viewerID", viewerId);
        cbMap.put("clipboardData", data == null ? "" : data);
        return cbMap;
    }

    /** The names of the managed domains, for which run-as credentials can be given. */
    public List<String> getRunAsDomainsList() throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
        // The inner join limits the list to resources that are managed domains. Names come in row
        // order and duplicates are kept.
        query.addJoin(new Join("Resource", "ManagedDomain", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        query.addSelectColumn(Column.getColumn("Resource", "NAME"));
        List<String> domains = new ArrayList<String>();
        for (Iterator it = DataAccess.get(query).getRows("Resource"); it.hasNext();) {
            domains.add((String) ((Row) it.next()).get("NAME"));
        }
        return domains;
    }

    /** The domain credentials of the customers that the technician manages, by domain name. */
    public Map<String, List<Properties>> getMSPDomainUserCredentialDOProps(Long loginId) throws Exception {
        List<Long> customerIds = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(loginId);
        // With no customers for the login, an empty IN list is passed rather than null. Passing
        // false keeps user names and passwords out of the result.
        Criteria criteria = new Criteria(Column.getColumn("Credential", "CUSTOMER_ID"), customerIds == null ? new Long[0] : customerIds.toArray(new Long[0]), QueryConstants.IN);
        return getCredentialProps(new DCCredentialManager().getDomainTypeCredentialDO(criteria), false);
    }

    /** The domain credential with its user name and stored (encrypted) password, by domain name. */
    public Map<String, List<Properties>> getRunAsDomainUserCredentialDOProps(long credentialId) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("Credential", "CREDENTIAL_ID"), credentialId, QueryConstants.EQUAL);
        // Filters by the one credential id and asks the helper to include the user name, password
        // and encryption type.
        return getCredentialProps(new DCCredentialManager().getDomainTypeCredentialDO(criteria), true);
    }

    private Map<String, List<Properties>> getCredentialProps(DataObject credentialDO, boolean withSecret) throws Exception {
        Map<String, List<Properties>> credentials = new HashMap<String, List<Properties>>();
        for (Iterator it = credentialDO.getRows("Credential"); it.hasNext();) {
            Row row = (Row) it.next();
            Properties props = new Properties();
            props.setProperty("CREDENTIAL_ID", String.valueOf(row.get("CREDENTIAL_ID")));
            props.setProperty("CREDENTIAL_NAME", String.valueOf(row.get("CREDENTIAL_NAME")));
            if (withSecret) {
                // String.valueOf turns a null user name into "null". The password and encryption
                // type are added only when a password is stored, so callers must allow them to be
                // absent.
                props.setProperty("CredUserName", String.valueOf(row.get("CRD_USERNAME")));
                if (row.get("CRD_PASSWORD") != null) {
                    props.setProperty("CredPassword", (String) row.get("CRD_PASSWORD"));
                    props.setProperty("CredEncType", String.valueOf(row.get("CRD_ENC_TYPE")));
                }
            }
            // Credentials are grouped under their domain name, and a null domain becomes the key
            // "null". Credentials of the same domain share one list, in row order.
            String domainName = String.valueOf(row.get("DOMAIN_NAME"));
            credentials.computeIfAbsent(domainName, k -> new ArrayList<Properties>()).add(props);
        }
        return credentials;
    }
}

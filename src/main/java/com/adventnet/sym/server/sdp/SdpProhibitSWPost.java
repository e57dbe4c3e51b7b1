/*
 * Tracks a user's request to run prohibited software through a help desk ticket, storing one
 * InvSWProhibitedExcReq row per computer and software pair. sendRequestToSdp raises the ticket.
 * processPendingUpdator then takes the ticket id from the help desk reply and saves the row as
 * awaiting approval through addOrUpdateSDPRequestDetails. Only after that does
 * getPendingSDPRequestedIDsForApproval list the row for polling. updateApprovalStatus records what
 * the help desk reports for a ticket id, updateStatustoDC closes the request as approved or
 * denied, and saveExcludedValues rewrites the customer's prohibition XML so an approved software
 * may run.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Users' requests to run a prohibited software (InvSWProhibitedExcReq) raised as help desk
 * tickets: PSW_APPROVAL_STATUS 4 while the ticket waits to be posted, 1 while it waits for the
 * approver, then 2 (approved) or 3 (denied).
 */
public class SdpProhibitSWPost {
    public static final int AWAITING_APPROVAL = 1;
    public static final int APPROVED = 2;
    public static final int DENIED = 3;
    public static final int PENDING_POSTING = 4;
    private static final String TABLE = "InvSWProhibitedExcReq";
    /**
     * Only keys present in the map are copied into the row, so a map holding just
     * PSW_APPROVAL_STATUS changes that column and leaves REQUEST_MESSAGE and the rest as they
     * were.
     */
    private static final String[] REQUEST_COLUMNS = {"SOFTWARE_NAME", "SOFTWARE_VERSION", "REQUESTED_USER_NAME", "REQUEST_MESSAGE", "ADMIN_MESSAGE", "REQUESTED_AT", "CC_LIST", "REMARKS", "PSW_APPROVAL_STATUS", "SDP_REQUEST_ID"};
    private static Logger sdpLogger = Logger.getLogger("SDPLogger");
    /**
     * Created on the first getInstance call; every later call returns the same object.
     */
    private static SdpProhibitSWPost instance = null;

    public static SdpProhibitSWPost getInstance() {
        if (instance == null) {
            instance = new SdpProhibitSWPost();
        }
        return instance;
    }

    /**
     * Raises the request as a ticket and returns the help desk's reply, or the "not reachable"
     * text when no reply came.
     */
    public String sendRequestToSdp(HashMap map, boolean isNotTrial) {
        Properties ticket = new Properties();
        // The software name and the domain NetBIOS name from the map fill the subject message's
        // two arguments.
        ticket.setProperty("subject", I18N.getMsg("dc.inv.prohibitsw.sdp_request_subject", map.get("SOFTWARE_NAME"), map.get("DOMAIN_NETBIOS_NAME")));
        // String.valueOf turns a missing REQUEST_MESSAGE into the text "null" rather than failing.
        ticket.setProperty("DESCRIPTION", String.valueOf(map.get("REQUEST_MESSAGE")));
        if (map.get("REQUESTED_USER_NAME") != null) {
            ticket.setProperty("requester", String.valueOf(map.get("REQUESTED_USER_NAME")));
        }
        // An empty CC_LIST is treated like a missing one, so no interested party is set.
        if (map.get("CC_LIST") != null && !String.valueOf(map.get("CC_LIST")).isEmpty()) {
            ticket.setProperty("interestedParty", String.valueOf(map.get("CC_LIST")));
        }
        String reply = HelpDeskFactory.getRequestObject().addRequest(ticket, "PROHIBIT_SW_REQUEST", isNotTrial, false);
        // A null or empty reply becomes the localized not-reachable text, so callers always
        // receive a non-null string.
        if (reply == null || reply.isEmpty()) {
            return I18N.getMsg("dc.admin.helpdeskserver.sdpnotreachable");
        }
        return reply;
    }

    /**
     * A computer and software pair identifies a request row, so inserts, updates and status
     * changes all look rows up by both ids.
     */
    private static Criteria requestCriteria(Object resourceId, Object softwareId) {
        return new Criteria(Column.getColumn(TABLE, "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(TABLE, "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL));
    }

    /** Saves the request's details of the map (keyed by RESOURCE_ID and SOFTWARE_ID). */
    public void addOrUpdateSDPRequestDetails(HashMap dataMap, Long customerId) {
        try {
            DataObject requestDO = DataAccess.get(TABLE, requestCriteria(dataMap.get("RESOURCE_ID"), dataMap.get("SOFTWARE_ID")));
            boolean isNew = requestDO.isEmpty();
            // When more than one row matches the pair, only the first is changed.
            Row row = isNew ? new Row(TABLE) : requestDO.getFirstRow(TABLE);
            row.set("RESOURCE_ID", dataMap.get("RESOURCE_ID"));
            row.set("SOFTWARE_ID", dataMap.get("SOFTWARE_ID"));
            for (String column : REQUEST_COLUMNS) {
                if (dataMap.containsKey(column)) {
                    row.set(column, dataMap.get(column));
                }
            }
            if (isNew) {
                // A new WritableDataObject holds just the new row for DataAccess.add; the empty
                // result of the lookup is not reused for the insert.
                requestDO = new WritableDataObject();
                requestDO.addRow(row);
                DataAccess.add(requestDO);
            } else {
                requestDO.updateRow(row);
                DataAccess.update(requestDO);
            }
        } catch (Exception e) {
            // Failures are only logged and the caller gets no signal; customerId is used for
            // nothing but this message.
            sdpLogger.log(Level.WARNING, "addOrUpdateSDPRequestDetails Error for customer " + customerId, e);
        }
    }

    /** After a posted request: keeps the ticket id of the reply and waits for the approver. */
    public void processPendingUpdator(HashMap map, String sdpStatusValue) {
        try {
            JSONObject reply = new JSONObject(sdpStatusValue);
            // Two reply shapes are read: {"request":{"id":"55"}} gives "55", and
            // {"operation":{"details":{"WORKORDERID":"55"}}} gives the same. optString yields ""
            // when the id key is missing. A reply with neither top-level key throws, and nothing
            // is saved.
            String requestId = reply.has("request") ? reply.getJSONObject("request").optString("id")
                    : reply.getJSONObject("operation").getJSONObject("details").optString("WORKORDERID");
            // Works on a copy so the caller's map is not changed by the added keys.
            HashMap dataMap = new HashMap(map);
            dataMap.put("SDP_REQUEST_ID", requestId);
            dataMap.put("PSW_APPROVAL_STATUS", AWAITING_APPROVAL);
            dataMap.put("REMARKS", "");
            // CUSTOMER_ID must be present and numeric: 5 gives 5L, while a missing value becomes
            // "null" and throws NumberFormatException here, before any row is written.
            addOrUpdateSDPRequestDetails(dataMap, Long.valueOf(String.valueOf(map.get("CUSTOMER_ID"))));
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING, "processPendingUpdator Error ", e);
        }
    }

    /**
     * Requests whose ticket waits for the approver: RESOURCE_ID, CUSTOMER_ID, DOMAIN_NAME,
     * SOFTWARE_ID and SDP_REQUEST_ID of each.
     */
    public JSONArray getPendingSDPRequestedIDsForApproval() {
        JSONArray requests = new JSONArray();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable(TABLE));
            // The inner join drops requests whose computer has no Resource row.
            query.addJoin(new Join(TABLE, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn(TABLE, "*"));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            query.setCriteria(new Criteria(Column.getColumn(TABLE, "PSW_APPROVAL_STATUS"), AWAITING_APPROVAL, QueryConstants.EQUAL));
            DataObject requestDO = DataAccess.get(query);
            for (Iterator rows = requestDO.getRows(TABLE); rows.hasNext();) {
                Row requestRow = (Row) rows.next();
                // Finds the Resource row joined to this request by RESOURCE_ID inside the same
                // result object.
                Row resourceRow = requestDO.getRow("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), requestRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                requests.put(new JSONObject().put("RESOURCE_ID", requestRow.get("RESOURCE_ID")).put("CUSTOMER_ID", resourceRow.get("CUSTOMER_ID"))
                        .put("DOMAIN_NAME", resourceRow.get("DOMAIN_NETBIOS_NAME")).put("SOFTWARE_ID", requestRow.get("SOFTWARE_ID"))
                        .put("SDP_REQUEST_ID", requestRow.get("SDP_REQUEST_ID")));
            }
        } catch (Exception e) {
            // On failure the array holds whatever was added before the error, and may be empty.
            sdpLogger.log(Level.WARNING, "Exception while getting the prohibited software requests awaiting approval", e);
        }
        return requests;
    }

    /** Keeps the ticket's approval and ticket status as the help desk reported them. */
    public void updateApprovalStatus(String requestId, String approvalStatus, String ticketStatus) {
        // Every row carrying this ticket id is updated, and both values are stored as the given
        // strings.
        updateRequests(new Criteria(Column.getColumn(TABLE, "SDP_REQUEST_ID"), requestId, QueryConstants.EQUAL), "SDP_APPROVAL_STATUS", approvalStatus, "TICKET_STATUS", ticketStatus);
    }

    /** Ends the request as approved or denied. */
    public void updateStatustoDC(Long resourceId, Long softwareId, String approvalStatus) {
        // Only "approved" in any letter case gives APPROVED (2). Any other value gives DENIED (3):
        // "Rejected" → 3, and null → 3, because equalsIgnoreCase(null) is false.
        updateRequests(requestCriteria(resourceId, softwareId), "PSW_APPROVAL_STATUS", "approved".equalsIgnoreCase(approvalStatus) ? APPROVED : DENIED, null, null);
    }

    /** An approved software is let run on the computer: its customer's prohibition XML is written again. */
    public void saveExcludedValues(String resourceId, String softwareId, String domainName) {
        // resourceId must be a numeric string; otherwise NumberFormatException propagates to the
        // caller, as this method catches nothing. softwareId and domainName are used only in the
        // log line.
        Long customerId = com.me.devicemanagement.framework.server.customer.CustomerInfoUtil.getInstance().getCustomerIDForResID(Long.valueOf(resourceId));
        InvProhibitedSWReqUtil.regenerateXML(customerId);
        sdpLogger.log(Level.INFO, "Software {0} allowed on {1} of {2}", new Object[]{softwareId, resourceId, domainName});
    }

    /**
     * Sets column on every matching row, and column2 too when it is not null. A single
     * DataAccess.update then writes all of them; errors are only logged.
     */
    private void updateRequests(Criteria criteria, String column, Object value, String column2, Object value2) {
        try {
            DataObject requestDO = DataAccess.get(TABLE, criteria);
            for (Iterator rows = requestDO.getRows(TABLE); rows.hasNext();) {
                Row row = (Row) rows.next();
                row.set(column, value);
                if (column2 != null) {
                    row.set(column2, value2);
                }
                requestDO.updateRow(row);
            }
            DataAccess.update(requestDO);
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING, "Exception while updating prohibited software requests", e);
        }
    }
}

/*
 * Keeps each computer's service desk approval state in one SDPWorkflowApproval row keyed by
 * RESOURCE_ID. addOrUpdateEntryInSDPWFA creates that row, starting at status 3, or refreshes its
 * basic details. processSDPWFA calls it first, then marks the row as added and waiting. The other
 * readers and status setters go through getWFAValue and setColumns, which both find the row with
 * getWFADO. The status setters change only an existing row: for a computer without one they write
 * nothing and report failure. Every write also stamps UPDATED_TIME.
 */
package com.adventnet.sym.server.admin;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Work-flow approval (WFA) of new computers through the service desk: each computer's row in
 * SDPWorkflowApproval holds its SDP_STATUS (1 approved, 2 declined, 3 waiting, 4 licence limit
 * reached in the service desk, 5 service desk error).
 */
public class SDPSoMUtil {
    private static Logger logger = Logger.getLogger(SDPSoMUtil.class.getName());
    /**
     * Basic detail columns copied from the properties; names ending in "_ID" are stored as Long,
     * the rest as String.
     */
    private static final String[] WFA_COLUMNS = {"CUSTOMER_ID", "BRANCH_OFFICE_ID", "NAME", "DOMAIN_NETBIOS_NAME", "REMOTE_IP"};

    /**
     * Fetches the approval rows of one computer; every caller uses only the first row.
     */
    private static DataObject getWFADO(Long resourceId) throws Exception {
        return DataAccess.get("SDPWorkflowApproval", new Criteria(Column.getColumn("SDPWorkflowApproval", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
    }

    /**
     * Returns null when the computer has no row, when the column is null, or when the lookup
     * throws, so the boolean checks below read all of those as false.
     */
    private static Object getWFAValue(Long resourceId, String column) {
        try {
            DataObject dataObject = getWFADO(resourceId);
            if (!dataObject.isEmpty()) {
                return dataObject.getFirstValue("SDPWorkflowApproval", column);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading SDP approval of " + resourceId, ex);
        }
        return null;
    }

    public static boolean isApprovedInSDP(Long resourceId) {
        return Integer.valueOf(1).equals(getWFAValue(resourceId, "SDP_STATUS"));
    }

    public static boolean isDeclinedInSDP(Long resourceId) {
        return Integer.valueOf(2).equals(getWFAValue(resourceId, "SDP_STATUS"));
    }

    public static boolean isResourceAddedInSDP(Long resourceId) {
        return Boolean.TRUE.equals(getWFAValue(resourceId, "ADDED_IN_SDP"));
    }

    public static boolean isSDPManaged(Long resourceId) {
        return Boolean.TRUE.equals(getWFAValue(resourceId, "SDP_MANAGED"));
    }

    /** Adds or updates the computer's approval row with the given basic details. */
    public static void addOrUpdateEntryInSDPWFA(Properties sdpProps) {
        // Without a RESOURCE_ID nothing is written and nothing is logged.
        if (sdpProps.get("RESOURCE_ID") == null) {
            return;
        }
        Long resourceId = Long.valueOf(sdpProps.get("RESOURCE_ID").toString());
        try {
            DataObject dataObject = getWFADO(resourceId);
            // An existing row keeps its status and any column the properties leave out; only
            // non-null detail columns are overwritten.
            Row row = dataObject.isEmpty() ? new Row("SDPWorkflowApproval") : dataObject.getFirstRow("SDPWorkflowApproval");
            row.set("RESOURCE_ID", resourceId);
            for (String column : WFA_COLUMNS) {
                if (sdpProps.get(column) != null) {
                    Object value = sdpProps.get(column);
                    // For example CUSTOMER_ID "7" becomes Long 7 while REMOTE_IP stays the given
                    // text; a non-numeric id throws NumberFormatException, which the catch below
                    // logs.
                    row.set(column, column.endsWith("_ID") ? (Object) Long.valueOf(value.toString()) : value.toString());
                }
            }
            row.set("UPDATED_TIME", System.currentTimeMillis());
            if (dataObject.isEmpty()) {
                // Only a new row gets the waiting status 3; an update leaves the stored status
                // alone.
                row.set("SDP_STATUS", 3);
                WritableDataObject newDO = new WritableDataObject();
                newDO.addRow(row);
                DataAccess.add(newDO);
            } else {
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding SDP approval entry of " + resourceId, ex);
        }
    }

    /** Hands the computer to the service desk for approval: it waits there (status 3). */
    public static void processSDPWFA(Properties sdpProps) {
        // The row has to exist before setColumns runs, because setColumns skips computers without
        // one.
        addOrUpdateEntryInSDPWFA(sdpProps);
        if (sdpProps.get("RESOURCE_ID") != null) {
            Long resourceId = Long.valueOf(sdpProps.get("RESOURCE_ID").toString());
            // Sets status 3 even when the row already existed with another status, such as a
            // declined computer sent again.
            setColumns(resourceId, new String[]{"ADDED_IN_SDP", "SDP_STATUS"}, new Object[]{Boolean.TRUE, 3});
            logger.log(Level.INFO, "Computer {0} sent to the service desk for approval", resourceId);
        }
    }

    /**
     * The success flag from setColumns is dropped, so a computer without an approval row is
     * skipped without notice.
     */
    public static void updateSDPStatus(Long resourceId, int status) {
        setColumns(resourceId, new String[]{"SDP_STATUS"}, new Object[]{status});
    }

    /** Sets the status of each computer and returns computer id to "success" or "failed". */
    public static Map handleSDPApprovalStatus(List resourceIds, Integer status) throws Exception {
        Map result = new HashMap();
        for (Object resourceId : resourceIds) {
            // Ids may arrive as any object; going through toString accepts Long 5 and "5" alike,
            // while a non-numeric id throws out of the method after earlier computers were already
            // updated.
            Long id = Long.valueOf(resourceId.toString());
            result.put(id, setColumns(id, new String[]{"SDP_STATUS"}, new Object[]{status}) ? "success" : "failed");
        }
        return result;
    }

    /** Approves the computers in the service desk, noting where the approval came from. */
    public static void handleUnifiedSDPApproval(List<Long> resourceIds, int approvalSource) {
        for (Long resourceId : resourceIds) {
            // Each computer is written on its own, so a failure for one is logged and the rest
            // still get status 1.
            setColumns(resourceId, new String[]{"SDP_STATUS", "APPROVAL_SOURCE"}, new Object[]{1, approvalSource});
        }
    }

    /** Map of computer id to status as sent by the service desk; returns computer id to result. */
    public static Map sdpWFAStatusUpdate(Map wfaMap) {
        Map result = new HashMap();
        for (Object entry : wfaMap.entrySet()) {
            Map.Entry wfa = (Map.Entry) entry;
            Long id = Long.valueOf(wfa.getKey().toString());
            // Keys and values are parsed from their text; for example the entry "12" to "2" sets
            // computer 12 to declined and maps 12 to "success" when it has a row.
            result.put(id, setColumns(id, new String[]{"SDP_STATUS"}, new Object[]{Integer.valueOf(wfa.getValue().toString())}) ? "success" : "failed");
        }
        return result;
    }

    /**
     * Managed computers that the service desk declined: "computers" (a page of maps with
     * RESOURCE_ID, NAME, DOMAIN_NETBIOS_NAME) and "count" (all of them).
     */
    public static Map getMismatchComputers(Long customerId, int startIndex, int limit) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("SDPWorkflowApproval"));
        // The inner join keeps only computers that still have a ManagedComputer row.
        query.addJoin(new Join("SDPWorkflowApproval", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("SDPWorkflowApproval", "*"));
        query.setCriteria(new Criteria(Column.getColumn("SDPWorkflowApproval", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("SDPWorkflowApproval", "SDP_STATUS"), 2, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL)));
        DataObject dataObject = DataAccess.get(query);
        List computers = new ArrayList();
        int index = 0;
        // Paging happens in memory: every match is read and counted by index, and only rows from
        // startIndex are kept, up to limit of them; with 12 matches, startIndex 10 and limit 5,
        // the page holds rows 10 and 11 and count is 12.
        for (Iterator it = dataObject.getRows("SDPWorkflowApproval"); it.hasNext(); index++) {
            Row row = (Row) it.next();
            if (index >= startIndex && computers.size() < limit) {
                Map computer = new HashMap();
                computer.put("RESOURCE_ID", row.get("RESOURCE_ID"));
                computer.put("NAME", row.get("NAME"));
                computer.put("DOMAIN_NETBIOS_NAME", row.get("DOMAIN_NETBIOS_NAME"));
                computers.add(computer);
            }
        }
        Map result = new HashMap();
        result.put("computers", computers);
        result.put("count", index);
        return result;
    }

    /**
     * Shared writer for the status methods: false when the computer has no row or the update
     * throws, true once the row is written; columns and values pair up by position.
     */
    private static boolean setColumns(Long resourceId, String[] columns, Object[] values) {
        try {
            DataObject dataObject = getWFADO(resourceId);
            if (dataObject.isEmpty()) {
                return false;
            }
            Row row = dataObject.getFirstRow("SDPWorkflowApproval");
            for (int i = 0; i < columns.length; i++) {
                row.set(columns[i], values[i]);
            }
            row.set("UPDATED_TIME", System.currentTimeMillis());
            dataObject.updateRow(row);
            DataAccess.update(dataObject);
            return true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while updating SDP approval of " + resourceId, ex);
            return false;
        }
    }
}

/*
 * Carries out inventory work for listener events through static helpers that read, copy and delete
 * rows by column. The work covers removing the inventory of computers that left management,
 * marking summaries stale, recording deleted computers, and handing a technician's schedule
 * parameters, alerts and alert mail addresses over from an admin login or removing them with the
 * technician. The copies rest on copyRows and getRows, which log errors instead of throwing, so a
 * failed read copies nothing. Schedule removal deletes task rows before the SchedulerClasses row
 * that names them.
 */
package com.adventnet.sym.server.inventory.listener;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvSWUtils;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the inventory does for the listener events: the inventory of computers that left
 * management removed, summaries marked stale, and a technician's inventory schedule settings
 * (SCHEDULE_* technician parameters), alerts (CustomerTechAlertTypeRel) and alert mail addresses
 * (EMailAddrToCustTechRel, CustomerTechEmailDCAlert) copied from or removed with the technician.
 */
public class InvListenerUtil {

    private static Logger logger = Logger.getLogger("InventoryLog");
    private static InvListenerUtil invListenerUtil = null;
    /** Tables that hold a computer's inventory, with the column naming the computer. */
    private static final String[][] INVENTORY_TABLES = {{"InvSWInstalled", "COMPUTER_ID"}, {"InvComputerToManagedSWRel", "COMPUTER_ID"},
        {"InvComputerOSRel", "COMPUTER_ID"}, {"InvCertToComputerRel", "COMPUTER_ID"}, {"InvSystemUsers", "COMPUTER_ID"},
        {"InvComputerScanStatus", "RESOURCE_ID"}, {"InvClientScanStatus", "RESOURCE_ID"}, {"InvComputer", "COMPUTER_ID"}};

    public static InvListenerUtil getInstance() {
        if (invListenerUtil == null) {
            invListenerUtil = new InvListenerUtil();
        }
        return invListenerUtil;
    }

    /** The summaries that count the computer are no longer up to date. */
    public static void updateInvSummaryParams(Long resourceId) {
        // The global flag is cleared first, then the flag of each technician mapped to the
        // resource in UserResourceMapping. A resource with no mapping clears only the global flag.
        InvDBUtil.getInstance().updateInvParameter("COMPLETE_SUMMARY_UPTODATE", "false");
        for (Object loginId : InvDBUtil.getValues("UserResourceMapping", new Criteria(Column.getColumn("UserResourceMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL), "LOGIN_ID")) {
            InvDBUtil.getInstance().updateInvTechnicianParameter((Long) loginId, "COMPLETE_SUMMARY_UPTODATE", "false");
        }
    }

    /** Drops the computers' software metering summaries, which are then generated without them. */
    public static void regenerateSWMetering(List resourceIds) {
        // An empty or null list deletes nothing, because removeComputers returns early.
        removeComputers("InvSoftwareMeteringUsageSummary", "RESOURCE_ID", resourceIds);
        removeComputers("InvSoftwareMeteringUserUsageSummary", "RESOURCE_ID", resourceIds);
    }

    /** Removes the inventory of computers no longer managed: hardware with its details, software, certificates, users, scan state. */
    public static void deleteUnAssociatedComputers(List resourceIds) {
        ArrayList componentIds = new ArrayList();
        Iterator columns = null;
        boolean hardwareRead = false;
        try {
            // Component IDs are gathered before anything is deleted, since the component tables
            // are found by COMPONENT_ID, not by computer.
            DataObject components = DataAccess.get("InvHWComponent", new Criteria(Column.getColumn("InvHWComponent", "COMPUTER_ID"), resourceIds.toArray(), QueryConstants.IN));
            for (Iterator rows = components.getRows("InvHWComponent"); rows.hasNext(); ) {
                componentIds.add(((Row) rows.next()).get("COMPONENT_ID"));
            }
            // The column table is read only when there are components to remove. Otherwise columns
            // stays null and the loop below is skipped.
            if (!componentIds.isEmpty()) {
                columns = InvDBUtil.getInstance().getInvTableColumnDO().getRows("InvTableColumn");
            }
            // Set only when the read finished. If it failed, no component table is cleared and the
            // InvHWComponent rows are kept as well.
            hardwareRead = true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the hardware of " + resourceIds, e);
        }
        while (columns != null && columns.hasNext()) {
            String table = (String) ((Row) columns.next()).get("TABLE_NAME");
            // Only tables with a definition and a COMPONENT_ID column are cleared. InvHWComponent
            // is skipped here because it is cleared by COMPUTER_ID after its component rows are
            // gone.
            if (MetaDataUtil.findTableDefinition(table) != null && MetaDataUtil.findTableDefinition(table).getColumnType("COMPONENT_ID") != null && !table.equals("InvHWComponent")) {
                removeComputers(table, "COMPONENT_ID", componentIds);
            }
        }
        if (hardwareRead) {
            removeComputers("InvHWComponent", "COMPUTER_ID", resourceIds);
        }
        // Runs even when the hardware read failed, so software, certificate, user and scan rows
        // are removed either way.
        for (String[] table : INVENTORY_TABLES) {
            removeComputers(table[0], table[1], resourceIds);
        }
        logger.log(Level.INFO, "Inventory of computers {0} removed", resourceIds);
    }

    /** Keeps the deleted computer (InvComputerHistory). */
    public void addComputersToInvHistory(JSONObject resourceProperties) {
        try {
            DataObject historyDO = new WritableDataObject();
            Row row = new Row("InvComputerHistory");
            // RESOURCE_ID must be present and numeric as text; otherwise the error is logged and
            // no row is added. NAME and DOMAIN_NETBIOS_NAME fall back to null.
            row.set("RESOURCE_ID", Long.valueOf(resourceProperties.get("RESOURCE_ID").toString()));
            row.set("NAME", resourceProperties.optString("NAME", null));
            row.set("DOMAIN_NETBIOS_NAME", resourceProperties.optString("DOMAIN_NETBIOS_NAME", null));
            // Milliseconds since the epoch, taken at the time of the call.
            row.set("DELETED_TIME", System.currentTimeMillis());
            historyDO.addRow(row);
            DataAccess.add(historyDO);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while keeping the history of " + resourceProperties, e);
        }
    }

    /** Deletes the rows of the computers. */
    public static void removeComputers(String tableName, String columnName, List resourceIds) {
        // Lets callers such as regenerateSWMetering pass an empty or null list without a delete
        // being made.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return;
        }
        InvDBUtil.delete(tableName, columnName, resourceIds);
    }

    /** Technicians that manage all computers. */
    public static ArrayList getAssetAdminUsers() {
        return InvDBUtil.getLoginIDsForAAARoleName("All_Managed_Computer");
    }

    /** The first of the users other than the technician, or null. */
    public static Long getAdminLoginID(ArrayList loginIds, Long technicianId) {
        // IDs are compared with equals. For [5, 7] and technician 5 the result is 7, and for [5]
        // it is null.
        for (Object loginId : loginIds) {
            if (!loginId.equals(technicianId)) {
                return (Long) loginId;
            }
        }
        return null;
    }

    /**
     * Gives the technician each SCHEDULE_* parameter of the admin login, by name and value,
     * through updateInvTechnicianParameter. A null admin, which getAdminLoginID returns when no
     * other user is listed, copies nothing, and so does a failed read.
     */
    public static void copyScheduleToUser(Long technicianId, Long adminLoginId) {
        if (adminLoginId == null) {
            return;
        }
        for (Row param : getRows("InvTechnicianParams", new Criteria(Column.getColumn("InvTechnicianParams", "TECH_ID"), adminLoginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvTechnicianParams", "PARAM_NAME"), "SCHEDULE_*", QueryConstants.LIKE)))) {
            InvDBUtil.getInstance().updateInvTechnicianParameter(technicianId, (String) param.get("PARAM_NAME"), (String) param.get("PARAM_VALUE"));
        }
    }

    public static void removeScheduleToUser(Long technicianId) {
        // Deletes only the technician's parameters whose names match SCHEDULE_*, the same set that
        // copyScheduleToUser copies.
        InvDBUtil.delete("InvTechnicianParams", new Criteria(Column.getColumn("InvTechnicianParams", "TECH_ID"), technicianId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("InvTechnicianParams", "PARAM_NAME"), "SCHEDULE_*", QueryConstants.LIKE)));
    }

    /** Removes the technician's own scheduled inventory summary. */
    public static void removeExistingSchedule(Long technicianId) {
        try {
            // The login ID is mapped to its user ID because SchedulerClasses is keyed by user. Any
            // error is logged, and schedules not yet removed are left.
            Long userId = DMUserHandler.getUserID(technicianId);
            Criteria criteria = new Criteria(Column.getColumn("SchedulerClasses", "USER_ID"), userId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("SchedulerClasses", "CLASS_NAME"), "com.adventnet.sym.server.inventory.InvSummaryGenerationTask", QueryConstants.EQUAL));
            for (Object scheduleId : InvDBUtil.getValues("SchedulerClasses", criteria, "SCHEDULER_CLASS_ID")) {
                removeSchedule((Long) scheduleId);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while removing the inventory schedule of " + technicianId, e);
        }
    }

    static void removeSchedule(Long scheduleId) {
        // Rows that point to the task are deleted before its SchedulerClasses row, with the
        // scheduler class ID serving as the task ID in each.
        for (String table : new String[]{"TaskToUserRel", "TaskToCustomerRel", "TaskDetails"}) {
            InvDBUtil.delete(table, "TASK_ID", scheduleId);
        }
        InvDBUtil.delete("SchedulerClasses", "SCHEDULER_CLASS_ID", scheduleId);
    }

    /** The deleted user's inventory schedules go to the admin user. */
    public static void updateScheduleToUser(Long adminUserId, Long deletedUserId) {
        try {
            // Both tables are moved from the deleted user's ID to the admin's. If the first update
            // fails, the second is not tried.
            for (String table : new String[]{"SchedulerClasses", "TaskToUserRel"}) {
                UpdateQuery query = new UpdateQueryImpl(table);
                query.setCriteria(new Criteria(Column.getColumn(table, "USER_ID"), deletedUserId, QueryConstants.EQUAL));
                query.setUpdateColumn("USER_ID", adminUserId);
                DataAccess.update(query);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while moving the schedules of user " + deletedUserId, e);
        }
    }

    public static void copyAlertsToUser(Long technicianId, Long adminLoginId) {
        copyRows("CustomerTechAlertTypeRel", "TECH_ID", technicianId, adminLoginId);
    }

    public static void copyAlertsMailDetailsToUser(Long technicianId, Long adminLoginId) {
        // Addresses are keyed by LOGIN_ID and the alert mail rows by TECH_ID. Each table is copied
        // on its own, so a failure in one does not stop the other.
        copyRows("EMailAddrToCustTechRel", "LOGIN_ID", technicianId, adminLoginId);
        copyRows("CustomerTechEmailDCAlert", "TECH_ID", technicianId, adminLoginId);
    }

    public static void removeAlertsToUser(Long technicianId) {
        InvDBUtil.delete("CustomerTechAlertTypeRel", "TECH_ID", technicianId);
    }

    public static void removeAlertsMailDetailsToUser(Long technicianId) {
        // Uses the same columns as copyAlertsMailDetailsToUser, so it removes what that method
        // gave the technician along with any rows the technician had before.
        InvDBUtil.delete("EMailAddrToCustTechRel", "LOGIN_ID", technicianId);
        InvDBUtil.delete("CustomerTechEmailDCAlert", "TECH_ID", technicianId);
    }

    /** The deleted user's mail address (user_contact_info EMAIL_ID) no longer gets inventory alerts. */
    public static void deleteInvEmailNotification(Long userId, JSONObject userContactInfo) {
        // A null info object, a missing key or an empty address deletes nothing.
        String email = userContactInfo == null ? null : userContactInfo.optString("EMAIL_ID", null);
        if (email != null && !email.isEmpty()) {
            // The match is on the address alone, so the address is removed for every technician
            // listing it.
            InvDBUtil.delete("EMailAddrToCustTechRel", new Criteria(Column.getColumn("EMailAddrToCustTechRel", "EMAIL_ADDR"), email, QueryConstants.EQUAL, false));
        }
    }

    /** The group's computers changed: the prohibited software list goes to the agents again. */
    public static void initiatePSWExclusionHandling(Long cgId, Long customerId, JSONObject resourceProperties) {
        // The group and customer IDs are only logged; the send itself takes no arguments.
        logger.log(Level.INFO, "Prohibited software of group {0} (customer {1}) sent again", new Object[]{cgId, customerId});
        InvSWUtils.getInstance().sendProhibitedSWDetails();
    }

    /** Deletes the group's prohibited-software filter file (psw-filter-&lt;group&gt;.xml) of the customer. */
    public static void deletePSWFiltersXML(Long cgId, Long customerId, JSONObject resourceProperties) {
        File file = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "psw-filter-" + cgId + ".xml");
        // A missing file is left alone, and a failed delete is logged, not thrown.
        if (file.exists() && !file.delete()) {
            logger.log(Level.WARNING, "Could not delete {0}", file);
        }
    }

    /** The group's properties as text, for the collection meta data. */
    public Properties fillCGProperties(JSONObject resourceProperties) {
        Properties properties = new Properties();
        // Null values are skipped because Properties holds no nulls. Other values become text, so
        // 5 turns into "5".
        for (String key : resourceProperties.keySet()) {
            if (!resourceProperties.isNull(key)) {
                properties.setProperty(key, String.valueOf(resourceProperties.get(key)));
            }
        }
        return properties;
    }

    /** The group's block-executable collection when the technician's scope holds the group, else -1. */
    public static Long getCollectionIDForCustomGroup(Long cgId, Long loginId) {
        Criteria criteria = new Criteria(Column.getColumn("UserCustomGroupMapping", "LOGIN_ID"), loginId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("UserCustomGroupMapping", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
        // Scope is checked by finding any UserCustomGroupMapping row for the login and group, and
        // only then is the collection looked up.
        return InvDBUtil.getValues("UserCustomGroupMapping", criteria, "LOGIN_ID").isEmpty() ? -1L : BlockExecUtil.getCollectionIDForCustomGroup(cgId);
    }

    /**
     * Each of the admin's rows is copied column by column into a new row whose key column is set
     * to the technician. For example, admin 3's row with some value V becomes a row for technician
     * 9 with the same V. All copies are added in one call, none are added when the admin has no
     * rows, and errors are logged.
     */
    private static void copyRows(String tableName, String columnName, Long technicianId, Long adminLoginId) {
        if (adminLoginId == null) {
            return;
        }
        try {
            DataObject copies = new WritableDataObject();
            for (Row row : getRows(tableName, new Criteria(Column.getColumn(tableName, columnName), adminLoginId, QueryConstants.EQUAL))) {
                Row copy = new Row(tableName);
                for (Object column : row.getColumns()) {
                    copy.set((String) column, row.get((String) column));
                }
                copy.set(columnName, technicianId);
                copies.addRow(copy);
            }
            if (!copies.isEmpty()) {
                DataAccess.add(copies);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while copying " + tableName + " of " + adminLoginId + " to " + technicianId, e);
        }
    }

    private static List<Row> getRows(String tableName, Criteria criteria) {
        List<Row> rows = new ArrayList<Row>();
        try {
            // An error is logged and the rows read so far are returned, so callers treat a failed
            // read as having no rows.
            for (Iterator it = DataAccess.get(tableName, criteria).getRows(tableName); it.hasNext(); ) {
                rows.add((Row) it.next());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName, e);
        }
        return rows;
    }
}

/*
 * Gathers the inventory module's data access: name/value parameter tables, deletes, and reads of
 * inventory tables. Most methods lead into the static helpers at the end. getValue and getValues
 * read one column of the matching rows; upsert reads the first matching row or makes a new one and
 * sets the given column pairs; delete removes matching rows once the table is known to exist.
 * These helpers log and swallow exceptions and return null, an empty list or an empty DataObject,
 * so a caller must treat an empty or null result as possibly a failure.
 */
package com.adventnet.sym.server.inventory;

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
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Inventory data access: the inventory parameters (server-wide InvParams, per technician
 * InvTechnicianParams, per customer and technician InvCustTechnicianParams, commercial software
 * InvCommSWParams), and the inventory tables read by the inventory jobs.
 */
public class InvDBUtil {
    /**
     * Named InventoryLogger rather than the InventoryLog of the other inventory classes, so this
     * class logs to its own logger.
     */
    private static Logger logger = Logger.getLogger("InventoryLogger");
    private static InvDBUtil invDBUtil = null;

    public static InvDBUtil getInstance() {
        if (invDBUtil == null) {
            invDBUtil = new InvDBUtil();
        }
        return invDBUtil;
    }

    // ---- parameters ----

    public String getInvParameter(String paramName) {
        // Null when the parameter is unset or the read fails.
        return (String) getValue("InvParams", paramCriteria("InvParams", paramName), "PARAM_VALUE");
    }

    /** The numeric inventory parameter (a limit or a time), 0 when it is unset or not a number. */
    public static int getParamValue(String paramName) {
        // Example: " 30 " gives 30 after trim, while "abc", an empty value, a missing row or a
        // number beyond int range all give 0. A result of 0 therefore cannot tell an unset
        // parameter from a zero one.
        String value = getInstance().getInvParameter(paramName);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public void updateInvParameter(String paramName, String paramValue) {
        // Inserts the name/value row or overwrites the first existing one; upsert logs any error
        // instead of throwing.
        upsert("InvParams", paramCriteria("InvParams", paramName), new Object[][]{{"PARAM_NAME", paramName}, {"PARAM_VALUE", paramValue}});
    }

    public void deleteInvParameter(String paramName) {
        delete("InvParams", paramCriteria("InvParams", paramName));
    }

    public String getCommSWParameter(String paramName) {
        // Read from InvCommSWParams with the same name match as getInvParameter.
        return (String) getValue("InvCommSWParams", paramCriteria("InvCommSWParams", paramName), "PARAM_VALUE");
    }

    /**
     * Reads the technician's own row only. When that technician has none it returns null and does
     * not fall back to the server-wide InvParams value.
     */
    public String getInvParameter(Long technicianId, String paramName) {
        return (String) getValue("InvTechnicianParams", techCriteria(technicianId, paramName), "PARAM_VALUE");
    }

    public void updateInvTechnicianParameter(Long technicianId, String paramName, String paramValue) {
        // Keyed by technician and name, so each technician holds at most the one row that upsert
        // writes.
        upsert("InvTechnicianParams", techCriteria(technicianId, paramName), new Object[][]{{"TECH_ID", technicianId}, {"PARAM_NAME", paramName}, {"PARAM_VALUE", paramValue}});
    }

    public void deleteInvTechnicianParameter(String paramName, Long technicianId) {
        // Takes the name before the technician, the reverse order of updateInvTechnicianParameter.
        delete("InvTechnicianParams", techCriteria(technicianId, paramName));
    }

    public void deleteInvParamsForAllAdmins(String paramName) {
        // With no TECH_ID criterion, this removes the parameter from the rows of every technician.
        delete("InvTechnicianParams", paramCriteria("InvTechnicianParams", paramName));
    }

    public void addInvCustTechnicianParameter(Long customerId, Long technicianId, String paramName, String paramValue) {
        // The key is customer, technician and name; an existing row is overwritten, otherwise a
        // new one is added.
        Criteria criteria = paramCriteria("InvCustTechnicianParams", paramName)
                .and(new Criteria(Column.getColumn("InvCustTechnicianParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("InvCustTechnicianParams", "TECH_ID"), technicianId, QueryConstants.EQUAL));
        upsert("InvCustTechnicianParams", criteria, new Object[][]{{"CUSTOMER_ID", customerId}, {"TECH_ID", technicianId}, {"PARAM_NAME", paramName}, {"PARAM_VALUE", paramValue}});
    }

    /**
     * Sets the parameter for every technician of the customer.
     */
    public void updateInvCustTechnicianParameter(Long customerId, String paramName, String paramValue) {
        // Changes only rows that already exist. A customer with no row for this name gets none
        // added, unlike with addInvCustTechnicianParameter. Failures are logged, not thrown.
        try {
            Criteria criteria = paramCriteria("InvCustTechnicianParams", paramName)
                    .and(new Criteria(Column.getColumn("InvCustTechnicianParams", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            DataObject paramDO = DataAccess.get("InvCustTechnicianParams", criteria);
            Iterator rows = paramDO.getRows("InvCustTechnicianParams");
            // The rows are copied out first, so updateRow is never called while the DataObject's
            // row iterator is still open.
            List<Row> updated = new ArrayList<Row>();
            while (rows.hasNext()) {
                updated.add((Row) rows.next());
            }
            for (Row row : updated) {
                row.set("PARAM_VALUE", paramValue);
                paramDO.updateRow(row);
            }
            // Skips the database round trip when no row matched.
            if (!updated.isEmpty()) {
                DataAccess.update(paramDO);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while updating " + paramName + " of customer " + customerId, e);
        }
    }

    /**
     * The overall summary task follows the summary frequency kept in the inventory parameters;
     * a changed server profile sets it again from INV_SUMMARY_FREQUENCY_PROFILE.
     */
    public static void changeOverallSummaryTaskFrequency() {
        // Nothing changes when INV_SUMMARY_FREQUENCY_PROFILE is unset; otherwise its text is
        // copied as is, without checking it.
        String frequency = getInstance().getInvParameter("INV_SUMMARY_FREQUENCY_PROFILE");
        if (frequency != null) {
            getInstance().updateInvParameter("INV_SUMMARY_FREQUENCY", frequency);
        }
    }

    // ---- deletes ----

    public static void delete(String tableName, String columnName, List values) {
        // A null or empty list deletes nothing, so an IN criterion with no values is never built.
        if (values != null && !values.isEmpty()) {
            delete(tableName, new Criteria(Column.getColumn(tableName, columnName), values.toArray(), QueryConstants.IN));
        }
    }

    public static void delete(String tableName, String columnName, Long value) {
        // Goes through delete(String, Criteria), so a table without a definition is skipped and
        // errors are only logged.
        delete(tableName, new Criteria(Column.getColumn(tableName, columnName), value, QueryConstants.EQUAL));
    }

    // ---- inventory data ----

    public static ArrayList getLoginIDsForAAARoleName(String roleName) {
        ArrayList loginIds = new ArrayList();
        try {
            // Walks login, account, authorized role and role to find the logins that hold the
            // named role; the list is empty when nothing matches or the query fails.
            SelectQuery query = new SelectQueryImpl(Table.getTable("AaaLogin"));
            query.addJoin(new Join("AaaLogin", "AaaAccount", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[]{"ACCOUNT_ID"}, new String[]{"ACCOUNT_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[]{"ROLE_ID"}, new String[]{"ROLE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));
            query.setCriteria(new Criteria(Column.getColumn("AaaRole", "NAME"), roleName, QueryConstants.EQUAL));
            Iterator rows = DataAccess.get(query).getRows("AaaLogin");
            while (rows.hasNext()) {
                loginIds.add(((Row) rows.next()).get("LOGIN_ID"));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting logins of role " + roleName, e);
        }
        return loginIds;
    }

    public static DataObject getCertificateDOFromDB(String serialNumber) {
        // An empty DataObject comes back both when no certificate has this serial number and when
        // the read fails.
        return getDO("InvCertificates", new Criteria(Column.getColumn("InvCertificates", "SERIAL_NUMBER"), serialNumber, QueryConstants.EQUAL));
    }

    public static DataObject getCertificateStoresDO() {
        return getDO("InvCertificateStores", null);
    }

    /**
     * The stored inventory of one class of the computer: for certificates (class 47) its
     * InvCertToComputerRel rows with their InvCertificates and InvCertToUserRel rows.
     */
    public static DataObject getInventoryDataInDB(String computerName, Long resourceId, int classId, Long customerId, boolean isUserData) {
        try {
            // The inner join keeps only links whose certificate exists; the left join keeps
            // certificates that have no user rows.
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvCertToComputerRel"));
            query.addJoin(new Join("InvCertToComputerRel", "InvCertificates", new String[]{"CERTIFICATE_ID"}, new String[]{"CERTIFICATE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("InvCertToComputerRel", "InvCertToUserRel", new String[]{"CERT_REL_ID"}, new String[]{"CERT_REL_ID"}, Join.LEFT_JOIN));
            query.addSelectColumn(Column.getColumn(null, "*"));
            // Rows are filtered by the resource ID alone.
            query.setCriteria(new Criteria(Column.getColumn("InvCertToComputerRel", "COMPUTER_ID"), resourceId, QueryConstants.EQUAL));
            return DataAccess.get(query);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading inventory class " + classId + " of " + computerName, e);
        }
        // On failure a fresh empty WritableDataObject is returned, so callers never receive null.
        return new WritableDataObject();
    }

    public ArrayList getGloballyExcludedComputers() {
        return getValues("InvGloballyExcludedComputers", null, "RESOURCE_ID");
    }

    /**
     * The install-date format of a software ("--" when none is recorded).
     */
    public String getInstalledFormat(Long softwareId) {
        Object format = getValue("InvSW", new Criteria(Column.getColumn("InvSW", "SOFTWARE_ID"), softwareId, QueryConstants.EQUAL), "INSTALLED_FORMAT");
        // Example: a stored format is returned as its string; no row, a null column or a failed
        // read gives "--".
        return format != null ? String.valueOf(format) : "--";
    }

    /**
     * Where each property the agents post is stored: InvTableColumn rows (CLASS_ID, PROPERTY_ID,
     * TABLE_NAME, COLUMN_NAME).
     */
    public DataObject getInvTableColumnDO() {
        return getDO("InvTableColumn", null);
    }

    /**
     * The InvTableColumn rows of one class.
     */
    public ArrayList getInvTableColumnList(int classId) {
        // Returns the Row objects themselves rather than column values; the list is empty for an
        // unknown class or on failure.
        ArrayList columns = new ArrayList();
        try {
            Iterator rows = getDO("InvTableColumn", new Criteria(Column.getColumn("InvTableColumn", "CLASS_ID"), classId, QueryConstants.EQUAL)).getRows("InvTableColumn");
            while (rows.hasNext()) {
                columns.add(rows.next());
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading the columns of class " + classId, e);
        }
        return columns;
    }

    /**
     * SQL of the latest time any software was detected on a computer.
     */
    public String getMaxDetectedTimeSQL() {
        // Only the SQL text is built here; running it is left to the caller.
        return "SELECT MAX(DETECTED_TIME) FROM InvSWInstalled";
    }

    /** The metering rule of that name; 0 when there is none. */
    public Long getMeteringRuleID(Object ruleName) {
        Long ruleID = (Long) getValue("AppDefDetails", new Criteria(Column.getColumn("AppDefDetails", "RULE_NAME"), ruleName, QueryConstants.EQUAL), "APP_DEFINITION_ID");
        // 0 rather than null when no rule has that name or the read fails.
        return ruleID == null ? 0L : ruleID;
    }

    public Long getSoftwareGroupID(String groupName) {
        // Null when no group has that name or the read fails.
        return (Long) getValue("InvSWGroup", new Criteria(Column.getColumn("InvSWGroup", "GROUP_NAME"), groupName, QueryConstants.EQUAL), "GROUP_ID");
    }

    /**
     * True once a computer of the customer has sent its inventory.
     */
    public boolean isInventoryScanDone(Long customerId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("InvComputer"));
            // Joins InvComputer to Resource on COMPUTER_ID = RESOURCE_ID to filter by the
            // customer. One matching row is enough for true, and a query failure gives false.
            query.addJoin(new Join("InvComputer", "Resource", new String[]{"COMPUTER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("InvComputer", "COMPUTER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            return !DataAccess.get(query).isEmpty();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking inventory of customer " + customerId, e);
        }
        return false;
    }

    public void populateMetroAppScanStatus(Long resourceId, int status) {
        Criteria criteria = new Criteria(Column.getColumn("InvMetroAppScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // One row per computer; each call overwrites the status and its time.
        upsert("InvMetroAppScanStatus", criteria, new Object[][]{{"RESOURCE_ID", resourceId}, {"STATUS", status}, {"UPDATED_TIME", System.currentTimeMillis()}});
    }

    public void removeMetroAppScanStatus(Long resourceId) {
        delete("InvMetroAppScanStatus", "RESOURCE_ID", resourceId);
    }

    public void updateFullScanReceivedTime(Long resourceId, long postTime) {
        Criteria criteria = new Criteria(Column.getColumn("InvComputerScanStatus", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
        // Only FULL_SCAN_RECEIVED_TIME is set, so the other columns of an existing row keep their
        // values.
        upsert("InvComputerScanStatus", criteria, new Object[][]{{"RESOURCE_ID", resourceId}, {"FULL_SCAN_RECEIVED_TIME", postTime}});
    }

    public void updateBranchOfficeModifiedDetails(Long branchOfficeId) {
        Criteria criteria = new Criteria(Column.getColumn("InvBranchOfficeModified", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL);
        // Stamps the office as modified now, in one row per office.
        upsert("InvBranchOfficeModified", criteria, new Object[][]{{"BRANCH_OFFICE_ID", branchOfficeId}, {"MODIFIED_TIME", System.currentTimeMillis()}});
    }

    /**
     * Records an uninstall request of the software on each computer (status as given), which the
     * agents pick up.
     */
    public void uninstallSoftware(String softwareId, List<Long> resourceIds, String status) {
        // Each computer gets its own upsert, so an existing request for the same software and
        // computer is reset to the new status and time. softwareId and status are parsed from
        // text; a non-numeric value throws NumberFormatException out of the method, and the rows
        // already written stay.
        for (Long resourceId : resourceIds) {
            Criteria criteria = new Criteria(Column.getColumn("InvSWUninstallRequest", "SOFTWARE_ID"), Long.valueOf(softwareId), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("InvSWUninstallRequest", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            upsert("InvSWUninstallRequest", criteria, new Object[][]{{"SOFTWARE_ID", Long.valueOf(softwareId)}, {"RESOURCE_ID", resourceId}, {"STATUS", Integer.valueOf(status)}, {"REQUESTED_TIME", System.currentTimeMillis()}});
        }
    }

    // ---- helpers ----

    private static Criteria paramCriteria(String tableName, String paramName) {
        // The PARAM_NAME match that every parameter table here is keyed on.
        return new Criteria(Column.getColumn(tableName, "PARAM_NAME"), paramName, QueryConstants.EQUAL);
    }

    private static Criteria techCriteria(Long technicianId, String paramName) {
        // Always targets InvTechnicianParams, whatever table the caller works on.
        return paramCriteria("InvTechnicianParams", paramName).and(new Criteria(Column.getColumn("InvTechnicianParams", "TECH_ID"), technicianId, QueryConstants.EQUAL));
    }

    /**
     * Returns the column of the first matching row only. Other matches are ignored, and null
     * stands for no row, a null column and a failure alike.
     */
    public static Object getValue(String tableName, Criteria criteria, String columnName) {
        try {
            DataObject dataObject = DataAccess.get(tableName, criteria);
            if (!dataObject.isEmpty()) {
                return dataObject.getFirstValue(tableName, columnName);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName + "." + columnName, e);
        }
        return null;
    }

    /**
     * Returns one value per matching row, null values included. On a failure it returns what was
     * collected before the exception, usually nothing.
     */
    public static ArrayList getValues(String tableName, Criteria criteria, String columnName) {
        ArrayList values = new ArrayList();
        try {
            Iterator rows = DataAccess.get(tableName, criteria).getRows(tableName);
            while (rows.hasNext()) {
                values.add(((Row) rows.next()).get(columnName));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName + "." + columnName, e);
        }
        return values;
    }

    /**
     * Package-private; returns an empty WritableDataObject instead of throwing.
     */
    static DataObject getDO(String tableName, Criteria criteria) {
        try {
            return DataAccess.get(tableName, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while reading " + tableName, e);
        }
        return new WritableDataObject();
    }

    public static void upsert(String tableName, Criteria criteria, Object[][] values) {
        try {
            DataObject dataObject = DataAccess.get(tableName, criteria);
            // Only the first matching row is updated, and the rest stay untouched. A new Row
            // receives only the listed columns, so the pairs must include the key columns, as each
            // call here does.
            Row row = dataObject.isEmpty() ? new Row(tableName) : dataObject.getFirstRow(tableName);
            for (Object[] value : values) {
                row.set((String) value[0], value[1]);
            }
            DBUtil.addOrUpdateRow(dataObject, row);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while writing " + tableName, e);
        }
    }

    /** Deletes the rows; a table the database does not have holds none. */
    public static void delete(String tableName, Criteria criteria) {
        // A table with no definition in the database metadata is skipped, so deleting from it is a
        // no-op rather than an error.
        if (com.adventnet.db.persistence.metadata.util.MetaDataUtil.findTableDefinition(tableName) == null) {
            return;
        }
        try {
            DataAccess.delete(tableName, criteria);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while deleting from " + tableName, e);
        }
    }
}

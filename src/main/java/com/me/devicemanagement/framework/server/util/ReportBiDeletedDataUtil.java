/*
 * Builds and schedules records of deleted primary-key values for tables that report queries read
 * from. getPrimaryKeyColumn and invokeWorkerForMultiplePkId encode composite keys by joining parts
 * with "*", and invokeInsertWorker hands the table name, key value and key column to
 * ReportBiDeletedDataInsertWorker through the scheduler. getSelectTableSet and getAnalyticTableId
 * read the report query metadata tables. getAnalyticsPlusTableNames combines a caller-supplied
 * base-table map with the join definitions of matching report queries to produce
 * ReportBIDeletedData rows in memory. The only shared state is the deletion API handle, resolved
 * once when the class loads, and the logger.
 */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.db.persistence.metadata.PrimaryKeyDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.integration.ReportBiDeletedDataInsertWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stateless static helpers; every method logs its failures and returns null, an empty result or
 * partial data instead of throwing.
 */
public class ReportBiDeletedDataUtil {

    /**
     * Resolved once at class load; when the factory yields null, invokeInsertWorker schedules
     * nothing for the life of the class.
     */
    private static final AnalyticsPlusDeletionHandlingAPI analyticsPlusDeletionHandlingAPI = ApiFactoryProvider.getAnalyticsPlusDeletionHandlingAPI();
    public static Logger logger = Logger.getLogger(ReportBiDeletedDataUtil.class.getName());

    /**
     * Get primary key column of given table.
     *
     * @param tableName
     * @return PK Column name
     */
    public static String getPrimaryKeyColumn(String tableName) {
        // Stays null when the metadata lookup throws MetaDataException or the key has no columns,
        // so callers must handle a null column name.
        String primaryKeyColumn = null;
        try {
            TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
            PrimaryKeyDefinition primaryKeyDefinition = tableDefinition.getPrimaryKey();
            List<String> primaryKeyColumnList = primaryKeyDefinition.getColumnList();
            for (String columnName : primaryKeyColumnList) {
                // Columns keep the order of the key definition; a key of RESOURCE_ID then USER_ID
                // gives "RESOURCE_ID*USER_ID", the same separator used for values in
                // invokeWorkerForMultiplePkId.
                if (primaryKeyColumn == null) {
                    primaryKeyColumn = columnName;
                } else {
                    primaryKeyColumn = primaryKeyColumn + "*" + columnName;
                }
            }
        } catch (MetaDataException e) {
            logger.log(Level.SEVERE, "Exception while getting tableDefinition for the table {0} : -------> {1}", new Object[]{tableName, e});
        }
        return primaryKeyColumn;
    }

    /**
     * Invoke insert worker for data matching a composite PK.
     * @param parentPkID
     * @param childPkIds
     * @param tableName
     * @param pkColumnName 
     */
    public static void invokeWorkerForMultiplePkId(Long parentPkID, Long[] childPkIds, String tableName, String pkColumnName) {
        // With a null parent or a null array nothing is scheduled at all.
        if (parentPkID != null && childPkIds != null) {
            String pkId;
            List<String> pkIds = new ArrayList<>();
            for (int i = 0; i < childPkIds.length; i++) {
                // Null children are skipped, so parent 5 with children {7, null, 9} yields ["5*7",
                // "5*9"].
                if (childPkIds[i] != null) {
                    pkId = parentPkID + "*" + childPkIds[i];
                    pkIds.add(pkId);
                }
            }
            // The whole list goes over as one Object[] pkValue, so a single worker run covers
            // every pair; an array left empty by all-null children is still non-null and is still
            // passed on.
            invokeInsertWorker(tableName, pkIds.toArray(), pkColumnName);
        }
    }

    /**
     * Invoke worker for storing deleted data info.
     * The worker is scheduled only when Analytics Plus is integrated.
     *
     * @param tableName table name where the row is existing
     * @param pkValue value of the primary key whose row to be deleted
     * @param pkColumnName primary key column name of the referenced table
     */
    public static void invokeInsertWorker(String tableName, Object pkValue, String pkColumnName) {
        try {
            // Three gates: an API handle exists, Analytics Plus reports itself integrated, and
            // there is a value to record; otherwise the call does nothing.
            if (analyticsPlusDeletionHandlingAPI != null && analyticsPlusDeletionHandlingAPI.isAnalyticsPlusIntegrated() && pkValue != null) {
                HashMap taskInfoMap = new HashMap();
                Properties props = new Properties();
                taskInfoMap.put("taskName", "ReportBIDeletedDataTableInsert");
                // Current time in milliseconds, so the task is due immediately.
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                props.put("tableName", tableName);
                props.put("pkValue", pkValue);
                props.put("pkColumnName", pkColumnName);
                // The worker is named by class and run by the scheduler, so this method returns
                // without waiting for the rows to be written.
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ReportBiDeletedDataInsertWorker.class.getCanonicalName(), taskInfoMap, props);
                // Logging the runtime class shows whether pkValue arrived as a single value or as
                // the Object[] built for composite keys.
                logger.log(Level.FINE, "The data {0} of data type {1} encounters for insertion in REPORTBIDELETEDDATATABLE", new Object[]{pkValue.toString(), pkValue.getClass().getName()});
            }
        } catch (Exception e) {
            // Any exception, including one from the integration check, is logged and swallowed so
            // the calling delete path carries on.
            logger.log(Level.SEVERE, "Exception occurred while initiating reportBiDeletedData scheduler ", e);
        }
    }

    /**
     * Get tables group based on select query.
     *
     * @param restrictedModuleCriteria
     * @return Table set
     */
    public static Set<String> getSelectTableSet(Criteria restrictedModuleCriteria) {
        Set<String> tableSet = new HashSet<>();
        // The inner join on SelectTable.QUERYID = ReportBIQuery.QUERY_ID keeps only tables that
        // appear in a report query.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("SelectTable"));
        selectQuery.setDistinct(true);
        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.addJoin(new Join("SelectTable", "ReportBIQuery", new String[]{"QUERYID"}, new String[]{"QUERY_ID"}, Join.INNER_JOIN));
        // A null criteria leaves the query unrestricted, so tables from every report query are
        // returned.
        if (restrictedModuleCriteria != null) {
            selectQuery.setCriteria(restrictedModuleCriteria);
        }
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator it = dataObject.getRows("SelectTable");
                while (it.hasNext()) {
                    Row selectTableRow = (Row) it.next();
                    String tableName = (String) selectTableRow.get("TABLENAME");
                    if (!tableSet.contains(tableName)) {
                        tableSet.add(tableName);
                    }
                }
            }
        } catch (DataAccessException e) {
            // On a read failure the set is returned empty.
            logger.log(Level.SEVERE, "Exception in retrieving data from selectTable:", e);
        }
        return tableSet;
    }

    /**
     * Get table id based on the table name.
     *
     * @param tableName
     * @return TABLE ID
     */
    public static Long getAnalyticTableId(String tableName) {
        // Looks up the report table id by its TABLE_NAME; when several rows match, getFirstRow
        // means only the first one's id is used.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("ReportBIQuery"));
        selectQuery.addSelectColumn(Column.getColumn("ReportBIQuery", "TABLE_ID"));
        selectQuery.setCriteria(new Criteria(new Column("ReportBIQuery", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject == null || dataObject.isEmpty()) {
                // Null covers both no match and a read failure, so ANALYTICS_TABLE_ID may end up
                // null in rows built from it.
                return null;
            } else {
                Row row = dataObject.getFirstRow("ReportBIQuery");
                Long tableId = (Long) row.get("TABLE_ID");
                return tableId;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE, "Exception in retrieving tableid from ReportBIQuery:", ex);
        }
        return null;
    }

    /**
     * Get ReportBiDeletedData table data.
     *
     * @param tableName
     * @param currTablePKColumnName
     * @param deletionValue
     * @param reportBIBaseTable
     * @param restrictedModuleCriteria
     * @return DataObject for ReportBiDeletedData table
     */
    public static DataObject getAnalyticsPlusTableNames(String tableName, String currTablePKColumnName, String deletionValue, HashMap<String, List<String>> reportBIBaseTable, Criteria restrictedModuleCriteria) {
        // Rows are only collected in this object; the method itself writes nothing to the
        // database.
        DataObject dataObject = new WritableDataObject();
        // Each base table mapped to tableName gets a row with JOIN_TYPE 2 and no join or parent
        // columns, costing one getAnalyticTableId query per base table.
        if (reportBIBaseTable.containsKey(tableName)) {
            for (String baseTableName : reportBIBaseTable.get(tableName)) {
                Row reportBIDeleteRow = new Row("ReportBIDeletedData");
                reportBIDeleteRow.set("ANALYTICS_TABLE_ID", getAnalyticTableId(baseTableName));
                reportBIDeleteRow.set("ANALYTICS_TABLE_NAME", baseTableName);
                reportBIDeleteRow.set("TABLE_NAME", tableName);
                reportBIDeleteRow.set("DELETED_PK_ID", deletionValue);
                reportBIDeleteRow.set("DELETED_PRIMARY_KEY_COLUMN", currTablePKColumnName);
                reportBIDeleteRow.set("JOIN_TYPE", 2);
                try {
                    dataObject.addRow(reportBIDeleteRow);
                } catch (DataAccessException e) {
                    logger.log(Level.SEVERE, "Exception occurred in adding data in the table " + baseTableName, e);
                }
            }
        }
        // Second pass: find the report queries whose select tables include tableName, together
        // with their join definitions, to describe how the deleted row links to its parent table.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("ReportBIQuery"));
        selectQuery.setDistinct(true);
        ArrayList colList = new ArrayList<>();
        colList.add(new Column("ReportBIQuery", "TABLE_ID"));
        colList.add(new Column("ReportBIQuery", "QUERY_ID"));
        colList.add(new Column("ReportBIQuery", "TABLE_NAME"));
        colList.add(new Column("SelectQuery", "QUERYID"));
        colList.add(new Column("SelectTable", "QUERYID"));
        colList.add(new Column("SelectTable", "TABLEALIAS"));
        colList.add(new Column("JoinTable", "JOINTYPE"));
        colList.add(new Column("JoinTable", "QUERYID"));
        colList.add(new Column("JoinTable", "TABLEALIAS"));
        colList.add(new Column("JoinTable", "REFERENCEDTABLE"));
        colList.add(new Column("JoinColumns", "QUERYID"));
        colList.add(new Column("JoinColumns", "BASETABLECOLUMN"));
        colList.add(new Column("JoinColumns", "TABLEALIAS"));
        colList.add(new Column("JoinColumns", "REFERENCEDTABLECOLUMN"));
        selectQuery.addSelectColumns(colList);
        selectQuery.addJoin(new Join("ReportBIQuery", "SelectQuery", new String[]{"QUERY_ID"}, new String[]{"QUERYID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("SelectQuery", "SelectTable", new String[]{"QUERYID"}, new String[]{"QUERYID"}, Join.INNER_JOIN));
        // Joining on both QUERYID and TABLEALIAS ties the join rows to the same alias as the
        // matched select table.
        selectQuery.addJoin(new Join("SelectTable", "JoinTable", new String[]{"QUERYID", "TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("JoinTable", "JoinColumns", new String[]{"QUERYID", "TABLEALIAS"}, new String[]{"QUERYID", "TABLEALIAS"}, Join.INNER_JOIN));
        Criteria referencedTableCriteria = new Criteria(new Column("SelectTable", "TABLENAME"), tableName, QueryConstants.EQUAL);
        if (restrictedModuleCriteria != null) {
            selectQuery.setCriteria(referencedTableCriteria.and(restrictedModuleCriteria));
        } else {
            selectQuery.setCriteria(referencedTableCriteria);
        }
        try {
            DataObject resultObject = SyMUtil.getPersistence().get(selectQuery);
            if (resultObject != null && !resultObject.isEmpty()) {
                // For each report query only the first related SelectQuery, SelectTable and
                // JoinTable rows are followed, while every JoinColumns row under that join is
                // visited.
                Iterator<Row> iter = resultObject.getRows("ReportBIQuery");
                while (iter.hasNext()) {
                    Row reportBIRow = iter.next();
                    Row selectQueryRow = resultObject.getFirstRow("SelectQuery", reportBIRow);
                    Row selectTableRow = resultObject.getFirstRow("SelectTable", selectQueryRow);
                    Row joinRow = resultObject.getFirstRow("JoinTable", selectTableRow);
                    Iterator<Row> joinColumnIter = resultObject.getRows("JoinColumns", joinRow);
                    while (joinColumnIter.hasNext()) {
                        Row joinColumnRow = joinColumnIter.next();
                        Long analyticTableId = (Long) reportBIRow.get("TABLE_ID");
                        String analyticsTableName = (String) reportBIRow.get("TABLE_NAME");
                        // String.valueOf turns a null column value into the text "null" rather
                        // than leaving it null.
                        String joinType = String.valueOf(joinRow.get("JOINTYPE"));
                        String joinColumn = String.valueOf(joinColumnRow.get("REFERENCEDTABLECOLUMN"));
                        String parentTable = String.valueOf(joinRow.get("REFERENCEDTABLE"));
                        String parentColumn = String.valueOf(joinColumnRow.get("BASETABLECOLUMN"));
                        Criteria ct1 = new Criteria(new Column("ReportBIDeletedData", "ANALYTICS_TABLE_ID"), analyticTableId, QueryConstants.EQUAL);
                        Criteria ct2 = new Criteria(new Column("ReportBIDeletedData", "TABLE_NAME"), tableName, QueryConstants.EQUAL);
                        Criteria ct3 = new Criteria(new Column("ReportBIDeletedData", "DELETED_PK_ID"), deletionValue, QueryConstants.EQUAL);
                        // Identifies an already collected row for the same report table, source
                        // table and deleted key.
                        Criteria updateCriteria = ct1.and(ct2).and(ct3);
                        Row getRow = dataObject.getRow("ReportBIDeletedData", updateCriteria);
                        // A found row with a join column gets this column pair appended, e.g.
                        // RESOURCE_ID then USER_ID becomes "RESOURCE_ID*USER_ID", with the parent
                        // columns appended in the same order; a row from the base-table map has no
                        // join column, so it is left as is and no join row is added for that
                        // report table.
                        if (getRow != null) {
                            if (getRow.get("TABLE_JOIN_COLUMN") != null) {
                                String joinColn = (String) getRow.get("TABLE_JOIN_COLUMN");
                                getRow.set("TABLE_JOIN_COLUMN", (joinColn + "*" + joinColumn));
                                String parentColn = (String) getRow.get("PARENT_REFERENCED_COLUMN");
                                getRow.set("PARENT_REFERENCED_COLUMN", (parentColn + "*" + parentColumn));
                                dataObject.updateRow(getRow);
                            }
                            continue;
                        }
                        // First column pair for this report table: a new row carrying the join
                        // type, parent table and the first column pair.
                        Row reportBIDeleteRow = new Row("ReportBIDeletedData");
                        reportBIDeleteRow.set("ANALYTICS_TABLE_ID", analyticTableId);
                        reportBIDeleteRow.set("ANALYTICS_TABLE_NAME", analyticsTableName);
                        reportBIDeleteRow.set("TABLE_NAME", tableName);
                        reportBIDeleteRow.set("DELETED_PK_ID", deletionValue);
                        reportBIDeleteRow.set("DELETED_PRIMARY_KEY_COLUMN", currTablePKColumnName);
                        reportBIDeleteRow.set("TABLE_JOIN_COLUMN", joinColumn);
                        reportBIDeleteRow.set("JOIN_TYPE", joinType);
                        reportBIDeleteRow.set("PARENT_TABLE", parentTable);
                        reportBIDeleteRow.set("PARENT_REFERENCED_COLUMN", parentColumn);
                        dataObject.addRow(reportBIDeleteRow);
                    }
                }
            }
        } catch (DataAccessException e) {
            // On a query failure the rows collected so far, including all base-table rows, are
            // still returned.
            logger.log(Level.SEVERE, "Exception occurred while getting data from reportBIQuery --------> ", e);
        }
        return dataObject;

    }

}

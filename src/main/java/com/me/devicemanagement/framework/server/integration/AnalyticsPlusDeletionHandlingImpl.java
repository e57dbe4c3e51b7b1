/*
 * Fills a shared cache with primary key columns and column aliases for the tables that report
 * deletion sync covers, then serves lookups from it. loadData is the entry point: it fills the
 * alias cache and then stores a primary key for each table that ReportBiDeletedDataUtil selects.
 * getPKColumnForTable reads through the same "PK_COLUMN" hash and fills any miss on demand. Both
 * the base-table map and the restricting criteria are static, so every instance shares them and
 * passes them to the utility class.
 */
package com.me.devicemanagement.framework.server.integration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.api.AnalyticsPlusDeletionHandlingAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ReportBiDeletedDataUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AnalyticsPlusDeletionHandlingImpl implements AnalyticsPlusDeletionHandlingAPI {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsPlusDeletionHandlingImpl.class.getName());

    /**
     * No code in this class writes to this map; it is only handed to ReportBiDeletedDataUtil, so
     * its contents must be set up elsewhere before deletion lookups run.
     */
    protected static HashMap<String, List<String>> reportBIBaseTable = new HashMap<>();
    /**
     * Stays null until assigned; the same value filters both the table set in loadData and the
     * base and child table lookup.
     */
    protected static Criteria restrictedModulesCriteria = null;

    @Override
    public Set<String> loadData() {

        Set<String> selectTableSet = ReportBiDeletedDataUtil.getSelectTableSet(restrictedModulesCriteria);

        // Filling the alias cache logs its own failures instead of throwing, so loadData goes on
        // to the primary key loop even if that query fails.
        getAnalyticTableColumnAlias();

        for (String childTableName : selectTableSet) {
            // The key is worked out for every table even if the cache already has one; the cached
            // value is kept and this result is then dropped.
            String primaryKeyColumns = ReportBiDeletedDataUtil.getPrimaryKeyColumn(childTableName);

            initializeTablePKColumnToCache(childTableName, primaryKeyColumns);

        }

        return selectTableSet;
    }

    @Override
    public String getPKColumnForTable(String tableName) {
        // Read-through lookup in hash "PK_COLUMN", index 1; unlike the helper below, a cache error
        // here is not caught and reaches the caller.
        String pkColumn = (String) ApiFactoryProvider.getCacheAccessAPI().getFromHashMap("PK_COLUMN", tableName, 1);
        if (pkColumn == null) {
            pkColumn = ReportBiDeletedDataUtil.getPrimaryKeyColumn(tableName);
            initializeTablePKColumnToCache(tableName, pkColumn);
        }
        return pkColumn;
    }

    /**
     * Writes only when the key is missing, so an existing entry is never overwritten, even by a
     * different value; cache errors are logged and swallowed.
     */
    private void initializeTablePKColumnToCache(String childTableName, String primaryKeyColumns) {
        try {
            String pkColumnFromRedis = (String) ApiFactoryProvider.getCacheAccessAPI().getFromHashMap("PK_COLUMN", childTableName, 1);
            if (pkColumnFromRedis != null) {
                LOGGER.log(Level.FINE, "Entry already available in Redis. Table: {0},  "
                        + "PK_COLUMN: {1}", new Object[]{childTableName, pkColumnFromRedis});
            } else {
                ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("PK_COLUMN", childTableName, primaryKeyColumns, 1);
                LOGGER.log(Level.INFO, "Entry newly added in Redis for PK_COLUMN. Table: {0}, "
                        + "PK_COLUMN: {1}", new Object[]{childTableName, primaryKeyColumns});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getting data from Redis cache : ----> ", e);
        }
    }

    /**
     * From delete data table the base table and child tables based on that base table are obtained
     */
    @Override
    public DataObject getAnalyticsPlusTableNames(String tableName, String currTablePKColumnName, String deletionValue) {
        // Hands the shared base-table map and the restricting criteria to the utility along with
        // the caller's deleted row details.
        return ReportBiDeletedDataUtil.getAnalyticsPlusTableNames(tableName, currTablePKColumnName, deletionValue, reportBIBaseTable, restrictedModulesCriteria);
    }

    @Override
    public void getAnalyticTableColumnAlias() {
        // Reads the SelectColumn rows of report queries marked MODIFIED_SYNC_AVAILABLE, joining
        // SelectColumn.QUERYID to ReportBIQuery.QUERY_ID.
        SelectQuery selectQuery = new SelectQueryImpl(new Table("SelectColumn"));
        selectQuery.setCriteria(new Criteria(Column.getColumn("ReportBIQuery", "MODIFIED_SYNC_AVAILABLE"), Boolean.TRUE, QueryConstants.EQUAL));

        selectQuery.addSelectColumn(Column.getColumn(null, "*"));
        selectQuery.addJoin(new Join("SelectColumn", "ReportBIQuery", new String[]{"QUERYID"}, new String[]{"QUERY_ID"}, Join.INNER_JOIN));

        try {
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator i = dataObject.getRows("SelectColumn");
                while (i.hasNext()) {
                    Row selectColumnRow = (Row) i.next();
                    String tableName = (String) selectColumnRow.get("TABLEALIAS");
                    String columnName = (String) selectColumnRow.get("COLUMNNAME");
                    String columnAlias = (String) selectColumnRow.get("COLUMNALIAS");
                    // The cache key joins the table alias and the column name with a dot; for
                    // example the alias "Resource" and the column "NAME" give the key
                    // "Resource.NAME", which maps to that row's COLUMNALIAS.
                    String analyticsTableName = tableName + "." + columnName;
                    // The try block is inside the loop, so a cache failure on one row is logged
                    // and the remaining rows are still stored.
                    try {
                        String pkColumnFromCache = (String) ApiFactoryProvider.getCacheAccessAPI().getFromHashMap("PK_COLUMN_ALIAS", analyticsTableName, 1);
                        if (pkColumnFromCache != null) {
                            LOGGER.log(Level.FINE, "Entry already available in cache. Table: {0},  "
                                    + "PK_COLUMN_ALIAS: {1}", new Object[]{analyticsTableName, pkColumnFromCache});
                        } else {
                            ApiFactoryProvider.getCacheAccessAPI().putIntoHashMap("PK_COLUMN_ALIAS", analyticsTableName, columnAlias, 1);
                            LOGGER.log(Level.INFO, "Entry newly added in cache for PK_COLUMN. Table: {0}, "
                                    + "PK_COLUMN_ALIAS: {1}", new Object[]{analyticsTableName, columnAlias});
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception in getting data from cache : ----> ", e);
                    }
                }

            } else {
                // Having no matching rows is only logged; nothing is cached and no error is
                // raised.
                LOGGER.log(Level.SEVERE, "DataObject is empty for the select Query");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in retrieving data from selectTable:", e);
        }
    }

}

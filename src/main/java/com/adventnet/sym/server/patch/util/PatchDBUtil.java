/*
 * Builds database queries for patch status bookkeeping and runs a few of them itself. Many methods
 * assemble a query object through the query API and return its SQL text from RelationalAPI,
 * logging and rethrowing any failure, so the caller executes the SQL;
 * getPatchInsertScopeAffPatchStatusSQL returns the SelectQuery itself instead.
 * upsertToOriginalTable renders such a select as derived-table text and hands it to the Postgres
 * or MSSQL upsert method, which fills a per-table SQL template with the table's key and column
 * lists and executes it on its own connection. getLatestPatches combines getLatestPatchJoinQuery,
 * getPlatformLatestTimeCriteria (fed by getReleaseTime) and getLatestPatchDefaultCriteria, and
 * updateLastReleaseTime writes the per-platform release times that getReleaseTime reads back. The
 * only shared state is the lazily created instance and two loggers.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.epm.EPMCriteriaProvider;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.sql.SQLProvider;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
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
 * Holds no per-instance state, so one lazily created instance serves every caller; the
 * template-lookup methods at the end are static and need no instance.
 */
public class PatchDBUtil {

    /**
     * Set by getInstance on its first call and reused afterwards.
     */
    private static PatchDBUtil patchDBUtil = null;
    /**
     * Used by getLatestPatches, getPlatformLatestTimeCriteria and updateLastReleaseTime; every
     * other method logs through logger.
     */
    private static final Logger PM_LOGGER = Logger.getLogger("PatchManagementLogger");
    private static Logger logger = Logger.getLogger(PatchDBUtil.class.getName());

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PatchDBUtil getInstance() {
        if (patchDBUtil == null) {
            patchDBUtil = new PatchDBUtil();
        }
        return patchDBUtil;
    }

    /**
     * No criteria is set, so the SQL deletes every row of the named table.
     */
    public String getDeleteSQL(String tableName) throws Exception {
        String sql = null;
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
            sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields one row per ResourceDeploymentStatus resource, holding the smallest DEPLOY_STATUS_ID
     * that resource has in InstallPatchStatus when status 209 is left out.
     */
    public String getPatchResourceDeploymentStatusSQL() throws Exception {
        String sql = null;
        try {
            // The subquery drops status 209 and groups by resource and status, leaving one row per
            // distinct pair; e.g. statuses 205, 205, 209 and 210 for one resource become the rows
            // 205 and 210.
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus"));
            subQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"));
            subQuery.addSelectColumn(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"));
            subQuery.setCriteria(new Criteria(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"), Integer.valueOf(209), QueryConstants.NOT_EQUAL));
            List list = new ArrayList();
            list.add(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"));
            list.add(Column.getColumn("InstallPatchStatus", "DEPLOY_STATUS_ID"));
            GroupByClause groupByClause = new GroupByClause(list);
            subQuery.setGroupByClause(groupByClause);

            DerivedTable dtab = new DerivedTable("a", subQuery);
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourceDeploymentStatus", "b"));
            selectQuery.addSelectColumn(Column.getColumn("b", "RESOURCE_ID"));
            // MIN over the remaining pairs of each resource; for the rows 205 and 210 above the
            // result is 205.
            selectQuery.addSelectColumn(Column.getColumn("a", "DEPLOY_STATUS_ID").minimum());
            // Inner join: a resource with no InstallPatchStatus row, or with only 209 rows, does
            // not appear in the result.
            selectQuery.addJoin(new Join(Table.getTable("ResourceDeploymentStatus", "b"), dtab, new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            list = new ArrayList();
            list.add(Column.getColumn("b", "RESOURCE_ID"));
            groupByClause = new GroupByClause(list);
            selectQuery.setGroupByClause(groupByClause);

            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields SQL moving every PatchClientScanStatus row with SCAN_STATUS_ID 227 to SCAN_STATUS 0
     * and SCAN_STATUS_ID 226, with the given remarks and remark arguments.
     */
    public String getUpdatePatchClientScanStatusSQL(String remarks, String remarksArgs) throws Exception {
        String sql = null;
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
            updateQuery.setUpdateColumn("SCAN_STATUS", 0);
            updateQuery.setUpdateColumn("SCAN_STATUS_ID", 226);
            updateQuery.setUpdateColumn("REMARKS", remarks);
            updateQuery.setUpdateColumn("REMARKS_ARGS", remarksArgs);
            // The timestamp is read while the SQL is built, so every row the SQL touches gets that
            // fixed value no matter when the SQL is run.
            updateQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
            updateQuery.setCriteria(new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), Integer.valueOf(227), QueryConstants.EQUAL));
            sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields SQL switching every CollectionStatus row with STATUS 13 to STATUS 15, stamped with
     * the clock value read while building.
     */
    public String getUpdateCollectionStatusSQL() throws Exception {
        String sql = null;
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("CollectionStatus");
            updateQuery.setUpdateColumn("STATUS", 15);
            updateQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
            updateQuery.setCriteria(new Criteria(Column.getColumn("CollectionStatus", "STATUS"), Integer.valueOf(13), QueryConstants.EQUAL));
            sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Returns whether at least one update of the selectedUpdateIds List
     * is of the specified upadteCatogory. This is function used to check
     * the existence of patches or patch services or Service Packs
     *
     * @param selectedUpdateIds - List<Integer> of UpdateId to be queried for.
     * @param isOs - true for executable Patch/Service Pack Else False
     * @return - At least one of the selection is of specified upadteCatogory
     */
    public boolean applicationDetails(List<Integer> selectedUpdateIds, boolean isOs) {
        // Starts false; a null or empty list skips both branches and returns false without a
        // query.
        boolean isUpdatesEnabled = Boolean.FALSE;
        if (selectedUpdateIds != null && !selectedUpdateIds.isEmpty()) {
            if (isOs) {
                try {
                    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("UpdateDefinition"));
                    // With isOs true, the result is true when any listed ID has an
                    // UpdateDefinition row with CATEGORY 0; e.g. IDs [4, 7] where only 7 has
                    // CATEGORY 0 give true.
                    Criteria crit = new Criteria(Column.getColumn("UpdateDefinition", "UPDATEID"), selectedUpdateIds.toArray(), QueryConstants.IN);
                    crit = crit.and(new Criteria(Column.getColumn("UpdateDefinition", "CATEGORY"), Integer.valueOf(0), QueryConstants.EQUAL));

                    selectQuery.setCriteria(crit);
                    selectQuery.addSelectColumn(Column.getColumn("UpdateDefinition", "UPDATEID"));

                    DataObject updatesDo = SyMUtil.getPersistence().get(selectQuery);
                    if (!updatesDo.isEmpty()) {
                        isUpdatesEnabled = Boolean.TRUE;
                    }
                } catch (DataAccessException ex) {
                    logger.log(Level.SEVERE, "Exception occurred while obtaining update category..", ex);
                }
            } else {
                // With isOs false no query runs and only the presence of the value 2 decides; e.g.
                // [1, 2] gives true and [1, 3] gives false.
                if (selectedUpdateIds.contains(2)) {
                    isUpdatesEnabled = Boolean.TRUE;
                }
            }
        }
        return isUpdatesEnabled;
    }

    /**
     * Yields a COUNT(*) over CollectionToPatch rows of one collection, narrowed by the customer's
     * patch status, by PMPatchLocation and by comparing the status update time with the collection
     * creation time.
     */
    public String getCollectionToPatchSQLForTG(Long customerId, Long collId, boolean isApprovedPatch) throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CollectionToPatch", "ctp"));
            selectQuery.addSelectColumn(Column.getColumn(null, "*").count());

            Criteria joinCrit1 = new Criteria(Column.getColumn("ctp", "PATCHID"), Column.getColumn("cps", "PATCH_ID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("cps", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            Criteria joinCrit3 = new Criteria(Column.getColumn("ctp", "COLLECTION_ID"), Column.getColumn("coll", "COLLECTION_ID"), QueryConstants.EQUAL);
            Criteria pmpatchJoinCrit = new Criteria(Column.getColumn("ctp", "PATCHID"), Column.getColumn("PMPatchLocation", "PATCHID"), QueryConstants.EQUAL);
            // Only PMPatchLocation rows with LANGUAGEID 0 or 1 take part; the join is inner, so a
            // patch with no such row is not counted, and COUNT(*) counts joined rows, so each
            // matching location row adds one.
            pmpatchJoinCrit = pmpatchJoinCrit.and(new Criteria(Column.getColumn("PMPatchLocation", "LANGUAGEID"), new Integer[] {0, 1}, QueryConstants.IN));
            Join pmpatchlocationJoin = new Join(Table.getTable("CollectionToPatch", "ctp"), Table.getTable("PMPatchLocation", "PMPatchLocation"), pmpatchJoinCrit, Join.INNER_JOIN);
            selectQuery.addJoin(pmpatchlocationJoin);
            // The customer test sits in the ON clause of the left join, so another customer's
            // status rows never match and leave the cps columns null rather than removing the
            // patch row.
            selectQuery.addJoin(new Join(Table.getTable("CollectionToPatch", "ctp"), Table.getTable("CustomerPatchStatus", "cps"), joinCrit1.and(joinCrit2), Join.LEFT_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("CollectionToPatch", "ctp"), Table.getTable("Collection", "coll"), joinCrit3, Join.LEFT_JOIN));

            // Approved mode requires STATUS_ID 211; otherwise the compared value is null, and an
            // EQUAL against null is the form this class uses for null checks.
            Integer statusID = isApprovedPatch ? Integer.valueOf(211) : null;
            Criteria crit1 = new Criteria(Column.getColumn("cps", "STATUS_ID"), statusID, QueryConstants.EQUAL);
            Criteria crit2 = new Criteria(Column.getColumn("ctp", "COLLECTION_ID"), collId, QueryConstants.EQUAL);
            // Operator 4 compares cps.UPDATED_TIME with coll.CREATION_TIME; coll comes from a left
            // join on COLLECTION_ID.
            Criteria crit3 = new Criteria(Column.getColumn("cps", "UPDATED_TIME"), Column.getColumn("coll", "CREATION_TIME"), 4);
            // TYPE 0 is applied in the WHERE clause, while the language filter stays in the join
            // condition.
            Criteria pmpatchLocationCrit = new Criteria(Column.getColumn("PMPatchLocation", "TYPE"), 0, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit1.and(crit2).and(crit3).and(pmpatchLocationCrit));
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields a SELECT that produces one candidate CustomerPatchStatus tuple for each Patch row
     * with no status row for this customer, preset to Approved and 211, the clock value at build
     * time and the given user.
     */
    public String getInsertCustomerPatchStatusSQL(Long customerID, Long userID) throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
            List<Column> colList = new ArrayList<>();
            // Each DUMMY_COL function column carries one fixed value for every selected row; its
            // data type is set explicitly right after.
            Column custIDColumn = Column.createFunction("DUMMY_COL", new Object[]{customerID});
            custIDColumn.setDataType("BIGINT");
            colList.add(custIDColumn);
            colList.add(Column.getColumn("Patch", "PATCHID"));
            //Statically assinging approved as the initial DB value 
            Column statusColumn = Column.createFunction("DUMMY_COL", new Object[]{"Approved"});
            statusColumn.setDataType("CHAR");
            colList.add(statusColumn);
            Column statusIDColumn = Column.createFunction("DUMMY_COL", new Object[]{211});
            statusIDColumn.setDataType("INTEGER");
            colList.add(statusIDColumn);
            Column timeColumn = Column.createFunction("DUMMY_COL", new Object[]{System.currentTimeMillis()});
            timeColumn.setDataType("BIGINT");
            colList.add(timeColumn);
            Column userIDColumn = Column.createFunction("DUMMY_COL", new Object[]{userID});
            userIDColumn.setDataType("BIGINT");
            colList.add(userIDColumn);
            // Column order is customer ID, PATCHID, the text Approved, 211, build time, user ID;
            // any INSERT built on this SQL depends on that order.
            selectQuery.addSelectColumns(colList);

            //Criteria to check if the derived table tuple is null or not.
            Criteria criteria = new Criteria(Column.getColumn("a", "PATCH_ID"), null, QueryConstants.EQUAL);
            SelectQuery subQuery = new SelectQueryImpl(Table.getTable("CustomerPatchStatus"));
            subQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "*"));
            // The derived table a exposes every CustomerPatchStatus column under alias a, so the
            // join and the null test can refer to a.PATCH_ID and a.CUSTOMER_ID.
            DerivedTable dtab = new DerivedTable("a", subQuery);

            // A non-null patch database criteria is ANDed in together with an inner join to
            // PMPatchType, so patches without a PMPatchType row then drop out; a null criteria
            // leaves the join off.
            Criteria patchDBSettingsCrit = EPMCriteriaProvider.getInstance().setPatchDBCriteriaForPatch(null);
            if (patchDBSettingsCrit != null) {
                selectQuery.addJoin(new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
                criteria = criteria.and(patchDBSettingsCrit);
            }
            Criteria joinCrit1 = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("a", "PATCH_ID"), QueryConstants.EQUAL);
            Criteria joinCrit2 = new Criteria(Column.getColumn("a", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
            // The customer test in ON plus the a.PATCH_ID null test in WHERE keep only patches
            // lacking a status row for this customer; e.g. patch 10 with a row for customer 1 is
            // still listed when customerID is 2.
            selectQuery.addJoin(new Join(Table.getTable("Patch"), dtab, joinCrit1.and(joinCrit2), Join.LEFT_JOIN));

            selectQuery.setCriteria(criteria);

            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields the SupercededInstallPatchStatus rows that have no InstallPatchStatus row for the
     * same resource and patch, limited by the patch's superseded flag and, with the extension on,
     * a release-time test.
     */
    public String getPatchInsertInstallPatchStatusDataSQL() throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SupercededInstallPatchStatus", "sips"));
            selectQuery.addSelectColumn(Column.getColumn("sips", "*"));
            // The inner join to Patch drops rows whose patch no longer exists, and gives access to
            // ISSUPERCEDED.
            selectQuery.addJoin(new Join(Table.getTable("SupercededInstallPatchStatus", "sips"), Table.getTable("Patch"), new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("SupercededInstallPatchStatus", "sips"), Table.getTable("InstallPatchStatus"), new String[]{"RESOURCE_ID", "PATCH_ID"}, new String[]{"RESOURCE_ID", "PATCH_ID"}, Join.LEFT_JOIN));
            // Both InstallPatchStatus key columns are tested for null after a left join on both
            // keys, which keeps only rows with no counterpart; e.g. (resource 3, patch 8) is kept
            // only when InstallPatchStatus has no (3, 8) row.
            selectQuery.setCriteria(new Criteria(Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), null, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("InstallPatchStatus", "PATCH_ID"), null, QueryConstants.EQUAL)));
            // add superseded patches criteria
            Criteria patchSupercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL);
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                selectQuery.addJoin(patchDetailsJoin);
                // With the extension, the extra condition becomes ISSUPERCEDED = 0 OR RELEASEDTIME
                // operator 5 the value from getSupersededMonthsInMills, ANDed onto the null tests;
                // the PatchDetails inner join drops patches without a details row.
                selectQuery.setCriteria(selectQuery.getCriteria().and(patchSupercedCrit.or(new Criteria(new Column("PatchDetails", "RELEASEDTIME"), Long.valueOf(PatchDBHandler.getSupersededMonthsInMills()), 5))));
            } else {
                selectQuery.setCriteria(selectQuery.getCriteria().and(patchSupercedCrit));
            }
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Counterpart of the previous builder: InstallPatchStatus rows with no
     * SupercededInstallPatchStatus counterpart, for patches whose ISSUPERCEDED is not 0, plus
     * PatchDBHandler's older-than criteria when the extension is on.
     */
    public String getPatchInsertSupercededInstallPatchStatusDataSQL() throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InstallPatchStatus", "ips"));
            // The ten columns are named one by one rather than ips.*, so the output has exactly
            // these columns in this order.
            selectQuery.addSelectColumn(Column.getColumn("ips", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "DEPLOY_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "DEPLOY_STATUS_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "REMARKS"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "REMARKS_ARGS"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "INSTALLED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "ERROR_CODE"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "UPDATED_TIME"));
            selectQuery.addSelectColumn(Column.getColumn("ips", "COLLECTION_ID"));
            selectQuery.addJoin(new Join(Table.getTable("InstallPatchStatus", "ips"), Table.getTable("Patch"), new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join(Table.getTable("InstallPatchStatus", "ips"), Table.getTable("SupercededInstallPatchStatus"), new String[]{"RESOURCE_ID", "PATCH_ID"}, new String[]{"RESOURCE_ID", "PATCH_ID"}, Join.LEFT_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("SupercededInstallPatchStatus", "RESOURCE_ID"), null, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("SupercededInstallPatchStatus", "PATCH_ID"), null, QueryConstants.EQUAL)));
            // add superseded patches criteria
            Criteria patchSupercedCrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.NOT_EQUAL);
            if (PatchDBHandler.isSupersededPatchesExtensionSupported()) {
                Join patchDetailsJoin = new Join("Patch", "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
                selectQuery.addJoin(patchDetailsJoin);
                // Here the older-than criteria and ISSUPERCEDED not 0 are both ANDed, unlike the
                // OR used by the previous builder.
                selectQuery.setCriteria(selectQuery.getCriteria().and(PatchDBHandler.getCriForSupersededPatchesOlderThanExtensionMonth()).and(patchSupercedCrit));
            } else {
                selectQuery.setCriteria(selectQuery.getCriteria().and(patchSupercedCrit));
            }
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Yields the ManagedComputer resource IDs matching cgCrit, with group membership joined so the
     * criteria can test the group's Resource row under the alias tableAliasName.
     */
    public String getPatchViewFilterHandlerSQL(Criteria cgCrit, String tableAliasName) throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            // Both joins are left joins: computers in no custom group stay in the result with null
            // group columns, and a computer in several groups appears once per group.
            Join cgMemRel = new Join("ManagedComputer", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"MEMBER_RESOURCE_ID"}, Join.LEFT_JOIN);
            Join resRel = new Join("CustomGroupMemberRel", "Resource", new String[]{"GROUP_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, "CustomGroupMemberRel", tableAliasName, Join.LEFT_JOIN);
            selectQuery.addJoin(cgMemRel);
            selectQuery.addJoin(resRel);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            // cgCrit is the only filter and must refer to tables by the names used here, including
            // tableAliasName for the group's Resource row.
            selectQuery.setCriteria(cgCrit);
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Calls addOrUpdateMetaData for the NetBIOS name of each domain of the customer that has
     * managed computers, then regenerates that customer's metadata.
     */
    public void updateMetaData(String mode, Long customerID) {
        String sourceMethod = "updateMetaData";
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDomain"));
        query.addJoin(new Join("ManagedDomain", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(new Column("Resource", "DOMAIN_NETBIOS_NAME"));
        Criteria crit = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
        crit = crit.and(new Criteria(Column.getColumn("ManagedDomain", "HAS_MANAGED_COMPUTERS"), Boolean.TRUE, QueryConstants.EQUAL));
        query.setCriteria(crit);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);

            while (ds.next()) {
                // Column 1 is the only selected column, DOMAIN_NETBIOS_NAME; a customerID of null
                // fails here and is caught below.
                String domain = ((String) ds.getValue(1));
                DCMetaDataUtil.getInstance().addOrUpdateMetaData(mode, customerID.longValue(), domain);
            }
        } catch (Exception ex) {
            // Failures are logged as warnings and not rethrown; the finally block still runs.
            logger.log(Level.WARNING, "Exception while setting meta data params", ex);
        } finally {
            try {
                // The data set is closed through the helper and the connection separately;
                // generateMetaData runs after both, even when the query or the loop failed.
                closeDBConnections(ds, null);
                if(conn != null) {
                    conn.close();
                }
                DCMetaDataUtil.getInstance().generateMetaData(customerID, true);
            } catch (Exception ex) {
                // Errors from closing or regenerating are only printed.
                ex.printStackTrace();
            }
        }
        
    }

    /**
     * Closes the data set before the connection and skips null arguments; exceptions are printed,
     * never thrown.
     */
    public void closeDBConnections(DataSet dataSet, Connection connection) {
        try {
            if(dataSet != null){
                dataSet.close();
            }
            if(connection != null){
                connection.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds the SQL deleting the ScopeAffPatchStatus rows of the given scopes
     * that no longer have a matching ScopeAffSystemCount row.
     * @param scopeId
     * @return the delete SQL
     * @throws Exception 
     */
    public String getPatchDeleteScopeAffPatchStatusSummarySQL(Long[] scopeId) throws Exception {
        String sql = null;
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("ScopeAffPatchStatus");
            // Left join on both SUMMARY_SCOPE_ID and PATCH_ID, so a null joined SUMMARY_SCOPE_ID
            // marks a status row with no count row for the same scope and patch.
            deleteQuery.addJoin(new Join("ScopeAffPatchStatus", "ScopeAffSystemCount", new String[]{"SUMMARY_SCOPE_ID", "PATCH_ID"}, new String[]{"SUMMARY_SCOPE_ID", "PATCH_ID"}, Join.LEFT_JOIN));
            // e.g. scopes [5, 6]: the ScopeAffPatchStatus row (5, 100) is deleted when
            // ScopeAffSystemCount has no (5, 100) row; rows of other scopes are never touched.
            Criteria criteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
            criteria = criteria.and(new Criteria(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"), null, QueryConstants.EQUAL));
            deleteQuery.setCriteria(criteria);
            sql = RelationalAPI.getInstance().getDeleteSQL(deleteQuery);
            logger.log(Level.INFO, "PatchDeleteScopeAffPatchStatusSummarySQL: {0}", sql);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
     * Builds the select query giving the patch status of each patch in the given scopes,
     * used to insert the updated ScopeAffPatchStatus records.
     * @param scopeId
     * @param systemCurrentTime status version value, added for MSSQL only
     * @return the select query
     * @throws Exception 
     */
    public SelectQuery getPatchInsertScopeAffPatchStatusSQL(Long[] scopeId, Long systemCurrentTime) throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopeAffSystemCount"));
            // Branches are added in order and the first match wins: MISSING equal to SCANNED gives
            // 202, else INSTALLED equal to SCANNED gives 201, else MISSING and INSTALLED both
            // non-zero gives 203, else 204.
            CaseExpression caseExpression = new CaseExpression("STATUS_ID");
            caseExpression.setDataType("INTEGER");
            Column missingIdCol = Column.createFunction("DUMMY_COL", new Object[]{202});
            missingIdCol.setDataType("INTEGER");
            Column installedIdCol = Column.createFunction("DUMMY_COL", new Object[]{201});
            installedIdCol.setDataType("INTEGER");
            Column partialIdCol = Column.createFunction("DUMMY_COL", new Object[]{203});
            partialIdCol.setDataType("INTEGER");
            Column unknownIdCol = Column.createFunction("DUMMY_COL", new Object[]{"Unknown"});
            unknownIdCol.setDataType("INTEGER");
            caseExpression.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), Integer.valueOf(202));
            caseExpression.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), Integer.valueOf(201));
            // Worked values: SCANNED 5, MISSING 2, INSTALLED 3 gives 203; SCANNED 0, MISSING 0,
            // INSTALLED 0 already hits the first branch and gives 202.
            Criteria partialCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), 0, QueryConstants.NOT_EQUAL);
            partialCriteria = partialCriteria.and(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), 0, QueryConstants.NOT_EQUAL);
            caseExpression.addWhen(partialCriteria, Integer.valueOf(203));
            caseExpression.elseVal(204);

            // PATCH_STATUS repeats the same three conditions in the same order, pairing Missing
            // with 202, Installed with 201, Partial with 203 and Unknown with 204, so both
            // computed columns agree on every row.
            CaseExpression caseExpression1 = new CaseExpression("PATCH_STATUS");
            caseExpression1.setDataType("CHAR");
            Column missingCol = Column.createFunction("DUMMY_COL", new Object[]{"Missing"});
            missingCol.setDataType("CHAR");
            Column installedCol = Column.createFunction("DUMMY_COL", new Object[]{"Installed"});
            installedCol.setDataType("CHAR");
            Column partialCol = Column.createFunction("DUMMY_COL", new Object[]{"Partial"});
            partialCol.setDataType("CHAR");
            Column unknownCol = Column.createFunction("DUMMY_COL", new Object[]{"Unknown"});
            unknownCol.setDataType("CHAR");
            // The upsert methods rewrite quadruple-quoted forms of these same four words when the
            // target table is ScopeAffPatchStatus.
            caseExpression1.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), missingCol);
            caseExpression1.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), installedCol);
            caseExpression1.addWhen(partialCriteria, partialCol);
            caseExpression1.elseVal(unknownCol);

            // Select order is PATCH_ID, SUMMARY_SCOPE_ID, PATCH_STATUS, STATUS_ID, then
            // STATUS_VERSION on MSSQL only.
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"));
            selectQuery.addSelectColumn(caseExpression1);
            selectQuery.addSelectColumn(caseExpression);

            // On other databases no STATUS_VERSION column is emitted and systemCurrentTime is not
            // used.
            if (DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) {
                Column statusVersionColumn = Column.createFunction("DUMMY_COL", new Object[]{systemCurrentTime});
                statusVersionColumn.setColumnAlias("STATUS_VERSION");
                statusVersionColumn.setDataType("BIGINT");
                selectQuery.addSelectColumn(statusVersionColumn);
            }
            Criteria criteria = new Criteria(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
            selectQuery.setCriteria(criteria);
            // The SQL is rendered only for the log line; the query object itself is returned, and
            // a rendering failure still reaches the catch and is rethrown.
            sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            logger.log(Level.INFO, "getPatchInsertScopeAffPatchStatusSQL: " + sql);
            return selectQuery;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
    }

    /**
    * Generic UPSERT function which handles all the columns in the table dynamically
    * @param table table name to upsert all the data
    * @param tempTable derived table which has all the upsertable data
    * @throws Exception 
    */
    public void upsertPostgresOriginalTable(String table, String tempTable) throws Exception {
        Connection connection = null;
        try {
            String sourceMethod = "upsertPostgresOriginalTable";
            TableDefinition tDef = MetaDataUtil.getTableDefinitionByName(table);
            // The key names become %PRIMARY_KEY%: keys A and B give A,B and a single key A gives
            // A; an empty key list fails at get(0).
            List primaryKeysList = tDef.getPrimaryKey().getColumnList();
            String placeHolderValue = "";
            int cntOfPrimaryKeys = primaryKeysList.size();
            if (cntOfPrimaryKeys > 1) {
                for (int index = 0; index < cntOfPrimaryKeys; index++) {
                    String primaryKey = tDef.getPrimaryKey().getColumnList().get(index);
                    placeHolderValue = placeHolderValue + primaryKey;
                    if (index + 1 != cntOfPrimaryKeys) {
                        placeHolderValue = placeHolderValue + ",";
                    }
                }
            } else {
                String primaryKey = tDef.getPrimaryKey().getColumnList().get(0);
                placeHolderValue = primaryKey;
            }
            List columnList = tDef.getColumnNames();

            String sql;
            Properties variableProps = new Properties();
            // Table, temp-table text and key list pass through the encoder before substitution;
            // when called from upsertToOriginalTable, tempTable holds the whole parenthesised
            // SELECT, so the encoder runs over that SQL text.
            table = DMIAMEncoder.encodeSQLForNonPatternContext(table);
            tempTable = DMIAMEncoder.encodeSQLForNonPatternContext(tempTable);
            placeHolderValue = DMIAMEncoder.encodeSQLForNonPatternContext(placeHolderValue);
            variableProps.setProperty("%TABLE_NAME%", table);
            variableProps.setProperty("%TEMP_TABLE_NAME%", tempTable);
            variableProps.setProperty("%PRIMARY_KEY%", placeHolderValue);
            String cols = " ";

            // The table name is compared after encoding; ScopeAffPatchStatus gets its own template
            // and a %CURRENT_TIME% value read now, and every other table uses template 33001.
            if(table.equalsIgnoreCase("ScopeAffPatchStatus")) {
                long current_time = System.currentTimeMillis();
                variableProps.setProperty("%CURRENT_TIME%", String.valueOf(current_time));

                sql = SQLProvider.getInstance().getSQLString(PatchConstants.SCOPEAFFPATCHSTATUS_SQL_ID, variableProps);
            }
            else {
                sql = SQLProvider.getInstance().getSQLString(33001, variableProps);
            }
            /**
            * We are framing here the concatenated sql string for updating the entire table
            */
            for (int index = 0; index < columnList.size(); index++) {
                String currCol = columnList.get(index).toString();
                PatchDBUtil.logger.log(Level.FINE, "Current column name: {0}", columnList.get(index));
                currCol = DMIAMEncoder.encodeSQLForNonPatternContext(currCol);
                cols = cols + currCol + " = EXCLUDED." + currCol;
                if (index + 1 != columnList.size()) {
                    cols = cols + ",";
                } else {
                    cols = cols + ";";
                }
            }
            sql = sql + cols;
            if(table.equalsIgnoreCase("ScopeAffPatchStatus")) {
                // Collapses the quadruple-quoted status words to single-quoted literals, only for
                // ScopeAffPatchStatus; any other quoting in the text is left as it is.
                sql = sql.replace("''''Missing''''", "'Missing'");
                sql = sql.replace("''''Installed''''", "'Installed'");
                sql = sql.replace("''''Partial''''", "'Partial'");
                sql = sql.replace("''''Unknown''''", "'Unknown'");
            }
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            // The connection is opened only after the SQL is fully built and is closed in finally,
            // where a close failure is logged, not thrown.
            connection = relationalAPI.getConnection();

            logger.log(Level.INFO, "Going to execute the query for table {0} : {1}", new Object[]{table, sql});

            // The statement has no parameters; it executes the assembled text once and is closed
            // by try-with-resources.
            try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
                preparedStatement.execute();
            }

            logger.log(Level.INFO, "Executed {0}  query successfully for table {1}..", new Object[]{sourceMethod, table});
            logger.log(Level.INFO, "Successfully merged to target table: {0}", table);
        }
        catch (Exception e) {
                // Logged and rethrown, so the calling method sees the failure.
                logger.log(Level.WARNING, "Exception in upsertPostgresOriginalTable for table: {0} due to {1} ", new Object[]{table, e});
                throw e;
        }
        finally{
            if( connection != null ){
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Unable to close connection while updating {0} table for upsertPostgresOriginalTable due to {1}", new Object[]{table, e});
                }
            }
        }
   }
    
    /**
     * Same flow as the Postgres variant, but the template receives the column lists as separate
     * placeholders instead of an appended tail.
     */
    public void upsertMssqlOriginalTable(String table, String tempTable)throws Exception {
        Connection connection = null;
        try {
            String sourceMethod = "upsertMssqlOriginalTable";
            TableDefinition tDef = MetaDataUtil.getTableDefinitionByName(table);
            List primaryKeysList = tDef.getPrimaryKey().getColumnList();
            int cntOfPrimaryKeys = primaryKeysList.size();
            String placeHolderValue = "";
            // %PRIMARY_KEY% becomes a join condition between the aliases s and t, so the template
            // must name the source s and the target t: keys A and B give s."A" = t."A" and s."B" =
            // t."B".
            if (cntOfPrimaryKeys > 1) {
                for (int index = 0; index < cntOfPrimaryKeys; index++) {
                    String primaryKey = tDef.getPrimaryKey().getColumnList().get(index);
                    primaryKey = DMIAMEncoder.encodeSQLForNonPatternContext(primaryKey);
                    placeHolderValue = placeHolderValue + "s.\"" + primaryKey + "\" = t.\"" + primaryKey + "\"";
                    if (index + 1 != cntOfPrimaryKeys) {
                        placeHolderValue = placeHolderValue + " and ";
                    }
                }
            } else {
                String primaryKey = tDef.getPrimaryKey().getColumnList().get(0);
                primaryKey = DMIAMEncoder.encodeSQLForNonPatternContext(primaryKey);
                placeHolderValue = placeHolderValue + "s.\"" + primaryKey + "\" = t.\"" + primaryKey + "\"";
            }
            List columnList = tDef.getColumnNames();

            String sql;
            Properties variableProps = new Properties();
            table = DMIAMEncoder.encodeSQLForNonPatternContext(table);
            tempTable = DMIAMEncoder.encodeSQLForNonPatternContext(tempTable);
            variableProps.setProperty("%TABLE_NAME%", table);
            variableProps.setProperty("%TEMP_TABLE_NAME%", tempTable);
            variableProps.setProperty("%PRIMARY_KEY%", placeHolderValue);
            String cols = " ";
            String COL_HEADERS = "";
            String SOURCE_COL_HEADERS = "";

            // Builds three lists in one pass: columns A and B give %COL_MAPPING% t."A" =
            // s."A",t."B" = s."B", %COL_HEADERS% "A","B" and %SOURCE_COL_HEADERS% s."A",s."B"; all
            // follow the same column order, so inserted values line up with their columns.
            for (int index = 0; index < columnList.size(); index++) {
                String currCol = columnList.get(index).toString();
                PatchDBUtil.logger.log(Level.FINE, "Current column name: {0} ", columnList.get(index));
                currCol = DMIAMEncoder.encodeSQLForNonPatternContext(currCol);
                cols = cols + "t.\"" + currCol + "\" = s.\"" + currCol + "\"";
                COL_HEADERS = COL_HEADERS + "\"" + currCol + "\"";
                SOURCE_COL_HEADERS = SOURCE_COL_HEADERS + "s.\"" + currCol + "\"";

                if (index + 1 != columnList.size()) {
                    cols = cols + ",";
                    COL_HEADERS = COL_HEADERS + ",";
                    SOURCE_COL_HEADERS = SOURCE_COL_HEADERS + ",";
                } else {
                    cols = cols + " ";
                }
            }
            variableProps.setProperty("%COL_MAPPING%", cols);
            variableProps.setProperty("%COL_HEADERS%", COL_HEADERS);
            variableProps.setProperty("%SOURCE_COL_HEADERS%", SOURCE_COL_HEADERS);
            // Template 33001 is used for every table here, no %CURRENT_TIME% is set, and nothing
            // is appended after the template.
            sql = SQLProvider.getInstance().getSQLString(33001, variableProps);

            // The same quote rewrite as the Postgres variant, again only for ScopeAffPatchStatus.
            if (table.equalsIgnoreCase("ScopeAffPatchStatus")) {
                sql = sql.replace("''''Missing''''", "'Missing'");
                sql = sql.replace("''''Installed''''", "'Installed'");
                sql = sql.replace("''''Partial''''", "'Partial'");
                sql = sql.replace("''''Unknown''''", "'Unknown'");
            }
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            logger.log(Level.INFO, "Going to execute the query for table {0} : {1}", new Object[]{table, sql});

            try (PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
                preparedStatement.execute();
            }

            logger.log(Level.INFO, "Executed {0}  query successfully for table {1}..", new Object[]{sourceMethod, table});
            logger.log(Level.INFO, "Successfully merged to target table: {0}", table);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in upsertMssqlOriginalTable for table: {0} due to {1} ", new Object[]{table, e});
            throw e;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Unable to close connection while updating {0} table for upsertMssqlOriginalTable due to {1}", new Object[]{table, e});
                }
            }
        }
    }

    /**
     * Renders the select as derived-table text and dispatches on the active database name: MSSQL
     * gets "( sql )", Postgres "( sql ) AS tableName", and any other database does nothing.
     */
    public void upsertToOriginalTable (String tableName, SelectQuery selectQuery){

        try {
            if (DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) {
                String derivedQueryString = "( " + RelationalAPI.getInstance().getSelectSQL(selectQuery) + " )";
                upsertMssqlOriginalTable(tableName, derivedQueryString);
            }

            else if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")) {
                String derivedQueryString = "( " + RelationalAPI.getInstance().getSelectSQL(selectQuery) + " ) AS " + tableName;
                upsertPostgresOriginalTable(tableName, derivedQueryString);
            }
        }
        catch (Exception e){
            // Every failure, including those rethrown by the upsert methods, ends here as a
            // warning; the caller receives no sign that the upsert failed.
            logger.log(Level.WARNING, "Unable to perform UPSERT due to ", e);
        }
    }
    
    /**
     * Sets DB_UPDATED_TIME to db_updated_time + 1 on the rows of tableName whose selectColumn
     * equals the value from the first row of a sorted, range-limited select.
     */
    public void performSSUpsertSyncHandling(String tableName, String selectColumn, String joinColumn, String sortColumn, Criteria derivedQueryCriteria, Long db_updated_time) throws Exception
    {
        Persistence persistence = SyMUtil.getPersistence();
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));

        if(derivedQueryCriteria!= null ){
            query.setCriteria(derivedQueryCriteria);
        }
        // The select is sorted on sortColumn with the ascending flag false, limited by Range(0, 1)
        // and wrapped as the derived table ONE_ROW; derivedQueryCriteria filters it only when
        // non-null.
        query.addSortColumn(new SortColumn(Column.getColumn(tableName, sortColumn),false));
        query.addSelectColumn(new Column(tableName, selectColumn));
        Range range = new Range(0,1);
        query.setRange(range);

        String derivedTableName = "ONE_ROW";
        DerivedTable derivedTable = new DerivedTable(derivedTableName,query);
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        updateQuery.addJoin(new Join(Table.getTable(tableName),derivedTable,new String[]{joinColumn},new String[]{joinColumn}, Join.INNER_JOIN));
        // db_updated_time is unboxed here, so null throws before any update; e.g. 1000 is written
        // as 1001.
        updateQuery.setUpdateColumn("DB_UPDATED_TIME",(db_updated_time+1L));
        // Rows are matched on selectColumn, so every row sharing the chosen value is updated, not
        // just one; the join on joinColumn must match as well.
        updateQuery.setCriteria(new Criteria(new Column(tableName,selectColumn),new Column(derivedTableName,selectColumn),QueryConstants.EQUAL));
        // The update SQL is rendered only for this log line; persistence.update executes the query
        // object itself.
        logger.log(Level.INFO, "Update Query for {0} DB_UPDATED_IME: {1}", new Object[]{tableName, RelationalAPI.getInstance().getUpdateSQL(updateQuery)});
        persistence.update(updateQuery);
    }

    /**
     * Builds the SQL updating the status of the existing ScopeAffPatchStatus records
     * of the given scopes whose status has changed.
     * @param scopeId
     * @return the update SQL
     * @throws Exception 
     */
    public String getPatchUpdateScopeAffPatchStatusSQL(Long[] scopeId) throws Exception {
        String sql = null;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ScopeAffSystemCount"));
            Criteria scopeCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
            // Same CASE branches and order as in getPatchInsertScopeAffPatchStatusSQL, but
            // PATCH_STATUS results are plain strings rather than DUMMY_COL columns.
            CaseExpression caseExpression = new CaseExpression("STATUS_ID");
            caseExpression.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), Integer.valueOf(202));
            caseExpression.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), Integer.valueOf(201));
            Criteria partialCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), 0, QueryConstants.NOT_EQUAL);
            partialCriteria = partialCriteria.and(Column.getColumn("ScopeAffSystemCount",  "INSTALLED_SYSTEM"), 0, QueryConstants.NOT_EQUAL);
            caseExpression.addWhen(partialCriteria, Integer.valueOf(203));
            caseExpression.elseVal(204);

            CaseExpression caseExpression1 = new CaseExpression("PATCH_STATUS");
            caseExpression1.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), "Missing");
            caseExpression1.addWhen(new Criteria(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), Column.getColumn("ScopeAffSystemCount", "SCANNED_SYSTEM"), QueryConstants.EQUAL), "Installed");
            caseExpression1.addWhen(partialCriteria, "Partial");
            caseExpression1.elseVal("Unknown");

            caseExpression.setDataType("INTEGER");
            caseExpression1.setDataType("CHAR");
            selectQuery.addSelectColumn(caseExpression);
            selectQuery.addSelectColumn(caseExpression1);
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "PATCH_ID"));
            selectQuery.setCriteria(scopeCriteria);

            UpdateQuery updateQuery = new UpdateQueryImpl("ScopeAffPatchStatus");

            // SUBQ supplies the recomputed STATUS_ID and PATCH_STATUS per scope and patch; the
            // inner join on both keys matches existing ScopeAffPatchStatus rows, so pairs without
            // a status row are not touched by this SQL.
            DerivedTable dTab = new DerivedTable("SUBQ", selectQuery);
            updateQuery.addJoin((new Join(Table.getTable("ScopeAffPatchStatus"), dTab, new String[]{"SUMMARY_SCOPE_ID", "PATCH_ID"}, new String[]{"SUMMARY_SCOPE_ID", "PATCH_ID"}, Join.INNER_JOIN)));

            // The SET values are unqualified STATUS_ID and PATCH_STATUS column references wrapped
            // by SURROUND_WITH_QUOTES.
            Column statusIdCol = Column.createFunction("SURROUND_WITH_QUOTES", new Object[]{new Column(null, "STATUS_ID")});
            statusIdCol.setDataType("INTEGER");
            updateQuery.setUpdateColumn("STATUS_ID", statusIdCol);

            Column statusCol = Column.createFunction("SURROUND_WITH_QUOTES", new Object[]{new Column(null, "PATCH_STATUS")});
            statusCol.setDataType("CHAR");
            updateQuery.setUpdateColumn("PATCH_STATUS", statusCol);
            // Only rows whose stored STATUS_ID differs from the recomputed one are updated, and
            // PATCH_STATUS is written on those same rows; e.g. a stored 202 recomputed as 201
            // becomes 201 and Installed.
            Criteria updateCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), statusIdCol, QueryConstants.NOT_EQUAL);
            updateQuery.setCriteria(updateCriteria);
            sql = RelationalAPI.getInstance().getUpdateSQL(updateQuery);

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred while obtaining SQL String..", e);
            throw e;
        }
        return sql;
    }

    /**
    * Fetch latest patches for platform on first time poll and if auto approval enabled then returns approved patch list or
    * if manual approval enabled then move the new patches to unapproved  list for admin to approve and move to needed patches
    * @param customerId
    * @param platformDetailsMap - Map that contains platform id and flavor id like 1=2, 2 = 0 which denotes the flavor status of platform
    * @param newPatchIdList - Arraylist which contains the new patches received as part of first time poll
    * @return map holding the approved and the unapproved patch id sets
    */    
    public HashMap getLatestPatches(Long customerId,HashMap platformDetailsMap, ArrayList newPatchIdList) {
        HashMap patchIdDetails = new HashMap();
        try {
            // Works on a copy, so the caller's list is not changed; the copy ends up holding the
            // new patches with no 211 or 212 status for this customer.
            ArrayList newPatchIdListClone = (ArrayList)newPatchIdList.clone();
            Set platformSet = platformDetailsMap.keySet();
            // The platform IDs are the map keys and must be Integers, or the array store fails and
            // the catch returns an empty map.
            Integer[] platformArr = (Integer[])platformSet.toArray(new Integer[platformSet.size()]);
            // true means manual approval, which keeps the remaining new patches out of the
            // approved set.
            boolean isManualApprovalEnabled = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL");
            Criteria releaseTimePlatformCriteria = getPlatformLatestTimeCriteria(platformDetailsMap);
            Criteria patchIdJoinCriteria = new Criteria(Column.getColumn("Patch", "PATCHID"), Column.getColumn("CustomerPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            Criteria customerIdJoinCriteria = new Criteria(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
            SelectQuery selectQuery = getLatestPatchJoinQuery();
            selectQuery.addJoin(new Join("Patch", "CustomerPatchStatus", patchIdJoinCriteria.and(customerIdJoinCriteria), Join.INNER_JOIN));
            Criteria latestPatchDefaultCriteria = getLatestPatchDefaultCriteria();
            Criteria platformCriteria = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platformArr, QueryConstants.IN);
            Criteria ApprovedDeclinedCerit = new Criteria(Column.getColumn("CustomerPatchStatus", "STATUS_ID"), new Integer[] { Integer.valueOf(211), Integer.valueOf(212) }, QueryConstants.IN);
            // Only the flavor under key 3 is read; a non-zero value adds a left join to
            // PatchToFlavor and a FLAVORID equality test to the criteria of the whole query.
            Integer flavorId = (Integer)platformDetailsMap.get(3);
            if ((flavorId != null) && (flavorId.intValue() != 0)) {
                selectQuery.addJoin(new Join("Patch", "PatchToFlavor", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.LEFT_JOIN));
                Criteria flourCriteria = new Criteria(Column.getColumn("PatchToFlavor", "FLAVORID"), flavorId, QueryConstants.EQUAL);
                latestPatchDefaultCriteria = latestPatchDefaultCriteria.and(flourCriteria);
            }
            // Rows must match the platform list, the per-platform release-time criteria, the
            // supported-type and not-superseded criteria, and STATUS_ID 211 or 212 for this
            // customer.
            selectQuery.setCriteria(platformCriteria.and(releaseTimePlatformCriteria).and(latestPatchDefaultCriteria).and(ApprovedDeclinedCerit));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "CUSTOMER_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerPatchStatus", "STATUS_ID"));
            // Removes the PatchDetails.PATCHID column that getLatestPatchJoinQuery added, leaving
            // the four CustomerPatchStatus columns.
            selectQuery.removeSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
            String latestPatchQuery = RelationalAPI.getInstance().getSelectSQL(selectQuery);
            PM_LOGGER.log(Level.INFO, "getLatestPatches Query..." + latestPatchQuery);
            DataObject newPatchesDO = ApiFactory.getEPMPersistence().get(selectQuery);
            
            HashSet unapprovedPatchIdSet = new HashSet();
            // The approved key is set only when the query returns rows; with no rows the map holds
            // only unapproved, containing every new patch.
            if ((newPatchesDO != null) && (!newPatchesDO.isEmpty())) {
                Iterator it = newPatchesDO.getRows("CustomerPatchStatus");
                HashSet approvedPatchIdSet = new HashSet();
                while (it.hasNext()) {
                    Row newPatchRow = (Row)it.next();
                    Long patchId = (Long)newPatchRow.get("PATCH_ID");
                    Integer statusId = (Integer)newPatchRow.get("STATUS_ID");
                    // patchId is a Long, so remove(Object) is chosen, not remove(int index); 211
                    // moves the patch into the approved set, 212 only drops it from the copy.
                    if (statusId.intValue() == 211) {
                        approvedPatchIdSet.add(patchId);
                        newPatchIdListClone.remove(patchId);
                    }
                    else if (statusId.intValue() == 212) {
                        newPatchIdListClone.remove(patchId);
                    }
                }     
                // Auto approval adds every remaining new patch to the approved set. Example: new
                // [1, 2, 3], patch 1 at 211, patch 2 at 212: approved {1, 3} and unapproved {3};
                // with manual approval, approved {1} and unapproved {3}.
                if (isManualApprovalEnabled ==  false) {
                    approvedPatchIdSet.addAll(newPatchIdListClone);
                    patchIdDetails.put("approved", approvedPatchIdSet);
                }
                else {
                    patchIdDetails.put("approved", approvedPatchIdSet);
                }
                PM_LOGGER.log(Level.INFO, "getLatestPatches - Approved patches :: {0} size :: {1}", new Object[] { approvedPatchIdSet.toString(), Integer.valueOf(approvedPatchIdSet.size()) });
            }
            // The unapproved set always receives what is left in the copy, whichever approval mode
            // is active.
            unapprovedPatchIdSet.addAll(newPatchIdListClone);
            PM_LOGGER.log(Level.INFO, "getLatestPatches - Not approved patches :: {0} size :: {1}", new Object[] { unapprovedPatchIdSet.toString(), Integer.valueOf(unapprovedPatchIdSet.size()) });
            patchIdDetails.put("unapproved", unapprovedPatchIdSet);
        } catch (Exception e) {
            // On any failure the map is returned as filled so far, possibly empty.
            PM_LOGGER.log(Level.SEVERE, "Error while fetching the latest patches  " + e);
        }
        return patchIdDetails;
    }

    /**
    * Returns criteria of the particular platform and its attributes that has to be executed inorder to get the latest patches
    * @param platformDetailsMap Map that contains platform id and flavor id like 1=2, 2 = 0 which denotes the flavor status of platform
    */
    public Criteria getPlatformLatestTimeCriteria(HashMap platformDetailsMap) {
        Set platformSet = platformDetailsMap.keySet();
        Criteria releaseTimePlatformCriteria = null;
        // Each platform adds (PLATFORM_ID = p AND UPDATED operator 5 its last release time), ORed
        // together: keys 1 and 2 give (1 and t1) OR (2 and t2); an empty map returns null.
        for (Object platformKey : platformSet)
        {
            Integer platform = (Integer)platformKey;
            Long lastReleaseTime = getReleaseTime(platform);
            PM_LOGGER.info("Platform id " + platform + " Release time " + lastReleaseTime);
            Criteria platformCriteria = new Criteria(Column.getColumn("PMPatchType", "PLATFORM_ID"), platform, QueryConstants.EQUAL);
            Criteria releaseTimeCriteria = new Criteria(Column.getColumn("PatchDetails", "UPDATED"), lastReleaseTime, 5);
            if (releaseTimePlatformCriteria == null) {
                releaseTimePlatformCriteria = platformCriteria.and(releaseTimeCriteria);
            }
            else {
                releaseTimePlatformCriteria = releaseTimePlatformCriteria.or(platformCriteria.and(releaseTimeCriteria));
            }
        }
        return releaseTimePlatformCriteria;
    }
    
    /**
    * Returns the select query obejct that needs to be fired inorder to retrive the latest patches
    */    
    public SelectQuery getLatestPatchJoinQuery() {
        // The inner joins keep only patches with both a PatchDetails and a PMPatchType row; the
        // one select column is a placeholder that getLatestPatches removes again.
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Patch"));
        selectQuery.addJoin(new Join("Patch", "PatchDetails", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("Patch", "PMPatchType", new String[] { "PATCHID" }, new String[] { "PATCHID" }, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("PatchDetails", "PATCHID"));
        return selectQuery;
    }

    /**
    * Returns default criteria required to get the latest version of the patches
    */
    public Criteria getLatestPatchDefaultCriteria() {
        // Supported patch types are read from PatchUtil on each call; only rows with ISSUPERCEDED
        // 0 pass.
        Criteria supportedPatchCriteria = new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN);
        Criteria supercedCriteria = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), Integer.valueOf(0), QueryConstants.EQUAL);
        Criteria finalCriteria = supportedPatchCriteria.and(supercedCriteria);
        return finalCriteria;
    }
    
    /**
    * Returns the lastReleaseTime to fetch the latest patches/patches updated later based on the platform
    */
    public Long getReleaseTime(Integer platformId) {
        // Platform 2 reads the MAC key, 3 the LINUX key, and any other ID falls back to the
        // WINDOWS key.
        String paramValue = "WINDOWS_LAST_RELEASE_TIME";
        if (platformId.intValue() == 2) {
            paramValue = "MAC_LAST_RELEASE_TIME";
        }
        else if (platformId.intValue() == 3) {
            paramValue = "LINUX_LAST_RELEASE_TIME";
        }
        Long lastTime = Long.valueOf(0L);
        String lastReleaseTime = DCApiFactoryProvider.getPatchDBSyncApi().getLastReleaseTime(paramValue);
        // A missing value yields 0; a stored value that is not a number throws
        // NumberFormatException to the caller.
        if (lastReleaseTime != null) {
            lastTime = Long.parseLong(lastReleaseTime);
        }
        return lastTime;
    }
    /**
    * Function used to update the lastReleaseTime based on particular platform
    * @param syncList list that contains details like platform id, flavor id of the platform as props object
    */    
    public void updateLastReleaseTime(List syncList) {
        // Each Properties entry needs integer platform and flavorId values; they are parsed before
        // the try, so a missing or bad value throws out of the loop and skips the later entries.
        for (int i = 0; i < syncList.size(); i++) {
            Properties props = (Properties)syncList.get(i);
            int platform = Integer.parseInt(props.getProperty("platform"));
            int flavorId = Integer.parseInt(props.getProperty("flavorId"));
            String paramName = "WINDOWS_LAST_RELEASE_TIME";
            if (platform == 2) {
                paramName = "MAC_LAST_RELEASE_TIME";
            }
            else if (platform == 3) {
                paramName = "LINUX_LAST_RELEASE_TIME";
            }
            Long lastReleasedTime = null;
            try {
                Criteria cri1 = new Criteria(new Column("PMPatchType", "PLATFORM_ID"), Integer.valueOf(platform), QueryConstants.EQUAL);
                // The flavor filter is added only for platform 3 with a non-zero flavor; e.g.
                // platform 3 with flavor 2 limits the maximum to PatchToFlavor rows with FLAVORID
                // 2.
                if ((platform == 3) && (flavorId != 0)) {
                    Criteria flavorCrit = new Criteria(new Column("PatchToFlavor", "FLAVORID"), Integer.valueOf(flavorId), QueryConstants.EQUAL);
                    cri1 = cri1.and(flavorCrit);
                }
                // Stores the largest PatchDetails.UPDATED for the platform under the key that
                // getReleaseTime reads; a null maximum throws at toString and is logged in the
                // catch, leaving the stored value as it was.
                lastReleasedTime = (Long)PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
                DCApiFactoryProvider.getPatchDBSyncApi().setLastReleaseTime(paramName, lastReleasedTime.toString());
            }
            catch (Exception ex) {
                PM_LOGGER.log(Level.INFO, "Error while updating the last release time" + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns the TEMPLATE_ID of the row that getRow returns for the task, or -1 when there is no
     * mapping or the lookup fails.
     */
    public static Long getDeployTemplateMappedForTask(Long taskId) {
        Long tempId = -1L;
        try {
            DataObject taskToTemplateDO = getTaskToTemplateDO(taskId);
            if (!taskToTemplateDO.isEmpty()) {
                Row deployTemplateRow = taskToTemplateDO.getRow("APDTaskToDeployTemplate");
                tempId = (Long) deployTemplateRow.get("TEMPLATE_ID");
            }
        } catch(Exception ee) {
            logger.log(Level.INFO, "Exception occurred ", ee);
        }
        return tempId;
    }

    /**
     * Fetches every APDTaskToDeployTemplate row with this TASK_ID through the framework SyMUtil
     * persistence, not the SyMUtil imported at the top of the class.
     */
    public static DataObject getTaskToTemplateDO(Long taskId) throws Exception {
        Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployTemplate", "TASK_ID"), taskId, QueryConstants.EQUAL);
        DataObject templateDO = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get("APDTaskToDeployTemplate", crit);
        return templateDO;
    }
}

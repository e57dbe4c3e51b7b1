/*
 * Rebuilds per scope patch summary tables for summary scopes of several types: per patch system
 * counts in ScopeAffSystemCount, per patch status in ScopeAffPatchStatus (through SQL from
 * PatchDBUtil), per scope totals in ScopePatchReports and per severity counts in
 * ScopeSeverityPatchCnt. The generateScopeSummary overloads run the first three rebuilds in that
 * order under a fair lock, and some later steps read tables that earlier steps wrote.
 * addJoinsAndSetScopeCriteria ties each count query to SummaryScopeDefn according to the scope
 * type. For remote office scopes the class also clears failed download rows, rewrites branch
 * language rows and regenerates branch XML metadata through DCMetaDataUtil.
 */
package com.adventnet.sym.server.patch.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.BOSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.factory.DBHandlerFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.orglock.FairLockImpAPI;
import com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.ems.framework.summaryscope.utils.SummaryScopeConstants;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Methods keep no per call state in fields: each one builds its own queries, data objects and
 * connections. The only shared pieces are the static lock keys and the logger.
 */
public class ScopePatchReportHandler {

    /**
     * Deploy status compared with InstallPatchStatus.DEPLOY_STATUS_ID in the Failed case
     * expression of updateScopeScannedSystem. A missing patch counts as failed on a computer only
     * when that computer's install row has this status.
     */
    private static final int FAILED = 206;

    private Properties reportProperty = null;
    /**
     * The lock keys are static, so each guarded section excludes the others across every instance
     * of the handler, not just within one. new Integer always creates a distinct object, so these
     * keys are never shared with boxed values used elsewhere. SCOPE_SUMMARY_LOCK is handed to
     * FairLockInvocationHandler by all three generateScopeSummary overloads. The other three keys
     * guard synchronized blocks in the count updaters.
     */
    private static final Integer SCOPE_SUMMARY_LOCK = new Integer(2);
    private static final Integer HEALTH_CALC_LOCK = new Integer(4);
    private static final Integer MANAGED_COMP_COUNT_LOCK = new Integer(5);
    private static final Integer PATCH_COUNT_LOCK = new Integer(6);
    private Logger logger = Logger.getLogger("PatchscopesummaryLogger"); 
    private static String sourceClass = "ScopePatchReportHandler";

    Long[] customers = null;
	private BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
    
    public ScopePatchReportHandler() {
        this.reportProperty = new Properties();
    }

    /**
     * Deletes every row matching deleteCriteria through the DB handler, so the criteria alone
     * decides what is removed; tableName is only logged. Failures are logged and swallowed, and
     * callers go on to persist their new rows even when the delete did not happen.
     */
    public void removeOldData(String tableName, Criteria deleteCriteria) {
        try {
            logger.log(Level.FINE, "RemoveOldData tableName : {0}", tableName);
            logger.log(Level.FINE, "RemoveOldData deleteCriteria : {0}", deleteCriteria);
            DBHandlerFactoryProvider.getDBHandler().delete(deleteCriteria);
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "removeOldData","Exception occurred in removeOldData => ", e);
        }
    }


    /**
     * Builds the query for not superseded, supported affected patches restricted to the given scopes.
     * @param scopeId summary scope ids
     * @param scopeType type of the scopes
     * @return the query, or the partly built query on error
     */
    private SelectQuery getNotSupercededAffectedSupportedPatchList(Long [] scopeId,int scopeType) {
        // The thread's customer filter flag is read first. Only a "false" value is switched to
        // "true" for the query build and switched back in the finally block; null and "true" are
        // left as they are.
        String skipCustomerFilter=CustomerInfoThreadLocal.getSkipCustomerFilter();
        logger.log(Level.FINE, "getNotSupercededAffectedSupportedPatchList:::skipCustomerFilter::: {0}", skipCustomerFilter);
        boolean flagSet=false;
        SelectQuery sq=null;
        try{
             if(skipCustomerFilter!=null && skipCustomerFilter.equals("false")){
                 CustomerInfoThreadLocal.setSkipCustomerFilter("true");
                 flagSet=true;
             }
        sq = new SelectQueryImpl(Table.getTable("Patch"));
        Join j = new Join("Patch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
        sq.addJoin(j);
        j = new Join("AffectedPatchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        sq.addJoin(j);
        j = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        sq.addJoin(j);
        Criteria c;
        // With the superseded patch extension, the not superseded and supported filter comes from
        // PatchDBHandler and needs the PatchDetails join added here. Otherwise the filter is
        // ISSUPERCEDED = 0 together with a PMPatchType STATUS among the supported types.
        if(PatchDBHandler.isSupersededPatchesExtensionSupported())
		{
			Join patchDetailsJoin = new Join("Patch",  "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
			sq.addJoin(patchDetailsJoin);
			c = PatchDBHandler.getSupersededPatchExtensionSupportCri();
		}
		else
		{
			c = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
		}
        sq.setCriteria(c);
        // Adds the scope joins that end at SummaryScopeDefn. updateScopeScannedSystem looks for
        // that table so that it does not join the scope tables a second time.
        sq=addJoinsAndSetScopeCriteria(sq,scopeId,scopeType);
        } catch (Exception e) {
                logger.log(Level.FINE, "exception in  getNotSupercededAffectedSupportedPatchList", e);
                return sq;
            }
        finally{
                if(flagSet)
                CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            }
        return sq;

    }
    
    /**
     * Method to construct query to select non superceded or supported patches along with specified patch ids
     * @param patchIds
     * @return
     * @throws Exception 
     */
    public SelectQuery getNotSuperceededAndSupportedPatchQuery(Long[]patchIds) throws Exception
    {
    	logger.log(Level.FINE, "Inside getNotSuperceededAndSupportedPatchQuery");
    	// Unlike getNotSupercededAffectedSupportedPatchList, this query carries no scope joins.
    	// updateScopeScannedSystem adds them later from the scope ids in its details map.
    	SelectQuery selQuery = new SelectQueryImpl(Table.getTable("Patch"));
		Join j = new Join("Patch", "AffectedPatchStatus", new String[]{"PATCHID"}, new String[]{"PATCH_ID"}, Join.INNER_JOIN);
		selQuery.addJoin(j);
		j = new Join("AffectedPatchStatus", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
		selQuery.addJoin(j);
		Join pmpatchJoin = new Join("Patch", "PMPatchType", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
        selQuery.addJoin(pmpatchJoin);
		Criteria crit;
		if(PatchDBHandler.isSupersededPatchesExtensionSupported())
		{
			Join patchDetailsJoin = new Join("Patch",  "PatchDetails", new String[]{"PATCHID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
			selQuery.addJoin(patchDetailsJoin);
			crit = PatchDBHandler.getSupersededPatchExtensionSupportCri();
		}
		else
		{
			crit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"), 0, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("PMPatchType", "STATUS"), PatchUtil.getInstance().SupportedPatchTypes(), QueryConstants.IN));
		}
		// A null patchIds means every not superseded supported affected patch. Otherwise only the
		// listed ids are kept; for example {101, 102} adds PATCHID IN (101, 102) to the filter.
		if(patchIds != null)
		{	
			Criteria patchCrit = new Criteria(Column.getColumn("Patch", "PATCHID"), patchIds, QueryConstants.IN);
			crit = crit.and(patchCrit);
		}
		selQuery.setCriteria(crit);
		selQuery.setDistinct(true);
		return selQuery;
    }

    /**
     * Turns the base patch query into per scope and patch computer counts, then merges them into
     * systemDataObject. On a failure of the count query the error is logged and rethrown, so the
     * caller neither deletes nor persists.
     */
    private DataObject updateScopeScannedSystem(DataObject systemDataObject, HashMap detailsMap) {
        logger.log(Level.FINE, "Inside updateScopeScannedSystem");
        Criteria joinCriteria = null;
        int criteriaStatus = 200;
        // The base query comes from the caller and is changed in place: the joins, columns,
        // grouping and criteria below are all added to that same object.
        SelectQuery selectQuery = (SelectQuery)detailsMap.get("QUERY");
        String tableName = "ScopeAffSystemCount";
        Long[] scopeID = (Long[])detailsMap.get("SCOPE_ID");
        int scopeType = (Integer)detailsMap.get("SCOPE_TYPE");
        Connection conn = null;
        DataSet ds = null;
        int count = 0;
        try {
            RelationalAPI relapiadd = RelationalAPI.getInstance();
            conn = relapiadd.getConnection();
                
            
            // The ManagedComputer inner join limits the counts to managed computers. Computer and
            // OSFamily are joined here just as the other count queries join them before
            // PatchUtil.setLinuxCriteria is applied.
            Join affectedPatchStatusJoin = new Join("AffectedPatchStatus", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(affectedPatchStatusJoin);
            
            Join computerJoin = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            selectQuery.addJoin(computerJoin);
            
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            selectQuery.addJoin(osFamilyJoin);

            // Queries from getNotSupercededAffectedSupportedPatchList already hold the scope
            // joins, but the patch id query does not. The joins are therefore added only when
            // SummaryScopeDefn is absent, which keeps the scope tables from being joined twice.
            if(!selectQuery.getTableList().contains(Table.getTable("SummaryScopeDefn")))
            {
                selectQuery = addJoinsAndSetScopeCriteria(selectQuery,scopeID,scopeType);
            }
            
            // crit holds the patch filter and, for remote office or custom group scopes, the scope
            // filter too. It is reused in the final setCriteria call further down.
            Criteria crit = selectQuery.getCriteria();
            Criteria scopeCriteria = SoMUtil.getInstance().getScopeCriteria();
            selectQuery.setCriteria(crit.and(scopeCriteria));
            
            // The LEFT JOIN on both resource and patch keeps computers that have no install
            // record. For those computers DEPLOY_STATUS_ID is null, so the Failed case does not
            // match them.
            Criteria JoinCrit1 = new Criteria(Column.getColumn("AffectedPatchStatus", "RESOURCE_ID"), Column.getColumn("InstallPatchStatus", "RESOURCE_ID"), QueryConstants.EQUAL);
            Criteria JoinCrit2 = new Criteria(Column.getColumn("AffectedPatchStatus", "PATCH_ID"), Column.getColumn("InstallPatchStatus", "PATCH_ID"), QueryConstants.EQUAL);
            Join failedCountJoin = new Join("AffectedPatchStatus", "InstallPatchStatus", JoinCrit1.and(JoinCrit2), Join.LEFT_JOIN);
            selectQuery.addJoin(failedCountJoin);
            
            // Columns are removed from the last index down, so the indexes still to be visited
            // stay valid while the list shrinks. Afterwards the query selects only the grouping
            // keys and aggregates added below.
            List cols = selectQuery.getSelectColumns();
            for(int j = cols.size()-1 ; j >= 0 ; j--) {
                selectQuery.removeSelectColumn((Column)cols.get(j));
            }
            
            // Each CASE yields the resource id when the status matches and null otherwise. SQL
            // COUNT ignores nulls, so each distinct count is the number of computers in that
            // status for one patch and scope.
            CaseExpression missing = new CaseExpression("Missing");
            missing.setDataType("INTEGER");
            Column column = new Column("AffectedPatchStatus", "STATUS_ID");
            Column val = new Column("AffectedPatchStatus", "RESOURCE_ID");
            Criteria condition = new Criteria(column, 202, QueryConstants.EQUAL);
            missing.addWhen(condition, val);
            missing.elseVal(null);
            
            CaseExpression installed = new CaseExpression("Installed");
            Column column1 = new Column("AffectedPatchStatus", "STATUS_ID");
            Column val1 = new Column("AffectedPatchStatus", "RESOURCE_ID");
            Criteria condition1 = new Criteria(column1, 201, QueryConstants.EQUAL);
            installed.addWhen(condition1, val1);
            installed.elseVal(null);
            
            CaseExpression failed = new CaseExpression("Failed");
            Column column2 = new Column("AffectedPatchStatus", "STATUS_ID");
            Column column3 = new Column("InstallPatchStatus", "DEPLOY_STATUS_ID");
            Column val2 = new Column("AffectedPatchStatus", "RESOURCE_ID");
            // Failed is a subset of Missing: status 202 together with deploy status FAILED. For
            // example, computers A, B and C missing, with only B's install row failed, give
            // Missing 3 and Failed 1.
            Criteria condition2 = new Criteria(column2, 202, QueryConstants.EQUAL).and(new Criteria(column3, FAILED, QueryConstants.EQUAL));
            failed.addWhen(condition2, val2);
            failed.elseVal(null);
            
            Column missingCount = missing.distinct().count();
            Column installedCount = installed.distinct().count();
            Column failedCount = failed.distinct().count();
            
            missingCount.setColumnAlias("Missing");
            installedCount.setColumnAlias("Installed");
            failedCount.setColumnAlias("Failed");
            
            Column patchcolumn = Column.getColumn("Patch", "PATCHID");
            Column scopeColumn = Column.getColumn("SummaryScopeDefn", "SUMMARY_SCOPE_ID");
            // Scanned counts every distinct computer that has an affected status row for the patch
            // in the scope, whatever that status is.
            Column scannedcolumn = Column.getColumn("AffectedPatchStatus", "RESOURCE_ID", "SCANNED_SYSTEM");
            scannedcolumn = scannedcolumn.distinct();
            scannedcolumn = scannedcolumn.count();
            scannedcolumn.setColumnAlias("SCANNED_SYSTEM");
            
            // The column order is fixed as scope id, patch id, missing, installed, failed,
            // scanned. updateScopeAffectedSystemCount reads these columns by position 1 to 6.
            selectQuery.addSelectColumn(scopeColumn);
            selectQuery.addSelectColumn(patchcolumn);
            selectQuery.addSelectColumn(missingCount);
            selectQuery.addSelectColumn(installedCount);
            selectQuery.addSelectColumn(failedCount);
            selectQuery.addSelectColumn(scannedcolumn);
            
            // Grouping by scope and patch gives one result row per patch in each scope.
            List list=new ArrayList();
            list.add(scopeColumn);
            list.add(patchcolumn);
            
            GroupByClause grp=new GroupByClause(list);
            selectQuery.setGroupByClause(grp);
            
            // Replaces the criteria set above with the same patch and scope filter, passed through
            // setLinuxCriteria so the final query also carries whatever conditions that method
            // adds.
            selectQuery.setCriteria(PatchUtil.getInstance().setLinuxCriteria(crit.and(scopeCriteria)));
            
            logger.log(Level.FINE, "CustomerPatchReportHandler : updateScopeScannedSystem : query : {0}", relapiadd.getSelectSQL(selectQuery));
            ds = relapiadd.executeQuery(selectQuery, conn);
            // Merges the grouped rows into systemDataObject. An exception there reaches the catch
            // below and is rethrown as a RuntimeException.
            systemDataObject = updateScopeAffectedSystemCount(systemDataObject, ds, tableName, scopeID);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "updateScopeScannedSystem catch",  e);
            throw new RuntimeException(e);
        } finally {
            try{
                if(ds != null) { ds.close(); }
                if(conn != null) { conn.close(); }
            } catch(Exception ee){
                    logger.log(Level.SEVERE, "updateScopeScannedSystem finally catch",  ee);
            }
        }
        return systemDataObject;
    }

    /** Calculates the managed computers count per scope
     * and stores it in the report rows of the given data object
     * @param patchReportDO data object for the patchreport table
     * @param detailsMap table name, scope ids and scope type
     */
    public void updateManagedComputersCount(DataObject patchReportDO,HashMap detailsMap) {
        // Holding MANAGED_COMP_COUNT_LOCK makes the delete, the query and the row updates one
        // sequence. That sequence cannot interleave with another call of this method on any
        // handler instance.
        synchronized(MANAGED_COMP_COUNT_LOCK) {
            logger.log(Level.FINE, "inside updateManagedComputersCount");
            String tableName = detailsMap.get("TABLE_NAME").toString();
            int scopeType = (Integer)detailsMap.get("SCOPE_TYPE");
            Long[] scopeID = (Long[])detailsMap.get("SCOPE_ID");
            // deleteCriteria covers every requested scope at once through IN.
            Criteria deleteCriteria =  new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeID, QueryConstants.IN);
    
            SelectQuery query = new SelectQueryImpl(Table.getTable("Resource"));
            Join resourceJoin = new Join("Resource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(resourceJoin);
            
            Join computerJoin = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(computerJoin);
            
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            query.addJoin(osFamilyJoin);
            
            Criteria cri = SoMUtil.getInstance().getScopeCriteria();
            // Computes COUNT(DISTINCT RESOURCE_ID) for each SUMMARY_SCOPE_ID. A scope with no
            // matching managed computer yields no result row, so this method leaves that scope's
            // report row untouched.
            Column selectCol = new Column("Resource", "RESOURCE_ID").distinct().count();
            Column grpByCol1 = new Column("SummaryScopeDefn", "SUMMARY_SCOPE_ID");
            List list=new ArrayList();
            list.add(grpByCol1);
            
            // The criteria are set before the scope joins are added. The remote office and custom
            // group branches of addJoinsAndSetScopeCriteria AND their scope filter onto existing
            // criteria instead of replacing them.
            query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));
            query=addJoinsAndSetScopeCriteria(query,scopeID,scopeType);

            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(selectCol);
            GroupByClause grp=new GroupByClause(list);
            query.setGroupByClause(grp);
            // Old ScopePatchReports rows for these scopes are deleted from the database before the
            // query runs. The fresh rows held in patchReportDO are written later by
            // updateScopePatchReports.
            removeOldData(tableName, deleteCriteria);

            Connection conn = null; DataSet ds = null;
            HashMap arrgMap = null;
            HashMap colList = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                relapi.getSelectSQL(query);
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                logger.log(Level.FINE, "CustomerPatchReportHandler : updateManagedComputersCount : query  final: {0} ", relapi.getSelectSQL(query));
                while (ds.next()) {
                    arrgMap = new HashMap();
                    colList = new HashMap();
                    String columnName = "TOTAL_SYSTEMS";
                    // The positions follow the select order: position 1 is the scope id and
                    // position 2 is the distinct computer count.
                    Integer count = (Integer) ds.getValue(2);
                    Long scopeid = (Long) ds.getValue(1);
                    Criteria crit = new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeid, QueryConstants.EQUAL);
                    colList.put(columnName, count);
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("TABLE_NAME", tableName);
                    arrgMap.put("CRITERIA", crit);
                    // Sets TOTAL_SYSTEMS on the matching in-memory row. updateScannedStatusCount
                    // reads that value later, so this method has to run first on the same data
                    // object.
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "updateManagedComputersCount Exception Occurred in updatePatchReportsColumn : storing in dobj",  e);
            }  finally {
                try{
                    if(ds != null) { ds.close(); }
                    if(conn != null) { conn.close(); }
                }
                catch(Exception e){
                    logger.severe(()->"updateManagedComputersCount Could not close the connection!!" + e);
                }
            }
        }
    }

    /** Calculates scanned and unscanned systems count per scope
     * and stores it in the report rows of the given data object
     * @param patchReportDO data object for the patchreport table
     * @param detailsMap table name, scope ids and scope type
     */
    public void updateScannedStatusCount(DataObject patchReportDO,HashMap detailsMap) {
        logger.log(Level.FINE, "inside updateScannedStatusCount");
        String tableName = detailsMap.get("TABLE_NAME").toString();
        Long[] scopeId = (Long[]) detailsMap.get("SCOPE_ID");
        int scopeType = (Integer)detailsMap.get("SCOPE_TYPE");
        Connection conn = null;
        DataSet ds = null;
        HashMap arrgMap = null;
        HashMap<String, Integer> colList =null;
        
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
        Join resourceJoin1 = new Join("ManagedComputer", "PatchClientScanStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        Join resourceJoin2 = new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);          
        query.addJoin(resourceJoin1);
        query.addJoin(resourceJoin2);
        
        Join computerJoin = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
        query.addJoin(computerJoin);
        
        Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
        query.addJoin(osFamilyJoin);
        
        Criteria cri = SoMUtil.getInstance().getScopeCriteria();         
        // Counts distinct managed computers per scope and PatchClientScanStatus SCAN_STATUS_ID,
        // giving one result row per scope and status.
        Column selectCol = new Column("ManagedComputer", "RESOURCE_ID").distinct().count();
        Column grpByCol2 = new Column("PatchClientScanStatus", "SCAN_STATUS_ID");
        query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));
        
        query=addJoinsAndSetScopeCriteria(query,scopeId,scopeType);
        
        Column grpByCol1 = new Column("SummaryScopeDefn", "SUMMARY_SCOPE_ID");
        List list=new ArrayList();
        list.add(grpByCol1);
        list.add(grpByCol2);
        query.addSelectColumn(grpByCol1);
        query.addSelectColumn(grpByCol2);
        query.addSelectColumn(selectCol);
        GroupByClause grp=new GroupByClause(list);
        query.setGroupByClause(grp);
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            logger.log(Level.FINE, "CustomerPatchReportHandler : updateScannedStatusCount : query : {0} " + relapi.getSelectSQL(query));
            while (ds.next()) {
                arrgMap = new HashMap();
                colList = new HashMap<String, Integer>();
                String columnName = null;
                String scanSysColumn = "SCANNED_SYSTEM_COUNT";
                String unscanSysColumn = "UNSCANNED_SYSTEM_COUNT";
                String totalSysColumn = "TOTAL_SYSTEMS";
                Long scopeid = (Long) ds.getValue(1);
                Integer scanStatus = (Integer) ds.getValue(2);
                Integer count = (Integer) ds.getValue(3);
                Criteria crit = new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeid, QueryConstants.EQUAL);

                // Only statuses 226 and 228 map to a column. Any other status leaves columnName
                // null, so colList stays empty and the row update below changes nothing.
                columnName = scanStatus == 226 ? "SCAN_FAILURE_COUNT" : columnName;
                columnName = (columnName == null && scanStatus == 228) ? "SCAN_SUCCESS_COUNT" : columnName;

                if(columnName!=null) {
                    colList.put(columnName, count);
                    //for scanned system count
                    Object res = getPatchReportRowValue(patchReportDO, tableName, scanSysColumn, crit);
                    int scanSysCnt = count + ((Integer)res).intValue(); 
                    //for unscanned system count 
                    res = getPatchReportRowValue(patchReportDO, tableName, totalSysColumn, crit);
                    int totalSysCnt =  ((Integer)res).intValue() - scanSysCnt; 
                    colList.put(scanSysColumn, scanSysCnt);
                    colList.put(unscanSysColumn, totalSysCnt);
                }

                arrgMap.put("COLUMN_LIST", colList);
                arrgMap.put("TABLE_NAME", tableName);
                arrgMap.put("CRITERIA", crit);
                updatePatchReportRow(patchReportDO, arrgMap);
            }
        } catch (Exception e) {
            // Any failure stops the loop, including a report row that holds no value to add to.
            // Rows already updated keep their new in-memory values.
            logger.log(Level.SEVERE, "updateScannedStatusCount Exception Occurred in updateScannedStatusCount : storing in dobj : ",  e);
        } finally {
            try{
                if(ds != null) { ds.close(); }
                if(conn != null) { conn.close(); }
            }
            catch(Exception e){
                logger.severe(() -> "updateScannedStatusCount Could not close the connection!!" + e);
            }
        }
    }
    
    public void updateResourceHealthCount(DataObject patchReportDO,HashMap detailsMap) {
        // Serialised across all handler instances by HEALTH_CALC_LOCK.
        synchronized (HEALTH_CALC_LOCK) {
            logger.log(Level.INFO, "updateResourceHealthCount:inside: ");
            String tableName = detailsMap.get("TABLE_NAME").toString();
            Long[] scopeId = (Long[]) detailsMap.get("SCOPE_ID");
            int scopeType = (Integer)detailsMap.get("SCOPE_TYPE");
            Connection conn = null;
            DataSet ds = null;
            HashMap arrgMap = null;
            HashMap<String, Integer> colList =null;
            
            SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            Join resourceJoin1 = new Join("ManagedComputer", "PMResHealthStatus", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            Join resourceJoin2 = new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);             
            query.addJoin(resourceJoin1);
            query.addJoin(resourceJoin2);
            
            Join computerJoin = new Join("Resource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN);
            query.addJoin(computerJoin);
            
            Join osFamilyJoin = new Join("Computer", "OSFamily", new String[]{"OSFAMILY_ID"}, new String[]{"OSFAMILY_ID"}, Join.LEFT_JOIN);
            query.addJoin(osFamilyJoin);
            
            Criteria cri = SoMUtil.getInstance().getScopeCriteria();
            // Counts distinct computers per scope and PMResHealthStatus HEALTH_STATUS.
            Column selectCol = new Column("PMResHealthStatus", "RESOURCE_ID").distinct().count();
     
            query.setCriteria(PatchUtil.getInstance().setLinuxCriteria(cri));
            query = addJoinsAndSetScopeCriteria(query, scopeId, scopeType);
            logger.log(Level.FINER, "updateResourceHealthCount::query after joins::{0}"+query);
            Column grpByCol1 = new Column("SummaryScopeDefn", "SUMMARY_SCOPE_ID");
            Column grpByCol2 = new Column("PMResHealthStatus", "HEALTH_STATUS");
            List list=new ArrayList();
            list.add(grpByCol1);
            list.add(grpByCol2);
            query.addSelectColumn(grpByCol1);
            query.addSelectColumn(grpByCol2);
            query.addSelectColumn(selectCol);
            GroupByClause grp=new GroupByClause(list);
            query.setGroupByClause(grp);
            
            RelationalAPI relapi = RelationalAPI.getInstance();
            try {
                // A status that no computer holds any more counts 0, as in a new report row.
                arrgMap = new HashMap();
                arrgMap.put("COLUMN_LIST", new HashMap(Map.of("UNKNOWN_COUNT", 0, "HEALTHY_COUNT", 0, "MODERATE_VULNERABLE_COUNT", 0, "HIGHLY_VULNERABLE_COUNT", 0)));
                arrgMap.put("TABLE_NAME", tableName);
                // The reset covers every requested scope through an IN criteria, and it runs
                // before any query row is applied.
                arrgMap.put("CRITERIA", new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN));
                updatePatchReportRow(patchReportDO, arrgMap);
                conn = relapi.getConnection();
                ds = relapi.executeQuery(query, conn);
                logger.log(Level.INFO, relapi.getSelectSQL(query));
                while (ds.next()) {
                    arrgMap = new HashMap();
                    colList = new HashMap();
                    Long techid = null;
                    String columnName = null;
                    Long scopeid = (Long) ds.getValue(1);
                    Integer healthStatus = (Integer) ds.getValue(2);
                    Integer count = (Integer) ds.getValue(3);
                    Criteria crit = new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), scopeid, QueryConstants.EQUAL);
                    
                    // Health statuses 0 to 3 map onto the four count columns. For example, a
                    // result row (scope 7, status 2, count 4) sets MODERATE_VULNERABLE_COUNT to 4
                    // on scope 7's row. A status outside 0 to 3 finds no entry, and the toString
                    // call on the result then ends the loop in the catch below.
                    HashMap columnList = new HashMap();
                    columnList.put(0, "UNKNOWN_COUNT");
                    columnList.put(1, "HEALTHY_COUNT");
                    columnList.put(2, "MODERATE_VULNERABLE_COUNT");
                    columnList.put(3, "HIGHLY_VULNERABLE_COUNT");
                    
                    columnName = columnList.get(healthStatus).toString();
                    
                    if(columnName!=null)
                    colList.put(columnName, count);
                    
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("TABLE_NAME", tableName);
                    arrgMap.put("CRITERIA", crit);
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "updateResourceHealthCount Exception Occurred in updateResourceHealthCount : storing in dobj : ",  e);
            } finally {
                try{
                    if(ds != null) { ds.close(); }
                    if(conn != null) { conn.close(); }
                }
                catch(Exception e){
                    logger.severe(() -> "updateResourceHealthCount Could not close the connection!!" + e);
                }
            }
        }
    }

    /**
     * Calculates affected patch count per scope
     * and stores it in the report rows of the given data object
     * @param patchReportDO Data Object for the patchreport table
     * @param detailsMap table name and scope ids
     */
    public void updateAffectedPatchCount(DataObject patchReportDO, HashMap detailsMap) {
        try {
            // PATCH_COUNT_LOCK serialises the per scope reads of ScopeAffPatchStatus across
            // handler instances.
            synchronized (PATCH_COUNT_LOCK) {
            	logger.log(Level.FINER, "updateAffectedPatchCount");
                String tableName = detailsMap.get("TABLE_NAME").toString();
                Long[] scopeId = (Long[]) detailsMap.get("SCOPE_ID");
                HashMap arrgMap = new HashMap();
                HashMap colList = new HashMap();
                int affectedPatches = 0;
                Persistence persistence = SyMUtil.getPersistence();
                arrgMap.put("TABLE_NAME", tableName);
                // One timestamp fills all three time columns of every scope. It comes from the
                // patch_summary_start_time parameter, or from the current time when that parameter
                // is unset. A non-numeric value makes Long.parseLong throw, and the outer catch
                // logs it.
                String patch_summary_start_time=SyMUtil.getSyMParameter("patch_summary_start_time");
                if(patch_summary_start_time == null){
                    patch_summary_start_time=String.valueOf(System.currentTimeMillis());
                }
                for(Long summaryid:scopeId){
                    // colList and arrgMap are reused from one scope to the next. Every key is
                    // overwritten on each pass, so no value is carried from one scope into
                    // another.
                    affectedPatches = 0;
                    Criteria cri = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"),summaryid, QueryConstants.EQUAL);
                    // Loads all of the scope's ScopeAffPatchStatus rows once, then counts the
                    // subsets in memory with DBUtil.getDOSize.
                    DataObject dataObject = persistence.get("ScopeAffPatchStatus", cri);
                    Criteria criteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 201, QueryConstants.EQUAL);
                    int size = DBUtil.getDOSize(dataObject, "ScopeAffPatchStatus", criteria);
                    colList.put("INSTALLED_PATCHES", size);
                    affectedPatches += size;
                    criteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 202, QueryConstants.EQUAL);
                    // Partial (203) is counted as missing. For example, 5 rows with 201, 3 with
                    // 202, 2 with 203 and 1 with 204 give INSTALLED 5, MISSING 5, UNKNOWN 1 and
                    // APPLICABLE 11. Rows with any other status count toward none of these
                    // columns.
                    criteria = criteria.or(new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 203, QueryConstants.EQUAL));
                    size = DBUtil.getDOSize(dataObject, "ScopeAffPatchStatus", criteria);
                    colList.put("MISSING_PATCHES", size);
                    affectedPatches += size;

                    criteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 204, QueryConstants.EQUAL);
                    size = DBUtil.getDOSize(dataObject, "ScopeAffPatchStatus", criteria);

                    colList.put("UNKNOWN_PATCHES", size);
                    affectedPatches += size;

                    colList.put("APPLICABLE_PATCHES", affectedPatches);
                    colList.put("REPORT_GENERATED_ON", Long.parseLong(patch_summary_start_time));
                    colList.put("PATCH_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));
                    colList.put("SYSTEM_SUMMARY_TIME", Long.parseLong(patch_summary_start_time));

                    Criteria reportCriteria = new Criteria(Column.getColumn("ScopePatchReports", "SUMMARY_SCOPE_ID"), summaryid,QueryConstants.EQUAL);
                    arrgMap.put("COLUMN_LIST", colList);
                    arrgMap.put("CRITERIA", reportCriteria);
                    logger.log(Level.FINER, "updateAffectedPatchCount:: DO::: "+arrgMap);
                    updatePatchReportRow(patchReportDO, arrgMap);
                }
            }
        } catch (Exception e) {
            SyMLogger.error(logger, sourceClass, "updateAffectedPatchCount",detailsMap.get("TABLE_NAME")+ "  Update is failed due to ", e);
        }
    }

    /**
     * For each entry of COLUMN_LIST, sets that column on every row of TABLE_NAME that matches
     * CRITERIA, and marks the row updated in the data object. Nothing reaches the database until
     * the caller persists the object. A criteria matching several rows, such as the IN criteria of
     * the health reset, updates all of them. A null data object is only logged.
     */
    private void updatePatchReportRow(DataObject patchReportDO, HashMap arrMap) throws Exception {
        logger.log(Level.FINE, "Inside updatePatchReportRow::: ");
        Criteria cri = (Criteria) arrMap.get("CRITERIA");
        String tableName = (String) arrMap.get("TABLE_NAME");
        HashMap colList = (HashMap) arrMap.get("COLUMN_LIST");
        Iterator itrMap = colList.entrySet().iterator();
        Iterator res =null;
        String colName = null;
        Object colValue = null;
        Row loginrow = null;
        while (itrMap.hasNext()) {
            Map.Entry colMap = (Map.Entry) itrMap.next();
            colName = (String) colMap.getKey();
            colValue = colMap.getValue(); 
            if(patchReportDO !=null){
                res = patchReportDO.getRows(tableName, cri);
                while (res.hasNext()) {
                    loginrow = (Row) res.next();
                    loginrow.set(colName, colValue);
                    patchReportDO.updateRow(loginrow);
                }
            }
            else{
                logger.log(Level.FINE, "Inside updatePatchReportRow::: patchreport is null:::");
            }
        }
    }

    /**
     * Returns one column of the first row matching the criteria. Callers rely on
     * updateScopePatchReports having added a row for the scope. When no row matches, getRow gives
     * null, the same case updateSeverityPatchDetails checks for, and the get call then throws.
     */
    private Object getPatchReportRowValue(DataObject patchReportDO, String tableName, String columnName, Criteria criteria) throws Exception {
        Row res = patchReportDO.getRow(tableName, criteria);
        return res.get(columnName);
    }

    /**
     * Rebuilds ScopeSeverityPatchCnt for the given scopes. One query counts distinct patches per
     * scope, status and Patch SEVERITYID, leaving out installed (201). updateSeverityPatchDetails
     * folds the result rows into one row per scope and status held in dobj. Errors are only
     * logged, with dobj in the message.
     */
    public void updateSeverityPatchCount(Long[] summaryScopeId, Long lastUpdatedTime){
        Connection conn = null;
        DataObject dobj = null;
        DataSet affDO = null;
        HashMap detailsMap = new HashMap();
        try {
            dobj = SyMUtil.getPersistence().constructDataObject();
            SelectQuery selectQuery = new SelectQueryImpl(new Table("ScopeAffPatchStatus"));
            Column selectCol = new Column("ScopeAffPatchStatus", "PATCH_ID").distinct().count();
            
            Column grpByCol1 = new Column("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID");
            Column grpByCol2 = new Column("ScopeAffPatchStatus", "STATUS_ID");
            Column grpByCol3 = new Column("Patch", "SEVERITYID");
            List<Column> list = new ArrayList<Column>();
            list.add(grpByCol1);
            list.add(grpByCol2);
            list.add(grpByCol3);
            GroupByClause grp = new GroupByClause(list);
            selectQuery.setGroupByClause(grp);
            selectQuery.addSelectColumn(grpByCol1);
            selectQuery.addSelectColumn(grpByCol2);
            selectQuery.addSelectColumn(grpByCol3);
            selectQuery.addSelectColumn(selectCol);
            Criteria criteria=new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"),summaryScopeId,QueryConstants.IN);
            Criteria criteria1 =new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 201, QueryConstants.NOT_EQUAL);
            Join join=new Join("ScopeAffPatchStatus", "Patch", new String[]{"PATCH_ID"}, new String[]{"PATCHID"}, Join.INNER_JOIN);
            selectQuery.addJoin(join);
            selectQuery.setCriteria(criteria.and(criteria1));
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            String query = relapi.getSelectSQL(selectQuery);
            logger.log(Level.INFO,"getScopeAffPatchStatusDO ScopePatchReportHandler : getScopeAffPatchStatusDO : query :" + query);
            affDO = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
            if (affDO != null) {
                Criteria deleteCriteria =  new Criteria(Column.getColumn("ScopeSeverityPatchCnt", "SUMMARY_SCOPE_ID"),summaryScopeId, QueryConstants.IN);
                DBHandlerFactoryProvider.getDBHandler().delete(deleteCriteria);
                detailsMap.put("TABLE_NAME", "ScopeSeverityPatchCnt");
                while (affDO.next()) {
                    // The result columns are scope, status, severity and distinct patch count,
                    // read here by position.
                    Long scopeId = (Long) affDO.getValue(1);
                    Integer patchStatus = (Integer) affDO.getValue(2);
                    Integer severity = (Integer) affDO.getValue(3);
                    Integer count = (Integer) affDO.getValue(4);
                    detailsMap.put("SUMMARY_SCOPE_ID", scopeId);
                    detailsMap.put("SEVERITY", severity);
                    detailsMap.put("SEVERITYCOUNT", count);
                    // partial patches are counted as missing
                    if (patchStatus == 203){
                        // Because 203 is passed on as 202, the Missing branch of
                        // updateSeverityPatchDetails adds partial counts onto the missing counts
                        // of the same severity.
                        dobj = updateSeverityPatchDetails(dobj, 202, detailsMap);
                    } else{
                        dobj = updateSeverityPatchDetails(dobj, patchStatus, detailsMap);
                    }
                    deleteCriteria =  new Criteria(Column.getColumn("ScopeSeverityPatchCnt", "SUMMARY_SCOPE_ID"),summaryScopeId, QueryConstants.IN);
                    removeOldData("ScopeSeverityPatchCnt", deleteCriteria);
                }
            }
            // dobj starts empty, so nothing is written when the query returned no rows.
            if (!dobj.isEmpty()) {
                Row row = dobj.getFirstRow("ScopeSeverityPatchCnt");
                row.set("LAST_UPDATED_TIME", lastUpdatedTime);
                dobj.updateRow(row);
                SyMUtil.getPersistence().update(dobj);
            }
        } 
        catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "updateSeverityPatchCount,Error occured while populating ScopeSeverityPatchCnt table. dobj : {0}",dobj);
            } 
        catch (Exception e ) {
                logger.log(Level.SEVERE, "updateSeverityPatchCount,Error occured in updateSeverityPatchCount : storing in dobj  : {0} ",dobj);
        }
        finally{
                try{
                    if(affDO!=null)
                    affDO.close();
                    if(conn!=null)
                    conn.close();
                }
                catch(Exception e ){
                    logger.log(Level.SEVERE, "updateSeverityPatchCount,Could not close the connection!!  Exception is ",e);
                }
            }
        
    }
    
    
    /**
     * Finds or creates the dobj row for the scope and status, adds SEVERITYCOUNT to TOTAL_COUNT,
     * and writes the count into the severity column chosen by SEVERITY (0 UNRATED up to 4
     * CRITICAL). Only status 202 accumulates the severity column. A missing count of 3 and a
     * partial count of 2 at severity 4 therefore give CRITICAL_COUNT 5 and raise TOTAL_COUNT by 5.
     * Other statuses overwrite the severity column.
     */
    private DataObject updateSeverityPatchDetails(DataObject dobj, Integer patchStatus,HashMap detailsMap) throws Exception {
        HashMap patchStatusMap = new HashMap();
        patchStatusMap.put(202,"Missing");
        patchStatusMap.put(203,"Partial");

        String tableName = detailsMap.get("TABLE_NAME").toString();
        Object severity = detailsMap.get("SEVERITY");
        Integer severityCount = (Integer) detailsMap.get("SEVERITYCOUNT");
        boolean newRow = false;
        HashMap columnList = new HashMap();
        columnList.put(0, "UNRATED_COUNT");
        columnList.put(1, "LOW_COUNT");
        columnList.put(2, "MODERATE_COUNT");
        columnList.put(3, "IMPORTANT_COUNT");
        columnList.put(4, "CRITICAL_COUNT");
        Long scopeId = (Long) detailsMap.get("SUMMARY_SCOPE_ID");
        Criteria crit1 = new Criteria(Column.getColumn(tableName, "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.EQUAL);
        Criteria crit = crit1.and(Column.getColumn(tableName, "STATUS_ID"), patchStatus,QueryConstants.EQUAL);
        // The lookup is by scope and status. Later calls for the same pair therefore reuse the row
        // already added to dobj instead of adding a second one.
        Row res = dobj.getRow(tableName,crit);
        if (res == null) {
            Row row = new Row(tableName);
            row.set("SUMMARY_SCOPE_ID", scopeId);
            row.set("STATUS_ID", patchStatus);
            // STATUS_NAME comes from a map with two entries, so any status other than 202 or 203
            // gets a null name.
            row.set("STATUS_NAME", (String)patchStatusMap.get(patchStatus));
            res = row;
            newRow = true;
        }
        Integer totalCount = (Integer)res.get("TOTAL_COUNT");
        res.set("TOTAL_COUNT", totalCount + severityCount);
        res.set("LAST_UPDATED_TIME", System.currentTimeMillis());
        String columnName = columnList.get(severity).toString();
        if (patchStatus == 202) {
            Integer tempCount = (Integer) res.get(columnName);
            res.set(columnName, tempCount + severityCount);
        } else {
            res.set(columnName, severityCount);
        }
        if (newRow) {
            dobj.addRow(res);
        } else {
            dobj.updateRow(res);
        }
        return dobj;
    }
    
    /**
     * Looks up each scope's SCOPE_TYPE in SummaryScopeDefn and groups the ids by type. For each
     * type it rebuilds the system counts, the patch statuses and the patch reports, in that order.
     * Remote office scopes then get the branch office steps once, for all of them together. The
     * work runs inside FairLockInvocationHandler under SCOPE_SUMMARY_LOCK, and any failure is
     * logged, not thrown. Scope ids that are absent from SummaryScopeDefn are skipped.
     */
    public void generateScopeSummary(final Long[] scopeId,final Long[] patchArray) {
        FairLockImpAPI fairLockImpAPI = object -> {
                DataSet dataSet = null;
                Connection conn = null;
                ArrayList boScopeList = new ArrayList();
                try{
                    HashMap<Integer,ArrayList<Long>> scopeTypeTosummaryScopeId = new HashMap<Integer, ArrayList<Long>>();
                    SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SummaryScopeDefn"));
                    Column scopeTypeColumn = Column.getColumn("SummaryScopeDefn","SCOPE_TYPE");
                    Column scopeIdColumn = Column.getColumn("SummaryScopeDefn","SUMMARY_SCOPE_ID");
                    selectQuery.addSelectColumn(scopeTypeColumn);
                    selectQuery.addSelectColumn(scopeIdColumn);
                    selectQuery.setCriteria(new Criteria(Column.getColumn("SummaryScopeDefn", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN));
                    conn = RelationalAPI.getInstance().getConnection();
                    dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, conn);
                    SyMLogger.info(logger, sourceClass, "generateScopeSummary", "for scope  List:: {0}",Arrays.toString(scopeId));
                    while (dataSet.next()) { 
                        Long summaryScopeId =(Long) dataSet.getValue("SUMMARY_SCOPE_ID");
                        int scopeType = (Integer) dataSet.getValue("SCOPE_TYPE");
                        // For example, ids {10, 11, 12} with types {T1, T1, T2} become {T1: [10,
                        // 11], T2: [12]}. Each update method therefore sees scopes of a single
                        // type, which addJoinsAndSetScopeCriteria needs.
                        if(!scopeTypeTosummaryScopeId.containsKey(scopeType)){
                            scopeTypeTosummaryScopeId.put(scopeType,new ArrayList<Long>());
                        }
                        scopeTypeTosummaryScopeId.get(scopeType).add(summaryScopeId);
                        // REMOTE_OFFICE scopes are also collected in their own list, so the branch
                        // office steps run once after every type has been processed.
                        if(scopeType==SummaryScopeConstants.REMOTE_OFFICE){
                        	boScopeList.add(summaryScopeId);
                        }
                    }
                    
                    Set<Integer> SCOPETYPE=scopeTypeTosummaryScopeId.keySet();
                    for(Integer type:SCOPETYPE){
                        ArrayList<Long> scopeTypeScopeList = scopeTypeTosummaryScopeId.get(type);
                        Long []scopelistall = scopeTypeScopeList.toArray(new Long [0]);
                        logger.log(Level.INFO, "generateScopeSummary for ScopeType:: "+type+"  scope list ::"+Arrays.toString(scopelistall));
                        // The order matters. updateScopePatchReports reads ScopeAffPatchStatus
                        // through updateAffectedPatchCount, so the patch status step has to finish
                        // first.
                        updateScopeAffectedSystemCount(scopelistall,type,patchArray);
                        logger.log(Level.INFO, "generateScopeSummary Updated updateAffectedSystemCount(Tech/cust)  Table");
                        updateScopeAffectedPatchStatus( scopelistall, type);
                        logger.log(Level.INFO, "generateScopeSummary Updated AffectedPatchStatus(Tech/cust) Table");
                        updateScopePatchReports(scopelistall, type);
                        logger.log(Level.INFO, "generateScopeSummary Updated ScopePatchReports Table");
                    }
                    
                    // branch office scopes also get their XML files generated
                    if(boScopeList.size()>0){
                    	performBranchOfficeRelatedOperations(boScopeList);
                    }
                    
                }
                catch (Exception ee) {
                            logger.log(Level.SEVERE, "Exception occurred  in generateScopeSummary.  Exception is ",ee);
                        }
                finally{
                  try{
                        if(dataSet != null)
                            dataSet.close();
                     } catch(Exception exp){
                        logger.log(Level.SEVERE, "Exception occurred while closing Data Set in generateScopeSummary.  Exception is ", exp);
                      }
                     try{
                                if(conn != null)
                                    conn.close();
                            }
                     catch(Exception exp){
                                logger.log(Level.SEVERE, "Exception occurred while closing Connection in generateScopeSummary.  Exception is ",exp);
                            }
                }
                return null;
        };
        try {
            FairLockInvocationHandler.execute(SCOPE_SUMMARY_LOCK, fairLockImpAPI);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while executing FairLock in generateScopeSummary.  Exception is ",e);
            
        }
    }
    
    /**
     * Runs the remote office steps in a fixed order. It first clears failed download rows that no
     * longer apply, then rewrites branch language rows and collects the changed scopes. It then
     * regenerates branch patch XML for all the given scopes, and language XML only for the changed
     * ones. An exception stops the remaining steps and is logged.
     */
    public void performBranchOfficeRelatedOperations(List<Long> boScopeList){
    	try{
        	Long[] scopeIdArr = boScopeList.toArray(new Long[0]);
            cleanupFailureStatus(scopeIdArr);
            ArrayList<Long> langChangedBOScopeList = updateBOToLanguageRel(scopeIdArr);
            generateBranchPatchesXML(scopeIdArr);
            generateBranchLanguagesXML(langChangedBOScopeList.toArray(new Long[0]));
        }
        catch(Exception exp){
        	logger.log(Level.SEVERE, "SummaryTask : performBranchOfficeRelatedOperations", exp);
        }
    }
    
    /**
     * Runs the same steps as the grouping overload for scopes the caller already knows to be of
     * scopeType. The system counts are restricted to patchArray when it is not null. Remote office
     * scopes get the branch office steps inline, in the same order as
     * performBranchOfficeRelatedOperations.
     */
    public void generateScopeSummary(final Long[] scopeId, final int scopeType,final Long[] patchArray) {
        DataSet dataSet = null;
        Connection conn = null;
        
        try {
            FairLockImpAPI fairLockImpAPI = object -> {
                    logger.info("generateScopeSummary for  scope::scopeid,scopetype,patcharray:: "+Arrays.toString(scopeId));
                    updateScopeAffectedSystemCount(scopeId, scopeType, patchArray);
                    logger.log(Level.INFO, "Updated updateAffectedSystemCount(Tech/cust)  Table");
                    updateScopeAffectedPatchStatus(scopeId, scopeType);
                    logger.log(Level.INFO, "Updated AffectedPatchStatus(Tech/cust) Table");
                    updateScopePatchReports(scopeId, scopeType);
                    logger.log(Level.INFO, "Updated ScopePatchReports Table");
                    if(scopeType==SummaryScopeConstants.REMOTE_OFFICE){
                        logger.log(Level.INFO, "Inside Remoteoffice XML");
                        cleanupFailureStatus(scopeId);
                        ArrayList<Long> langChangedBOScopeList = updateBOToLanguageRel(scopeId);
                        generateBranchPatchesXML(scopeId);
                        generateBranchLanguagesXML(langChangedBOScopeList.toArray(new Long[langChangedBOScopeList.size()]));
                    }
                    return null;
            };
            FairLockInvocationHandler.execute(SCOPE_SUMMARY_LOCK, fairLockImpAPI);
        } catch (Exception ee) {
            logger.log(Level.SEVERE, "SummaryTask : Exception while fetching patch and resource list",ee);
        }
        finally{
            try{
                if(dataSet != null)
                    dataSet.close();
            } catch(Exception exp){
                logger.log(Level.SEVERE, "Exception occurred while closing Data Set in  generateScopeSummary.  Exception is ", exp);
            }
            try{
                if(conn != null)
                    conn.close();
            }
            catch(Exception exp){
                logger.log(Level.SEVERE, "Exception occurred while closing Connection in generateScopeSummary.  Exception is ",exp);
            }
        }
    }
    
    
    /**
     * Rebuilds ScopeAffSystemCount for the scopes. It builds the patch query, covering all
     * eligible patches when patchIds is null or only the listed ones otherwise. It then runs the
     * grouped counts into a fresh data object through updateScopeScannedSystem, deletes the old
     * rows and writes the new ones. Errors are logged and not rethrown.
     */
    public void updateScopeAffectedSystemCount(Long [] scopeId,int scopeType,Long[] patchIds){
        DataObject dataObject=null;
        HashMap detailsMap = new HashMap();
    
        try{
        	logger.fine(()->"updateScopeAffectedSystemCount:scopeId,scopeType,patchIds::"+Arrays.toString(scopeId));
            String tableName = "ScopeAffSystemCount";
            Persistence persistence = SyMUtil.getPersistence();
            dataObject = persistence.constructDataObject();
            SelectQuery sq = null;
            if(patchIds == null){
            	sq =  getNotSupercededAffectedSupportedPatchList(scopeId,scopeType);
            }else{
            	sq = getNotSuperceededAndSupportedPatchQuery(patchIds);
            }
            detailsMap.put("SCOPE_ID", scopeId);
            detailsMap.put("SCOPE_TYPE", scopeType);
            detailsMap.put("QUERY", sq);
            dataObject = updateScopeScannedSystem(dataObject, detailsMap);
            logger.log(Level.FINE, "updateScopeScannedSystem:::::completed::::: ");
            // With patchIds the delete is narrowed to those patches. For example, scopes {5} with
            // patches {101} remove only the (5, 101) row, so the counts for other patches of the
            // scope stay.
            Criteria deleteCriteria = new Criteria(Column.getColumn(tableName, "SUMMARY_SCOPE_ID"), scopeId,QueryConstants.IN);
            if(patchIds != null){
            	deleteCriteria = deleteCriteria.and(new Criteria(Column.getColumn(tableName, "PATCH_ID"), patchIds,QueryConstants.IN));
            }
            // The delete runs only after the count query succeeded. If it failed, the exception
            // skips both the delete and the update.
            removeOldData(tableName, deleteCriteria);
            persistence.update(dataObject);
        } catch (DataAccessException ex) {
                logger.log(Level.SEVERE, "Exception in updateScopeAffectedSystemCount : dataObject : {0} ",dataObject);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "updateScopeAffectedSystemCount Update is failed due to ", e);
        }
    }
    
    /**
     * Merges count rows keyed by PATCH_ID and SUMMARY_SCOPE_ID into the object. Rows without a
     * patch id are skipped. An error stops the merge and is rethrown, so nothing partial is kept.
     */
    private DataObject updateScopeAffectedSystemCount(DataObject systemDataObject, DataSet dataSet, String tableName,Long[] scopeId) {
            
        Row patchRow = null;
        Row systemRow = null;
        Long patchID = null;
        Long summaryId=null;
        Integer missingCount = 0;
        Integer installedCount = 0;
        Integer failedCount = 0;
        Integer scannedCount = 0;
        try {
            logger.fine(()->"scopeId for updateScopeAffectedSystemCount"+Arrays.toString(scopeId));
            if (systemDataObject == null) {
                systemDataObject = SyMUtil.getPersistence().constructDataObject();
            }

            if (dataSet != null) {
                while (dataSet.next()) {
                    // Positions 1 to 6 match the select order set in updateScopeScannedSystem.
                    patchID = (Long) dataSet.getValue(2);
                        missingCount = (Integer) dataSet.getValue(3);
                        installedCount = (Integer) dataSet.getValue(4);
                        failedCount = (Integer) dataSet.getValue(5);
                        scannedCount = (Integer) dataSet.getValue(6);
                    summaryId=(Long) dataSet.getValue(1);
                    if(patchID!=null)
                    {
                        // patchRow is the lookup key for getRow. When no existing row matches, it
                        // becomes the new row itself.
                        patchRow = new Row("ScopeAffSystemCount");
                        patchRow.set("PATCH_ID", patchID);
                        patchRow.set("SUMMARY_SCOPE_ID",summaryId);

                        systemRow = systemDataObject.getRow(tableName, patchRow);
                        Long currentTimeInMillis = System.currentTimeMillis();
                        if (systemRow == null) {
                            systemRow = patchRow;
                            systemRow.set("MISSING_SYSTEM", missingCount);
                            systemRow.set("INSTALLED_SYSTEM", installedCount);
                            systemRow.set("FAILED_SYSTEM", failedCount);
                            systemRow.set("SCANNED_SYSTEM", scannedCount);
                            systemRow.set("DB_UPDATED_TIME", currentTimeInMillis);
                            systemDataObject.addRow(systemRow);
                        } else {
                            systemRow.set("MISSING_SYSTEM", missingCount);
                            systemRow.set("INSTALLED_SYSTEM", installedCount);
                            systemRow.set("FAILED_SYSTEM", failedCount);
                            systemRow.set("SCANNED_SYSTEM", scannedCount);
                            systemRow.set("DB_UPDATED_TIME", currentTimeInMillis);
                            systemDataObject.updateRow(systemRow);
                        }
                            }
                }
            }
        } catch (Exception e) {
                logger.log(Level.SEVERE, "exception in updateScopeAffectedSystemCount",  e);
                throw new RuntimeException(e);
        }

        return systemDataObject;
    }
    
    /**
     * Runs the scope delete SQL from PatchDBUtil, then inserts the new status rows through
     * upsertToScopeAffectedPatchStatus. One timestamp is passed to both the insert query and the
     * existing row query so the two agree. Failures are logged with their message only.
     */
    public void updateScopeAffectedPatchStatus(Long [] scopeId,int scopeType) {
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            logger.log(Level.INFO, "Inside updateScopeAffectedPatchStatus");
            String sqlString=PatchDBUtil.getInstance().getPatchDeleteScopeAffPatchStatusSummarySQL(scopeId);
            logger.log(Level.INFO, "getPatchDeleteScopeAffPatchStatusSummarySQL:SQLString "+sqlString);
            relapi.execute(sqlString);
            Long systemCurrentTime=System.currentTimeMillis();
            upsertToScopeAffectedPatchStatus(PatchDBUtil.getInstance().getPatchInsertScopeAffPatchStatusSQL(scopeId,systemCurrentTime),scopeId,systemCurrentTime);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "updateAffectedPatchStatus AffectedPatchStatus Update is failed due to "+e.getMessage());
          }
        }
    

    
    /**
     * Builds one ScopePatchReports row per scope in a new data object and fills it through the
     * four count updaters in order. It then stamps DB_UPDATED_TIME and writes everything in one
     * persistence update. The order is needed: updateManagedComputersCount deletes the stored rows
     * and sets TOTAL_SYSTEMS, which updateScannedStatusCount reads, and updateResourceHealthCount
     * zeroes the health columns before applying its counts.
     */
    public void updateScopePatchReports(Long [] scopeId,int scopeType) {
        try{
            DataObject patchReportDO=SyMUtil.getPersistence().constructDataObject();
                HashMap detailsMap = new HashMap();
                Row patchRepRow = null;
                        detailsMap.put("TABLE_NAME", "ScopePatchReports");
                        detailsMap.put("SCOPE_ID", scopeId);
                detailsMap.put("SCOPE_TYPE", scopeType);
                for(Long summaryscopeid:scopeId)
                {
                    patchRepRow = new Row("ScopePatchReports");
                    patchRepRow.set("SUMMARY_SCOPE_ID", summaryscopeid);
                    patchReportDO.addRow(patchRepRow);
                }
                updateManagedComputersCount(patchReportDO,detailsMap);
                updateScannedStatusCount(patchReportDO,detailsMap);
                updateResourceHealthCount(patchReportDO,detailsMap);
                updateAffectedPatchCount(patchReportDO,detailsMap);
                Row finalPatchReportRowForScopeId = patchReportDO.getFirstRow("ScopePatchReports");
                finalPatchReportRowForScopeId.set("DB_UPDATED_TIME", System.currentTimeMillis());
                patchReportDO.updateRow(finalPatchReportRowForScopeId);
                SyMUtil.getPersistence().update(patchReportDO);
        }catch (Exception e) {
                logger.log(Level.SEVERE, "CustomerPatchReportHandler : updatePatchReports Exception details :"+e);
        }
    }
    
    /**
     * Returns MIN(TECH_ID) for each scope found in TechnicianScopeRel, in result order, with one
     * entry per scope that has at least one technician. The list is not aligned with the input
     * array, and it is empty after an error. For example, scope 8 with technicians 3 and 9
     * contributes 3.
     */
    public List<Long> getFirstTechIdForScopeId(Long scopeId[]) {
        logger.fine(()->"Inside getFirstTechIdForScopeId "+Arrays.toString(scopeId));
		Connection conn = null;
		DataSet dataSet = null;
		String methodName = "getFirstTechIdForScopeId";
		List<Long> techScopeIdList = new ArrayList<Long>();
		try{
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TechnicianScopeRel"));
			Criteria techScopeCriteria = new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN);
			Column summaryColumn = Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID");
			Column minScopeId = Column.getColumn("TechnicianScopeRel", "TECH_ID").minimum();
			String minScopeIdAlias = "TECH_SCOPE_ID";
			minScopeId.setColumnAlias(minScopeIdAlias);
			selectQuery.addSelectColumn(summaryColumn);
			selectQuery.addSelectColumn(minScopeId);
			List groupByColumnList = new ArrayList();
			groupByColumnList.add(summaryColumn);
			GroupByClause groupByClause = new GroupByClause(groupByColumnList);
			selectQuery.setCriteria(techScopeCriteria);
			selectQuery.setGroupByClause(groupByClause);
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery,conn);
			while(dataSet.next()){
				techScopeIdList.add((Long)dataSet.getValue(minScopeIdAlias));
			}
			logger.log(Level.FINE,"value for technicianId in getFirstTechIdForScopeId: "+techScopeIdList+"    Query for "+methodName+" is " +RelationalAPI.getInstance().getSelectSQL(selectQuery));
		}
		catch(Exception exp){
			logger.log(Level.SEVERE, new StringBuilder().append("Exception occurred in Class :: ").append(
                sourceClass).append(".Method :: ").append(methodName).append(
                ".  Exception is ").append(exp.getMessage()).toString());
		}
		finally{
			try{
				if(conn!=null)
					conn.close();
			}
			catch(SQLException exp){
				logger.log(Level.SEVERE, "Exception occurred in "+methodName +" ::closing connection");
			}
			try{
				if(dataSet!=null)
					dataSet.close();
			}
			catch(SQLException exp){
				logger.log(Level.SEVERE, "Exception occurred in "+methodName +" ::closing dataset");
			}
		}
		return techScopeIdList;
	}
    
   /**
    * Joins a query that already contains Resource to the scope relation table of scopeType and
    * then to SummaryScopeDefn, so callers can group by SUMMARY_SCOPE_ID. For customer and
    * technician scopes the scope id filter sits in the join condition. For remote office and
    * custom group scopes it is also ANDed into WHERE. Any other scope type returns the query
    * unchanged, without SummaryScopeDefn.
    */
   public SelectQuery addJoinsAndSetScopeCriteria(SelectQuery selectQuery,Long[] scopeId,int scopeType)
   {
       logger.log(Level.FINER, "Inside addJoinsAndSetScopeCriteria: "+scopeType);
       if(scopeType==SummaryScopeConstants.CUSTOMER_OR_ALL_MANAGED_COMP)
       {
           // Customer scope: a computer belongs to a scope through its CUSTOMER_ID.
           Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), Column.getColumn("CustomerScopeRel", "CUSTOMER_ID"), QueryConstants.EQUAL);
           joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("CustomerScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN));
           selectQuery.addJoin(new Join("Resource", "CustomerScopeRel", joinCriteria,Join.INNER_JOIN));
           selectQuery.addJoin(new Join("CustomerScopeRel", "SummaryScopeDefn", new String[] { "SUMMARY_SCOPE_ID"}, new String[] { "SUMMARY_SCOPE_ID"},Join.INNER_JOIN));
       }
       else if(scopeType==SummaryScopeConstants.TECHNICIAN)
       {
           // Technician scope: only the lowest technician id per scope is used, and the computers
           // come from that technician's UserResourceMapping rows. For example, scope 8 with
           // technicians 3 and 9 counts only technician 3's computers.
           List<Long> technicianId = getFirstTechIdForScopeId(scopeId);
           logger.log(Level.FINE,"print tech id "+technicianId);
           Long techlist[] = technicianId.toArray(new Long[technicianId.size()]);
           Criteria joinCriteria = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), Column.getColumn("UserResourceMapping", "RESOURCE_ID"), QueryConstants.EQUAL);
           joinCriteria = joinCriteria.and(Column.getColumn("UserResourceMapping", "LOGIN_ID"),techlist, QueryConstants.IN);
           selectQuery.addJoin(new Join("Resource", "UserResourceMapping", joinCriteria,Join.INNER_JOIN));
           selectQuery.addJoin(new Join("UserResourceMapping", "TechnicianScopeRel", new String[] { "LOGIN_ID"}, new String[] { "TECH_ID"},Join.INNER_JOIN));
           selectQuery.addJoin(new Join("TechnicianScopeRel", "SummaryScopeDefn", new String[] { "SUMMARY_SCOPE_ID"}, new String[] { "SUMMARY_SCOPE_ID"},Join.INNER_JOIN));
       }
       else if(scopeType==SummaryScopeConstants.REMOTE_OFFICE)
       {
           // Remote office scope: the computers are the members of the branch office that
           // ROScopeRel links to the scope.
           selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] { "RESOURCE_ID"}, new String[] { "RESOURCE_ID"},Join.INNER_JOIN));
           Criteria joinCriteria = new Criteria(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID"), Column.getColumn("ROScopeRel", "BRANCH_OFFICE_ID"), QueryConstants.EQUAL);
           joinCriteria = joinCriteria.and(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN);
           selectQuery.addJoin(new Join("BranchMemberResourceRel", "ROScopeRel", joinCriteria,Join.INNER_JOIN));
           // The null check keeps an existing filter, such as the one the count updaters set
           // before calling here, and adds the scope filter to it.
           if(selectQuery.getCriteria() == null)
           {
               selectQuery.setCriteria(new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN));
           }
           else 
           {
               selectQuery.setCriteria(selectQuery.getCriteria().and(new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN)));
           }
           selectQuery.addJoin(new Join("ROScopeRel", "SummaryScopeDefn", new String[] { "SUMMARY_SCOPE_ID"}, new String[] { "SUMMARY_SCOPE_ID"},Join.INNER_JOIN));
       }
       else if(scopeType==SummaryScopeConstants.CUSTOM_GROUP){
           // Custom group scope: the computer is matched to MEMBER_RESOURCE_ID of
           // CustomGroupMemberRel, and CGScopeRel links the group to the scope.
           selectQuery.addJoin(new Join("Resource", "CustomGroupMemberRel", new String[] { "RESOURCE_ID"}, new String[] { "MEMBER_RESOURCE_ID"},Join.INNER_JOIN));
           Criteria joinCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), Column.getColumn("CGScopeRel", "GROUP_RESOURCE_ID"), QueryConstants.EQUAL);
           joinCriteria = joinCriteria.and(Column.getColumn("CGScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN);
           selectQuery.addJoin(new Join("CustomGroupMemberRel", "CGScopeRel", joinCriteria,Join.INNER_JOIN));
           if(selectQuery.getCriteria() == null)
           {
               selectQuery.setCriteria(new Criteria(Column.getColumn("CGScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN));
           }
           else 
           {
               selectQuery.setCriteria(selectQuery.getCriteria().and(new Criteria(Column.getColumn("CGScopeRel", "SUMMARY_SCOPE_ID"),scopeId,QueryConstants.IN)));
           }
           selectQuery.addJoin(new Join("CGScopeRel", "SummaryScopeDefn", new String[] { "SUMMARY_SCOPE_ID"}, new String[] { "SUMMARY_SCOPE_ID"},Join.INNER_JOIN));

       }
       return selectQuery;
   }
   
    /**
     * Variant without a patch list. updateScopeAffectedSystemCount receives null, so the counts
     * cover every not superseded supported affected patch of the scopes. The whole scope is then
     * deleted from ScopeAffSystemCount before the new rows are written.
     */
    public void generateScopeSummary(final Long[] scopeIdArr, final int scopeType) {
        
        try {
            FairLockImpAPI fairLockImpAPI = object -> {
                    logger.log(Level.INFO, "generateScopeSummary for scope ::scopeIdArr,scopeType:: "+Arrays.toString(scopeIdArr));
                    updateScopeAffectedSystemCount(scopeIdArr, scopeType, null);
                    logger.log(Level.INFO, "Updated updateScopeAffectedSystemCount(Tech/cust)  Table");
                    updateScopeAffectedPatchStatus(scopeIdArr, scopeType);
                    logger.log(Level.INFO, "Updated ScopeAffectedPatchStatus Table");
                    updateScopePatchReports(scopeIdArr, scopeType);
                    logger.log(Level.INFO, "Updated ScopePatchReports Table");
                    if(scopeType==SummaryScopeConstants.REMOTE_OFFICE){
                        cleanupFailureStatus(scopeIdArr);
                        ArrayList<Long> langChangedBOScopeList = updateBOToLanguageRel(scopeIdArr);
                        generateBranchPatchesXML(scopeIdArr);
                        generateBranchLanguagesXML(langChangedBOScopeList.toArray(new Long[langChangedBOScopeList.size()]));
                    }
                    return null;
            };
            FairLockInvocationHandler.execute(SCOPE_SUMMARY_LOCK, fairLockImpAPI);
        } catch (Exception ee) {
            logger.log(Level.SEVERE, "generateScopeSummary:Long[] scopeIdArr, int scopeType:EXCEPTION",ee);
        }
    }
    
    /**
     * Recomputes, for each remote office scope, the set of LANGUAGEID values of its managed branch
     * computers and compares it with the stored BOToLanguageRel set. It rewrites the stored rows
     * of each scope whose set changed and returns those scopes. When nothing changed overall, it
     * instead returns the scopes whose branch language file does not exist yet, so
     * generateBranchLanguagesXML can create it. Errors are logged, and the list built so far is
     * returned.
     */
    private ArrayList updateBOToLanguageRel(Long[] boScopeIDArray) throws Exception {
    	String sourceMethod = "updateBOToLanguageRel";
        Connection conn = null;
        DataSet dataSet = null;
        ArrayList changedBOList = new ArrayList();
    	try{
    		logger.log(Level.INFO, "start updateBOToLanguageRel");
    		Map<Long,Long> branchToCustomerMap = new HashMap<Long,Long>();
			Map<Long,Long> summaryToBranchMap = new HashMap<Long,Long>();
    		
    		Map<Long,HashSet<Integer>> oldBOLangSet = getExistingBOLang(boScopeIDArray);
    		Map<Long,HashSet<Integer>> newBOLangSet = new HashMap<Long,HashSet<Integer>>();
    		SelectQuery query = new SelectQueryImpl(Table.getTable("BranchMemberResourceRel"));
			query.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] { "BRANCH_OFFICE_ID"}, new String[] { "BRANCH_OFFICE_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("BranchMemberResourceRel", "ROScopeRel", new String[] { "BRANCH_OFFICE_ID"}, new String[] { "BRANCH_OFFICE_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("BranchMemberResourceRel", "PatchMgmtOSInfo", new String[] { "RESOURCE_ID"}, new String[] { "RESOURCE_ID"},Join.INNER_JOIN));
			query.addJoin(new Join("BranchMemberResourceRel", "ManagedComputer", new String[] { "RESOURCE_ID"}, new String[] { "RESOURCE_ID"},Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("PatchMgmtOSInfo", "LANGUAGEID").distinct());
			query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"));
			query.addSelectColumn(Column.getColumn("ROScopeRel", "BRANCH_OFFICE_ID"));
			query.addSelectColumn(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"));
			Criteria boIDCriteria = new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),boScopeIDArray,QueryConstants.IN);
			Criteria managedCriteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),61,QueryConstants.EQUAL);
			query.setCriteria(boIDCriteria.and(managedCriteria));
			conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            if(dataSet!=null){
            	while(dataSet.next()){
            		Integer LANGUAGEID = (Integer)dataSet.getValue(1);
            		Long CUSTOMER_ID = (Long)dataSet.getValue(2);
            		Long BRANCH_OFFICE_ID = (Long)dataSet.getValue(3);
            		Long SUMMARY_SCOPE_ID = (Long)dataSet.getValue(4);
            		// Only the first customer and the first branch office seen are kept for each
            		// key; a scope maps to one branch office through ROScopeRel.
            		if(!branchToCustomerMap.containsKey(BRANCH_OFFICE_ID)){
            			branchToCustomerMap.put(BRANCH_OFFICE_ID, CUSTOMER_ID);
            		}
            		if(!summaryToBranchMap.containsKey(SUMMARY_SCOPE_ID)){
            			summaryToBranchMap.put(SUMMARY_SCOPE_ID, BRANCH_OFFICE_ID);
            		}
            		if(!newBOLangSet.containsKey(SUMMARY_SCOPE_ID)){
            			newBOLangSet.put(SUMMARY_SCOPE_ID, new HashSet<Integer>());
            		}
            		newBOLangSet.get(SUMMARY_SCOPE_ID).add(LANGUAGEID);
            	}
            	dataSet.close();
            }
            conn.close();
            // The whole maps are compared first. In the loop below, a scope absent from either map
            // compares as an empty set.
            if(!oldBOLangSet.equals(newBOLangSet)){
            	for(Long boScope:boScopeIDArray){
            		HashSet<Integer> oldLangList = oldBOLangSet.containsKey(boScope) ? oldBOLangSet.get(boScope) : new HashSet<Integer>();
            		HashSet<Integer> newLangList = newBOLangSet.containsKey(boScope) ? newBOLangSet.get(boScope) : new HashSet<Integer>();
            		if(!oldLangList.equals(newLangList)){
            			changedBOList.add(boScope);
            			// retainAll, then removeAll, then addAll leaves oldLangList equal to the
            			// new set. For example, old {1, 2} and new {2, 3} become {2}, then {3},
            			// then {2, 3}, and {2, 3} is what gets written.
            			oldLangList.retainAll(newLangList);
                    	newLangList.removeAll(oldLangList);
                    	Long branchOfficeID = summaryToBranchMap.get(boScope);
                        // A scope with no managed computer in the query got no branch id from it,
                        // so the id is read from ROScopeRel directly.
                        if(branchOfficeID == null){
                            DataObject roScopeDO = DataAccess.get("ROScopeRel", new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"), boScope, QueryConstants.EQUAL));
                            if(roScopeDO != null && !roScopeDO.isEmpty()){
                                branchOfficeID = (Long)roScopeDO.getFirstValue("ROScopeRel", "BRANCH_OFFICE_ID");
                            }
                        }
                        Criteria langBOIDCriteria = new Criteria(Column.getColumn("BOToLanguageRel", "BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL);
                        // All stored languages of the branch are deleted and the new set is
                        // re-added. An empty new set leaves the branch with no language rows.
                        DataAccess.delete("BOToLanguageRel", langBOIDCriteria);
                        oldLangList.addAll(newLangList);
                        if(!oldLangList.isEmpty()){
                        	DataObject boLangDO=new WritableDataObject();
                            for(Integer langID:oldLangList ){
                                Row boLangRow = new Row("BOToLanguageRel");
                                boLangRow.set("BRANCH_OFFICE_ID", branchOfficeID);
                                boLangRow.set("LANGUAGE_ID", langID);
                                boLangDO.addRow(boLangRow);
                            }
                            DataAccess.add(boLangDO);
                        }
            		}
            	}
            }
            else{
            	// Only scopes that appeared in the query have a customer id; the others are
            	// skipped here.
            	for(Long boScope:boScopeIDArray){
            		Long branchOfficeID = summaryToBranchMap.get(boScope);
            		Long customerId = branchToCustomerMap.get(branchOfficeID);
					if(customerId!=null){
						boolean isFileExists = DCMetaDataUtil.getInstance().isBranchLanguageFileExists(branchOfficeID, customerId);
						if(!isFileExists){
							changedBOList.add(boScope);
						}
					}
				}
            }
    	}
        catch(Exception ex) {	
	    	logger.log(Level.SEVERE, "Exception occurred in Class ::" + sourceClass + " Method :: " + sourceMethod + ".  Exception is "+ex.getMessage());
		}
	    finally{ 
			if(dataSet!=null){
				dataSet.close();
			}
			if(conn!=null){
				conn.close();
			}
		}
    	return changedBOList;
    }
    
    /**
     * Maps each scope to the LANGUAGE_ID values stored in BOToLanguageRel for its branch office.
     * Scopes without rows are left out of the map, and after an error the map holds whatever was
     * read before it.
     */
    private Map<Long,HashSet<Integer>> getExistingBOLang(Long[] boScopeID) {
    	String sourceMethod = "getExistingBOLang";
    	Map<Long,HashSet<Integer>> ms = new HashMap<Long,HashSet<Integer>>();
        Connection conn = null;
        DataSet dataSet = null;
        try{
			SelectQuery query = new SelectQueryImpl(Table.getTable("BOToLanguageRel"));
			query.addSelectColumn(Column.getColumn("BOToLanguageRel", "LANGUAGE_ID"));
			query.addSelectColumn(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"));
			query.addJoin(new Join("BOToLanguageRel", "ROScopeRel", new String[] { "BRANCH_OFFICE_ID"}, new String[] { "BRANCH_OFFICE_ID"},Join.INNER_JOIN));
			query.setCriteria(new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),boScopeID,QueryConstants.IN));
			conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            if(dataSet!=null){
            	while(dataSet.next()){
            		Integer LANGUAGE_ID = (Integer)dataSet.getValue(1);
            		Long SUMMARY_SCOPE_ID = (Long)dataSet.getValue(2);
            		if(!ms.containsKey(SUMMARY_SCOPE_ID)){
            			ms.put(SUMMARY_SCOPE_ID, new HashSet<Integer>());
            		}
            		ms.get(SUMMARY_SCOPE_ID).add(LANGUAGE_ID);
            	}
            }
        }
        catch(Exception ex) {	
	    	logger.log(Level.SEVERE, "Exception occurred in Class ::" + sourceClass + " Method :: " + sourceMethod + ".  Exception is "+ex.getMessage());
		}
	    finally{ 
			try{
				if(dataSet!=null){
					dataSet.close();
				}
				if(conn!=null){
					conn.close();
				}
			}
			catch(Exception ex){
				logger.log(Level.SEVERE, "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is "+ex.getMessage());
			} 
		}
    	return ms;
    }
    
    /**
     * Returns the CUSTOMER_ID of the branch office, or null when BranchOfficeDetails has no row
     * for it.
     */
    private Long getCustomerIDforBO(Long branchOfficeID) throws Exception {
    	Long customerID = null;
    	SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
        query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"));
        query.setCriteria(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"),branchOfficeID,QueryConstants.EQUAL));
        DataObject dataObject = DataAccess.get(query);
        if(dataObject!=null && !dataObject.isEmpty()){
			customerID = (Long)dataObject.getFirstValue("BranchOfficeDetails", "CUSTOMER_ID");
        }
        return customerID;
    }
    
    /**
     * For each branch office of the given scopes, removes BODownloadStatus rows matched by
     * downloadFailedCriteria for patches the scope no longer needs. A patch qualifies when it is
     * not missing (202) in ScopeAffPatchStatus and none of the patches returned for it by
     * getActualPatchesForDependenciesPatches is missing either. Errors are logged and not
     * rethrown.
     */
    private void cleanupFailureStatus(Long[] boScopeArr) throws Exception {
        
        try {
        	logger.log(Level.INFO," starts cleanupfailure status");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ROScopeRel"));
            selectQuery.addSelectColumn(Column.getColumn("ROScopeRel", "*"));
            Criteria boScopeIdCriteria = new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"), boScopeArr, QueryConstants.IN);
            selectQuery.setCriteria(boScopeIdCriteria);
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if(dataObject!=null && !dataObject.isEmpty())
            {
                Iterator<Row> roscopeRelRowIterator = dataObject.getRows("ROScopeRel");
                while(roscopeRelRowIterator.hasNext())
                {
                    Row roScopeRow = roscopeRelRowIterator.next();
                    Long boID = (Long)roScopeRow.get("BRANCH_OFFICE_ID");
                    Long summaryScopeID = (Long)roScopeRow.get("SUMMARY_SCOPE_ID");
                    Criteria downloadFailedCriteria = new Criteria(Column.getColumn("BODownloadStatus", "STATUS_ID"), 223, QueryConstants.EQUAL);
                    Criteria criteria = new Criteria(Column.getColumn("BODownloadStatus", "BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL);
                    criteria= criteria.and(downloadFailedCriteria);
                    // The values come back as strings and are parsed to Long; the set drops
                    // duplicates.
                    List failedPatchesList = DBUtil.getDistinctColumnValue("BODownloadStatus", "PATCHID", criteria);
                    HashSet<Long> failedPatchesSet = new HashSet<Long>();
                    for(Object patchID : failedPatchesList)
                    {
                       failedPatchesSet.add(Long.parseLong((String)patchID));
                    }
                   for(Long patchID : failedPatchesSet)
                   {
                       boolean deleteStatus = false;
                       Criteria affBOIDCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"), summaryScopeID, QueryConstants.EQUAL);
                       Criteria affMissingCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus","STATUS_ID"),202, QueryConstants.EQUAL);
                       Criteria affPatchCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"), patchID, QueryConstants.EQUAL);
                       DataObject missDO = DataAccess.get("ScopeAffPatchStatus", (affBOIDCriteria.and(affMissingCriteria)).and(affPatchCriteria));
                       if(missDO == null || missDO.isEmpty())
                       {
                    	   // A patch that is not missing itself is kept when any patch returned
                    	   // here is still missing in the scope. When nothing is returned, not
                    	   // being missing is enough for the delete.
                    	   List patchesList = EPMPatchUtil.getInstance().getActualPatchesForDependenciesPatches(new Long[]{patchID});
                    	   if(patchesList != null && !patchesList.isEmpty())
                    	   {
                    		   Criteria patchCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"), patchesList.toArray(), QueryConstants.IN);
                    		   patchCriteria = patchCriteria.and(affBOIDCriteria).and(affMissingCriteria);
                    		   DataObject missingDO = DataAccess.get("ScopeAffPatchStatus", patchCriteria);
                    		   if(missingDO == null || missingDO.isEmpty())
                        	   {
                        		   deleteStatus = true;
                        	   }
                    	   }
                    	   else
                    	   {
                    		   deleteStatus = true;
                    	   }
                       }
                       if(deleteStatus)
                       {
                    	   Criteria deleteCriteria = new Criteria(Column.getColumn("BODownloadStatus","PATCHID"), patchID, QueryConstants.EQUAL);
                    	   deleteCriteria=deleteCriteria.and(new Criteria(Column.getColumn("BODownloadStatus","BRANCH_OFFICE_ID"), boID, QueryConstants.EQUAL));
                    	   deleteCriteria=deleteCriteria.and(downloadFailedCriteria);
                    	   DataAccess.delete("BODownloadStatus",deleteCriteria);
                       }
                   }
                }
                logger.log(Level.FINER, "cleanupfailure ends.");
            }  
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "cleanupfailure exception.",exp);
        }
    }
    
    /**
     * Handles each remote office scope whose branch office has a master agent. It gathers the
     * scope's missing and partial patches with their STATUS_VERSION, their product, platform and
     * flavor rows, and all non-superseded configuration patches into one data object.
     * DCMetaDataUtil writes the branch patches XML from that object. Each customer seen then gets
     * a new BranchPatchesChanged timestamp and regenerated master metadata. An error stops the
     * loop and is logged.
     */
    public void generateBranchPatchesXML(Long[] boScopeArray){
    	String sourceMethod = "generateBranchPatchesXML";
        logger.log(Level.FINE, "generateBranchPatchesXML starts.");
        DataSet dataSet = null;
        Connection conn = null;
        DataSet dataSet2 = null;
        Connection conn2 = null;
        try{
    	   DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
    	   HashSet<Long> customerIDSet = new HashSet<Long>();
    	   ArrayList<Map> branchesWithDS = getBranchIDWithDS(boScopeArray);
    	   if(!branchesWithDS.isEmpty())
    	   {
    		   for(Map branchOfficeMap : branchesWithDS)
    		   {
    			   Long customerID = (Long)branchOfficeMap.get("BRANCH_OFFICE_CUSTOMER_ID");
    			   Long branchOfficeID = (Long)branchOfficeMap.get("BRANCH_OFFICE_ID");
    			   Long boScopeID = (Long)branchOfficeMap.get("BRANCH_OFFICE_SCOPE_ID");
    			   customerIDSet.add(customerID);
    			   
    			   DataObject fileDO = new WritableDataObject();
    			   SelectQuery query = new SelectQueryImpl(Table.getTable("ScopeAffPatchStatus"));
    			   Criteria missingCriteria =new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"),202,QueryConstants.EQUAL);
    		 	   Criteria partialCriteria =new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"),203,QueryConstants.EQUAL);
    		 	   Criteria boCriteria =new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"),boScopeID,QueryConstants.EQUAL);
    		 	   query.setCriteria(boCriteria.and(missingCriteria.or(partialCriteria)));
    			   query.addSelectColumn(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"));
    			   query.addSelectColumn(Column.getColumn("ScopeAffPatchStatus", "STATUS_VERSION"));
    			   conn = RelationalAPI.getInstance().getConnection();
    	           dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
    	           ArrayList<Long> patchIDList = new ArrayList<Long>();
    	           if(dataSet!=null){
    	        	   while(dataSet.next()){ 
    	        		   Row scopeAffRow = new Row("ScopeAffPatchStatus");
    	        		   Long patchID = (Long)dataSet.getValue(1);
    	        		   scopeAffRow.set("PATCH_ID", patchID);
    	        		   patchIDList.add(patchID);
    	        		   scopeAffRow.set("STATUS_VERSION", (Long)dataSet.getValue(2));
    	        		   fileDO.addRow(scopeAffRow);
    	        	   }
    	        	   dataSet.close();
    	           }
    	           conn.close();
    			   if(!patchIDList.isEmpty())
    			   {
    				   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AffectedProduct"));
    	        	   selectQuery.addJoin(new Join("AffectedProduct", "ProductDetails", new String[] { "PRODUCTID"}, new String[] { "PRODUCTID"},Join.INNER_JOIN));
    	        	   selectQuery.addJoin(new Join("ProductDetails", "ProductToFlavor", new String[] { "PRODUCTID"}, new String[] { "PRODUCTID"},Join.INNER_JOIN));
    	        	   selectQuery.setCriteria(new Criteria(Column.getColumn("AffectedProduct", "PATCHID"),patchIDList.toArray(),QueryConstants.IN));
    	        	   Column col1 = Column.getColumn("AffectedProduct", "PATCHID");
    	        	   Column col2 = Column.getColumn("ProductDetails", "PLATFORMID");
    	        	   Column col3 = Column.getColumn("ProductToFlavor", "FLAVORID");
    	        	   // Grouping by patch, platform and flavor with MAX(PRODUCTID) keeps one
    	        	   // product per combination. For example, patch 101 on two products of the
    	        	   // same platform and flavor yields only the larger product id.
    	        	   Column col4 = Column.getColumn("AffectedProduct", "PRODUCTID").maximum();
    	        	   selectQuery.addSelectColumn(col1);
    	        	   selectQuery.addSelectColumn(col2);
    	        	   selectQuery.addSelectColumn(col3);
    	        	   selectQuery.addSelectColumn(col4);
    	        	   List columnList=new ArrayList();
    				   columnList.add(col1);
    				   columnList.add(col2);
    				   columnList.add(col3);
    				   GroupByClause grp = new GroupByClause(columnList);
    				   selectQuery.setGroupByClause(grp);
    	        	   conn2 = RelationalAPI.getInstance().getConnection();
    	        	   dataSet2 = RelationalAPI.getInstance().executeQuery(selectQuery, conn2);
    	        	   if(dataSet2!=null){
    					   while(dataSet2.next()){ 
    						   Long patchID = (Long)dataSet2.getValue(1);
    						   Integer platformID = dataSet2.getInt(2);
    						   Integer flavorID = dataSet2.getInt(3);
    						   Integer productID = dataSet2.getInt(4);
    						   Row productRow = new Row("AffectedProduct");
    			        	   productRow.set("PATCHID", patchID);
    			        	   productRow.set("PRODUCTID", productID);
    			        	   // findRow skips rows already added for another patch, so a product
    			        	   // shared by several patches appears once in ProductDetails and once
    			        	   // in ProductToFlavor.
    			        	   if(fileDO.findRow(productRow) == null){
    			        		   fileDO.addRow(productRow);
    			        	   }
    			        	   
    			        	   Row detailsRow = new Row("ProductDetails");
    			        	   detailsRow.set("PRODUCTID", productID);
    			        	   detailsRow.set("PLATFORMID", platformID);
    			        	   if(fileDO.findRow(detailsRow) == null){
    			        		   fileDO.addRow(detailsRow);
    			        	   }
    			        	   
    			        	   Row flavorRow = new Row("ProductToFlavor");
    			        	   flavorRow.set("PRODUCTID", productID);
    			        	   flavorRow.set("FLAVORID", flavorID);
    			        	   if(fileDO.findRow(flavorRow) == null){
    			        		   fileDO.addRow(flavorRow);
    			        	   }
    					   }
    					   dataSet2.close();
    				   }
    				   conn2.close();
    			   }
    			   // Configuration patches are added for every branch regardless of scope status;
    			   // merge puts their Patch rows beside the scope rows.
    			   SelectQuery isConfigselectQuery = new SelectQueryImpl(Table.getTable("Patch"));
    			   Criteria isConfigcrit = new Criteria(Column.getColumn("Patch", "ISCONFIGURATION"),true, QueryConstants.EQUAL);
    			   Criteria isSupersededcrit = new Criteria(Column.getColumn("Patch", "ISSUPERCEDED"),0,QueryConstants.EQUAL);
    			   isConfigselectQuery.setCriteria(isConfigcrit.and(isSupersededcrit));
    			   isConfigselectQuery.addSelectColumn(Column.getColumn("Patch", "PATCHID"));
    			   DataObject isConfigPatchDO = SyMUtil.getPersistence().get(isConfigselectQuery);
    			   fileDO.merge(isConfigPatchDO);
    			   Properties patchProps = new Properties();
	               patchProps.put("BRANCH_PATCHES_DO",fileDO);
	               patchProps.put("CUSTOMER_ID",customerID);
	               patchProps.put("BRANCH_OFFICE_ID",branchOfficeID);
	               dcMetaDataUtil.generateBranchPatchesXML(patchProps);
    		   }
    		   // Master metadata is regenerated once per customer, after all of that customer's
    		   // branches are done, not once per branch.
    		   if(!customerIDSet.isEmpty()){
    			   for( Long customerID : customerIDSet){
    				   dcMetaDataUtil.addOrUpdateMasterMetaDataParam("BranchPatchesChanged", String.valueOf(System.currentTimeMillis()), customerID);
    				   dcMetaDataUtil.generateMasterMetaData(customerID);
    			   }
    		   }
    	   }
			logger.log(Level.FINE, "generateBranchPatchesXML ends.");
		}
		catch (Exception ex) {	
			logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::" + sourceClass + " Method :: " + sourceMethod + ".  Exception is ");
		}
		finally{ 
			try{ 
				if(dataSet!=null){
					dataSet.close();
				}
				if(conn!=null){
					conn.close();
				}
				if(dataSet2!=null){
					dataSet2.close();
				}
				if(conn2!=null){
					conn2.close();
				}
			}
			catch(Exception ex){
				 logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
			} 
		}
    }
    
    /**
     * For each master agent branch of the scopes, passes its BOToLanguageRel rows to
     * DCMetaDataUtil to write the branch languages XML, using an empty data object when there are
     * none. It then stamps BranchLanguagesChanged and regenerates master metadata once per
     * customer. The callers pass only the scopes returned by updateBOToLanguageRel.
     */
    public void generateBranchLanguagesXML(Long[] boScopeArray){
        String sourceMethod = "generateBranchLanguagesXML";
        DataSet dataSet = null;
        Connection conn = null;
        try {
            DCMetaDataUtil dcMetaDataUtil = DCMetaDataUtil.getInstance();
            ArrayList<Map> branchesWithDS = getBranchIDWithDS(boScopeArray);
            HashSet<Long> customerIDSet = new HashSet<Long>();
            if (!branchesWithDS.isEmpty()) {
                for (Map branchOfficeMap : branchesWithDS) {
                    Long customerID = (Long) branchOfficeMap.get("BRANCH_OFFICE_CUSTOMER_ID");
                    Long branchOfficeID = (Long) branchOfficeMap.get("BRANCH_OFFICE_ID");
                    customerIDSet.add(customerID);
                    DataObject langDO = DBUtil.getDataObjectFromDB("BOToLanguageRel", "BRANCH_OFFICE_ID", branchOfficeID);
                    if (langDO == null) {
                        langDO = new WritableDataObject();
                    }
                    Properties langProps = new Properties();
                    langProps.put("BRANCH_LANGUAGES_DO", langDO);
                    langProps.put("CUSTOMER_ID", customerID);
                    langProps.put("BRANCH_OFFICE_ID", branchOfficeID);
                    dcMetaDataUtil.generateBranchLanguagesXML(langProps);
                }
                if (!customerIDSet.isEmpty()) {
                    for (Long customerID : customerIDSet) {
                        dcMetaDataUtil.addOrUpdateMasterMetaDataParam("BranchLanguagesChanged", 
                                String.valueOf(System.currentTimeMillis()), customerID);
                        dcMetaDataUtil.generateMasterMetaData(customerID);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::" + sourceClass + " Method :: " + 
                    sourceMethod + ".  Exception is ");
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::" + sourceClass + " Method :: " + 
                        sourceMethod + ".  Exception is ");
            }
        }
    }
    
    /**
     * Lists the branch offices of the scopes whose HAS_MASTERAGENT is true, each as a map with
     * BRANCH_OFFICE_ID, BRANCH_OFFICE_CUSTOMER_ID and BRANCH_OFFICE_SCOPE_ID. Branches without a
     * master agent get no XML from the two generators. The list is empty after an error.
     */
    private ArrayList<Map> getBranchIDWithDS(Long[] boScopeArray) {
    	String sourceMethod = "getBranchIDWithDS";
    	DataSet dataSet = null;
        Connection conn = null;
    	ArrayList<Map> branchesWithDS = new ArrayList<Map>();
        try{
        	SelectQuery query = new SelectQueryImpl(Table.getTable("BranchOfficeDetails"));
			query.addJoin(new Join("BranchOfficeDetails", "ROScopeRel", new String[] { "BRANCH_OFFICE_ID"}, new String[] { "BRANCH_OFFICE_ID"},Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"));
            query.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            query.addSelectColumn(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"));
			Criteria boCriteria = new Criteria(Column.getColumn("ROScopeRel", "SUMMARY_SCOPE_ID"),boScopeArray,QueryConstants.IN);
            Criteria dsCriteria = new Criteria(Column.getColumn("BranchOfficeDetails", "HAS_MASTERAGENT"), true, QueryConstants.EQUAL);
            query.setCriteria(boCriteria.and(dsCriteria));
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            while(dataSet.next()){ 
            	Long branchOfficeID = (Long)dataSet.getValue("BRANCH_OFFICE_ID");
            	Long customerId = (Long)dataSet.getValue("CUSTOMER_ID");
            	Long boScopeId = (Long)dataSet.getValue("SUMMARY_SCOPE_ID");
            	Map branchOfficeMap = new HashMap();
            	branchOfficeMap.put("BRANCH_OFFICE_ID", branchOfficeID);
            	branchOfficeMap.put("BRANCH_OFFICE_CUSTOMER_ID", customerId);
            	branchOfficeMap.put("BRANCH_OFFICE_SCOPE_ID", boScopeId);
            	branchesWithDS.add(branchOfficeMap);
            }
        }
        catch(Exception ex) {
        	logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::" + sourceClass + " Method :: " + 
                    sourceMethod + ".  Exception is ");
        }
        finally{ 
			try{
				if(dataSet!=null){
					dataSet.close();
				}
			}
			catch(Exception ex){
				logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+
                        sourceMethod+".  Exception is ");
			} 
			try{
				if(conn!=null){
					conn.close();
				}
			}
			catch(Exception ex){
				logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+
                        sourceMethod+".  Exception is ");
			} 
		}
    	return branchesWithDS;
    }
    
    /**
     * Replaces all ScopeAffPatchStatus rows of the scopes with rows built from the per scope
     * lists: missing (202), installed (201) and partial (203). A patch that was already missing
     * keeps its old STATUS_VERSION, while new missing, installed and partial rows get the current
     * time. The input lists are changed in place.
     */
    private void addOrUpdateBOScopeAffPatchStatus(Long[] scopeID, HashMap<Long,ArrayList<Long>> missingPatches, HashMap<Long,ArrayList<Long>> installedPatches, HashMap<Long,ArrayList<Long>> partialInstalledPatches) {
    	String sourceMethod = "addOrUpdateBOScopeAffPatchStatus";
    	try
    	{
    		logger.log(Level.INFO,"Inside addOrUpdateBOScopeAffPatchStatus for REMOTE_OFFICE");
    		logger.log(Level.FINE,"Inside addOrUpdateBOScopeAffPatchStatus for missingPatches::  "+missingPatches+
    							  "Inside addOrUpdateBOScopeAffPatchStatus for installedPatches::  "+installedPatches+
    							  "Inside addOrUpdateBOScopeAffPatchStatus for partialInstalledPatches::  "+partialInstalledPatches);
			// The versions are read before the delete below removes the rows they come from.
			HashMap<Long,HashMap<Long,Long>> oldMissingVersionMap = getMissingPatchVersionForScope(scopeID);
			Criteria affStatusBOCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"), scopeID, QueryConstants.IN);
			DataAccess.delete("ScopeAffPatchStatus", affStatusBOCriteria);
			if(!missingPatches.isEmpty() || !installedPatches.isEmpty() || !partialInstalledPatches.isEmpty()){
				for(Long scope: scopeID){
			        ArrayList<Long> missingPatchSet = (missingPatches.containsKey(scope)) ? missingPatches.get(scope) : new ArrayList<Long>();
			        ArrayList<Long> installedPatchSet = (installedPatches.containsKey(scope)) ? installedPatches.get(scope) : new ArrayList<Long>();
			        ArrayList<Long> partialInstalledPatchSet = (partialInstalledPatches.containsKey(scope)) ? partialInstalledPatches.get(scope) : new ArrayList<Long>();
			        HashMap<Long,Long> oldMissingPatchesMap = new HashMap<Long,Long>();
			     
			        if(oldMissingVersionMap.containsKey(scope)){
			        	oldMissingPatchesMap = oldMissingVersionMap.get(scope);
			        	// keySet is a view, so retainAll also drops entries from
			        	// oldMissingPatchesMap. For example, old missing {A: t1, B: t2} with new
			        	// missing [B, C] leaves the map as {B: t2} and missingPatchSet as [C]. C
			        	// is then written with the current time, B with t2, and A is dropped.
			        	Set oldMissingPatchesSet = oldMissingPatchesMap.keySet();
			        	oldMissingPatchesSet.retainAll(missingPatchSet);
			        	missingPatchSet.removeAll(oldMissingPatchesSet);
			        }
			        int count = 0;	
			        DataObject boStatusDO=new WritableDataObject();
			        for(Long patchID : missingPatchSet){
			        	// The batch is flushed once count passes 1000, so each batch holds up to
			        	// 1001 rows. count carries over between the four loops of one scope, and
			        	// the remainder is added after them.
			        	if(count > 1000){
			        		DataAccess.add(boStatusDO);
			        		boStatusDO=new WritableDataObject();
			        		count = 0;
			        	}
			        	Row boStatusRow = new Row("ScopeAffPatchStatus");
			        	boStatusRow.set("SUMMARY_SCOPE_ID" ,scope);
			            boStatusRow.set("PATCH_ID" ,patchID);
			            boStatusRow.set("PATCH_STATUS" ,"Missing");
			            boStatusRow.set("STATUS_ID" ,202);
			            boStatusRow.set("STATUS_VERSION" ,System.currentTimeMillis());
			            boStatusDO.addRow(boStatusRow);
			            count++;
			        }
			        for(Long patchID : installedPatchSet){
			        	if(count > 1000){
			        		DataAccess.add(boStatusDO);
			        		boStatusDO=new WritableDataObject();
			        		count = 0;
			        	}
			        	Row boStatusRow = new Row("ScopeAffPatchStatus");
			        	boStatusRow.set("SUMMARY_SCOPE_ID" ,scope);
			            boStatusRow.set("PATCH_ID" ,patchID);
			            boStatusRow.set("PATCH_STATUS" , "Installed");
			            boStatusRow.set("STATUS_ID" ,201);
			            boStatusRow.set("STATUS_VERSION" ,System.currentTimeMillis());
			            boStatusDO.addRow(boStatusRow);
			            count++;
			        }
			        for(Map.Entry<Long, Long> missingEntry: oldMissingPatchesMap.entrySet()){
			        	if(count > 1000){
			        		DataAccess.add(boStatusDO);
			        		boStatusDO=new WritableDataObject();
			        		count = 0;
			        	}
			        	Row boStatusRow = new Row("ScopeAffPatchStatus");
			        	boStatusRow.set("SUMMARY_SCOPE_ID" ,scope);
			            boStatusRow.set("PATCH_ID" ,missingEntry.getKey());
			            boStatusRow.set("PATCH_STATUS" , "Missing");
			            boStatusRow.set("STATUS_ID" ,202);
			            boStatusRow.set("STATUS_VERSION" ,missingEntry.getValue());
			            boStatusDO.addRow(boStatusRow);
			            count++;
			        }
			        // A patch already written as missing, installed or kept missing is not written
			        // again as partial, so each patch gets one row per scope.
			        partialInstalledPatchSet.removeAll(missingPatchSet);
			        partialInstalledPatchSet.removeAll(installedPatchSet);
			        partialInstalledPatchSet.removeAll(oldMissingPatchesMap.keySet());
			        for(Long patchID : partialInstalledPatchSet){
			        	if(count > 1000){
			        		DataAccess.add(boStatusDO);
			        		boStatusDO=new WritableDataObject();
			        		count = 0;
			        	}
			        	Row boStatusRow = new Row("ScopeAffPatchStatus");
			        	boStatusRow.set("SUMMARY_SCOPE_ID" ,scope);
			            boStatusRow.set("PATCH_ID" ,patchID);
			            boStatusRow.set("PATCH_STATUS" , "Partial");
			            boStatusRow.set("STATUS_ID" ,203);
			            boStatusRow.set("STATUS_VERSION" ,System.currentTimeMillis());
			            boStatusDO.addRow(boStatusRow);
			            count++;
			        }
			        DataAccess.add(boStatusDO);
				}
			}
    	}
    	catch(Exception ex){
    		logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
		}
    }
    
    /**
     * Maps each scope id to a map from missing (202) patch id to STATUS_VERSION, built from the
     * rows currently stored. Scopes with no missing rows get no entry.
     */
    private HashMap<Long,HashMap<Long,Long>> getMissingPatchVersionForScope(Long[] scopeId) {
    	String sourceMethod = "getMissingPatchVersionForScope";
    	HashMap<Long,HashMap<Long,Long>> versionMap = new HashMap<Long,HashMap<Long,Long>>();
    	SelectQuery query = new SelectQueryImpl(Table.getTable("ScopeAffPatchStatus"));
        query.addSelectColumn(Column.getColumn("ScopeAffPatchStatus", "PATCH_ID"));
        query.addSelectColumn(Column.getColumn("ScopeAffPatchStatus", "STATUS_VERSION"));
        query.addSelectColumn(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"));
        
        Criteria boIDCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
        Criteria statusCriteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "STATUS_ID"), 202, QueryConstants.EQUAL);
        query.setCriteria(boIDCriteria.and(statusCriteria));
        Connection conn = null;
        DataSet ds = null;
        try
        {
        	conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query,conn);
            logger.log(Level.INFO,"Query is "+sourceMethod+RelationalAPI.getInstance().getSelectSQL(query));
            if(ds !=null)
            {
            	while(ds.next()){
            		Long patchid = (Long)ds.getValue(1);
            		Long status_version = (Long)ds.getValue(2);
            		Long summaryscopeid = (Long)ds.getValue(3);
            		if(!versionMap.containsKey(summaryscopeid)){
            			versionMap.put(summaryscopeid,new HashMap());
            		}
            		versionMap.get(summaryscopeid).put(patchid,status_version);
                }
            }
        }
        catch(Exception ex){
            logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
        }
        finally{
            try{
                if(ds != null){ ds.close(); }
                if(conn != null){ conn.close(); }
            }
            catch(Exception ex1){
                logger.log(Level.SEVERE, ex1, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
            }
        }
        return versionMap;
    }
    
    /**
     * Derives per scope patch lists from ScopeAffSystemCount. Status 202 selects patches where
     * every scanned system is missing, 201 those where every scanned system has the patch
     * installed, and 203 those where both installed and missing are nonzero. Any other status
     * returns an empty map without a query. For example, scanned 5 and missing 5 gives 202, and
     * installed 2 with missing 3 gives 203.
     */
    private HashMap<Long,ArrayList<Long>> getScopeAffPatchesByStatus(Long[] scopeId, int status) {
    	logger.log(Level.FINE,"Inside getScopeAffPatchesByStatus "+status);
    	String sourceMethod = "getScopeAffPatchesByStatus";
        HashMap<Long,ArrayList<Long>> patchSet = new HashMap<Long,ArrayList<Long>>();
        SelectQuery query = new SelectQueryImpl(Table.getTable("ScopeAffSystemCount"));
        query.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "PATCH_ID"));
        query.addSelectColumn(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"));

        Criteria scopeCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
        Criteria statusCriteria;
        if(status == 202){
        	statusCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount","SCANNED_SYSTEM"), Column.getColumn("ScopeAffSystemCount","MISSING_SYSTEM"), QueryConstants.EQUAL);
        }
        else if(status == 201){
        	statusCriteria = new Criteria(Column.getColumn("ScopeAffSystemCount","SCANNED_SYSTEM"), Column.getColumn("ScopeAffSystemCount","INSTALLED_SYSTEM"),QueryConstants.EQUAL);
        }
        else if(status == 203){
        	Criteria criteria1 = new Criteria(Column.getColumn("ScopeAffSystemCount", "INSTALLED_SYSTEM"), 0, QueryConstants.NOT_EQUAL);
    	    Criteria criteria2 = new Criteria(Column.getColumn("ScopeAffSystemCount", "MISSING_SYSTEM"), 0,QueryConstants.NOT_EQUAL);
    	    statusCriteria = criteria1.and(criteria2);
        }
        else{
        	return patchSet;
        }
        query.setCriteria(scopeCriteria.and(statusCriteria));
        Connection conn = null;
        DataSet dataSet = null;
        try{
            conn = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(query, conn);
            logger.log(Level.INFO,"query for "+sourceMethod+" "+RelationalAPI.getInstance().getSelectSQL(query));
            if(dataSet != null){
            	while(dataSet.next()){
            		Long patch_id = (Long)dataSet.getValue(1);
            		Long summaryid = (Long)dataSet.getValue(2);
            		if(!patchSet.containsKey(summaryid)){
            			patchSet.put(summaryid,new ArrayList<Long>());
            		}
            		patchSet.get(summaryid).add(patch_id);
            	}
            }
    	}
        catch (Exception ex) {
            logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
        }
        finally{
        	try{
        		if(dataSet != null){ dataSet.close(); }
        		if(conn != null){ conn.close(); }
        	}
        	catch(Exception ex){
        		logger.log(Level.SEVERE, ex, () -> "Exception occurred in Class ::"+sourceClass+" Method :: "+sourceMethod+".  Exception is ");
            }
        }
        return patchSet;
    }
    
    /**
     * Builds a derived table of the selectQuery rows that are not already in ScopeAffPatchStatus
     * for the scopes, using SQL EXCEPT. It passes that table to the PatchDBUtil upsert for the
     * active database. Only mssql and postgres are handled; for any other database name nothing is
     * written. Errors are logged and rethrown.
     */
    public void upsertToScopeAffectedPatchStatus(SelectQuery selectQuery,Long[] scopeId,Long systemCurrentTime) throws Exception{
         try{
             SelectQuery selectQuery1 = getScopeAffectedPatchStatusSQL(scopeId,systemCurrentTime);
             if(DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) {
                    String derivedQueryString= "(( "+RelationalAPI.getInstance().getSelectSQL(selectQuery)+" ) EXCEPT ("+RelationalAPI.getInstance().getSelectSQL(selectQuery1)+ " ))";
                    PatchDBUtil.getInstance().upsertMssqlOriginalTable("ScopeAffPatchStatus", derivedQueryString);
	    }else if(DBUtil.getActiveDBName().equalsIgnoreCase("postgres")) {
                    // The postgres form names the derived table ScopeAffPatchStatus; the mssql
                    // form carries no alias.
                    String derivedQueryString= "( ("+RelationalAPI.getInstance().getSelectSQL(selectQuery)+" ) EXCEPT ( "+RelationalAPI.getInstance().getSelectSQL(selectQuery1)+ "))"+" AS "+ "ScopeAffPatchStatus";
                    PatchDBUtil.getInstance().upsertPostgresOriginalTable("ScopeAffPatchStatus", derivedQueryString);
            }
         }
         catch(Exception e){
            logger.log(Level.WARNING, "Unable to perform UPSERT due to ", e);
            throw e;
         }
    } 
    
    /**
     * Selects the stored PATCH_ID, SUMMARY_SCOPE_ID, PATCH_STATUS and STATUS_ID of the scopes. On
     * mssql a fifth BIGINT column, built with DUMMY_COL over systemCurrentTime, is added under the
     * alias STATUS_VERSION. That column holds the same timestamp that
     * updateScopeAffectedPatchStatus also passes to the insert query.
     */
    public SelectQuery getScopeAffectedPatchStatusSQL(Long[] scopeId,Long systemCurrentTime) throws Exception{
        SelectQuery selectQuery = null;
        try {
            selectQuery = new SelectQueryImpl(Table.getTable("ScopeAffPatchStatus"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffPatchStatus","PATCH_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffPatchStatus","SUMMARY_SCOPE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffPatchStatus","PATCH_STATUS"));
            selectQuery.addSelectColumn(Column.getColumn("ScopeAffPatchStatus","STATUS_ID"));
            if(DBUtil.getActiveDBName().equalsIgnoreCase("mssql")) {
                Column statusVersionColumn = Column.createFunction("DUMMY_COL",new Object[]{systemCurrentTime});
                statusVersionColumn.setColumnAlias("STATUS_VERSION");
                statusVersionColumn.setDataType("BIGINT");
                selectQuery.addSelectColumn(statusVersionColumn);
            }
            Criteria criteria = new Criteria(Column.getColumn("ScopeAffPatchStatus", "SUMMARY_SCOPE_ID"), scopeId, QueryConstants.IN);
            selectQuery.setCriteria(criteria);
            logger.log(Level.INFO,"getScopeAffectedPatchStatusSQL: "+RelationalAPI.getInstance().getSelectSQL(selectQuery));
            } 
        catch (Exception e) { 
            logger.log(Level.WARNING, "Exception in getSelectQueryForTable", e);
            throw e;
        }
        return selectQuery;
    }
}

/*
 * Runs as a scheduled job that regenerates patch summaries per summary scope. It first does a full
 * pass over every scope pending in SummaryReqScopes, grouped by scope type and sent to
 * ScopePatchReportHandler in batches of 100. It then does a diff pass for patches and resources
 * whose status rows changed since the last run, sent to customer scopes (MSP only), technician
 * scopes and remote-office scopes. On SAS, a run is first gated by a stored lock flag and by a
 * throttle on installed agent count. The last run time stored through PatchSummaryUtil drives both
 * the throttle and the diff queries, and it is advanced only when the whole pass succeeds.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.report.ScopePatchReportHandler;
import com.adventnet.sym.server.patch.util.BOSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.ems.framework.summaryscope.utils.SummaryScopeConstants;
import com.me.uems.patch_mgmt.office_ctr_settings.util.OfficeCTRUtil;

import java.sql.Connection;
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
 * 
 * this class is used to call the generate method in ScopePatchReportHandler to generate patch summary assigned to each Technicians
 * and Remote Office.
 */
public class SummaryGenerationTask implements SchedulerExecutionInterface {

	private	Logger logger = Logger.getLogger("PatchReportsLogger");
	private static String sourceClass = "SummaryGenerationTask";


	
	@Override public void executeTask(Properties taskProps) {
		Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
		Long currentSummaryTime = System.currentTimeMillis();
		// Read once at the start; this value bounds the throttle below and the UPDATED_TIME filter
		// of the diff queries, and it is overwritten only near the end of a successful run.
		Long lastSummaryGeneratedTime = PatchSummaryUtil.getInstance().getLastTechSummaryTaskTime();
		
		//SAS Optimization
		if(CustomerInfoUtil.isSAS() && lastSummaryGeneratedTime > 0) {
			
			boolean isLockAcquired = Boolean.parseBoolean(PatchUtil.getInstance().getPatchReportParamValue("IS_PATCH_SUMMARY_GENERATION_IN_PROGRESS"));//No I18N
			Long lastSchedulerLockedTime = PatchUtil.getInstance().getLastPatchSummarySchedulerLockedTime();
			// Whole hours since the lock was last taken, truncated. A lock taken 2h59m ago gives 2
			// and still blocks the run. A lock taken 3h ago counts as stale, is released, and the
			// run continues to the throttle and a fresh acquire.
			Long timeDiffInHrs = ((currentSummaryTime - lastSchedulerLockedTime)/(60 * 60 * 1000));
			if(isLockAcquired && timeDiffInHrs >= 3) {
				PatchUtil.getInstance().releasePatchScopeSummaryLock();
			}
			else if(isLockAcquired){
				
				logger.log(Level.INFO, "Another task is running, hence skipping");
				return;
			}
			
			// Minutes since the last completed run; larger installations must wait longer between
			// runs.
			long timeDiff = ((currentSummaryTime - lastSummaryGeneratedTime) / (60 * 1000));
			
			try {
					SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedComputer"));
					// Counts managed computers in scope whose installation status matches code 22.
					query.setCriteria(SoMUtil.getInstance().getScopeCriteria().and(SoMUtil.getInstance().getInstallationStatusCriteria(22)));
					int agentCount = DBUtil.getRecordCount(query, "ManagedComputer", "RESOURCE_ID");
					
					// Tiers are checked from the largest down, so each agent count meets only its
					// own interval. With 1500 agents and 20 minutes since the last run, the
					// 1000/30 tier matches and the run skips; with 40 minutes, no tier matches and
					// generation goes ahead. Fewer than 100 agents are never throttled.
					if(agentCount >= 10000 && timeDiff < 60) {
						logger.info("Skipping Summary Generation For Customer - " + customerId+", Installed Agent Count - " + agentCount + ", Last Summary Generated Time - " + Utils.getServerTimeInString(lastSummaryGeneratedTime));
						return;
					}
					else if(agentCount >= 1000 && timeDiff < 30) {
						logger.info("Skipping Summary Generation For Customer - " + customerId+", Installed Agent Count - " + agentCount + ", Last Summary Generated Time - " + Utils.getServerTimeInString(lastSummaryGeneratedTime));
						return;
					}
					else if(agentCount >= 200 && timeDiff < 15) {
						logger.info("Skipping Summary Generation For Customer - " + customerId+", Installed Agent Count - " + agentCount + ", Last Summary Generated Time - " + Utils.getServerTimeInString(lastSummaryGeneratedTime));
						return;
					}
					else if(agentCount >= 100 && timeDiff < 10) {
						logger.info("Skipping Summary Generation For Customer - " + customerId+", Installed Agent Count - " + agentCount + ", Last Summary Generated Time - " + Utils.getServerTimeInString(lastSummaryGeneratedTime));
						return;
					}
			} catch(Exception e) {
				
				// A failed count is only logged; the run then continues as if unthrottled.
				logger.log(Level.SEVERE, "Exception in Skipping Summary Generation For Large Customers"+e);
			}
			
			// The flag read above is only a pre-check; this call decides, and a false result ends
			// the run.
			boolean acquireLock = PatchUtil.getInstance().acquirePatchScopeSummaryLock();
			if(!acquireLock) {
				logger.log(Level.INFO, "Another task is running, hence skipping the schedule now.");
				return;
			}
			
			// Stores the lock time that the three-hour staleness check reads on later runs.
			PatchUtil.getInstance().addorUpdatePatchReportParamValue("LAST_PATCH_SCHEDULER_LOCKED_TIME", currentSummaryTime.toString());
		}
		
		try{
			logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate full summary generation ");
			List techScopeList = new ArrayList();
			List summaryReqScopeList = new ArrayList();
			ScopePatchReportHandler reportHandler = new ScopePatchReportHandler();
			BOSummaryUtil boSummaryUtil = new BOSummaryUtil();
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			// An empty map skips the full pass entirely.
			Map<Integer, ArrayList<Long>> ScopeList= getScopeIDsForScopetype();
			Set<Integer> scopetype=ScopeList.keySet();
			for ( Integer type1:scopetype) {
				if(ScopeList.get(type1).size()!=0) {
					Long[] scopelistall = ScopeList.get(type1).toArray(new Long[ScopeList.get(type1).size()]);
					summaryReqScopeList.add(scopelistall);
					int sizeall = scopelistall.length;
					// With 250 ids, there are two full batches, [0,100) and [100,200), then the
					// remainder [200,250). Exactly 200 ids give two batches and no remainder.
					int splitTurnsall = sizeall/100;
					int startall = 0;
					int endall = 100;
					for (int i = 0; i < splitTurnsall; i++) {
						Long[] splitPatchList = Arrays.copyOfRange(scopelistall, startall, endall);
						logger.log(Level.INFO, "type :"+type1+"splitPatchList::"+Arrays.toString(splitPatchList));
						reportHandler.generateScopeSummary(splitPatchList, type1.intValue(),null);
						startall = endall;
						endall += 100;
					}
					// scope ids left over after the full batches of 100
					if(startall < sizeall) {
						Long[] remainingList = Arrays.copyOfRange(scopelistall, startall, sizeall);
						logger.log(Level.INFO, "type :"+type1+"scopeListComplete"+Arrays.toString(remainingList));
						reportHandler.generateScopeSummary(remainingList, type1.intValue(),null);
					}
				}
			}
			// Pending scopes are cleared only after every type is processed; an exception in a
			// batch jumps to the catch and leaves them for the next run.
			PatchUtil.getInstance().clearSummaryRequiredScopes();
			// The sets merge ids found in more than one of the three status tables, so each patch
			// and resource is passed on once.
			Set patchSet = new HashSet();
			Set resourceSet = new HashSet();
			fetchPatchAndResourcelist("AffectedPatchStatus", patchSet, resourceSet, lastSummaryGeneratedTime);
			fetchPatchAndResourcelist("InstallPatchStatus", patchSet, resourceSet, lastSummaryGeneratedTime);
			fetchPatchAndResourcelist("DeletedAffPatchStatus", patchSet, resourceSet, lastSummaryGeneratedTime);
			
			ArrayList patchList = new ArrayList(patchSet);
			ArrayList resourceList = new ArrayList(resourceSet);
			ArrayList boSummaryList = new ArrayList();
			// Without changed patches there is no diff pass, and boSummaryList stays empty.
			if(!patchList.isEmpty()) {
				logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate diff summary generation for patches: "+patchList+"resources: "+resourceList);

				// Role names passed to the login lookup below to choose which technicians get a
				// diff summary.
				List<String> roleList = new ArrayList<>();
				roleList.add("PatchMgmt_Read");
				roleList.add("VulnerabilityMgmt_Read");
				roleList.add("Report_Read");

				// Customer scopes are generated only on MSP, for the customers owning the changed
				// resources, and only for the changed patches.
				if(isMSP){
					List customerList = PatchUtil.getInstance().getCustomerIDListForResources((Long[])resourceList.toArray(new Long[0]));
					logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate diff summary generation for customers: "+customerList);
					List customerScopeList = PatchUtil.getInstance().getSummaryScopeIdForCustomer((Long[]) customerList.toArray(customerList.toArray(new Long[0])));
					customerScopeList.removeAll(summaryReqScopeList);
					if(customerScopeList.size() > 0) {
						reportHandler.generateScopeSummary((Long[])customerScopeList.toArray(new Long[0]), (Long[])patchList.toArray(new Long[0]));
					}
				}
				
				List techList = PatchSummaryUtil.getInstance().getLoginIDsForResourceIDs((Long[])resourceList.toArray(new Long[0]), roleList);
				logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate diff summary generation for techs: "+techList);
				techScopeList = PatchUtil.getInstance().getSummaryScopeIdForTechnicians((Long[]) techList.toArray(new Long[0]));
				techScopeList.removeAll(summaryReqScopeList);
				if(techScopeList.size() > 0){
					reportHandler.generateScopeSummary((Long[])techScopeList.toArray(new Long[0]), (Long[]) patchList.toArray(new Long[0]));
				}
				
				if(!resourceList.isEmpty()) {
					logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate RO summary generation for patches: "+patchList+", resourceList: "+resourceList);
					boSummaryList.addAll(boSummaryUtil.getRemoteOfficeArrayForResources( (Long[])resourceList.toArray(new Long[0]), Boolean.FALSE));
				}
			}

			//Irrespective of whether there is any patches or not, initiate scope summary for the remote offices
			List<Long> boScopeList = PatchUtil.getInstance().getSummaryScopeIdForRemoteOffice(boSummaryList);
			logger.log(Level.INFO, "SummaryGenerationTask : Going to initiate RO summary generation for Branchoffice: "+ boScopeList);
			boScopeList.removeAll(summaryReqScopeList);
			boScopeList.removeAll(techScopeList);
			OfficeCTRUtil.getInstance().addOrUpdateOfficeLanguages();
			reportHandler.generateScopeSummary(boScopeList.toArray(new Long[0]), SummaryScopeConstants.REMOTE_OFFICE.intValue());
			// Reached only when every step above succeeded; after a failure the old time stays, so
			// the next diff pass reads the same window again.
			PatchSummaryUtil.getInstance().setLastTechSummaryTaskTime(String.valueOf(currentSummaryTime));
			logger.log(Level.INFO, "SummaryGenerationTask : Going to end summary generation ");

		}
		catch(Exception e){
			logger.log(Level.SEVERE,"SummaryGenerationTask : Exception while generating summary",e);
		}
		// Runs at the end of every path that gets here, success or failure, including runs where
		// the SAS block never took the lock; the early returns above skip it.
		PatchUtil.getInstance().releasePatchScopeSummaryLock();

	}
	
	
	 /**
	  * 
	  *  to fetch, in pages of 5000 rows, the patch and resource ids of the given table updated since the last summary generation.
	  * 
	  */
	public void fetchPatchAndResourcelist(String tablename, Set patchSet, Set resourceSet, Long lastSummaryGeneratedTime) {
		
		DataObject patchDO;
        try {
            patchDO = new WritableDataObject();
            // Pages start at index 1 and step by 5000 (1, 5001, 10001, ...). The loop ends only
            // when a page comes back null or empty, so the final query always returns nothing.
            int i = 1, size = 5000;

            do {
            	logger.log(Level.INFO,"fetchpatchandresourcelist");
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tablename));
                selectQuery.addSelectColumn(new Column(tablename, "RESOURCE_ID"));
                selectQuery.addSelectColumn(new Column(tablename,"PATCH_ID"));
				Criteria criteria = new Criteria(Column.getColumn(tablename, "UPDATED_TIME"), lastSummaryGeneratedTime, 4);
				selectQuery.setCriteria(criteria);
                
				if(DBUtil.getActiveDBName().equalsIgnoreCase("mssql")){
					// keep a stable row order for paging on mssql
					SortColumn sc = new SortColumn(new Column(tablename, "RESOURCE_ID"), false);
					selectQuery.addSortColumn(sc);
				}
				
                int startIndex = i, size2 = size;
                selectQuery.setRange(new Range(startIndex, size2));
                patchDO = SyMUtil.getPersistence().get(selectQuery);

                if (patchDO != null && !patchDO.isEmpty()) {
                    Iterator itr = patchDO.getRows(tablename);
                    while (itr.hasNext()) {
                        Row row = (Row) itr.next();
                        if(row != null) 
                        {
                            Long patchID = (Long) row.get("PATCH_ID");
                            Long resourceID = (Long) row.get("RESOURCE_ID");
                            patchSet.add(patchID);
                            resourceSet.add(resourceID);
                        }
                    }
                }

                i = i+size;
            } while ( patchDO!=null && !patchDO.isEmpty() );
        }

		catch (Exception ex) {
            // A failure is passed on to the caller, so the last generation time is not advanced.
            logger.log(Level.SEVERE, "SummaryTask : Exception while fetching patch and resource list", ex);
            throw new RuntimeException(ex);
        } 
	}

	/**
	 * Groups the summary scope ids pending in SummaryReqScopes by their scope type.
	 */
	public Map<Integer,ArrayList<Long>> getScopeIDsForScopetype()
	{
		// Opens its own connection for the raw DataSet; both are closed in finally even when the
		// query throws.
		Connection conn = null;
		DataSet dataSet = null;
		Map<Integer,ArrayList<Long>> scopemap= new HashMap<Integer,ArrayList<Long>>();
		try{		 
			SelectQuery query = new SelectQueryImpl(Table.getTable("SummaryScopeDefn"));
			query.addSelectColumn(Column.getColumn("SummaryScopeDefn", "*"));
			// The inner join keeps only scope definitions with at least one pending row; a scope
			// with several pending rows is added once per row.
			Join j= new Join("SummaryScopeDefn","SummaryReqScopes",new String[] {"SUMMARY_SCOPE_ID"},new String[] {"SUMMARY_SCOPE_ID"},Join.INNER_JOIN);
			query.addJoin(j);
			conn = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(query,conn);

			// Get the data
			if (dataSet != null)
			{
				while (dataSet.next())
				{
					// Columns are read by position from SummaryScopeDefn.*, the second as the
					// scope type and the first as the scope id, so this depends on that table's
					// column order.
					Integer SCOPETYPE =(Integer) dataSet.getValue(2);
					Long SUMMARY_SCOPE_ID = (Long) dataSet.getValue(1);
					if(!scopemap.containsKey(SCOPETYPE)){
						scopemap.put(SCOPETYPE,new ArrayList<>());
					}
					scopemap.get(SCOPETYPE).add(SUMMARY_SCOPE_ID);
				}
			}
			logger.log(Level.INFO, "scopidList inside getScopeIDsForScopetype"+scopemap);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Caught exception while Fetching scope Ids mapped To specific ScopeType ",ex);
			// Unlike close errors, a query failure is rethrown and aborts the whole summary run in
			// executeTask.
			throw new RuntimeException(ex);
		}finally{
			try{
				if (dataSet != null){
					dataSet.close();
				}
				if(conn != null) {
					conn.close();
				}
			}catch(Exception ex){
				logger.log(Level.SEVERE,"Exception occurred in Class ::"+sourceClass+" for scopeid the Exception is "+ex.getMessage());
			}
		}
		// Never null: empty when nothing is pending; a failed query throws instead.
		return scopemap;
	}
}

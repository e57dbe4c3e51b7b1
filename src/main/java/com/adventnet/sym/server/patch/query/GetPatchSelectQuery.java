/*
 * Builds patch-reporting query objects without running them. They cover per-resource status
 * history in a collection, computers with affected patches, a per-computer vulnerability report
 * and its filter criteria, and the patch or service-pack IDs in a collection. The vulnerability
 * queries AND the caller's criteria with SoMUtil's scope criteria. getCriteriaForVulReportQuery
 * filters on tables that getVulReportQuery joins, so its result fits that query. Each method
 * returns a new query and keeps no state between calls.
 */
package com.adventnet.sym.server.patch.query;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.admin.SoMUtil;

import java.util.HashMap;
import java.util.logging.Logger;

public class GetPatchSelectQuery {
	private String className = GetPatchSelectQuery.class.getName();
	private Logger out = Logger.getLogger(className);
	/*
	 * Query for the patch status details of a resource within a collection
	 */
	public SelectQuery getStatusDetailsForTgt(Long resourceID,
			Long collectionID, int status, String search) {
		// The join chain runs from CfgDataToCollection through ConfigData to InstallPatchConfig
		// and the history tables. The left join to UpdatedConfigHistory is followed by an inner
		// join and a criteria on its RESOURCE_ID, so only config data with history for this
		// resource comes back.
		SelectQuery query = null;
		query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
		
		query.addJoin(new Join("CfgDataToCollection", "ConfigData", new String[]{"CONFIG_DATA_ID"}, 
				new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		
		query.addJoin(new Join("ConfigData", "InstallPatchConfig", new String[]{"CONFIG_DATA_ID"}, 
				new String[]{"CONFIG_DATA_ID"}, Join.INNER_JOIN));
		
		query.addJoin(new Join("ConfigData", "UpdatedConfigHistory", new String[]{"CONFIG_DATA_ID"}, 
				new String[]{"CONFIG_DATA_ID"}, Join.LEFT_JOIN));
		
		query.addJoin(new Join("UpdatedConfigHistory", "AppliedConfigHistory", new String[]{"HISTORY_ID"}, 
				new String[]{"HISTORY_ID"}, Join.INNER_JOIN));
		
		query.addJoin(new Join("AppliedConfigHistory", "ConfigStatusDefn", new String[]{"STATUS"}, 
				new String[]{"STATUS_ID"}, Join.INNER_JOIN));
		
		Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		
		Criteria crit = new Criteria(Column.getColumn("UpdatedConfigHistory", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
		// A status of 0 means no status filter. Example: resource 5, collection 9 and status 0
		// give COLLECTION_ID = 9 AND RESOURCE_ID = 5; status 3 adds AND STATUS = 3.
		if (status != 0) {
			crit = crit.and(new Criteria(Column.getColumn("AppliedConfigHistory", "STATUS"), status, QueryConstants.EQUAL));
		}
		criteria = criteria.and(crit);

		query.addSelectColumn(Column.getColumn("InstallPatchConfig","PATCH_ID"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn","IMAGE_NAME"));
		query.addSelectColumn(Column.getColumn("ConfigStatusDefn","LABEL"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","RETRY_STATUS"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","REMARKS"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","APPLIED_TIME"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","AGENT_APPLIED_TIME"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","APPLY_TYPE"));
		query.addSelectColumn(Column.getColumn("AppliedConfigHistory","NEXT_APPLY_TYPE"));
		
		query.setCriteria(criteria);
		return query;
	}

	
	/**
	 * The inner join to AffectedPatchStatus keeps only computers with at least one affected-patch
	 * row. A computer with several rows would repeat, and the distinct RESOURCE_ID column
	 * collapses those repeats.
	 */
	public SelectQuery getVulnerableSystems(Criteria crit) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));

		Join affectedSystemJoin = new Join("ManagedComputer",
				"AffectedPatchStatus", new String[] { "RESOURCE_ID" },
				new String[] { "RESOURCE_ID" }, Join.INNER_JOIN);
		selectQuery.addJoin(affectedSystemJoin);

		Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
		// The caller's criteria, if given, is ANDed with the scope criteria; when it is null, the
		// scope criteria alone filters the query.
		if (crit != null) {
			crit = crit.and(criteria);
		} else {
			crit = criteria;
		}

		Column col1 = new Column("ManagedComputer", "RESOURCE_ID", "RESOURCE_ID");
		col1 = col1.distinct();
		col1.setColumnAlias("RESOURCE_ID");
		selectQuery.addSelectColumn(col1);
		selectQuery.setCriteria(crit);

		return selectQuery;
	}

	/**
	 * Every join after Resource is a left join, so a computer still appears when it lacks counts,
	 * health, OS info or a branch, with those columns null. Health is joined through
	 * PMResourcePatchCount, so it is also null whenever the count row is missing.
	 */
	public SelectQuery getVulReportQuery(Criteria crit,boolean systemView) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer")); 

		Join resourceJoin = new Join("ManagedComputer", "Resource",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.INNER_JOIN);

		Join join1 = new Join("Resource", "PMResourcePatchCount",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN);

		Join join2 = new Join("PMResourcePatchCount", "PMResHealthStatus",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN);

		Join join3 = new Join("Resource", "PatchMgmtOSInfo",
				new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN);

		Join join4 = new Join("ManagedComputer", "BranchMemberResourceRel",

		new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" },
				Join.LEFT_JOIN);

		selectQuery.addJoin(resourceJoin);
		selectQuery.addJoin(join1);
		selectQuery.addJoin(join2);
		selectQuery.addJoin(join3);
		selectQuery.addJoin(join4);
  
		Column col1 = Column.getColumn("Resource", "RESOURCE_ID");
		Column col2 = Column.getColumn("Resource", "NAME");
		// The third argument gives this column the alias SP_NAME in the result.
		Column sp = Column.getColumn("PatchMgmtOSInfo", "SERVICE_PACK", "SP_NAME");
		Column col3 = Column.getColumn("PatchMgmtOSInfo", "OS_NAME");
		Column domain = Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME");
		Column col4 = Column.getColumn("PMResourcePatchCount", "TOTAL_MS_PATCHES");
		Column col5 = Column.getColumn("PMResourcePatchCount", "MISSING_MS_PATCHES");
		Column col6 = Column.getColumn("PMResourcePatchCount", "INSTALLED_MS_PATCHES");
		Column col7 = Column.getColumn("PMResourcePatchCount", "TOTAL_TP_PATCHES");
		Column col8 = Column.getColumn("PMResourcePatchCount", "MISSING_TP_PATCHES");
		Column col9 = Column.getColumn("PMResourcePatchCount", "INSTALLED_TP_PATCHES");
		Column col10 = Column.getColumn("PMResHealthStatus", "HEALTH_STATUS");
		// A computer with more than one BranchMemberResourceRel row yields one row per branch,
		// since this query is not set distinct.
		Column col11 = Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID");

		selectQuery.addSelectColumn(col1);
		selectQuery.addSelectColumn(col2);
		selectQuery.addSelectColumn(sp);
		selectQuery.addSelectColumn(col3);
		selectQuery.addSelectColumn(domain);
		selectQuery.addSelectColumn(col4);
		selectQuery.addSelectColumn(col5);
		
		selectQuery.addSelectColumn(col6);
		selectQuery.addSelectColumn(col7);
		selectQuery.addSelectColumn(col8);
		selectQuery.addSelectColumn(col9);
		selectQuery.addSelectColumn(col10);
		selectQuery.addSelectColumn(col11);
		

		// Same scope rule as getVulnerableSystems: the caller's criteria AND the scope criteria,
		// or the scope criteria alone when none is given.
		Criteria criteria = SoMUtil.getInstance().getScopeCriteria();
		if (crit != null) {
			crit = crit.and(criteria);
		} else {
			crit = criteria;
		}
		
	
		selectQuery.setCriteria(crit);
		
		return selectQuery;
	}

	/**
	 * Reads String values for health, search, domain, branchId and languageId and turns each one
	 * present into a criteria. They are ANDed in that order, and null is returned when no filter
	 * applies. A non-String value in the map fails the cast.
	 */
	public Criteria getCriteriaForVulReportQuery(HashMap map) {
		String health = (String)map.get("health");
		String search = (String)map.get("search");
		String domain = (String)map.get("domain");
		String branchId = (String)map.get("branchId");
		String languageId = (String)map.get("languageId");
	    Criteria crit = null;
		Criteria healthy = null;
		// healthy, modVul, highVul and unknown map to HEALTH_STATUS 1, 2, 3 and 0; any other or
		// missing value adds no health filter.
		if (health!=null && health.equals("healthy")) {
			healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"),Integer.valueOf(1) ,QueryConstants.EQUAL);
		} else if (health!=null && health.equals("modVul")) {
			healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"),Integer.valueOf(2),QueryConstants.EQUAL);
		} else if (health!=null && health.equals("highVul")) {
			healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"),Integer.valueOf(3),QueryConstants.EQUAL);
		}else if(health!=null && health.equals("unknown")){
			healthy = new Criteria(Column.getColumn("PMResHealthStatus", "HEALTH_STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
		}
		Column collectionColumn=null;	
		// An empty or missing search adds nothing. Otherwise the text is wrapped in asterisks, so
		// "web" becomes "*web*", and used as the value of a criteria on Resource.NAME.
		if(search!=null && !search.equals("")){
			String searchVal ="*"+search+"*";
			collectionColumn = Column.getColumn("Resource", "NAME");
			crit=new Criteria(collectionColumn, searchVal,2,false); 
		}
		if (healthy != null) {
			crit = (crit==null) ? healthy : crit.and(healthy);
		}
		// "all" means every domain. Example: health highVul and domain CORP give HEALTH_STATUS = 3
		// AND DOMAIN_NETBIOS_NAME = CORP.
		if(domain!=null && !"all".equals(domain)){
			Criteria domainCrit = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domain,QueryConstants.EQUAL);
		    crit =(crit==null) ? domainCrit : crit.and(domainCrit); 
			
		}
		// "-1" skips the branch filter; any other value must parse as a long, or
		// NumberFormatException is thrown.
		if (branchId!=null && !branchId.equals("-1")) {
			Criteria branchCrit = new Criteria(Column.getColumn("BranchMemberResourceRel","BRANCH_OFFICE_ID"),
					Long.parseLong(branchId), QueryConstants.EQUAL);
			crit = (crit==null) ? branchCrit : crit.and(branchCrit);
		}
		// Same rule for the language: "-1" skips it, and any other value must parse as an int
		// before filtering PatchMgmtOSInfo.LANGUAGEID.
		if (languageId!=null && !languageId.equals("-1")) {
			Integer langId=Integer.parseInt(languageId);
			Criteria langCrit = new Criteria(Column.getColumn("PatchMgmtOSInfo","LANGUAGEID"), langId,QueryConstants.EQUAL);
			crit = (crit==null) ? langCrit : crit.and(langCrit);
		}
		
		return crit;
		
	}

	
	/**
	 * Because of the inner joins, a collection with no InstallPatchConfig rows returns nothing;
	 * setDistinct removes repeated PATCH_ID and INSTALL_PATCH_ID pairs.
	 */
	public SelectQuery getPatchCollnDetailsQuery(Long collectionID) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection")); 
		
		Join colln = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
		Join installPatch = new Join("CfgDataToCollection", "InstallPatchConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
		
		selectQuery.addJoin(colln);
		selectQuery.addJoin(installPatch);
		Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		selectQuery.setCriteria(crit);
		
		selectQuery.addSelectColumn(Column.getColumn("InstallPatchConfig","PATCH_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InstallPatchConfig","INSTALL_PATCH_ID"));
		
		selectQuery.setDistinct(true);
		return selectQuery;
	}
	
	/**
	 * Service-pack counterpart of getPatchCollnDetailsQuery: it reads InstallSPConfig's
	 * SERVICEPACK_ID and INSTALL_SERVICEPACK_ID with the same inner joins and distinct rows.
	 */
	public SelectQuery getSpCollnDetailsQuery(Long collectionID) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Collection")); 
		
		Join colln = new Join("Collection", "CfgDataToCollection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN);
		Join installPatch = new Join("CfgDataToCollection", "InstallSPConfig", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN);
		
		selectQuery.addJoin(colln);
		selectQuery.addJoin(installPatch);
		Criteria crit = new Criteria(Column.getColumn("Collection", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
		selectQuery.setCriteria(crit);
		
		selectQuery.addSelectColumn(Column.getColumn("InstallSPConfig","SERVICEPACK_ID"));
		selectQuery.addSelectColumn(Column.getColumn("InstallSPConfig","INSTALL_SERVICEPACK_ID"));
		
		selectQuery.setDistinct(true);
		return selectQuery;
	}
}

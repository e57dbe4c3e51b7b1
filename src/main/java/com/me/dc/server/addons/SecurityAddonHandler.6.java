package com.me.dc.server.addons;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.task.SecurityAddonNSTask;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Manages security add-on state for managed computers and resources.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler
{
	private static String className = "SecurityAddonHandler";
	private static Logger logger = Logger.getLogger("SecurityAddonLogger");
	private static int batchSize = 1000;
	
	
	
	/**
	 * Adds a SecurityManagedEntity row for each ID that does not have one yet. With isCG the
	 * existing rows are matched through CustomGroup, otherwise through ManagedComputer. Errors are
	 * logged and not rethrown, so a failed batch leaves any earlier batches already written.
	 */
	public void addMultipleSecurityManagedEntity(List<Long> managedComputerIdList, boolean isCG)
	{
		String methodName = "addMultipleSecurityManagedEntity";
		logger.log(Level.INFO, "Entered addMultipleSecurityManagedEntity");
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
			if(isCG){
				selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			}else{
				selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			}						
			selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), managedComputerIdList.toArray(), QueryConstants.IN));
			
			
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject == null || dataObject.isEmpty())
			{
				dataObject = new WritableDataObject();
			}
			else
			{
				Iterator<Row> securityManagedEntityRowIterator = dataObject.getRows("SecurityManagedEntity");
				List<Long> existingEntityList = DBUtil.getColumnValuesAsList(securityManagedEntityRowIterator, "RESOURCE_ID");
				// This removes the already present IDs from the caller's own list, so the caller
				// sees the list shrink. Only the remaining IDs get new rows.
				managedComputerIdList.removeAll(existingEntityList);
				dataObject = new WritableDataObject();
			}
			
			Row securityManagedEntityRow;
			int rowIndex = 0;
			for(Long managedComputerId : managedComputerIdList)
			{
				securityManagedEntityRow = new Row("SecurityManagedEntity");
				securityManagedEntityRow.set("RESOURCE_ID", managedComputerId);
				dataObject.addRow(securityManagedEntityRow);
				rowIndex++;
				
				// Rows are written in batches of batchSize, and a new DataObject is started after
				// each write. For example, 2,500 new IDs give writes of 1,000, 1,000 and 500 rows.
				if(rowIndex == this.batchSize)
				{
					SyMUtil.getPersistence().update(dataObject);
					dataObject = new WritableDataObject();
					rowIndex = 0;
				}
			}
			// Writes the last partial batch. When the count is an exact multiple of batchSize, the
			// loop has already written every row.
			if(rowIndex != 0)
			{
				SyMUtil.getPersistence().update(dataObject);
			}
		}
		catch (Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : " +methodName+ ".  Exception is :: " +exp.getMessage());
		}
	}
	
	public void removeMultipleSecurityManagedResource(List<Long> resIds,Long customerId )
	{
		try {
			logger.log(Level.INFO, "Entered removeMultipleSecurityManagedResource");
			removeAddonForResources(resIds, customerId);
			
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : removeMultipleSecurityManagedResource.  Exception is :: " +exp.getMessage());
		}
    }
	
	
	/**
	 *  Deletes the given security managed entities and rebuilds NS meta with new data
	 */
	public void removeMultipleSecurityManagedEntity(List<Long> entityIds)
	{
		try {
			logger.log(Level.INFO, "Entered removeMultipleSecurityManagedEntity");
			for(Long entityId : entityIds)
			{
				// This runs one delete per ID. If a delete throws, the remaining IDs are not
				// deleted and the meta is not rebuilt.
				SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), entityId, QueryConstants.EQUAL));
			}
			//Rebuild NS meta with new data
			generateAddonsResourceMeta();
			logger.log(Level.FINE, "Successfully removed ", entityIds);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : removeMultipleSecurityManagedEntity.  Exception is :: " +exp.getMessage());
		}
    }
	
	public boolean isManagedComputerIsLessThanSecLicense(){
		int managedComputerCount = this.getManagedComputerIdList().size();
		SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
		if(securityAddOnFlags.isSecurityRegisteredEdition()){
			int secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged());
			int dcLicenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
			Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
			// A missing server count is treated as 0 and does not fail.
			int dcServerLicenseCount = (dcServerLicenseCountObj == null) ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
			// Both conditions must hold. For example, security 50, computers 100 and servers 10
			// with 40 managed computers gives true, while 50 managed computers gives false.
			if(secAddonCompCount < (dcLicenseCount + dcServerLicenseCount) && managedComputerCount < secAddonCompCount ){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	public boolean isLimitedComputerFeatureApplicable(){
		int managedComputerCount = this.getManagedComputerIdList().size();
		SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
		Boolean enableLimitedFeature= SyMUtil.getSyMParameter("ADDON_LIMITED_COMPUTER_FEATURE_ENABLED_MANUALLY") != null;
		boolean isDCRegistered = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
		boolean isDCFree = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("F");
		
		// The order of checks decides the outcome. A registered base license with the free
		// security edition always returns true, and a free base license with the free security
		// edition always returns false.
		if(isDCRegistered && securityAddOnFlags.isSecurityFreeEdition()){
			return true;
		}else if(isDCFree && securityAddOnFlags.isSecurityFreeEdition()){
			return false;
		}else {
		if(securityAddOnFlags.isSecurityRegisteredEdition()){
			int secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged());
			int dcLicenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
			Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
			int dcServerLicenseCount = (dcServerLicenseCountObj == null) ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
			// This is true only when the security count is positive and equals the computer plus
			// server license count. For example, security 110, computers 100 and servers 10 gives
			// true, while security 105 gives false.
			if(secAddonCompCount > 0 && ((dcLicenseCount + dcServerLicenseCount) - secAddonCompCount) == 0){
				return true;
			}else{
				return false;
			}
		}else {
			// A value is enough for the manual flag to be on. Its content is never read.
			return (managedComputerCount >= 1000 || enableLimitedFeature);
		}
		}
	}
	
	
	/**
	 * Returns 0 when the security license covers all licensed computers and servers,
	 * otherwise the number of security managed resources beyond the security license count
	 */
	public int isSecurityManagedResourceCountExceeded(){
		// Integer.parseInt throws NumberFormatException on non-numeric license values. Nothing
		// here catches it, so it reaches the caller.
		Integer secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged());
		Integer licenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
		Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
		int dcServerLicenseCount = (dcServerLicenseCountObj == null) ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
		// secAddonCompCount is unboxed here, so this compares numbers rather than Integer
		// references.
		if(secAddonCompCount == (licenseCount + dcServerLicenseCount)) {
			return 0;
		}
		// The result can be negative. For example, 40 resources against a security count of 50
		// returns -10, so callers must not treat any nonzero value as an overflow.
		int resCount =  this.getSecurityManagedResourceList().size();
		return resCount - secAddonCompCount;
	}

	public void truncateSecurityManagedEntityTable()
	{
		String methodName = "truncateSecurityManagedEntityTable";
		logger.log(Level.INFO, "Entered truncateSecurityManagedEntityTable");
		try
		{
			// With no criteria, this delete removes every row in SecurityManagedEntity.
			DeleteQuery deleteQuery = new DeleteQueryImpl("SecurityManagedEntity");
			SyMUtil.getPersistence().delete(deleteQuery);
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occurred in Class : " + this.className + " ::  Method : " +methodName+ ".  Exception is :: " +exp.getMessage());
		}
	}

	/**
	 * Existing entity rows are skipped by addMultipleSecurityManagedEntity, so calling this again
	 * adds only the missing IDs.
	 */
	public void copySMRToSME(){
		try {
			logger.log(Level.INFO, "Entered copySMRToSME");
			List<Long> smrList = getSecurityManagedResourceList();
			addMultipleSecurityManagedEntity(smrList, false);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : copySMRToSME.  Exception is :: " +exp.getMessage());
		}
	}
	
	public void preferenceChangeCleared(String preference){
		String preferenceInDB= SyMUtil.getSyMParameter("managedPreference");
		logger.log(Level.INFO, "Entered preferenceChangeCleared");
		if(preference!=null && preferenceInDB!=null){
			if(preference.equalsIgnoreCase("All")){
		    	 // Going from Limit to All adds every managed computer as a resource before the
		    	 // entity table is cleared. The entity rows are dropped only after the resource
		    	 // rows exist.
		    	 if(preferenceInDB.equalsIgnoreCase("Limit")){
		    		 logger.log(Level.INFO, "Change Limit to All");
		    		 addMultipleSecurityManagedResources(getManagedComputerIdList());
		    		 truncateSecurityManagedEntityTable();
		    	 }
		     }else if(preference.equalsIgnoreCase("Limit")){
		    	 // Going from All to Limit clears both tables. If either value is null, or the new
		    	 // preference equals the stored one, nothing changes.
		    	 if(preferenceInDB.equalsIgnoreCase("All")){
		    		 logger.log(Level.INFO, "Change All to Limit");
		    		 truncateSecurityManagedEntityTable();
			    	 truncateSecurityManagedResourceTable();
		    	 }
		     }
		}
	}
	
	private void bspTableUpdateCall(){
		JSONObject obj= new JSONObject();
		try {			
			// The resource IDs are passed under the key "resource_ids" as a JSON array.
			obj.put("resource_ids", AddonUtils.getInstance().convertListToJSONArray(this.getSecurityManagedResourceList()));		
			this.addOrModifyAddonsForBulkResources(obj);
		} catch (Exception exp){
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : bspTableUpdateCall.  Exception is :: " +exp.getMessage());
		}
	}
	
	public void notifyAgentInstallation()
	{
		try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "SecurityAddonNSTask");
            // The task is scheduled for the current time and runs asynchronously. A failure to
            // schedule is logged, not thrown.
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties taskProp = new Properties();
            taskProp.put("customerId", customerId);
            taskProp.put("requestCommand", 1002);
            DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(SecurityAddonNSTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
        } catch (Exception ex) {
        	 logger.log(Level.SEVERE, "Exception while initiating SecurityAddonNSTask ", ex);
        }
	}
	
	public List<Long> getSecurityManagedResourceList(Long customerId)
    {
		String methodName = "getSecurityManagedResourceList";
        List<Long> securityManagedResourceList = new ArrayList<>();
        try 
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Only resources whose ManagedComputer row has MANAGED_STATUS 61 are returned.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
                    
            // A null customerId skips the Resource join and returns matching resources for all
            // customers.
            if (customerId != null){
                selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }

            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
 
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // With no rows or an error, the result is an empty list, never null.
            if(dataObject!=null && !dataObject.isEmpty())
            {
                Iterator<Row> securityManagedResourceIterator = dataObject.getRows("SecurityManagedResource");
                securityManagedResourceList = DBUtil.getColumnValuesAsList(securityManagedResourceIterator, "RESOURCE_ID");
            }

        }
        catch (Exception exp)
        {
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : " +methodName+ ".  Exception is :: " +exp.getMessage());
        }
        return securityManagedResourceList;
    }
	
	/**
	 * A null filter list means no filter on that field. ids must not be null, because size() is
	 * called on it directly, but an empty ids list adds no ID filter. A rangeIndex of -1 returns
	 * all rows unpaged.
	 */
	public List<Map<String ,Object>> getDCManagedResourceEntityInfo(String searchStr,List<String> remoteOffice,List<String> osName,List<String> domainFilter,List<String> platform,int rangeIndex,int limit,String sortOrder,List ids){
		String methodName = "getDCManagedResourceEntityInfo";
        List<Map<String, Object>> managedDCResouceEntityList = new ArrayList<Map<String, Object>>();
        SecurityAddonHandler securityAddonHandler =new SecurityAddonHandler();
        try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			// These are inner joins, so a computer with no branch office membership or no Computer
			// row is left out of the result.
			selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			Criteria managedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			
			if(StringUtils.isNotEmpty(searchStr)){
				Criteria name = new Criteria(Column.getColumn("Resource", "NAME"),searchStr,QueryConstants.CONTAINS,false); 
				managedStatus = managedStatus.and(name);
			}
			if(remoteOffice!=null){
				Criteria remoteOfficeCri = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"),remoteOffice.toArray(),QueryConstants.IN); 
				managedStatus = managedStatus.and(remoteOfficeCri);
			}
			if(osName!=null){
				Criteria os = new Criteria(Column.getColumn("Computer", "OS_NAME"), osName.toArray(), QueryConstants.IN, false);
				managedStatus = managedStatus.and(os);
			}
			if(domainFilter!=null){
				Criteria domain = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter.toArray(), QueryConstants.IN);
				managedStatus = managedStatus.and(domain);
			}
			if(platform!=null){
				Criteria platformCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform.toArray(), QueryConstants.IN);
				managedStatus = managedStatus.and(platformCri);
			}
			if(ids.size() > 0){
				Criteria resourceIdCri = new Criteria(Column.getColumn("Resource", "RESOURCE_ID"),ids.toArray(),QueryConstants.IN);
				managedStatus = managedStatus.and(resourceIdCri);
			}
			selectQuery.setCriteria(managedStatus);
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID", "BR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID", "BO_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
			selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID", "CR_ID"));
			selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
			selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));
			boolean isAsc = true;
			// Only "desc", in any letter case, sorts descending. Null, empty or any other value
			// sorts by name ascending.
			if(StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")){
				isAsc = false;
			}
			selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
			if(rangeIndex!=-1){
				selectQuery.setRange(new Range(rangeIndex, limit));
				// Distinct is applied only when a page range is set.
				selectQuery.setDistinct(true);
			}

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject!=null && !dataObject.isEmpty())
			{
			    Iterator unManagedComputerRowIterator = dataObject.getRows("Resource");
			    while(unManagedComputerRowIterator.hasNext())
			    {
			    	Row unManagedComputerRow = (Row) unManagedComputerRowIterator.next();
			    	Map<String ,Object> computerInfo =new LinkedHashMap<String ,Object>();
			    	computerInfo.put("resourceId", (Long)unManagedComputerRow.get("RESOURCE_ID"));
			    	computerInfo.put("domain", (String)unManagedComputerRow.get("DOMAIN_NETBIOS_NAME"));
			    	computerInfo.put("resourceName", (String)unManagedComputerRow.get("NAME"));
			    	computerInfo.put("resourceType", unManagedComputerRow.get("RESOURCE_TYPE"));
			    	// The office and OS values are looked up within the already fetched DataObject
			    	// by resource ID, not by a new query.
			    	Long officeID=(Long)dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID",new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
			    	String remoteOfficeName =(String)dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME",new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, QueryConstants.EQUAL));
			    	computerInfo.put("remoteOffice", remoteOfficeName);
			    	computerInfo.put("osName", (String)dataObject.getValue("Computer", "OS_NAME",new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
			    	computerInfo.put("platform", (Integer)dataObject.getValue("Computer", "OS_PLATFORM",new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
			    	managedDCResouceEntityList.add(computerInfo);
			    }
			    
			}
		} catch (Exception exp) {
			// On any error the rows gathered so far are returned and the exception is only logged.
			logger.log(Level.SEVERE, "Exception occurred in Method Name" + "getDCManagedResourceEntityInfo" + "  Exception is :: " +exp.getMessage());
		}
		return managedDCResouceEntityList;
	}
	
}

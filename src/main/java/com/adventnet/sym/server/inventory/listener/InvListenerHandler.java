/*
 * Applies inventory-side changes for queued events about domains, computers, technicians, custom
 * groups and newly found software. Each public handler takes a JSONObject payload, reads ids from
 * keys such as "resource_Id", "login_id" or "cg_Id", and then calls inventory utilities to refresh
 * metadata, summary timestamps, schedules, alerts and per-computer rows. Every handler catches
 * Exception and only logs it, so a failure partway through keeps the steps already done and skips
 * the rest. Technician summary generation runs inside FairLockInvocationHandler.execute under
 * InvSummaryGenerator.SUMMARY_LOCK. The summary steps are logged to a separate summary logger
 * through SyMLogger.info.
 */
package com.adventnet.sym.server.inventory.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.TargetBasedConfigHandler;
import com.adventnet.sym.server.deploy.DCMetaDataConstants;
import com.adventnet.sym.server.integration.servicenow.ServiceNowInvDataHandler;
import com.adventnet.sym.server.inventory.BlockExecUtil;
import com.adventnet.sym.server.inventory.InvAutoUninstallSWUtils;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvEventHandler;
import com.adventnet.sym.server.inventory.InvPostPopulationHandler;
import com.adventnet.sym.server.inventory.InvSummaryGeneration;
import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.adventnet.sym.server.inventory.InventoryConfigurationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customcolumn.CustomColumnUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.orglock.FairLockImpAPI;
import com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvListenerHandler {
	
    /**
     * Shared instance that getInstance creates lazily on its first call.
     */
    private static InvListenerHandler invListenerHandler = null;

    private static Logger logger = Logger.getLogger(InvListenerHandler.class.getName());
    /**
     * Named logger that receives the summary-related info lines, while `logger` receives the
     * warnings and errors from the catch blocks.
     */
    private static Logger invSummaryLogger = Logger.getLogger("InvSummaryGenerationLog");

    /**
     * Passed to every SyMLogger.info call as the class label of the log entry.
     */
    public static String sourceClass="InvListenerHandler";

    /**
     * Creates the instance when the field is still null and returns the field otherwise.
     */
    public static InvListenerHandler getInstance() {
        if (invListenerHandler == null) {
            invListenerHandler = new InvListenerHandler();
        }
        return invListenerHandler;
    }

    /**
     * Computer event codes use 1 to 6, and the other groups below start at 100, 200, 300, 400 and
     * 500, so each kind of object has its own range.
     */
    public static final int COMPUTERS_ADDED             = 1;
    public static final int COMPUTERS_DELETED           = 2;
    public static final int COMPUTER_MANAGED            = 3;
    public static final int COMPUTER_NOT_MANAGED        = 4;
    public static final int COMPUTER_RENAMED            = 5;
    public static final int COMPUTER_AGENT_MOVED        = 6;
    
    public static final int DOMAINS_ADDED             = 100;
    public static final int DOMAINS_UPDATED           = 101;
    public static final int DOMAINS_DELETED           = 102;
    public static final int DOMAINS_MANAGED           = 103;
    public static final int DOMAINS_NOT_MANAGED       = 104;
    
    public static final int CUSTOM_GROUP_ADDED    = 200;
    public static final int CUSTOM_GROUP_MODIFIED = 201;
    public static final int CUSTOM_GROUP_DELETED  = 202;
    
    public static final int SCOPE_ADDED           = 300;
    public static final int SCOPE_MODIFIED        = 301;
    public static final int SCOPE_DELETED         = 302;
    
    public static final int USER_ADDED                      = 400;
    public static final int USER_DELETED                    = 401;
    public static final int USER_MODIFIED                   = 402;
    public static final int USER_MANAGED_COMPUTER_CHANGED   = 403;
    public static final int ADMIN_USER_DELETED              = 404;
    
    public static final int SOFTWARE_NEWLY_ADDED            = 500;

    /**
     * Reads DOMAIN_NETBIOS_NAME with optString, which gives an empty string when the key is
     * absent, and CUSTOMER_ID with get, which throws when the key is absent. The handler then
     * regenerates the uninstall-software XML and parameters for the customer and registers the
     * domain for scan and diff-notification metadata. It also refreshes the master repository
     * entry for wmi-classes.xml. When an all-computers collection exists, it rewrites that
     * collection's metadata and collection.xml as well.
     */
    public void domainsAdded(JSONObject queueData)  {
        try {
        	 JSONObject resourceProperties = queueData.getJSONObject("resource_props");
             String domainName = resourceProperties.optString("DOMAIN_NETBIOS_NAME");
             // Parsing through toString accepts the id whether the JSON holds it as a number or as
             // a string. A non-numeric value throws NumberFormatException, which the catch block
             // below logs.
             Long customerID = Long.parseLong(resourceProperties.get("CUSTOMER_ID").toString());
             InvAutoUninstallSWUtils.getInstance().generateUninstallSWDetailsXML(customerID);
             InvAutoUninstallSWUtils.getInstance().setMetaDataParams(customerID);
             SoMApiFactoryProvider.getDcMetaDataAPI()
                                  .addOrUpdateMetaData("InvScanData", customerID, domainName);
             SolutionUtil.getInstance().isIntegrationMode();
             SolutionUtil.getInstance().isSDPODIntegrationMode();
             SoMApiFactoryProvider.getDcMetaDataAPI()
             .addOrUpdateMetaData("DiffNotificationData", customerID, domainName);
             SoMApiFactoryProvider.getDcMetaDataAPI()
                                  .addOrUpdateMasterRepository("InvScanData", DCMetaDataConstants.INV_WMI_CLASSES_PATH, "wmi-classes.xml", DCMetaDataUtil.DS_GLOBAL_DATA, customerID);
             // A return of -1L means no all-computers collection exists, and the whole collection
             // block is then skipped.
             Long collectionID = BlockExecUtil.isAllCompCGCollnPresent();
             if(collectionID != -1L) {
                 // These fixed values are passed both to addOrUpdateMetaData and to
                 // generateTargetBasedCollectionMetaData, so the two calls describe the collection
                 // with the same type, platform and configuration file id.
                 int collectionType = 1;
                 int platForms = 1;
                 int applyType = 1;
                 int configurationFileId = 1902;
                 boolean overwriteMetaData = true;
                 String domain = domainName;
                 //Update the collection metadata with the domain name
                 String dataLoc = DCMetaDataUtil.getInstance().getCollnFolderPath(customerID, collectionID);
                 ConfigHandler.getInstance().addorUpdateCollectionMetaData(collectionID, dataLoc,domainName);
                 SoMApiFactoryProvider.getDcMetaDataAPI()
                                      .addOrUpdateMetaData(collectionID, collectionType, -1, -1, domainName, customerID, platForms, configurationFileId);
                 TargetBasedConfigHandler.getInstance()
                                         .generateTargetBasedCollectionMetaData(customerID, configurationFileId, domain, applyType, collectionType, platForms);
                 
                 // Domain metadata is generated only after the collection and target-based entries
                 // above are written. The customer's master metadata is generated after that.
                 SoMApiFactoryProvider.getDcMetaDataAPI()
                                      .generateMetaData(customerID, domain, false);
                 SoMApiFactoryProvider.getDcMetaDataAPI()
                                      .generateMasterMetaData(customerID);
                 //Write collection.xml under the collection data folder
                 String collnFolderPath = DCMetaDataUtil.getInstance().checkAndCreateCollnDir(customerID, collectionID);
                 String fileName = collnFolderPath + File.separator + "collection.xml";
                 // The collection's DataObject is serialised into collection.xml inside that
                 // folder.
                 DataObject resultDO = ConfigHandler.getInstance().getCollectionDO(collectionID);
                 DCMetaDataUtil.getInstance().generateXML(resultDO,fileName);
                 
             }
        } catch (Exception e) {
			// Any failure, including a missing resource_props or CUSTOMER_ID, stops the remaining
			// metadata steps. It is only logged and never rethrown to the caller.
			logger.log(Level.WARNING, "Exception occured in InvSOMListenerImpl",e);
		}

    }
    
    /**
     * Method called when a computer is managed
     * @param queueData JSONObject: event data holding the managed computer
     */
    public void computersManaged(JSONObject queueData) {
        try {
        	// The returned object is not kept, but getJSONObject throws when "resource_props" is
        	// absent, so such an event ends in the catch block before any update.
        	queueData.getJSONObject("resource_props");
            // The payload carries a single computer id in resource_Id, despite the plural variable
            // name.
            Long computerIDs = Long.parseLong(queueData.get("resource_Id").toString());
            SyMLogger.info(invSummaryLogger, sourceClass, "computersManaged", "Updating DB_UPDATED_TIME for SW and HW For the Event computersManaged. Resource: {0}", computerIDs);
            //setting DB_UPDATED_TIME for SW and HW to the newly managed computers
            InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(new Long [] {computerIDs});
            InvListenerUtil.updateInvSummaryParams(computerIDs);
            List resourceIDsList = new ArrayList();
            resourceIDsList.add(computerIDs);
            // Records the computer in the diff list as added, after its timestamps and summary
            // parameters have been updated.
            InvPostPopulationHandler.updateComputersAddedEventToDiffList(resourceIDsList);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in InvListenerHandler::computersManaged ", e);
        }
    }
    
    /**
     * Method called when computer is not managed
     * @param queueData JSONObject: event data holding the computer not managed
     */
    public void computersNotManaged(JSONObject queueData) {
        try {
        	// Throws when "resource_props" is missing, so the steps below only run for payloads
        	// that carry it.
        	queueData.getJSONObject("resource_props");
        	Long computerIDs = Long.parseLong(queueData.get("resource_Id").toString());
        	//setting DB_UPDATED_TIME for SW and HW to the newly un managed computers
        	SyMLogger.info(invSummaryLogger, sourceClass, "computersNotManaged", "Updating DB_UPDATED_TIME for SW and HW For the Event computersNotManaged. Resource: {0}", computerIDs);
	        InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(new Long [] {computerIDs});
	        List resourceIDsList = new ArrayList();
	        resourceIDsList.add(computerIDs);
	        // Software metering is regenerated before the unassociated-computer cleanup. The diff
	        // list is updated last, recording the computer as deleted.
	        InvListenerUtil.regenerateSWMetering(resourceIDsList);
	        InvListenerUtil.deleteUnAssociatedComputers(resourceIDsList);
	        InvPostPopulationHandler.updateComputersDeletedEventToDiffList(resourceIDsList);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in InvListenerHandler::computersNotManaged ",e);
        }
    }

    /**
     * Method called when computers are deleted
     * @param queueData JSONObject: event data holding the deleted computer
     */
    public void computersDeleted(JSONObject queueData) {
    	try {
    		// Unlike the managed and unmanaged handlers, this one keeps resource_props, because
    		// the history entry below is built from it.
    		JSONObject resourceProperties = queueData.getJSONObject("resource_props");
            Long computerIDs = Long.parseLong(queueData.get("resource_Id").toString());
            
            InvListenerUtil.updateInvSummaryParams(computerIDs);
            List resourceIDsList = new ArrayList();
            resourceIDsList.add(computerIDs);
            // The history entry is written before any of the per-computer inventory rows below are
            // removed.
            InvListenerUtil.getInstance().addComputersToInvHistory(resourceProperties);
            SyMLogger.info(invSummaryLogger, sourceClass, "computersDeleted", "Updating DB_UPDATED_TIME for SW and HW For the event computersDeleted. Resource: {0}",computerIDs);
            //setting DB_UPDATED_TIME for SW, and HW to the deleted computers
            InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(new Long[]{computerIDs});
            InvListenerUtil.deleteUnAssociatedComputers(resourceIDsList);
            InvListenerUtil.regenerateSWMetering(resourceIDsList);
            // Each call pairs a table with the column that holds the computer id in that table.
            // The column is COMPUTER_ID, RESOURCE_ID or, for newly installed software,
            // RECENTLY_INSTALLED_RESID. The first three tables go through InvDBUtil.delete and the
            // rest go through InvListenerUtil.removeComputers.
            InvDBUtil.delete("InvSysCompatibility","COMPUTER_ID", resourceIDsList);			
            InvDBUtil.delete("InvComponentAlertSettings","COMPUTER_ID", resourceIDsList);			
            InvDBUtil.delete("InvDiskSpaceAlertSentStatus", "RESOURCE_ID", resourceIDsList);			
            InvListenerUtil.removeComputers("InvResource", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvAudit", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvCurrentAudit", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvResourceToSWUsageRel", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvComputerToParentSWRel", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvAuditToComputerRel", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvCustTechNewlyInstalledSW", "RECENTLY_INSTALLED_RESID", resourceIDsList);
            InvListenerUtil.removeComputers("InvCustTechUnInstalledSW", "RESOURCE_ID", resourceIDsList); 
            InvListenerUtil.removeComputers("InvCustTechRemovedHW", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvDBMigrationDetails", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvSWAlertHistory", "COMPUTER_ID", resourceIDsList);
            InvListenerUtil.removeComputers("SystemAppEventData", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvUSBDeviceEvents", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvAgentUSBDeviceEvents", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvSoftwareMeteringUsageSummary", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvSoftwareMeteringUserUsageSummary", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvSoftwareMeteringUsage", "RESOURCE_ID", resourceIDsList);
            InvListenerUtil.removeComputers("InvSoftwareMeteringUsers", "RESOURCE_ID", resourceIDsList);
			// The ServiceNow copy is cleaned up only when the integration API reports the value 1.
			// Any other value skips it.
			if (DCApiFactoryProvider.getIntegrationAPI().isServiceNowEnabled()==1) {
				ServiceNowInvDataHandler.getInstance().deleteComputersFromServiceNow(resourceIDsList);
			}
            InvPostPopulationHandler.updateComputersDeletedEventToDiffList(resourceIDsList);
            // Runs after the diff-list deletion event, as the last step of the handler.
            InvPostPopulationHandler.setDeletionofMC(resourceIDsList);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception while getting the list of computers deleted", exp);
		}
    }

    /**
     * Method called when computer renamed
     * @param queueData JSONObject: event data holding the renamed computer
     */
    public void computerRenamed(JSONObject queueData) {
        try {
        	String sourceMethod = "computerRenamed";
            // Only the resource id is read, so a payload without resource_props is still handled
            // here.
            Long computerID = Long.parseLong(queueData.get("resource_Id").toString());
            SyMLogger.info(invSummaryLogger, sourceClass, sourceMethod, "Updating hardware and software DB_UPDATED_TIME for the computerRenamed Event, Resource: {0}",computerID);

            //setting DB_UPDATED_TIME for SW and HW to the newly renamed computer
            InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(new Long [] {computerID});
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvListenerHandler - computerRenamed : ",e);            
        }
    }
    
    /**
     * Method called when the agent of a computer is moved
     * @param queueData JSONObject: event data holding the moved computer
     */
    public void computerAgentMoved(JSONObject queueData) {
        try {
        	String sourceMethod = "computerAgentMoved";
        	// As with a rename, only the resource id is needed, and the handler only refreshes the
        	// timestamps.
        	Long computerID = Long.parseLong(queueData.get("resource_Id").toString());
            SyMLogger.info(invSummaryLogger, sourceClass, sourceMethod, "Updating hardware and software DB_UPDATED_TIME for the computerAgentMoved Event, Resource: {0}",computerID);
            //setting DB_UPDATED_TIME for SW and HW to the newly agent moved computer
            InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(new Long [] {computerID});
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvListenerHandler - computerAgentMoved : ",e);            
        }
    }

    /**
     * Method called when user modified
     * @param queueData JSONObject: event data holding the modified technician
     */
    public void userModified(JSONObject queueData) {
        // Reads login_id, and is_previously_managing_all_computers, which defaults to false when
        // absent. The customer id and MSP flag come from CustomerInfoUtil, not from the payload. A
        // technician without the All_Managed_Computer role gets a scoped summary and cache-driven
        // events. A technician with that role takes over an admin's schedule and alerts and loses
        // their scoped summary.
        try {
            Long technicianID = Long.parseLong(queueData.get("login_id").toString());
            boolean isPreviouslyManagingAllComputers = queueData.optBoolean("is_previously_managing_all_computers");
            final Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isAdmin = DCCoreUserHandler.isUserInRole(technicianID, "All_Managed_Computer");
            logger.log(Level.FINE, "Going to modify inventory details for user modified event for technician id : "+technicianID);
            if (!isAdmin) {
                // Runs only when the technician lost all-computer scope. It deletes the
                // technician's rows from three alert and email tables, each matched on the
                // technician id.
                if (isPreviouslyManagingAllComputers) {
                	//Delete Alert settings for the new normal user if the user is previously managing all computers
                    Criteria criteria = new Criteria(Column.getColumn("CustomerTechAlertTypeRel","TECH_ID"), technicianID, QueryConstants.EQUAL);
                    SyMUtil.getPersistenceLite().delete(criteria);
                    //Delete the email address for new normal user
                    criteria = new Criteria(Column.getColumn("EMailAddrToCustTechRel","LOGIN_ID"), technicianID, QueryConstants.EQUAL);
                    SyMUtil.getPersistenceLite().delete(criteria);
                    //Delete the email alerts for new normal user
                    criteria = new Criteria(Column.getColumn("CustomerTechEmailDCAlert","TECH_ID"), technicianID, QueryConstants.EQUAL);
                    SyMUtil.getPersistenceLite().delete(criteria);
                }
                SyMLogger.info(invSummaryLogger, sourceClass, "userModified", "userModified - Generating Technician Summary. Technician ID: {0}", technicianID);

                // The lambda captures technicianID, customerID and isMSP, so these must stay
                // effectively final. The whole body runs while SUMMARY_LOCK is held.
                FairLockImpAPI invLockTask = customer -> {
                    // Boolean.parseBoolean yields false for null or for any value other than
                    // "true" (case ignored). An unset parameter therefore falls back to the older
                    // generateTechnicianSummary path, which does not check the Inventory_Read
                    // role.
                    if (Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("USE_OPTIMIZED_SUMMARY_GEN_FLOW"))) {
                    	boolean isInvReadRole = DCCoreUserHandler.isUserInRole(technicianID, "Inventory_Read");
                    	if(!isMSP && isInvReadRole){
                        InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, customerID, -1l);
                    	}
                    	else if (isInvReadRole) {
                    		// In MSP mode a technician can belong to several customers, so a
                    		// summary is built for each customer linked to the login instead of
                    		// only the current one.
                    		ArrayList<Long> customerList = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(technicianID);
                        	for(Long custID:customerList){
                        		InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, custID, -1l);
                        	}
						}
                    	else {
                    		SyMLogger.info(invSummaryLogger, sourceClass, "userModified", "User doesn't have a inventory read access. Skipping summary generation... Technician ID: {0}",technicianID);
						}
                    } else {
                        InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customerID);
                    }
                    return null;
                };
                FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, invLockTask);
                // The cached set holds technicians that previously managed all computers.
                // Membership decides which technician events are queued below.
                HashSet<Long> technicianswithAllManagedComputers=(HashSet)ApiFactoryProvider.getCacheAccessAPI().getCache("technicianswithAllManagedComputers",2);
                	if(!technicianswithAllManagedComputers.contains(technicianID)){
                    	InvEventHandler.addInvTechnicianEvent(4, technicianID);
                        InvEventHandler.addInvTechnicianEvent(2, technicianID);
                    }
                	else{
                		// The technician is removed from the set and the set is written back with
                		// putCache, so the cache no longer lists this technician.
                		technicianswithAllManagedComputers.remove(technicianID);
                		InvEventHandler.addInvTechnicianEvent(2, technicianID);
                		ApiFactoryProvider.getCacheAccessAPI().putCache("technicianswithAllManagedComputers",technicianswithAllManagedComputers,2);
                		logger.log(Level.INFO, Collections.singletonList(technicianswithAllManagedComputers).toString());
                	}
            }
            else {
                // Looks up an all-computers login through getAdminLoginID. The technician receives
                // that login's schedule, alerts and mail details before the technician's own
                // earlier schedule is removed.
                ArrayList allManagedUsers = InvListenerUtil.getAssetAdminUsers();
                Long allManagedLoginID = InvListenerUtil.getAdminLoginID(allManagedUsers, technicianID);
                InvListenerUtil.copyScheduleToUser(technicianID, allManagedLoginID);
                InvListenerUtil.copyAlertsToUser(technicianID, allManagedLoginID);
                InvListenerUtil.copyAlertsMailDetailsToUser(technicianID,allManagedLoginID);
                InvListenerUtil.removeExistingSchedule(technicianID);
                InvPostPopulationHandler.updateTechnicianWithAllManagedComputers(technicianID);
                SyMLogger.info(invSummaryLogger, sourceClass, "userModified", "User is modified to all computer scope, removing technician summary for Technician ID: {0}", technicianID);
                // A technician with all-computer scope needs no scoped summary, so the existing
                // one is removed.
                InvSummaryGeneration.getInstance().removeTechnicianSummary(technicianID);
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvImpl - userModified : ",e);            
        }
    }

    /**
     * Method called when user managed computer changed
     * @param queueData JSONObject: event data holding the technicians and the remote office scope change
     */
    public void userManagedComputerChanged(JSONObject queueData) {
        try {
        	String sourceMethod = "userManagedComputerChanged";
            // is_ro_scope_changed defaults to false. When it is true, ro_id becomes required, and
            // a missing ro_id ends in the catch block before any technician is updated.
            boolean isROScopeChanged = queueData.optBoolean("is_ro_scope_changed");
            final boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(isROScopeChanged) {
                //whenever the user managed computer changed with ro scope it should update the branch office last modified time
                //to sync the change with summary ro tables
                Long roID = Long.parseLong(queueData.get("ro_id").toString());
                InvDBUtil.getInstance().updateBranchOfficeModifiedDetails(roID);
            }
            
            JSONArray techIDs = queueData.optJSONArray("login_ids");
            if(techIDs!= null  && techIDs != null) {
            	// Only technicians with inventory read scope are kept. Others have no technician
            	// summary to mark stale.
            	ArrayList technicianIDs = InvSummaryGeneration.getInstance().filterTechnicianWithInvReadScope(techIDs);
                SyMLogger.info(invSummaryLogger, sourceClass, sourceMethod, "Going to modify COMPLETE_SUMMARY_UPTO_DATE for user managed computer changed event for technicians : {0}", technicianIDs.toString());
                for (Object techID : technicianIDs) {
                	// Outside MSP one technician-level parameter is set. In MSP the parameter is
                	// set once per customer linked to the login, so a technician in three
                	// customers gets three updates.
                	if (!isMSP) {
                		InvDBUtil.getInstance().updateInvTechnicianParameter((Long)techID, "COMPLETE_SUMMARY_UPTODATE", "false");
                	}
                	else{
                		//In MSP Changing the scope in one customer would set the COMPLETE_SUMMARY_UPTODATE to false in all the customer where the user is associated.
                		ArrayList<Long> customerIDs = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn((Long)techID);
                		for(Long customerID:customerIDs){
                			InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, (Long)techID, "COMPLETE_SUMMARY_UPTODATE", "false");
                		}
                	}
                }
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred in InvImpl - userManagedComputerChanged : ",e);            
        }
    }

    /**
     * Method called when  user added
     * @param queueData JSONObject: event data holding the added technician
     */
    public void userAdded(JSONObject queueData) {
        try {
            // Only login_id is required. The admin and inventory-read state are taken from
            // DMUserHandler, not from the payload.
            Long technicianID = Long.parseLong(queueData.get("login_id").toString()); 
            queueData.optBoolean("is_admin_user"); 
            queueData.optBoolean("is_previously_managing_all_computers"); 
            boolean isAdmin = DMUserHandler.isUserManagingAllComputers(technicianID);
            boolean isInvReadRole = DMUserHandler.isUserInRole(technicianID, "Inventory_Read");
            Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
            // An all-computers technician copies schedule, alerts and mail details from an
            // existing admin login. In MSP mode the technician's complete summary is also flagged
            // out of date for each linked customer.
            if (isAdmin) {
                logger.log(Level.FINE, "Going to add schedule and configure alerts for newly added all computers managed technician : "+technicianID);
                SyMLogger.info(invSummaryLogger, sourceClass, "userAdded", "User Added - User is in all managed computer role. Skipping Summary Generation.. Technician ID: {0}, customerID: {1}", new Object[]{technicianID, customerID});
                ArrayList allManagedUsers = InvListenerUtil.getAssetAdminUsers();
                Long allManagedLoginID = InvListenerUtil.getAdminLoginID(allManagedUsers, technicianID);
                InvListenerUtil.copyScheduleToUser(technicianID, allManagedLoginID);
                InvListenerUtil.copyAlertsToUser(technicianID, allManagedLoginID);
                InvListenerUtil.copyAlertsMailDetailsToUser(technicianID,allManagedLoginID);
                if(CustomerInfoUtil.getInstance().isMSP()){
                	ArrayList<Long> customerList=CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(technicianID);
                	for(Long custID:customerList){
                		InvDBUtil.getInstance().addInvCustTechnicianParameter(custID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "false");
                }
                }
            }
            // The optimized flow applies only to technicians without all-computer scope. Admins,
            // and everyone when the parameter is not "true", go to the else branch below. An admin
            // therefore passes through both the copy block above and that else branch.
            if (!isAdmin
                    && Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("USE_OPTIMIZED_SUMMARY_GEN_FLOW"))) {
                if (CustomerInfoUtil.getInstance().isMSP() && isInvReadRole) {
                    SyMLogger.info(invSummaryLogger, sourceClass, "userAdded", "User Added - Generating Technician Summary for the Scoped TechnicianID: {0} ", new Object[]{technicianID});
                    // For MSP, each customer linked to the login gets its own summary and counts,
                    // all within one hold of SUMMARY_LOCK.
                    FairLockImpAPI invLockTask = customer -> {
                        ArrayList<Long> customerList = CustomerInfoUtil.getInstance().getCustomerIDsForLogIn(technicianID);
                        for (Long custID : customerList) {
                            InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, custID, -1l);
                        }
                        return null;
                    };
                    FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, invLockTask);
                } else if (isInvReadRole) {
                    SyMLogger.info(invSummaryLogger, sourceClass, "userAdded", "User Added - Generating Technician Summary for the TechnicianID:{0}  CustomerID:{1}", new Object[]{technicianID, customerID});
                    FairLockImpAPI invLockTask = customer -> {
                        InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, customerID, -1l);
                        return null;
                    };
                    FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, invLockTask);
                } else {
                    SyMLogger.info(invSummaryLogger, sourceClass, "userAdded", "User Added - User is not in Inv_Read role. Skipping Summary Generation.. Technician ID: {0}, customerID: {1}", new Object[]{technicianID, customerID});
                }
            } 
            else {                
                // This branch covers admins, and non-admins when the optimized flow is off. An
                // admin triggers a full customer summary only when the summary table is empty. A
                // non-admin gets the legacy technician summary whatever their Inventory_Read role.
                FairLockImpAPI invLockTask = customer -> {
                    if(isAdmin){
                       // With a null criteria the whole InvCompleteSummary table is fetched, so
                       // isEmpty is true only when the table has no rows.
                       DataObject dataObject = DataAccess.get("InvCompleteSummary", (Criteria) null);
                        if(dataObject.isEmpty()){
                            InvSummaryGenerator.getInstance().generateCompleteSummaryAndCounts(customerID);
                        }
                    } else {
                        InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customerID);
                    }
                    return null;
                };
                FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, invLockTask);
            	}           
        }
        catch(SyMException e){
                logger.log(Level.WARNING,"SyMException Occurred : ", e);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred : ",e);            
        }
    }

    /**
     * Method called when user deleted
     * @param queueData JSONObject: event data holding the deleted user
     */
    public void userDeleted(JSONObject queueData) {
        try {
        	// Both ids are required. user_id keys the schedule task and the email notification
        	// cleanup, while login_id keys the alert, schedule and summary data.
        	Long userID = Long.parseLong(queueData.get("user_id").toString()); 
            Long technicianID = Long.parseLong(queueData.get("login_id").toString()); 
            boolean isAdminUser = queueData.optBoolean("is_admin_user"); 
            JSONObject userContactInfo = queueData.optJSONObject("user_contact_info");
            // Disk-space alert status for the technician is cleared for admin and non-admin users
            // alike, before the branch.
            InvDBUtil.delete("InvDiskSpaceAlertSentStatus","TECH_ID",technicianID);
            if(isAdminUser) {
                SyMLogger.info(invSummaryLogger, sourceClass, "userDeleted", "Admin User is deleted, No need to remove technician summary.. Technician ID: {0}", technicianID);
                // For an admin, the schedules owned by the deleted user are reassigned to the user
                // id of a remaining Common_Admin login. The deleted login's own schedule, alerts
                // and mail details are then removed.
                ArrayList allManagedUsers = InvDBUtil.getLoginIDsForAAARoleName("Common_Admin");
                Long allManagedLoginID = InvListenerUtil.getAdminLoginID(allManagedUsers, technicianID);
                InvListenerUtil.updateScheduleToUser(DMUserHandler.getUserID(allManagedLoginID),userID);
                InvListenerUtil.removeScheduleToUser(technicianID);
                InvListenerUtil.removeAlertsToUser(technicianID);
                InvListenerUtil.removeAlertsMailDetailsToUser(technicianID);
            }
            else {
                // For a non-admin, the schedule task is found from the user id and removed through
                // removeScheduleDetails before the alert data is removed. The handler then queues
                // technician event 4 and drops the technician's summary.
                Long taskID = InventoryConfigurationUtil.getInstance().getTaskIDForTechnician(userID);
                InventoryConfigurationUtil.getInstance().removeScheduleDetails(taskID,true);
                InvListenerUtil.removeScheduleToUser(technicianID);
                InvListenerUtil.removeAlertsToUser(technicianID);
                InvListenerUtil.removeAlertsMailDetailsToUser(technicianID);
                InvEventHandler.addInvTechnicianEvent(4, technicianID);
                SyMLogger.info(invSummaryLogger, sourceClass, "userDeleted", "User is deleted, Removing summary for the technician Technician ID: {0}", technicianID);
                InvSummaryGeneration.getInstance().removeTechnicianSummary(technicianID);
            }
            // Email notification cleanup runs in both branches, using the optional contact info,
            // which is null when absent.
            InvListenerUtil.deleteInvEmailNotification(userID,userContactInfo);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting user  : ",e);            
        }
    }
    
    /**
     * Method to handle Admin user deletion.
     * @param queueData JSONObject: event data holding the deleted user
     */
    public void adminUserDeleted(JSONObject queueData) {
        try {
        	Long technicianID = Long.parseLong(queueData.get("login_id").toString()); 
            // The default user id is computed before optLong runs, so getDCUserID is called even
            // when the payload already has user_id.
            Long userID = queueData.optLong("user_id",DMUserHandler.getDCUserID(technicianID));
            boolean isAdminUser = queueData.optBoolean("is_admin_user"); 
            JSONObject userContactInfo = queueData.optJSONObject("user_contact_info");
            // The schedule, alert and mail handover runs only when is_admin_user is true.
            // Otherwise only the email notification cleanup below is done, and the disk-space
            // status that userDeleted clears is left untouched.
            if(isAdminUser) {
                ArrayList allManagedUsers = InvDBUtil.getLoginIDsForAAARoleName("Common_Admin");
                Long allManagedLoginID = InvListenerUtil.getAdminLoginID(allManagedUsers, technicianID);
                InvListenerUtil.updateScheduleToUser(DMUserHandler.getUserID(allManagedLoginID),userID);
                InvListenerUtil.removeScheduleToUser(technicianID);
                InvListenerUtil.removeAlertsToUser(technicianID);
                InvListenerUtil.removeAlertsMailDetailsToUser(technicianID);
            }
            InvListenerUtil.deleteInvEmailNotification(userID,userContactInfo);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception Occurred while deleting user  : ",e);            
        }
    }

    /**
     * Method called when  custom group added
     * @param queueData JSONObject: event data holding the added custom group
     */
    public void customGroupAdded(JSONObject queueData) {

        try {
        	// cg_Id, customer_Id and resource_props are all required, and a missing key ends in
        	// the catch block.
        	Long cgID = Long.parseLong(queueData.get("cg_Id").toString()); 
            Long customerId = Long.parseLong(queueData.get("customer_Id").toString());
            JSONObject resourceProperties = queueData.getJSONObject("resource_props");
            InvListenerUtil.initiatePSWExclusionHandling(cgID, customerId, resourceProperties);
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception in InvListenerHandler::customGroupAdded ", e);
        }
    }
    
    /**
     * Method called when custom group deleted
     * @param queueData JSONObject: event data holding the deleted custom group and its resources
     */
    public void customGroupDeleted(JSONObject queueData) {
        try {
            Long cgID = Long.parseLong(queueData.get("cg_Id").toString()); 
            Long customerId = Long.parseLong(queueData.get("customer_Id").toString());
            JSONObject resourceProperties = queueData.getJSONObject("resource_props");
            
            // Exclusion handling and PSW filter XML removal run before the thread-local customer
            // context is set.
            InvListenerUtil.initiatePSWExclusionHandling(cgID, customerId, resourceProperties);
            InvListenerUtil.deletePSWFiltersXML(cgID, customerId, resourceProperties);
            // Sets the customer on the current thread and turns off customer-filter skipping, so
            // the policy lookup and deletion that follow run for this customer.
            CustomerInfoThreadLocal.setSkipCustomerFilter("false");
            CustomerInfoThreadLocal.setCustomerId(String.valueOf(customerId));
            Long policyID = BlockExecUtil.getPolicyID(cgID);
                if(policyID != -1) {
                    // The deleting login comes from loginName in resource_props and falls back to
                    // the system user when absent.
                    BlockExecUtil.deletePolicy(policyID, resourceProperties.optString("loginName", EventConstant.DC_SYSTEM_USER));
            }
            JSONArray resourceIDs = resourceProperties.optJSONArray("GroupMemberLongList");
            // TechnicianLongList is required: getJSONArray throws when it is absent, even if the
            // group had no members. GroupMemberLongList is optional.
            JSONArray technicianIDs = resourceProperties.getJSONArray("TechnicianLongList");
            // The && short-circuits, so technician filtering only runs when the group had members.
            // Timestamps are refreshed only when at least one technician has inventory read scope.
            if(resourceIDs != null && resourceIDs.length() > 0 &&
            		InvSummaryGeneration.getInstance().filterTechnicianWithInvReadScope(technicianIDs).size() > 0){
			SyMLogger.info(invSummaryLogger, sourceClass, "customGroupDeleted", "Updating hardware and software DB_UPDATED_TIME for the customGroupDeleted Event, Resources: {0}",resourceIDs.toString());
			InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(InvSummaryGeneration.getInstance().jsonArrayToLongArray(resourceIDs));
		}
        }
        catch(DataAccessException dae) {
        	logger.log(Level.SEVERE, "DataAccessException occurred in the customGroupDeleted() method", dae);
        }
        catch(Exception e) {
        	logger.log(Level.SEVERE, "Exception occurred in the customGroupDeleted() method", e);
        }
    }

    /**
     * Method called when custom group modified
     * @param queueData JSONObject: event data holding the modified custom group and its added or removed resources
     */
    public void customGroupModified(JSONObject queueData) {
        try {
        	Long cgID = Long.parseLong(queueData.get("cg_Id").toString()); 
            Long customerId = Long.parseLong(queueData.get("customer_Id").toString());
            JSONObject resourceProperties = queueData.getJSONObject("resource_props");
            // The group properties are built once and then reused for every collection metadata
            // update below.
            Properties properties = InvListenerUtil.getInstance().fillCGProperties(resourceProperties);
            InvListenerUtil.initiatePSWExclusionHandling(cgID, customerId, resourceProperties);
            // Handles the collection tied to the group itself first. The loop below then handles
            // each collection the group has for a user. A value of -1 in either place means there
            // is no collection.
            Long collectionID = BlockExecUtil.getCollectionIDForCustomGroup(cgID);
            if(collectionID != -1){
                HashMap groupProp=CustomGroupUtil.getInstance().getResourceProperties(cgID);
                // The customer id used for the metadata comes from the group's own CUSTOMER_ID
                // property, not from customer_Id in the payload.
                Long customerID = Long.parseLong(groupProp.get("CUSTOMER_ID").toString());
                CollectionUtil.updateCollectionModifiedTime(collectionID);
                TargetBasedConfigHandler.getInstance().updateCollectionMetaDataDuringCGModify(collectionID, customerID, properties);
                // Each matched collection gets a new modified time, updated metadata and a target
                // version update before the customer's master metadata is generated again.
                TargetBasedConfigHandler.getInstance().updateTargetVersion(collectionID, Boolean.FALSE, Boolean.FALSE);
                SoMApiFactoryProvider.getDcMetaDataAPI()
                                     .generateMasterMetaData(customerID);
            }
            ArrayList<Long> loginIDs=SoMUserHandler.getUserListForCG(cgID);
            for(Long loginID:loginIDs){
            	collectionID = InvListenerUtil.getCollectionIDForCustomGroup(cgID, loginID);
            	if(collectionID != -1){
                    HashMap groupProp=CustomGroupUtil.getInstance().getResourceProperties(cgID);
                    Long customerID = Long.parseLong(groupProp.get("CUSTOMER_ID").toString());
                    CollectionUtil.updateCollectionModifiedTime(collectionID);
                    TargetBasedConfigHandler.getInstance().updateCollectionMetaDataDuringCGModify(collectionID, customerID, properties);
                    TargetBasedConfigHandler.getInstance().updateTargetVersion(collectionID, Boolean.FALSE, Boolean.FALSE);
                    SoMApiFactoryProvider.getDcMetaDataAPI()
                                         .generateMasterMetaData(customerID);
                }
            }
            // Timestamps are refreshed only for a unique static group. Added and removed resources
            // are merged into one array; for example, 2 added and 1 removed give 3 ids.
            if(InvSummaryGeneration.getInstance().isUniqueStaticCG(cgID)){
    			JSONArray resourceIDs = new JSONArray();
    			// A list is used only when its flag is true. A list present with its flag false or
    			// missing is ignored.
    			if(resourceProperties.optBoolean("newResourceAdded", false) &&
    					resourceProperties.optJSONArray("newlyAddedResourcesLongList") != null){
    				resourceIDs.putAll(resourceProperties.optJSONArray("newlyAddedResourcesLongList"));
    			}
    			if(resourceProperties.optBoolean("resourcesRemoved", false) &&
    					resourceProperties.optJSONArray("removedResourcesLongList") != null){
    				resourceIDs.putAll(resourceProperties.optJSONArray("removedResourcesLongList"));
    			}
    			if(resourceIDs.length() > 0){
    				SyMLogger.info(invSummaryLogger, sourceClass, "customGroupModified", "Updating hardware and software DB_UPDATED_TIME for the customGroupModified Event, Resources: {0}",resourceIDs.toString());
    				InvSummaryGeneration.getInstance().updateDBUpdatedTimeForSWAndHW(InvSummaryGeneration.getInstance().jsonArrayToLongArray(resourceIDs));
    			}
    		}
        }
        catch (DataAccessException dex) {
            logger.log(Level.SEVERE, "DataAccessException in InvCustomGroupListenerImpl",dex);
        }
        catch (Exception ex) {
            logger.log(Level.SEVERE, "SyMException in InvCustomGroupListenerImpl",ex);
        }
    }

  /**
   * Populates the software custom column values for newly added software
   * @param queueData JSONObject: event data holding the newly added software list under "Content"
   */
    public void softwareNewlyAdded(JSONObject queueData) {
        try {
			// The cast throws ClassCastException when "Content" is not a JSON array. The catch
			// block below logs this, so no custom column values are written.
			JSONArray softwareList = (JSONArray)queueData.get("Content");
			CustomColumnUtil.populateCustomColumnValue(softwareList, "InvSWCustomFields", "SOFTWARE_ID");
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE, "Exception while populating InvSWCustomFields : ",ex);
        }
    }
}

package com.me.dc.server.addons;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.dcm.core.addon.AddonsPostOperationTask;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point for the Security add-on: records which resources it manages, turns the add-on on or
 * off, and passes status changes on to the per-module handlers that SecurityAddonListenerHandler
 * has registered.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler{
    
	private static String className = "SecurityAddonHandler";
	private static Logger logger = Logger.getLogger("SecurityAddonLogger");
	
	/**
	 * The most rows sent in one persistence call when many resources are added at once.
	 */
	private static int batchSize = 1000;

    public static final int PROVISIONING_RUNNING = 102;

    private SecurityAddonListenerHandler listenerHandler = SecurityAddonListenerHandler.getInstance();

    /**
     * Adds a SecurityManagedResource row only when none exists for this id, so repeated calls
     * leave a single row. Errors are logged and not rethrown.
     */
    public void addSecurityManagedResource (Long resourceId) {
        String methodName = "addSecurityManagedResource";
        logger.log(Level.INFO, "Entered addSecurityManagedResource");
        
       try {
    	   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
    	   selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"),
                                                   resourceId, 0));
           selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
   
           DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
          
           // Both null and empty count as absent, so the insert runs in either case.
           if (dataObj == null || dataObj.isEmpty()) {
        	   dataObj = new WritableDataObject();
               Row securityManagedRow = new Row("SecurityManagedResource");
               securityManagedRow.set("RESOURCE_ID", resourceId);
               dataObj.addRow(securityManagedRow);
               SyMUtil.getPersistence().add(dataObj);
           }
       } catch (Exception exp) {
           logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " +
                     methodName + ".  Exception is :: " + exp.getMessage());
       }
    }
    
    /**
    * To check if the Security add-on UI is applicable
    * @return true if the add-on UI is applicable, false otherwise
    */
    public boolean isSecurityAddonUIApplicable() throws Exception {
        return ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable();
    }
     /**
     * Function to add resource Ids in SecurityManagedResource table.
     * @param managedComputerIdList List of Resource Ids.
     */
    public void addMultipleSecurityManagedResources (List<Long> managedComputerIdList) {
        String methodName = "addMultipleSecurityManagedResources";
        logger.log(Level.INFO, "Entered addMultipleSecurityManagedResources");
       
        try {
            // Ids that already have a row are removed first, so only new ids are written.
            managedComputerIdList = removeExistingResourceIDs(managedComputerIdList);
            DataObject dataObject = new WritableDataObject();
            int rowIndex=0;
            for (Long managedComputerId : managedComputerIdList) {
                Row securityManagedResourceRow = new Row("SecurityManagedResource");
                securityManagedResourceRow.set("RESOURCE_ID", managedComputerId);
                dataObject.addRow(securityManagedResourceRow);
                rowIndex++;
                // Rows go out in full batches. For example, 2500 ids are written as 1000, 1000 and
                // then 500 rows. If a later batch fails, the earlier batches are still stored.
                if(rowIndex == batchSize) {
                    SyMUtil.getPersistence().update(dataObject);
                    dataObject = new WritableDataObject();
                    rowIndex=0;
                }
            }

            // Writes the rows left over after the last full batch. An empty list writes nothing.
            if (rowIndex!=0) {
                SyMUtil.getPersistence().update(dataObject);
                bspTableUpdateCall();
            }
            
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " +
                     methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
    * This function fetches the resourceIDs of managed computers from the ManagedComputer table
    * @return managedComputerIdList List of resourceIDs
    */
    public List<Long> getManagedComputerIdList() {
	return getManagedComputerIdList(false);
    }
    /**
    * This function fetches the resourceIDs from the ManagedComputer table
    * @param includeUnManagedResource, if set as true, will fetch the list for both managed & Unmanaged 
     *                        devices else will fetch list of managed devices
    * @return managedComputerIdList List of resourceIDs
    */
     public List<Long> getManagedComputerIdList(boolean includeUnManagedResource) {
        String methodName = "getManagedComputerIdList";
        List<Long> managedComputerIdList = new ArrayList<Long>();
        Connection connection = null;
        DataSet dataSet = null;
        
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
	    // Without the flag, only rows whose MANAGED_STATUS is 61 are returned. With it, every
	    // ManagedComputer row is returned.
	    if(!includeUnManagedResource){
		selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),
							     Integer.valueOf(61),0));
	    }
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            // If the query fails part way, the ids read so far are returned. The method never
            // returns null.
            while (dataSet.next()) {
                managedComputerIdList.add((Long)dataSet.getValue("RESOURCE_ID"));
            }
            logger.info("SecurityAddonHandler :: getManagedComputerIdList: Managed Computer List size "+managedComputerIdList.size()+" "+includeUnManagedResource);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " +
                    methodName + ".  Exception is :: " + exp.getMessage());
        } finally {
           // The DataSet is closed before the connection it was read from. Each close has its own
           // try, so a failure in one still lets the other run.
           try {
               if(dataSet!=null) {
        	   dataSet.close();
               }
           } catch (Exception exp) {
               logger.log(Level.WARNING, "Unable to close Data Set in Class : " + className + " ::  Method : " +
                                         methodName + ".  Exception is :: " + exp.getMessage());
           }
           try{
               if(connection!=null) {
        	   connection.close();
               }
           } catch (Exception exp) {
                   logger.log(Level.WARNING, "Unable to close connection in Class : " + className + " ::  Method : " +
                                             methodName + ".  Exception is :: " + exp.getMessage());
           } 
        }
        return managedComputerIdList;
    }
     

	/**
	 * Same query as getManagedComputerIdList(false), but without the size log line.
	 */
	public List<Long> getDCManagedComputerIdList() {
      	String methodName = "getManagedComputerIdList";
		List<Long> managedComputerIdList = new ArrayList<Long>();
		Connection connection = null;
		DataSet dataSet = null;

		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"),
            Integer.valueOf(61), 0));

			connection = RelationalAPI.getInstance().getConnection();
			dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);

			while (dataSet.next()) {
				managedComputerIdList.add((Long) dataSet.getValue("RESOURCE_ID"));
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: "
					+ exp.getMessage());
		} finally {
			try {
				if (dataSet != null) {
					dataSet.close();
				}
			} catch (Exception exp) {
				logger.log(Level.WARNING, "Unable to close Data Set in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: "
						+ exp.getMessage());
			}
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception exp) {
				logger.log(Level.WARNING, "Unable to close connection in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: "
						+ exp.getMessage());
			}
		}
		return managedComputerIdList;
	}

    /**
     * This is to enable and disable Security Add-on
     * @param jsonObj
     */
    public void enableOrDisableSecurityAddon (JSONObject jsonObj) {    
        String methodName = "enableOrDisableSecurityAddon";
        logger.log(Level.SEVERE, "Entered in Class : " + className + " ::  Method : " +
                  methodName);
       
        try {
            // A missing or non-integer "status" throws here. The catch below logs it, and no
            // parameter is changed.
            int status = jsonObj.getInt("status");
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            String addonEnabledOnce = SyMUtil.getSyMParameter("SECURITY_ADDON_ENABLED_ONCE");
            
            // Status 1 and 2 are both recorded as ENABLED.
            String currentStatus = (status == 1 || status == 2) ? "ENABLED" : "DISABLED";

            
                if (status == 1 || status == 2 ) {
                    // The flag is set before the resources are populated, so later enables skip
                    // this block even if populating failed.
                    if (addonEnabledOnce == null) {
                        SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ONCE", "True");
                        if( status == 1 ) { //populate managed resources only for status 1
                            String state = SyMUtil.getSyMParameter("managedPreference");
                            // A null preference is treated the same as "Limit" and switched to
                            // "All".
                            if ((state==null)||(state.equalsIgnoreCase("Limit"))) {
                                SyMUtil.updateSyMParameter("managedPreference","All");
                            }
                            List<Long> managedComputerList = getManagedComputerIdList();
                            addMultipleSecurityManagedResources(managedComputerList);
                        }
                    }                
                    String enableTrialForAddon = SyMUtil.getSyMParameter("ENABLE_ADDON_TRIAL");
                    String addonTrialEnabled = SyMUtil.getSyMParameter("ADDON_TRIAL_ENABLED");
                    // The trial file is generated once. ADDON_TRIAL_ENABLED is set right after it,
                    // and the flag check blocks a second run.
                    if(enableTrialForAddon!=null && enableTrialForAddon.equals("Yes") && 
                                addonTrialEnabled == null  && (!SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"))){
                        generateTrialConfFile("Security");
                        SyMUtil.updateSyMParameter("ADDON_TRIAL_ENABLED", "Yes");
                    }
                }
                // Only status 0 takes the disable path. Every other value, including 2, turns the
                // weekly scheduler and the security manager on.
                if (status == 0){
                    addActionLogEntry(31001);
                    changeWeeklySchedulerState(Boolean.FALSE);                    
                    securityAddonHandlerUtil.enableOrDisableSecurityManager(0);
                } else {
                    if( status == 1 ) {
                        addActionLogEntry(31000);
                    } else {
                        addActionLogEntry(31005);
                    }
                    changeWeeklySchedulerState(Boolean.TRUE); 
                    securityAddonHandlerUtil.enableOrDisableSecurityManager(1);
                }
                SyMUtil.updateSyMParameter("SECURITY_ADDON_CURRENT_STATUS", currentStatus);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " +
                    methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Method used to perform corresponding ${modulename}_ADDON handling for particular status code.
     * @param status
     * @param jsonObject
     * @return
     */
    @Override
    public boolean addOnStatusUpdated(int status, JSONObject jsonObject) {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        boolean addOnStatusUpdated = true;
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        String securityModuleName = jsonObject.optString("security_module_name", null);
        // The result of the module-specific update is the starting value. The loop below ANDs each
        // handler's result onto it.
        addOnStatusUpdated = updateModuleSpecificAddonStatus(status, jsonObject, isMSP, securityModuleName);

        // With module-specific handling, only the handler whose ADD_ON_NAME matches
        // security_module_name is called. Its result is returned directly, which skips the DCP
        // post-operation task below. If no name matches, execution falls through to that task.
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (((String) addonMap.get("ADD_ON_NAME")).equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    return applicationHandler.addOnStatusUpdated(status, jsonObject);
                }
            }
        } else {
            for (HashMap<String, Object> handlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) handlerMap.get("ADD_ON_NAME");
                if (SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) { //If addon is purchased, it should not be disabled.
                    continue;
                }
                if (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0) { //If addon is disabled, it is not enabled here.
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // && short-circuits. Once the result is false, the remaining handlers in the list
                // are not called.
                addOnStatusUpdated = addOnStatusUpdated && addOnHandler.addOnStatusUpdated(status, jsonObject);
            }
        }
        //enabling DCP driver for USB configuration
        try {
            Logger logger = Logger.getLogger("DCMLogger");
            logger.log(Level.INFO, "enableDCPDriverForUSBConfiguration : From enable/disable option from console");
            // The task is loaded by class name at runtime. Any failure, including a missing class,
            // is only logged and does not change the returned result.
            String taskClassName = "com.me.smp.dcm.core.addon.DCMAddonPostOperationTask";
            AddonsPostOperationTask dcpAddonPostOperationTask = (AddonsPostOperationTask)Class.forName(taskClassName).newInstance();
            dcpAddonPostOperationTask.addonsOperation(AddonsPostOperationTask.ENABLE_DCP_AGENT);
        }
        catch(Exception e) {
            Logger logger = Logger.getLogger("DCMLogger");
            logger.log(Level.SEVERE, "Exception occurred in Class : DCMAddonPostOperationTask ::  Method : addonsOperation.", e);
        }
        return addOnStatusUpdated;
    }
    
    /**
     * Pushes a status for the named add-ons to their ME application agents and caches it. The
     * method does nothing for MSP setups or when no agents are found.
     */
    public void updateAddOnStatus(int status, List<String> addons) throws Exception {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        JSONArray meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(addons.toArray(new String[0]));
        if (isMSP || meAgentArray == null) {
            return;
        }
        SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
        JSONArray meApplicationStatusArray = new JSONArray();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        for (int i = 0; i < meAgentArray.length(); i++) {
            JSONObject meAgent = meAgentArray.getJSONObject(i);
            String addonName = (String)meAgent.get("APPLICATION_AGENT_NAME");
            if (addons.contains(addonName)) {
                Long applicationAgentId = (Long)meAgent.get("APPLICATION_AGENT_ID");
                JSONObject obj = new JSONObject();
                obj.put("APPLICATION_AGENT_ID", applicationAgentId);
                obj.put("TENANT_REF_ID", customerId);
                obj.put("STATUS", status);
                meApplicationStatusArray.put(obj);
                // The array is cleared after each call, so every update carries exactly one agent
                // entry.
                addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                meApplicationStatusArray.clear();
            }
        }
        // Caching runs only after every agent update in the loop above has succeeded. An exception
        // there leaves the cache unchanged.
        for (int i = 0; i < meAgentArray.length(); i++) {
            JSONObject meAgent = meAgentArray.getJSONObject(i);
            String addonName = (String)meAgent.get("APPLICATION_AGENT_NAME");
            if (addons.contains(addonName)) {
                // The cache key is the add-on name followed by "_Addon_Status".
                ApiFactoryProvider.getCacheAccessAPI().putCache(addonName+"_Addon_Status", Integer.valueOf(status), 2);
            }
        }
    }
}

/*
 * Keeps the SecurityManagedResource table (computer resource ids) and the SecurityManagedEntity
 * table (computer and custom group ids) in step with the add-on's enable, disable and license
 * state. It relays each add-on framework callback to the per-module handlers held by
 * SecurityAddonListenerHandler. The callbacks addOnPreHandling, addOnStatusUpdated and
 * addOnPostHandling enable or disable the add-on, write per-agent status rows and cache entries,
 * update roles and schedule follow-up tasks; the two revert callbacks clear the tables and pass
 * the revert on. Licence gating compares getLicensedResourceCountForAddon with
 * getAddOnInstalledComputersCount plus getManagedServersCount. Most methods catch Exception, log
 * it and return a default value instead of throwing.
 */
package com.me.dc.server.addons;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupingHandler;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.authentication.SoMUserHandler;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.customgroup.core.CGBasedOnADUtil;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.task.ScheduleReportViewDisableTask;
import com.me.dc.server.addons.task.SecurityAddonNSTask;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.addons.AddOnTrialHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.addons.crypto.AddOnCryptoAPI;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;
import com.me.smp.dcm.core.addon.AddonsPostOperationTask;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point for the Security add-on: records which resources it manages, turns the add-on on or
 * off, and passes status changes on to the per-module handlers that SecurityAddonListenerHandler
 * has registered.
 *
 * Security add-on hooks for the add-on framework: the free-edition redirect check, request
 * attributes for the add-on pages, and a license summary map.
 *
 * Manages security add-on state for managed computers and resources.
 *
 * Collects managed and unmanaged computer entities and custom groups for the
 * security add-on, and turns their rows into maps and lists for callers.
 *
 * Lists custom groups split by whether they have a SecurityManagedEntity row, filters computer ids
 * by SecurityManagedResource, and maps addon names to display names. Every method catches
 * Exception, logs it and returns what it had built so far, so callers get an empty or partial
 * list, never an exception.
 */
public class SecurityAddonHandler implements AddOnsApplicationHandler{
    
	/**
	 * Used only as text inside log messages so that entries can be traced to this class; it plays
	 * no part in any logic.
	 */
	private static String className = "SecurityAddonHandler";
	/**
	 * Every method logs to this shared "SecurityAddonLogger". The DCP driver step in
	 * addOnStatusUpdated is the one exception: it declares a local logger bound to "DCMLogger",
	 * which shadows this field.
	 */
	private static Logger logger = Logger.getLogger("SecurityAddonLogger");
	
	/**
	 * Number of rows collected into one WritableDataObject before each persistence update in
	 * addMultipleSecurityManagedResources and addMultipleSecurityManagedEntity. For example, 2,500
	 * new ids are written in three updates of 1,000, 1,000 and 500 rows.
	 */
	private static int batchSize = 1000;

    public static final int PROVISIONING_RUNNING = 102;

    /**
     * Instance-level reference to the listener registry. Its
     * getModuleSpecificApplicationHandlerList supplies the handlers that broadcast callbacks
     * (resource add/remove, reverts, rolesUpdated) go to. Per-module lookups by name go through
     * the static getHandlerClassMapList instead, whose maps carry "ADD_ON_NAME" and
     * "ADDON_HANDLER_INSTANCE".
     */
    private SecurityAddonListenerHandler listenerHandler = SecurityAddonListenerHandler.getInstance();

    /**
     * Inserts one SecurityManagedResource row for the resource only when no row with that
     * RESOURCE_ID exists, so repeated calls leave a single row. Unlike the batch variant, it does
     * not forward anything to the module handlers; addAddonForResource does that itself after
     * calling this. Errors are logged and swallowed, so the caller cannot tell whether the row was
     * written.
     */
    public void addSecurityManagedResource (Long resourceId) {
        String methodName = "addSecurityManagedResource";
        logger.log(Level.INFO, "Entered addSecurityManagedResource");
        
       try {
    	   // The query fetches the matching rows only to test whether any exist; the row contents
    	   // are never read.
    	   SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
    	   selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"),
                                                   resourceId, QueryConstants.EQUAL));
           selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
   
           DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
          
           // A null result and an empty DataObject are both treated as "no row yet", so either one
           // leads to an insert.
           if (dataObj == null || dataObj.isEmpty()) {
        	   dataObj = new WritableDataObject();
               Row securityManagedRow = new Row("SecurityManagedResource");
               securityManagedRow.set("RESOURCE_ID", resourceId);
               dataObj.addRow(securityManagedRow);
               // A fresh DataObject is built for the new row and stored with add, while the batch
               // methods store their rows with update.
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
        // Pure delegation, so any exception from the licence API reaches the caller; this differs
        // from most methods here, which swallow errors.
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
            // Ids that already have a row are dropped first, so only new rows are written below.
            // removeExistingResourceIDs returns a new list, which leaves the caller's list
            // unchanged. Repeated ids inside the input are not merged here; addAddonForResources
            // removes duplicates with distinct() before it calls this method.
            managedComputerIdList = removeExistingResourceIDs(managedComputerIdList);
            DataObject dataObject = new WritableDataObject();
            // rowIndex counts the rows in the current unsaved batch, not the position in the list;
            // it goes back to 0 after each flush.
            int rowIndex=0;
            for (Long managedComputerId : managedComputerIdList) {
                Row securityManagedResourceRow = new Row("SecurityManagedResource");
                securityManagedResourceRow.set("RESOURCE_ID", managedComputerId);
                dataObject.addRow(securityManagedResourceRow);
                rowIndex++;
                // When the batch reaches batchSize rows it is persisted and a new empty DataObject
                // is started, which keeps each update bounded for large lists.
                if(rowIndex == batchSize) {
                    SyMUtil.getPersistence().update(dataObject);
                    dataObject = new WritableDataObject();
                    rowIndex=0;
                }
            }

            // Flushes the last partial batch. When rowIndex is 0 here, either the list was empty
            // or its size was an exact multiple of batchSize and everything has already been
            // written.
            if (rowIndex!=0) {
                SyMUtil.getPersistence().update(dataObject);
            }
            // Runs only when at least one new id was stored. bspTableUpdateCall sends the whole
            // table's id list, not just the new ids, through addOrModifyAddonsForBulkResources.
            // That method calls back into this one, but every id then already exists, the filtered
            // list is empty, and the recursion stops after one round.
            if (!managedComputerIdList.isEmpty()) {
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
	// Same as calling getManagedComputerIdList(false): only ManagedComputer rows whose
	// MANAGED_STATUS is 61 are returned.
	return getManagedComputerIdList(false);
    }
    /**
    * This function fetches the resourceIDs from the ManagedComputer table
    * @param includeUnManagedResource, if set as true, will fetch the list for both managed & Unmanaged 
     *                        devices else will fetch list of managed devices
    * @return managedComputerIdList List of resourceIDs
    */
     public List<Long> getManagedComputerIdList(boolean includeUnManagedResource) {
        // Reads ids through a raw JDBC connection and a DataSet instead of the persistence layer,
        // so both resources have to be closed in the finally block below.
        String methodName = "getManagedComputerIdList";
        List<Long> managedComputerIdList = new ArrayList<Long>();
        Connection connection = null;
        DataSet dataSet = null;
        
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
	    // Without the flag, rows are filtered to MANAGED_STATUS 61. With the flag, no criteria are
	    // set and every ManagedComputer row is returned whatever its status;
	    // getLicensedResourceCountForAddon relies on this for its unlimited case.
	    if(!includeUnManagedResource){
		selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer","MANAGED_STATUS"),
							     Integer.valueOf(61),QueryConstants.EQUAL));
	    }
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));
            
            // Connection and DataSet are assigned before use so the finally block can tell through
            // null checks which of them were actually opened.
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            while (dataSet.next()) {
                // The cast assumes RESOURCE_ID comes back as a Long; any other type throws
                // ClassCastException, and the caller then gets the ids collected before that row.
                managedComputerIdList.add((Long)dataSet.getValue("RESOURCE_ID"));
            }
            logger.info("SecurityAddonHandler :: getManagedComputerIdList: Managed Computer List size "+managedComputerIdList.size()+" "+includeUnManagedResource);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " +
                    methodName + ".  Exception is :: " + exp.getMessage());
        } finally {
           // DataSet and connection are closed in separate try blocks, so a failure while closing
           // the DataSet still lets the connection be closed.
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
        // On any query error this returns the ids read so far, which can be an empty list; callers
        // cannot tell a failure apart from an empty table.
        return managedComputerIdList;
    }
     

	/**
	 * Returns the same ids as getManagedComputerIdList(false) but skips the size log line. Its log
	 * label reuses "getManagedComputerIdList", so error entries from the two methods look the
	 * same.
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
            Integer.valueOf(61), QueryConstants.EQUAL));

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
            // getInt throws when "status" is missing or not numeric. The catch below then logs it
            // and none of the later steps run, including the write of
            // SECURITY_ADDON_CURRENT_STATUS.
            int status = jsonObj.getInt("status");
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            // A null SECURITY_ADDON_ENABLED_ONCE means the add-on has not been enabled since the
            // flag was last cleared. addOnPreHandlingRevert deletes this flag, so the next enable
            // runs the first-time population again.
            String addonEnabledOnce = SyMUtil.getSyMParameter("SECURITY_ADDON_ENABLED_ONCE");
            
            // Only 1 and 2 are recorded as ENABLED. Any other non-zero value, such as 3, is
            // recorded as DISABLED, yet it still takes the enabling branch further down: event
            // 31005, weekly schedulers on and security manager 1.
            String currentStatus = (status == 1 || status == 2) ? "ENABLED" : "DISABLED";

            
                // First-time set-up and the trial file are handled only for status 1 and 2. The
                // enable/disable actions that follow are chosen by status == 0 alone.
                if (status == 1 || status == 2 ) {
                    if (addonEnabledOnce == null) {
                        SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ONCE", "True");
                        if( status == 1 ) { //populate managed resources only for status 1
                            String state = SyMUtil.getSyMParameter("managedPreference");
                            // A missing preference or "Limit" is switched to "All" before
                            // population. Any other stored value is left as it is, and population
                            // still runs.
                            if ((state==null)||(state.equalsIgnoreCase("Limit"))) {
                                SyMUtil.updateSyMParameter("managedPreference","All");
                            }
                            // On the first enable with status 1, every computer with
                            // MANAGED_STATUS 61 is copied into SecurityManagedResource. Status 2
                            // sets the enabled-once flag but skips this copy.
                            List<Long> managedComputerList = getManagedComputerIdList();
                            addMultipleSecurityManagedResources(managedComputerList);
                        }
                    }                
                    String enableTrialForAddon = SyMUtil.getSyMParameter("ENABLE_ADDON_TRIAL");
                    String addonTrialEnabled = SyMUtil.getSyMParameter("ADDON_TRIAL_ENABLED");
                    // The trial file is written at most once. ENABLE_ADDON_TRIAL must be exactly
                    // "Yes", ADDON_TRIAL_ENABLED must be unset, and the Security trial must not
                    // already be active. ADDON_TRIAL_ENABLED is then set to "Yes", so later
                    // enables skip this block.
                    if(enableTrialForAddon!=null && enableTrialForAddon.equals("Yes") && 
                                addonTrialEnabled == null  && (!SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"))){
                        generateTrialConfFile("Security");
                        SyMUtil.updateSyMParameter("ADDON_TRIAL_ENABLED", "Yes");
                    }
                }
                // Action-log event ids depend on the branch: 31001 for disable, 31000 for status
                // 1, and 31005 for any other non-zero status.
                if (status == 0){
                    addActionLogEntry(31001);
                    // Disabling pauses the weekly schedulers and turns the security manager off
                    // (0). The else branch resumes the schedulers, which happens only on a DC
                    // set-up (see changeWeeklySchedulerState), and turns the manager on (1).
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
                // Written last, so the stored status changes only when every earlier step finished
                // without throwing.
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
        // First writes agent status rows and cache entries for the whole add-on or the named
        // module, then forwards the status either to one named module handler or to every
        // registered module handler, and finally runs the DCP driver post-operation.
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        boolean addOnStatusUpdated = true;
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        String securityModuleName = jsonObject.optString("security_module_name", null);
        // In the all-modules branch, this result becomes the starting value of the AND below, so a
        // failure here makes the method return false even when every module handler succeeds. The
        // module-specific branch returns the module's own result and discards this value.
        addOnStatusUpdated = updateModuleSpecificAddonStatus(status, jsonObject, isMSP, securityModuleName);

        // When module_specific_enable_disable is true, only the handler whose ADD_ON_NAME equals
        // security_module_name is called. If no handler matches, control falls through to the
        // driver step and this method returns the value from updateModuleSpecificAddonStatus.
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (((String) addonMap.get("ADD_ON_NAME")).equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    // The first match returns at once, so the DCP driver post-operation further
                    // down does not run for module-specific updates.
                    return applicationHandler.addOnStatusUpdated(status, jsonObject);
                }
            }
        } else {
            for (HashMap<String, Object> handlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) handlerMap.get("ADD_ON_NAME");
                // Skip rules: a licensed module is left out of a disable (status 0), and a module
                // marked disabled is left out of an enable (any non-zero status), so neither
                // changes state here.
                if (SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) { //If addon is purchased, it should not be disabled.
                    continue;
                }
                if (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0) { //If addon is disabled, it is not enabled here.
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // The && short-circuits: once any handler returns false, the handlers after it are
                // not called at all and the result stays false.
                addOnStatusUpdated = addOnStatusUpdated && addOnHandler.addOnStatusUpdated(status, jsonObject);
            }
        }
        //enabling DCP driver for USB configuration
        try {
            Logger logger = Logger.getLogger("DCMLogger");
            logger.log(Level.INFO, "enableDCPDriverForUSBConfiguration : From enable/disable option from console");
            // The post-operation class is loaded by name through reflection; if loading,
            // instantiation or the call fails, the error is only logged under DCMLogger. The step
            // runs for every status value, including 0, because ENABLE_DCP_AGENT is passed
            // whatever the status is.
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
     * For non-MSP set-ups only, sets the given add-on agents to the status for the current
     * customer and caches "<name>_Addon_Status". It returns quietly for MSP or when no agents are
     * found. Unlike most methods here, it lets exceptions reach the caller.
     */
    public void updateAddOnStatus(int status, List<String> addons) throws Exception {
        boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        // Agents are looked up by the requested names. The contains check below filters once more
        // on APPLICATION_AGENT_NAME, so only agents whose returned name is exactly in the list are
        // updated.
        JSONArray meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(addons.toArray(new String[0]));
        if (isMSP || meAgentArray == null) {
            return;
        }
        SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
        JSONArray meApplicationStatusArray = new JSONArray();
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        // Each matching agent gets its own one-element array: the object is added, sent with
        // proceedMEStatusUpdate, and the array is cleared. Three matching agents therefore mean
        // three separate update calls.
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
                addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                meApplicationStatusArray.clear();
            }
        }
        // Cache entries are written in a second pass, after all status rows have been sent, under
        // the key "<name>_Addon_Status" with cache type 2, the same type the other cache calls in
        // this class use.
        for (int i = 0; i < meAgentArray.length(); i++) {
            JSONObject meAgent = meAgentArray.getJSONObject(i);
            String addonName = (String)meAgent.get("APPLICATION_AGENT_NAME");
            if (addons.contains(addonName)) {
                ApiFactoryProvider.getCacheAccessAPI().putCache(addonName+"_Addon_Status", Integer.valueOf(status), 2);
            }
        }
    }

    /**
     * Returns true once all status rows and cache entries are written, and false after any
     * exception; any rows sent before the failure stay in place. The status parameter may be
     * replaced by module_status for module-specific requests.
     */
    private boolean updateModuleSpecificAddonStatus(int status, JSONObject jsonObject, boolean isMSP, String securityModuleName) {
        final String methodName = "updateModuleSpecificAddonStatus";
        try {
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
            List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);

            // Records the login name as the enabler whenever the status is 1, and also on any
            // status, disable included, when the product licence is free or the Security add-on is
            // in its free edition.
            if (status == 1 || (LicenseProvider.getGeneralLicenseAPI()).isFreeLicense() || SecurityAddOnFlags.getInstance().isSecurityFreeEdition()) {
                String addonUpdatedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                SecurityUtil.updateSecurityParameter("SECURITY_ADDON_ENBALED_BY", addonUpdatedBy);
            }

            JSONArray meAgentArray = null;

            // getString throws when "add_on_name" is missing; the catch then makes this method
            // return false before any status is written.
            String addOnName = jsonObject.getString("add_on_name");

            // Agent selection: an explicit security_module_name picks only that module's agent.
            // Otherwise an add-on name of "Security" (any case) picks the whole SECURITY_GROUP,
            // and any other add-on name picks the agent of that name.
            if (securityModuleName == null) {
                if (addOnName.equalsIgnoreCase("Security")) {
                    meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(ServiceConstants.SECURITY_GROUP);
                } else {
                    meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(new String[]{addOnName});
                }
            } else {
                meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(new String[]{securityModuleName});
            }
            // For module-specific requests the caller's status is replaced by module_status, which
            // defaults to 0. A module request that omits module_status is therefore handled as a
            // disable.
            if (securityModuleName != null) {
                status = jsonObject.optInt("module_status", 0);
            }

            // This list is filled in the same order as meAgentArray, so index i in the loops below
            // refers to the same agent in both.
            ArrayList<Long> addonsApplicationAgentIdList = new ArrayList<>();

            for (int i = 0; i < meAgentArray.length(); i++) {
                JSONObject meAgent = meAgentArray.getJSONObject(i);
                Long applicationAgentId = (Long) meAgent.get("APPLICATION_AGENT_ID");
                addonsApplicationAgentIdList.add(applicationAgentId);
            }

            // MSP: one status row is built for each pair of a customer visible to the login user
            // and a targeted agent, then all rows are sent in a single call. For example, 3
            // customers and 2 agents with targets give 6 rows. Agents with no TARGET entries are
            // skipped entirely.
            if (isMSP) {
                JSONArray meApplicationStatusArray = new JSONArray();
                for (Map customerMap : customerList) {
                    long customerId = Long.parseLong(customerMap.get("CUSTOMER_ID") + "");
                    for (int i = 0; i < addonsApplicationAgentIdList.size(); i++) {
                        if (meAgentArray.getJSONObject(i).has("TARGET") && meAgentArray.getJSONObject(i).getJSONArray("TARGET").length() > 0) {
                            JSONObject obj = new JSONObject();
                            JSONObject meAgent = meAgentArray.getJSONObject(i);
                            String addonName = (String) meAgent.get("APPLICATION_AGENT_NAME");
                            obj.put("APPLICATION_AGENT_ID", addonsApplicationAgentIdList.get(i));
                            obj.put("TENANT_REF_ID", customerId);
                            obj.put("STATUS", status);
                            meApplicationStatusArray.put(obj);
                        }
                    }
                }

                addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);

                for (int i = 0; i < addonsApplicationAgentIdList.size(); i++) {
                    if (meAgentArray.getJSONObject(i).has("TARGET") && meAgentArray.getJSONObject(i).getJSONArray("TARGET").length() > 0) {
                        JSONObject meAgent = meAgentArray.getJSONObject(i);
                        String addonName = (String) meAgent.get("APPLICATION_AGENT_NAME");

                        //checking is addon is licensed
                        if (!SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) || status != 0) {
                            ApiFactoryProvider.getCacheAccessAPI().putCache(addonName + "_Addon_Status", status, 2);
                        }
                    }
                }

            } else {
                JSONArray meApplicationStatusArray = new JSONArray();
                // The tenant comes from "customer_id" in the request when present; otherwise it is
                // the current customer.
                Long customerId = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
                for (int i = 0; i < addonsApplicationAgentIdList.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("APPLICATION_AGENT_ID", addonsApplicationAgentIdList.get(i));
                    obj.put("TENANT_REF_ID", customerId);
                    obj.put("STATUS", status);
                    meApplicationStatusArray.put(obj);
                    // As in updateAddOnStatus, each agent is sent as its own one-element array, so
                    // there is one proceedMEStatusUpdate call per agent.
                    addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                    meApplicationStatusArray.clear();
                }

                // The non-MSP cache pass covers every selected agent, whether or not it has
                // targets; the MSP pass above covers only targeted agents.
                for (int i = 0; i < addonsApplicationAgentIdList.size(); i++) {
                    JSONObject meAgent = meAgentArray.getJSONObject(i);
                    String addonName = (String) meAgent.get("APPLICATION_AGENT_NAME");
                    if (!SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) || status != 0) {
                        ApiFactoryProvider.getCacheAccessAPI().putCache(addonName + "_Addon_Status", status, 2);
                    }
                }
            }
            return true;

        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName
                    + ".  Exception is :: " + exp.getMessage());
        }
        return false;
    }

    /**
     * Runs enableOrDisableSecurityAddon and reloads the free-edition handler before any module
     * dispatch. Note that enableOrDisableSecurityAddon reads "status" from the JSON, not from the
     * status parameter, so the two can differ.
     */
    @Override
    public boolean addOnPreHandling(int status, JSONObject jsonObject) {
        boolean addOnPreHandlingStatus = true;
        logger.log(Level.INFO, "Entered Method addOnPreHandling");
        enableOrDisableSecurityAddon(jsonObject);
        SecurityAddOnFreeEditionHandler.getInstance().reloadSecurityAddonFreeEditionHandler();
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        // Reads the same module-specific flags as addOnStatusUpdated, so pre- and status-handling
        // pick the same handlers for the same request.
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);
        // For a module-specific request, the first handler whose name matches gets module_status
        // (default 0) and its result is returned at once. If no name matches, the method returns
        // true without calling any module handler.
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    status = jsonObject.optInt("module_status", 0);
                    return applicationHandler.addOnPreHandling(status, jsonObject);
                }
            }
        } else {
            for (HashMap<String, Object> handlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) handlerMap.get("ADD_ON_NAME");
                // Same skip rules as addOnStatusUpdated: licensed modules are left out of a
                // disable, and disabled modules are left out of an enable.
                if ((SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) || (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0)) {
                    //Licensed modules are skipped when disabling, disabled modules when enabling
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // The && short-circuits, so after the first false result the remaining handlers'
                // addOnPreHandling is not called.
                addOnPreHandlingStatus = addOnPreHandlingStatus && addOnHandler.addOnPreHandling(status, jsonObject);
            }
        }
        return addOnPreHandlingStatus;
    }

    /**
     * Role updates, report-view disabling, meta generation and agent notification happen here,
     * after the status change. The module-specific and all-modules paths order these steps
     * differently.
     */
    @Override
    public boolean addOnPostHandling(int status, JSONObject jsonObject) {
        boolean addOnPostHandlingStatus = true;
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);
        logger.log(Level.INFO, "Entered Method addOnPostHandling");
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        // Module-specific order: roles for this module, the extension module list, then
        // rolesUpdated. Next the security manager is turned off when this disable leaves no
        // security module enabled. Only then does the module's own post-handling run, and after a
        // successful enable the DS meta files are rebuilt and agents notified.
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    status = jsonObject.optInt("module_status", 0);
                    securityAddonHandlerUtil.handleRoles(status, applicationHandler);
                    DMApplicationHandler.setDCModulesInExtn();
                    applicationHandler.rolesUpdated();
                    if (status == 0 && !securityAddonHandlerUtil.securityModulesEnabled()) {
                        securityAddonHandlerUtil.enableOrDisableSecurityManager(0);
                    }
                    boolean postHandlingStatus = applicationHandler.addOnPostHandling(status, jsonObject);
                    // Meta regeneration and agent notification run only when the module was
                    // enabled (module_status 1) and its post-handling returned true.
                    if (status == 1 && postHandlingStatus) {
                        try {
                            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                            // A null or negative customer id skips the meta rebuild and the
                            // notification.
                            if (customerId != null && customerId > -1) {
                                SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                                notifyAgentInstallation();
                            }
                        } catch (Exception exp) {
                            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " :: moduleSpecificHandlingNeeded - Exception while install addon :: " + exp);
                        }
                    }
                    return postHandlingStatus;
                }
            }
        } else {
            // Collects, across all non-skipped modules, the report view ids to disable, but only
            // when the status is 0.
            Set<Long> viewids = new HashSet<>();
            for (HashMap<String, Object> handlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) handlerMap.get("ADD_ON_NAME");
                if ((SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) || (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0)) {
                    //Licensed modules are skipped when disabling, disabled modules when enabling
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // View ids are read before the handler's post-handling runs, so they reflect the
                // module's state before it is disabled.
                Set<Long> moduleViews = addOnHandler.getViewIdListToBeHandled();
                // Short-circuit: once the result is false, later modules' addOnPostHandling is
                // skipped. handleRoles on the next line still runs for each of them.
                addOnPostHandlingStatus = addOnPostHandlingStatus && addOnHandler.addOnPostHandling(status, jsonObject);
                securityAddonHandlerUtil.handleRoles(status, addOnHandler);
                if (status == 0) {
                    if (moduleViews != null && moduleViews.size() > 0) {
                        viewids.addAll(moduleViews);
                    }
                }
            }
            // Refreshes the extension module list once after all modules have been handled, not
            // once per module.
            DMApplicationHandler.setDCModulesInExtn();
            try {
                // Falls back to "DC-SYSTEM-USER" when the auth API reports no login name.
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() != null ? ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() : "DC-SYSTEM-USER";
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "ScheduleReportViewDisableTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties taskProp = new Properties();
                taskProp.put("customerId", customerId);
                taskProp.put("loginName", loginName);
                taskProp.put("viewIds", viewids);
                // The report-view task is queued on every all-modules call, including enables,
                // where viewids is empty. It runs asynchronously, so its outcome does not affect
                // the returned status.
                DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ScheduleReportViewDisableTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while disabling the schedue reports", ex);
            }
            // After an enable, the add-on meta, the DS meta files and the agent notification are
            // generated for the current customer, provided the customer id is not null and is
            // above -1.
            if (status == 1) {
                try {
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    if (customerId != null && customerId > -1) {
                        AddOnHandler.getInstance().generateAddonsMeta(customerId);
                        SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                        notifyAgentInstallation();
                    }
                } catch (Exception exp) {
                    logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Exception while install addon :: " + exp);
                }
            }
            // rolesUpdated is sent to every registered module handler, including those skipped by
            // the licence/disabled rules above.
            for (AddOnsApplicationHandler addOnHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnHandler.rolesUpdated();
            }
        }
        return addOnPostHandlingStatus;
    }

    /**
     * Clears the enabled-once flag and empties both SecurityManagedResource and
     * SecurityManagedEntity before passing the revert on. This happens even for a module-specific
     * revert, so reverting one module also removes every computer and group row.
     */
    @Override
    public void addOnPreHandlingRevert(int status, JSONObject jsonObject) {
        SyMUtil.deleteSyMParameter("SECURITY_ADDON_ENABLED_ONCE");
        truncateSecurityManagedResourceTable();
        truncateSecurityManagedEntityTable();
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);

        // Unlike the forward callbacks, this loop does not stop at the first match; every handler
        // whose name matches gets the revert.
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    applicationHandler.addOnPreHandlingRevert(status, jsonObject);
                }
            }
        } else {
            // The all-modules revert goes to every registered handler with no licence or
            // disabled-state skip, unlike the forward callbacks.
            for (AddOnsApplicationHandler applicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                applicationHandler.addOnPreHandlingRevert(status, jsonObject);
            }
        }
    }

    /**
     * Only passes the revert on, either to the handlers named by security_module_name or to all
     * registered handlers; no local state changes here.
     */
    @Override
    public void addOnPostHandlingRevert(int status, JSONObject jsonObject) {
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    applicationHandler.addOnPostHandlingRevert(status, jsonObject);
                }
            }
        } else {
            for (AddOnsApplicationHandler applicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                applicationHandler.addOnPostHandlingRevert(status, jsonObject);
            }
        }
    }

    /**
     * Stores the ids carried in "resource_ids" and then hands the same JSON on, unchanged, to
     * every module handler.
     */
    @Override
    public void addOrModifyAddonsForBulkResources(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("resource_ids");
        List<Long> managedComputerList = AddonUtils.getInstance().convertJsonArrayToArrayList(jsonArray);
        // Called from bspTableUpdateCall with every id already in the table; the existing-id
        // filter then empties the list, so no second bspTableUpdateCall happens and the mutual
        // calls end.
        addMultipleSecurityManagedResources(managedComputerList);
        for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
            addOnsApplicationHandler.addOrModifyAddonsForBulkResources(jsonObject);
        }
    }

    /**
     * True only when a SecurityManagedResource row exists for the id. A query failure also yields
     * false, so callers read errors as "not applicable".
     */
    public boolean isResourceApplicableForAddon(Long resourceId) {
        final String methodName = "isResourceApplicableForAddon";
        boolean resourceApplicable = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
            selectQuery.setCriteria(resourceCriteria);
            DataObject dataObj = SyMUtil.getPersistence().get(selectQuery);
            if (dataObj != null && !dataObj.isEmpty()) {
                resourceApplicable = true;
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName
                    + ".  Exception is :: " + exp.getMessage());
        }
        return resourceApplicable;
    }

    /**
     * Returns false for every group id; group membership in the add-on is tracked through
     * SecurityManagedEntity and isEntityApplicableForAddon instead.
     */
    public boolean isGroupApplicableForAddon(Long groupId) {
        return false;
    }

    /**
     * Adds one computer only when the licence allows it, then tells every module handler. It
     * regenerates the resource meta file only in the Security free edition.
     */
    @Override
    public void addAddonForResource(Long resourceId) {
        SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
        logger.log(Level.SEVERE, "Entered addAddonForResource");
        boolean isFree = false;
        try {
            // If the licence lookup throws, isFree stays false, so the licence gate below applies.
            isFree = (LicenseProvider.getGeneralLicenseAPI()).isFreeLicense();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while fetching plan name");
        }
        // On a non-free licence, the resource is refused whenever the limited-computer feature is
        // on, or when adding one more would exceed the licence. Example: licence 100, 95
        // workstations plus 5 servers already in use, 100 + 1 > 100, so the method returns without
        // adding. On a free licence the gate is skipped.
        if (!isFree && (securityAddOnFlags.isLimitedComputerFeatureEnabled() || (getAddOnInstalledComputersCount() + getManagedServersCount()) + 1 > getLicensedResourceCountForAddon())) {
            return;
        }

        // Reached only after the gate; this method does not catch exceptions, so a failure in
        // getLicensedResourceCountForAddon, such as a non-numeric count, reaches the caller.
        addSecurityManagedResource(resourceId);

        for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
            addOnsApplicationHandler.addAddonForResource(resourceId);
        }

        // The resource meta file is rebuilt only in the Security free edition; other editions
        // leave it as it was.
        if (securityAddOnFlags.isSecurityFreeEdition()) {
            generateAddonsResourceMeta();
        }

    }

    /**
     * Batch form of addAddonForResource. It trims the list to the remaining licence slots first,
     * then applies the same gate, stores the ids and forwards them to each module handler.
     */
    @Override
    public void addAddonForResources(List<Long> resourceIds) {
        try {
            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            logger.log(Level.INFO, "Entered addAddonForResources");
            boolean isFree = false;
            try {
                isFree = (LicenseProvider.getGeneralLicenseAPI()).isFreeLicense();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception occured while fetching plan name");
            }

            // distinct() keeps the first occurrence of each id in its original order, so the
            // trimming below keeps the earliest-listed resources.
            resourceIds = resourceIds.stream().distinct().collect(Collectors.toList());

            // Remaining slots equal licence count minus workstations in use minus servers in use.
            // This value is computed before the isFree test, so trimming also applies on a free
            // licence.
            int reminingLicenseCount = getLicensedResourceCountForAddon() - (getAddOnInstalledComputersCount() + getManagedServersCount());


            // Keeps only as many ids as there are slots. Example: licence 100, 97 in use, 5
            // requested, so the first 3 are kept. If the count is already over the licence,
            // Math.max turns the negative value into an empty list.
            if (reminingLicenseCount < resourceIds.size()) {
                resourceIds = resourceIds.subList(0, Math.max(0, reminingLicenseCount));
            }

            // Same gate as the single-resource method, checked after trimming. With 97 of 100 in
            // use, 98 > 100 is false and the trimmed ids are added; with 100 of 100 in use, 101 >
            // 100 and nothing is added.
            if (!isFree && (securityAddOnFlags.isLimitedComputerFeatureEnabled() || (getAddOnInstalledComputersCount() + getManagedServersCount()) + 1 > getLicensedResourceCountForAddon())) {
                return;
            }

            // subList returns a view of the deduplicated list; removeExistingResourceIDs copies it
            // before filtering, so the view is only read.
            addMultipleSecurityManagedResources(resourceIds);

            for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnsApplicationHandler.addAddonForResources(resourceIds);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className+ " ::  Method : addAddonForResources.  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Deletes the resources' rows with one IN delete, informs every module handler, and rebuilds
     * the resource meta file for the given customer.
     */
    @Override
    public void removeAddonForResources(List<Long> resourceIds,Long customerId) {

        try {
            logger.log(Level.INFO, "Entered removeAddonForResources");
            // No existence check is made first, so ids without a row are simply not matched by the
            // delete.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
            for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnsApplicationHandler.removeAddonForResources(resourceIds,customerId);
            }
            // Regenerated for the customer passed in, not the current session's customer, which
            // matters in multi-customer set-ups.
            generateAddonsResourceMeta(customerId);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className+ " ::  Method : removeAddonForResources.  Exception is :: " + exp.getMessage());
        }
    }

    @Override
    public String getAddonApplicationName() {
        return null;
    }

    public String[] getListOfApplicationRolesToBeHandled() {
        return null;
    }

    /**
     * The resource row and the entity row are handled separately. Module handlers are told only
     * when a SecurityManagedResource row existed, and the meta file is rebuilt only when a
     * SecurityManagedEntity row existed.
     */
    @Override
    public void removeAddonForResource(Long resourceId) {
        String methodName = "removeAddonForResource";
        logger.log(Level.INFO, "Entered removeAddonForResource");
        try {
            // The existence check keeps module handlers from being told about resources that were
            // never added.
            if (isResourceApplicableForAddon(resourceId)) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                    addOnsApplicationHandler.removeAddonForResource( resourceId);
                }
            }
            // The id may also be a group or a computer held in SecurityManagedEntity; its removal
            // changes what the meta file lists, so the file is rebuilt.
            if (isEntityApplicableForAddon(resourceId)) {
                SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
                generateAddonsResourceMeta();
            }

        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Counts add-on computers that are not servers: SecurityManagedResource rows that also have a
     * ManagedComputer row with MANAGED_STATUS 61 and a Computer row whose IS_SERVER_OS is not
     * true. Servers are counted by getManagedServersCount, and callers add the two counts
     * together.
     */
    public int getAddOnInstalledComputersCount() {
        String methodName = "getAddonInstalledCount";
        Connection conn = null;
        DataSet ds = null;
        int count = 0;
        try {
            logger.log(Level.INFO, "Entered getAddonInstalledCount");
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            // Inner joins drop SecurityManagedResource rows without matching ManagedComputer or
            // Computer rows, so such rows do not use licence slots.
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("SecurityManagedResource", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Together these criteria keep only workstations with status 61; a server or a
            // computer with any other status is not counted.
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("Computer", "IS_SERVER_OS"), true, QueryConstants.NOT_EQUAL));
            selectQuery.setCriteria(criteria);
            Column resourceIdColumn = Column.getColumn("SecurityManagedResource", "RESOURCE_ID");
            Column resourceCount = resourceIdColumn.count();
            resourceCount.setColumnAlias("count");
            selectQuery.addSelectColumn(resourceCount);
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            if (ds.next()) {
                count = (int) ds.getValue("count");
            }
            logger.info("SecurityAddonHandler :: getAddonInstalledComputersCount : "+count);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Unable to close Data Set in Class : " + className + " ::  Method : " + methodName);
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING, "Unable to close Connection in Class : " + className + " ::  Method : " + methodName);
            }
        }
        // Returns 0 on any error, which the licence checks in the add methods then treat as "no
        // computers in use".
        return count;
    }

    /**
     * Returns the number of computers the Security licence covers. The text "unlimited" is mapped
     * to a computed figure; any other text must parse as an integer, otherwise
     * NumberFormatException is thrown, since nothing here catches it.
     */
    public int getLicensedResourceCountForAddon() {
        String numOfSys = SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged();
        // Compared case-insensitively, so "Unlimited" and "UNLIMITED" take this branch as well.
        if (numOfSys.equalsIgnoreCase("unlimited")) {
          // With the limited-computer feature on, the licence is reported as current use plus one.
          // Otherwise it equals every ManagedComputer row, of any status; for example, 250 rows
          // give 250.
          if(SecurityAddOnFlags.getInstance().isLimitedComputerFeatureEnabled()) return getAddOnInstalledComputersCount()+ getManagedServersCount()+1;
          else return getManagedComputerIdList(true).size();
        }
        logger.info("SecurityAddonHandler :: getLicensedResourceCountForAddon : "+numOfSys);
        return Integer.parseInt(numOfSys);
    }

    public void addOnResourceLimitExceedHandling() {
        logger.info("SecurityAddonHandler :: addOnResourceLimitExceedHandling : invoked");
    }

   /**
    * Deletes every row of SecurityManagedResource, since the delete query has no criteria; errors
    * are only logged.
    */
   public void truncateSecurityManagedResourceTable() {
       String methodName = "truncateSecurityManagedResourceTable";
       logger.log(Level.INFO, "Entered truncateSecurityManagedResourceTable");
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("SecurityManagedResource");
            SyMUtil.getPersistence().delete(deleteQuery); 
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }
   
    /**
     * Returns the add-on's computer ids, limited to those whose ManagedComputer row has
     * MANAGED_STATUS 61, so rows for computers in other states are left out. On error it returns
     * an empty list.
     */
    public List<Long> getSecurityManagedResourceList() {
        String methodName = "";
        List<Long> securityManagedResourceList = new ArrayList();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            // The inner join drops rows whose computer has no ManagedComputer row at all.
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
            DataObject dataObject=SyMUtil.getPersistence().get(selectQuery);
            if(dataObject !=null && !dataObject.isEmpty()){
                Iterator<Row> securityManagedResourceIterator = dataObject.getRows("SecurityManagedResource");
                securityManagedResourceList = DBUtil.getColumnValuesAsList(securityManagedResourceIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        // The meta file, bspTableUpdateCall, copySMRToSME and
        // isSecurityManagedResourceCountExceeded all read from this filtered list, not from the
        // raw table.
        return securityManagedResourceList;
    }
      /**
       * Writes an encrypted trial expiry 30 days from now into conf/AddOns/addonsTrial.conf under
       * server.home. It does so only when the licence API says a trial file applies and the add-on
       * has no expiry key yet.
       */
      public void generateTrialConfFile(String addOnName) {
        logger.log(Level.INFO, "Entered generateTrialConfFile");
        FileWriter fileWriter = null;
        // Built from the server.home system property; if that property is unset the path starts
        // with "null".
        String confFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "AddOns" + File.separator + "addonsTrial.conf";
        try {
            if (ApiFactoryProvider.getSecurityAddonLicenseAPI().isTrialConfFileApplicable()) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // Expiry is the current time plus 30 calendar days, stored as epoch milliseconds
                // before encryption.
                c.add(Calendar.DATE, 30);
                String value = AddOnCryptoAPI.getInstance().encrypt(String.valueOf(c.getTimeInMillis()));
                Properties props = loadProperties(confFile);
                // An existing expiry key is never overwritten, so calling this again does not
                // extend a running trial.
                if (props.getProperty(addOnName + AddOnTrialHandler.addOnTrialExpKey) == null) {
                    props.put(addOnName + AddOnTrialHandler.addOnTrialExpKey, value);
                    // The file content is the map's toString text with its outer braces removed,
                    // so all entries are written on one line as key=value pairs separated by ", ".
                    String fileContent = props.toString();
                    ApiFactoryProvider.getFileAccessAPI().writeFile(confFile, fileContent.substring(1, fileContent.length()-1).getBytes());
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot generate Addons Trial File : ", ex);
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException ex) {
                    logger.log(Level.SEVERE, "Cannot close the filewriter : ", ex);
                }
            }
        }
    }

    /**
     * Returns an empty Properties when the file does not exist or cannot be read; read errors are
     * only logged.
     */
    private static Properties loadProperties(String confFile) {
        Properties properties = new Properties();
        InputStream fis = null;
        try {
            // Existence is checked first, so a missing file is treated as no entries rather than
            // as an error.
            if (ApiFactoryProvider.getFileAccessAPI().isFileExists(confFile)) {
                fis = ApiFactoryProvider.getFileAccessAPI().readFile(confFile);
                properties.load(fis);
                fis.close();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Caught exception: ", exp.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception exp) {
                logger.log(Level.SEVERE, "Caught exception while closing the file reader: ", exp.getMessage());
            }
        }
        return properties;
    }

    /**
     * Disables one add-on from its AddOns row. For each agent target (tenant) it writes status 0
     * and runs the module's pre- and post-handling for disable. It then clears the cache, updates
     * roles, persists the caller's DataObject, rebuilds the DS meta files and refreshes roles.
     */
    public void disableAddon(DataObject dataObject) {
        String methodName = "disableAddon";
        logger.log(Level.INFO, "Entered disableAddonin Class :" + className);
        try {
            // With no AddOns row, the agent work is skipped, but the DataObject is still persisted
            // and the meta and role steps still run.
            Row addonRow = dataObject.getFirstRow("AddOns");
            AddOnsApplicationHandler addOnsApplicationHandler = null;
            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
            if (addonRow != null) {
                String addonName = (String) addonRow.get("ADD_ON_NAME");
                String[] agentNames = null;
                // "Security" disables every agent in SECURITY_GROUP; any other name disables only
                // the agent of that name.
                if (addonName.equalsIgnoreCase("Security")) {
                    agentNames = ServiceConstants.SECURITY_GROUP;
                } else {
                    agentNames = new String[]{addonName};
                }
                JSONArray meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(agentNames);
                // There is no break, so if several maps share the name, the last one wins. If none
                // matches, the handler stays null and every pre/post step that needs it is
                // skipped.
                for (HashMap<String, Object> map : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                    if (map.get("ADD_ON_NAME").equals(addonName)) {
                        addOnsApplicationHandler = (AddOnsApplicationHandler) map.get("ADDON_HANDLER_INSTANCE");
                    }
                }
                Long appId;
                Long customerID;
                // One JSON object is reused for every target, so "customer_id" keeps the last
                // value written into it.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 0);
                Set<Long> meApplicationAgentIds = new HashSet<>();
                JSONArray meApplicationStatusArray = new JSONArray();
                for (int i = 0; i < meAgentArray.length(); i++) {
                    JSONObject meAgent = meAgentArray.getJSONObject(i);
                    appId = (Long) meAgent.get("APPLICATION_AGENT_ID");
                    meApplicationAgentIds.add(appId);
                    // Agents with a TARGET array are disabled per tenant; agents without one get a
                    // single pre/post run with whatever customer_id the object already holds.
                    JSONArray targetsArray = meAgent.optJSONArray("TARGET");
                    if (targetsArray != null) {
                        for (int j = 0; j < (targetsArray).length(); j++) {
                            JSONObject targetObj = targetsArray.getJSONObject(j);
                            customerID = (Long) targetObj.get("TENANT_REF_ID");
                            // The tenant id is placed in the shared JSON so that
                            // disabledAddonsPrePostHandling can queue the report-view task for the
                            // right customer.
                            jsonObject.put("customer_id", customerID);
                            JSONObject obj = new JSONObject();
                            obj.put("APPLICATION_AGENT_ID", appId);
                            obj.put("TENANT_REF_ID", customerID);
                            obj.put("STATUS", 0);
                            meApplicationStatusArray.put(obj);
                            // One update call per target, each with a one-element array that is
                            // cleared right after.
                            addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                            meApplicationStatusArray.clear();
                            // Pre- and post-handling run once per target, so an agent with three
                            // tenants runs the module's disable three times.
                            disabledAddonsPrePostHandling(addOnsApplicationHandler, jsonObject);
                            // Vulnerability also disables network devices, once per target.
                            if(addonName.equalsIgnoreCase("Vulnerability")){
                                logger.log(Level.INFO, "NetworkDevice module disabled invoked from SecurityAddonHandler disableAddon");
                                NetworkDevicesUtil.getInstance().disableNetworkDevices();
                            }
                        }
                    } else {
                        disabledAddonsPrePostHandling(addOnsApplicationHandler, jsonObject);
                    }
                }
                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                // Cache and roles are reset once for the add-on after all agents have been
                // handled.
                securityAddonHandlerUtil.setAddonCache(addonName, 0);
                securityAddonHandlerUtil.handleRoles(0, addOnsApplicationHandler);
            }
            // Persists whatever changes the caller made to the DataObject, for example the AddOns
            // row; this runs after the agent work.
            SyMUtil.getPersistence().update(dataObject);
            // MSP: DS meta files are rebuilt for each customer visible to the current login user.
            // Otherwise only the current customer's files are rebuilt.
            if (CustomerInfoUtil.getInstance().isMSP()) {
                    Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                    List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                    if (customerList != null && customerList.size() > 0) {
                        Iterator itr = customerList.iterator();
                        while (itr.hasNext()) {
                            HashMap map = (HashMap) itr.next();
                            long customerId = Long.parseLong("" + map.get("CUSTOMER_ID"));
                            SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                        }
                    }
                } else {
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                }
            DMApplicationHandler.setDCModulesInExtn();
            if (addOnsApplicationHandler != null) {
            addOnsApplicationHandler.rolesUpdated();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Runs the disable sequence for one module: read its view ids, run pre-handling and then
     * post-handling with status 0, queue the report-view disable task, and update roles. A null
     * handler does nothing.
     */
    private void disabledAddonsPrePostHandling(AddOnsApplicationHandler addOnsApplicationHandler, JSONObject jsonObject) {
        
        if (addOnsApplicationHandler != null) {
            try {
                // View ids are read before the handlers run, while the module still reports its
                // views.
                Set<Long> viewids = addOnsApplicationHandler.getViewIdListToBeHandled();
                addOnsApplicationHandler.addOnPreHandling(0, jsonObject);
                addOnsApplicationHandler.addOnPostHandling(0, jsonObject);
                if (viewids != null) {
                    String loginName = (ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() != null)? ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() : "DC-SYSTEM-USER";
                    // The task's customer comes from "customer_id" in the JSON. Without it, MSP
                    // uses -1 and other set-ups use the current customer.
                    Long customerID = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().isMSP() ? -1 : CustomerInfoUtil.getInstance().getCustomerId());
                    HashMap taskInfoMap = new HashMap();
                    taskInfoMap.put("taskName", "ScheduleReportViewDisableTask");
                    taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    Properties taskProp = new Properties();
                    taskProp.put("customerId", customerID);
                    taskProp.put("loginName", loginName);
                    taskProp.put("viewIds", viewids);                    
                    DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ScheduleReportViewDisableTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
                }
                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                securityAddonHandlerUtil.handleRoles(0, addOnsApplicationHandler);
            } catch (Exception exp) {
                // On any failure, post-handling is reverted first and pre-handling second, the
                // reverse of the order in which they ran.
                addOnsApplicationHandler.addOnPostHandlingRevert(0, jsonObject);
                addOnsApplicationHandler.addOnPreHandlingRevert(0, jsonObject);
            }
        }
    }

    /**
     * Returns true only when every condition below holds: redirection is not skipped, a Security
     * trial is running and has expired, no security module is licensed, the free edition has not
     * been migrated, and the user is a Settings_Admin on a non-MSP, non-free DC set-up where
     * Security is not disabled. Errors give false.
     */
    public static boolean redirectToSecurityAddonPage(HttpServletRequest request) {
        String methodName = "redirectToSecurityAddonPage";
        logger.log(Level.INFO, "Entered " + methodName);
        boolean redirect = false;
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            String skipFreeEditionRedirect = SyMUtil.getSyMParameter("SKIP_SECURITY_ADDON_FREEEDITON_REDIRECTION");
            // A missing parameter or "No" allows redirection; any other value turns it off.
            if ((skipFreeEditionRedirect == null) || (skipFreeEditionRedirect.equals("No"))) {
                Long technicianID = SYMClientUtil.getLoginId(request);
                Long trialExpiryTime = 0L;
                boolean trialExpired = false;

                // The expiry time is cached on first use. If the server parameter is missing, 0 is
                // cached, and from then on the trial checks below are skipped until the cache
                // entry is dropped.
                if (ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpiryTime") == null) {
                    String expiryTrialTime = SyMUtil.getServerParameter("trialExpiryTime");
                    if (expiryTrialTime != null) {
                        trialExpiryTime = Long.parseLong(expiryTrialTime);
                    }
                    ApiFactoryProvider.getCacheAccessAPI().putCache("trialExpiryTime", trialExpiryTime, 2);
                } else {
                    trialExpiryTime = (Long)ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpiryTime");
                }
                boolean isAddonTrialEnabled = securityAddOnFlags.isAddOnTrialEnabled("Security");
                // A cached expiry of 0 means no trial time is known, so no redirect.
                if (trialExpiryTime != 0 && isAddonTrialEnabled) {
                    Long currentTime = System.currentTimeMillis();
                    int trialDaysLeft = Integer.parseInt(String.valueOf(SecurityAddonHandler.trialDateDiff(currentTime, trialExpiryTime)));
                    // The expired flag is computed once and cached; later requests reuse it
                    // instead of comparing times again.
                    if (ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpired", 2) == null) {
                        // Expired means exactly 0 days left as rounded by trialDateDiff. Example:
                        // 12 hours past expiry gives ceil(-0.5), which is 0, so expired; 36 hours
                        // past gives ceil(-1.5), which is -1, so not equal to 0.
                        trialExpired = trialDaysLeft == 0;
                        ApiFactoryProvider.getCacheAccessAPI().putCache("trialExpired", trialExpired, 2);
                    } else {
                        trialExpired = (Boolean)ApiFactoryProvider.getCacheAccessAPI().getCache("trialExpired", 2);
                    }
                    // Only an expired trial continues to the licence and user checks.
                    if (trialExpired) {
                        boolean isSecurityAddonModulesLicensed;
                        if (ApiFactoryProvider.getCacheAccessAPI().getCache("isSecurityAddonModulesLicensed", 2) == null) {
                            isSecurityAddonModulesLicensed = securityAddOnFlags.isSecurityAddonModulesLicensed();
                            ApiFactoryProvider.getCacheAccessAPI().putCache("isSecurityAddonModulesLicensed", isSecurityAddonModulesLicensed, 2);
                        } else {
                            isSecurityAddonModulesLicensed =  (Boolean)ApiFactoryProvider.getCacheAccessAPI().getCache("isSecurityAddonModulesLicensed", 2);
                        }

                        // Module licensing is also cached after the first lookup, so a later
                        // purchase is seen only once the cache entry is cleared.
                        if (!isSecurityAddonModulesLicensed) {
                            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
                            // Only the exact text "true" counts as migrated; a migrated free
                            // edition never redirects.
                            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
                            if (!freeEditionMigrated) {
                                boolean isDCFree = LicenseProvider.getGeneralLicenseAPI().isFreeLicense();
                                boolean isMSP =  CustomerInfoUtil.getInstance().isMSP();
                                boolean isDC = CustomerInfoUtil.getInstance().isDC();
                                boolean isSettingsAdminUser = SoMUserHandler.isUserInRole(technicianID, "Settings_Admin");
                                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                                // All five conditions are required: DC, not MSP, the
                                // Settings_Admin role, Security not disabled, and a non-free
                                // licence.
                                if (isDC && !isMSP && isSettingsAdminUser && !securityAddonHandlerUtil.isAddonDisabled("Security") &&!isDCFree) {
                                    redirect = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        return redirect;
    }

    /**
     * Returns the whole days from start to end, rounded up. Example: 2.5 days gives 3, and -0.5
     * days gives 0; a negative result means the end is more than a day in the past.
     */
    public static int trialDateDiff(Long startTimeInMS, Long endTimeInMS) {
        double startTime = startTimeInMS;
        double endTime = endTimeInMS;
        // milliseconds in one day; result is rounded up to whole days
        double diffTime = (endTime - startTime) / 8.64E07;
        // Math.ceil rounds toward positive infinity, so any part of a day still ahead counts as a
        // full day.
        int trialDaysLeft = (int)Math.ceil(diffTime);
        logger.log(Level.INFO, "Trial Days Left {0} ", trialDaysLeft);
        return trialDaysLeft;
    }

    /**
     * Turns every scheduler in the "SecurityAddonWeeklyTasks" list on or off.
     */
    public void changeWeeklySchedulerState(boolean dcStatus) {
        // Disabling always applies; enabling applies only when CustomerInfoUtil.isDC() is true, so
        // on other set-ups the schedulers stay as they were.
        if (!dcStatus || CustomerInfoUtil.isDC()) {
            List schedulerList = DCLicenseHandler.getSchedulerList("SecurityAddonWeeklyTasks");
            logger.log(Level.INFO, "changeWeeklySchedulerState invoked.. taskName-> SecurityAddonWeeklyTasks, scheduler list->{0} ", new Object[] {schedulerList});
            for (Object schedulerNameObj : schedulerList) {
                String schedulerName = String.valueOf(schedulerNameObj);
                ApiFactoryProvider.getSchedulerAPI().setSchedulerState(dcStatus, schedulerName);
            }
        }
    }

    public void generateAddonMetaFile() {
    }

    @Override
    public void rolesUpdated() {
    }
    @Override
    public Set<Long> getViewIdListToBeHandled() {
        return null;
    }

    /**
     * check license and set request attributes
     *
     * @param request
     */
    public void setRequestAttributes(HttpServletRequest request) {
        String methodName = "setRequestAttributes";
        logger.log(Level.INFO, "Entered " + methodName);
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            boolean addonTrialEnabled = securityAddOnFlags.isAddOnTrialEnabled("Security");
            SecurityLicenseFacade.getSecurityLicenseImpl();
            // The flag is true when any one of these holds: security modules licensed, the
            // Security service enabled, or the Security trial active. It is stored as the text
            // "true" or "false".
            boolean isAddonOrAddonModulesLicensedOrAddonTrialEnabled = (securityAddOnFlags.isSecurityModulesLicensed()) || EMSServiceUtil.isSecurityEnabled() || addonTrialEnabled;
            request.setAttribute("isAddonOrAddonModulesLicensedOrAddonTrialEnabled", "" + isAddonOrAddonModulesLicensedOrAddonTrialEnabled);
            // Picks the two flags for the attribute helper. Security service enabled: licensed.
            // Modules licensed: neither flag. Otherwise: free edition applicable.
            if(EMSServiceUtil.isSecurityEnabled()){
                setSecurityModuleRequestAttributes(request,false,true);
            }else if(securityAddOnFlags.isSecurityModulesLicensed()){
                setSecurityModuleRequestAttributes(request,false,false);
            }else{
                setSecurityModuleRequestAttributes(request,true,false);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Sets the page-level and per-module request attributes from the trial, free-edition and
     * licence state. All values are stored as strings, and errors are only logged.
     */
    private void setSecurityModuleRequestAttributes(HttpServletRequest request,boolean isFreeEditionApplicable,boolean isSecurityAddonLicensed){
        String methodName = "setSecurityModuleRequestAttributes";
        logger.log(Level.INFO, "Entered " + methodName);
        try {
            SecurityAddOnFlags  securityAddOnFlags= SecurityAddOnFlags.getInstance();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            DataObject addonsDO = securityAddonHandlerUtil.getAddonsDO(Boolean.FALSE,null);
            int evaluationDaysLeft = securityAddOnFlags.getTrialEditionEvaluationDays();
            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            boolean isAddonTrialStarted = securityAddOnFlags.isAddOnTrialEnabled("Security");
            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
            // States derived from trial days: trial means days left > 0. When days left equal 0
            // and the free edition applies, a migrated free edition gives free edition and an
            // unmigrated one gives trial expired.
            boolean isTrial = (isAddonTrialStarted && (evaluationDaysLeft > 0));
            boolean isFreeEdition = isAddonTrialStarted && evaluationDaysLeft == 0 && isFreeEditionApplicable && freeEditionMigrated;
            boolean trialExpired = evaluationDaysLeft == 0 && isAddonTrialStarted && isFreeEditionApplicable && !freeEditionMigrated;
            // Non-MSP UI: one top-level attribute is set, in this precedence: licensed, then
            // trial, then free edition, then trial expired.
            if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                if (isSecurityAddonLicensed) {
                    request.setAttribute("isSecurityAddonLicensed", "true");
                } else if (isTrial) {
                    request.setAttribute("isSecurityAddonTrialEdition", "true");
                    request.setAttribute("securityAddonTrialDaysLeft", "" + evaluationDaysLeft);
                } else if (isFreeEdition) {
                    request.setAttribute("isSecurityAddonFreeEdition", "true");
                } else if (trialExpired) {
                    request.setAttribute("isSecurityAddonTrialExpired", "true");
                }
            } else if (isTrial) {
                // MSP or no add-on UI: only the days-left value is exposed, and only during a
                // trial.
                request.setAttribute("securityAddonTrialDaysLeft", "" + evaluationDaysLeft);
            }
            // Per-module attributes are named "is" + add-on name + suffix, for example
            // "isVulnerabilityEnabled".
            if (addonsDO != null && !addonsDO.isEmpty()) {
                Iterator<Row> addonRowIterator = addonsDO.getRows("AddOns");
                while (addonRowIterator.hasNext()) {
                    Row addonRow = addonRowIterator.next();
                    String addonName = (String) addonRow.get("ADD_ON_NAME");
                    Long addonId = (Long) addonRow.get("ADD_ON_ID");
                    if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                        // When the whole add-on is licensed, no per-module attributes are set in
                        // the non-MSP UI branch.
                        if (!isSecurityAddonLicensed) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if(isSecurityModuleLicensed){
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"Licensed", "true");
                            }
                            else if (isTrial && !isFreeEditionApplicable) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialEnabled", "true");
                            }
                            else{
                                request.setAttribute("is"+addonName+"Enabled", "false");
                            }
                        }
                    } else {
                        // Outside the non-MSP UI, only add-ons whose agent has at least one target
                        // get attributes; the rest are left unset.
                        JSONObject addonObj = MEAgentHandler.getInstance().getMeApplicationAgentByName(addonName);
                        boolean isTarget = false;
                        if (addonObj != null) {
                            JSONArray targetArray = addonObj.optJSONArray("TARGET");
                            if (targetArray != null && targetArray.length() > 0) {
                                isTarget = true;
                            }
                        }
                        // Per-module precedence here: licensed, then trial, then trial expired,
                        // then free edition, else "Enabled" is "false".
                        if (isTarget) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if(isSecurityModuleLicensed){
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"Licensed", "true");
                            }
                            else if (isTrial) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialEnabled", "true");
                            } else if (trialExpired) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"TrialExpired", "true");
                            } else if (isFreeEdition) {
                                request.setAttribute("is"+addonName+"Enabled", "true");
                                request.setAttribute("is"+addonName+"FreeEdition", "true");
                            } else {
                                request.setAttribute("is"+addonName+"Enabled", "false");
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Builds a summary map for the UI. somManagedDevices is always present when no error occurs.
     * isEnabled and the licence details are added only on DC set-ups, and the details only when
     * security modules are enabled.
     */
    public Map<String, Object> getSecLicenseDetails()
    {
        Map<String, Object> secLicenseDetails = new HashMap<>();
        try
        {
            String licenseType = SecurityAddOnFlags.getInstance().getLicenseType();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isSecurityRegistered = licenseType.equalsIgnoreCase("R");
            secLicenseDetails.put("showDetails",false);
            // && binds tighter than ||, so details are shown when the licence is registered in a
            // non-security edition, or on any MSP set-up.
            if(isSecurityRegistered && !LicenseProvider.getGeneralLicenseAPI().isSecurityEdition() || isMSP)
            {
                secLicenseDetails.put("showDetails",true);
            }

            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            // Counts computers with MANAGED_STATUS 61 through getManagedComputerIdList().
            secLicenseDetails.put("somManagedDevices", getManagedComputerIdList().size());
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isSecAddonEnabled = securityAddonHandlerUtil.securityModulesEnabled();
            // Non-DC set-ups return here, without isEnabled or licence details.
            if(!CustomerInfoUtil.isDC()){
                return secLicenseDetails;
            }
            if(!isSecAddonEnabled)
            {
                secLicenseDetails.put("isEnabled",false);
                return secLicenseDetails;
            }

            secLicenseDetails.put("isEnabled",true);
            // Same three-way choice as setRequestAttributes, passed to getLicenseAddonDetails.
            if(EMSServiceUtil.isSecurityEnabled()){
               secLicenseDetails.putAll(getLicenseAddonDetails(false,true));
            }else if(securityAddOnFlags.isSecurityModulesLicensed()){
                secLicenseDetails.putAll(getLicenseAddonDetails(false,false));
            }else{
                secLicenseDetails.putAll(getLicenseAddonDetails(true,false));
            }
        }
        catch (Exception e){
            logger.log(Level.SEVERE,"Exception occurred while getting sec Addon LicenseDetails",e);
        }
        return secLicenseDetails;
    }
    
    /**
     * Counts servers in the add-on: resources that are in SecurityManagedResource, match SoMUtil's
     * scope criteria and match its server criteria on OS_NAME and IS_SERVER_OS. Only the count
     * call is inside the try, so errors while building the query reach the caller.
     */
    public int getManagedServersCount() {
		Table baseTable = Table.getTable("ManagedComputer");
		SelectQuery query = new SelectQueryImpl(baseTable);
		query.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        // The inner join to SecurityManagedResource limits the count to servers already in the
        // add-on.
        query.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria managedStatusCrit = SoMUtil.getInstance().getScopeCriteria();
        Column osNameColumn = Column.getColumn("Computer", "OS_NAME");
        Column isServerOsColumn = Column.getColumn("Computer", "IS_SERVER_OS");
        Criteria osNameCriteria = SoMUtil.getInstance().isServerCriteria(osNameColumn, isServerOsColumn);
        managedStatusCrit = managedStatusCrit.and(osNameCriteria);
        query.setCriteria(managedStatusCrit);
        // A COUNT over Resource.RESOURCE_ID; DBUtil.getRecordCount returns that number, or the
        // method returns 0 on error.
        Column selCol = new Column("Resource", "RESOURCE_ID").count();
        query.addSelectColumn(selCol);
        logger.log(Level.INFO, "getManagedServersCount : SecurityAddonHandler");
        int count = 0;
        try {
            count = DBUtil.getRecordCount(query);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "getManagedServersCount - Exception on SecurityAddonHandler : " + ex);
		}
        return count;
	}

    /**
     * Builds the licence part of the summary map: endpoint and server counts plus the licence
     * edition label, then per-module edition labels and a list of licensed module names.
     */
    private Map<String, Object> getLicenseAddonDetails(boolean isFreeEditionApplicable, boolean isSecurityAddonLicensed) {
        Map<String, Object> secLicenseDetails = new HashMap<String, Object>();
        try {
            SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            DataObject addonsDO = securityAddonHandlerUtil.getAddonsDO(false, null);
            int evaluationDaysLeft = securityAddOnFlags.getTrialEditionEvaluationDays();
            String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            List<String> moduleNames = new ArrayList<String>();
            boolean isAddonTrialStarted = securityAddOnFlags.isAddOnTrialEnabled("Security");
            boolean freeEditionMigrated = securityFreeEditionValueStr != null && securityFreeEditionValueStr.equals("true");
            // Same trial, free-edition and expired rules as setSecurityModuleRequestAttributes,
            // derived from evaluation days and the migration flag.
            boolean isTrial = isAddonTrialStarted && evaluationDaysLeft > 0;
            boolean isFreeEdition = isAddonTrialStarted && evaluationDaysLeft == 0 && isFreeEditionApplicable && freeEditionMigrated;
            boolean trialExpired = evaluationDaysLeft == 0 && isAddonTrialStarted && isFreeEditionApplicable && !freeEditionMigrated;
            boolean isSecModuleLicensed = securityAddOnFlags.isSecurityModulesLicensed();
            String licenseEditionMsg = "";
            // Non-MSP UI branch: the endpoint map holds "purchased", "managed" and, when over the
            // licence, "shortfall".
            if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                HashMap<String, Integer> endpointCount = new HashMap<String, Integer>();
                Map<String, Object> serverDetailsMap = new HashMap<String, Object>();
                if (isSecurityAddonLicensed || isSecModuleLicensed) {
                    licenseEditionMsg = "dc.admin.registered";
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    // When a workstation component exists, purchased is taken from that component
                    // and managed counts workstations only; servers are reported separately below.
                    // Example: component 80 with 70 workstations and 20 servers gives purchased 80
                    // and managed 70, with no shortfall.
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        licensedCount = Integer.parseInt(LicenseProvider.getInstance().securityWorkstationComponent());
                        endpointCount.put("purchased", licensedCount);
                    } else {
                        endpointCount.put("purchased", licensedCount);
                    }
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        managedCount = this.getAddOnInstalledComputersCount();
                        endpointCount.put("managed", managedCount);
                    } else {
                        endpointCount.put("managed", managedCount);
                    }
                    // Without the component, a licence of 80 with 90 computers in use
                    // (workstations plus servers) gives shortfall 10.
                    if (managedCount > licensedCount) {
                        endpointCount.put("shortfall", managedCount - licensedCount);
                    }
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);

                    // The servers map is added only when a server component exists, with purchased
                    // from the component and managed from getManagedServersCount.
                    if (LicenseProvider.getInstance().securityServerComponent() != null) {
                        int secServerCount = Integer.parseInt(LicenseProvider.getInstance().securityServerComponent());
                        serverDetailsMap.put("purchased", secServerCount);
                        serverDetailsMap.put("managed", this.getManagedServersCount());
                        secLicenseDetails.put("servers", serverDetailsMap);
                    }
                } else if (isTrial) {
                    // Trial shows only the managed count plus the evaluation days left.
                    licenseEditionMsg = "dc.admin.trial_edition";
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("evaluationDaysLeft", evaluationDaysLeft);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (isFreeEdition) {
                    licenseEditionMsg = "dc.admin.free_edition";
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("purchased", licensedCount);
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (trialExpired) {
                    licenseEditionMsg = "dc.admin.trial_expired";
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("purchased", 25);
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                }
                // The licence edition label is set only when one of the branches above matched.
                if (!licenseEditionMsg.isEmpty()) {
                    secLicenseDetails.put("licenseEdition", I18N.getMsg(licenseEditionMsg));
                }

            } else {
                // MSP or no add-on UI: trial is checked before licensed here, the reverse of the
                // non-MSP branch.
                HashMap<String, Integer> endpointCount = new HashMap<String, Integer>();
                if (isTrial) {
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("managed", managedCount);
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (isSecurityAddonLicensed || isSecModuleLicensed) {
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    endpointCount.put("purchased", licensedCount);
                    endpointCount.put("managed", managedCount);
                    if (managedCount > licensedCount) {
                        endpointCount.put("shortfall", managedCount - licensedCount);
                    }
                    secLicenseDetails.put("endpointSecurityDevices", endpointCount);
                } else if (trialExpired || isFreeEdition) {
                    int licensedCount = this.getLicensedResourceCountForAddon();
                    int managedCount = this.getAddOnInstalledComputersCount() + this.getManagedServersCount();
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        licensedCount = Integer.parseInt(LicenseProvider.getInstance().securityWorkstationComponent());
                        endpointCount.put("purchased", licensedCount);
                    } else if (LicenseProvider.getInstance().getSecurityEndpointsCount() != null) {
                        endpointCount.put("purchased", licensedCount);
                    }
                    if (LicenseProvider.getInstance().securityWorkstationComponent() != null) {
                        managedCount = this.getAddOnInstalledComputersCount();
                        endpointCount.put("managed", managedCount);
                    } else if (LicenseProvider.getInstance().getSecurityEndpointsCount() != null) {
                        endpointCount.put("managed", managedCount);
                    }
                }
            }
            // Per-module pass over the AddOns rows, adding an edition label per module and display
            // names to licensedModules.
            if (addonsDO != null && !addonsDO.isEmpty()) {
                Iterator<Row> addonRowIterator = addonsDO.getRows("AddOns");
                while (addonRowIterator.hasNext()) {
                    Row addonRow = addonRowIterator.next();
                    String addonName = (String) addonRow.get("ADD_ON_NAME");
                    Long addonId = (Long) addonRow.get("ADD_ON_ID");
                    String addonLicenseEdition = "";
                    if (!isMSP && ApiFactoryProvider.getSecurityAddonLicenseAPI().isSecurityAddonUIApplicable()) {
                        // Whole add-on licensed: every module name is listed except EndpointDLP
                        // while it is disabled, and no per-module edition label is set.
                        if (isSecurityAddonLicensed) {
                            if (addonName.equals("EndpointDLP") && securityAddonHandlerUtil.isAddonDisabled("EndpointDLP") == true) {
                                // a disabled Endpoint DLP module is not listed as licensed
                            } else {
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            }
                        } else {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            if (isSecurityModuleLicensed) {
                                addonLicenseEdition = "dc.admin.registered";
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            } else if (isTrial && !isFreeEditionApplicable) {
                                addonLicenseEdition = "dc.admin.trial_edition";
                            }
                        }
                    } else {
                        Row addonDetailsRow = null;
                        Criteria securityAddonCriteria = new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"),
                                ServiceConstants.SECURITY_GROUP, QueryConstants.IN);
                        // The same group-wide agent query runs for each AddOns row, and its result
                        // only decides whether any security agent exists.
                        JSONArray addonsArray = MEAgentHandler.getInstance().getMeApplicationAgents(securityAddonCriteria, null);
                        if (addonsArray != null && addonsArray.length() > 0) {
                            boolean isSecurityModuleLicensed = securityAddOnFlags.isAddonLicensed(addonName);
                            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
                            if (isSecurityModuleLicensed) {
                                addonLicenseEdition = "dc.admin.registered";
                                moduleNames.add(this.getUserFriendlyName(addonName));
                            } else if (Arrays.asList(ServiceConstants.SECURITY_GROUP_MSP).contains(addonName) && !addonHandlerUtil.isAddonDisabled(addonName) && evaluationDaysLeft > 0 && isTrial) {
                                // The trial label needs all of these: the module is in
                                // SECURITY_GROUP_MSP, it is not disabled, and a trial with days
                                // left is running.
                                addonLicenseEdition = "dc.admin.trial_edition";
                                secLicenseDetails.put("evaluationDaysLeft", evaluationDaysLeft);
                            } else if (trialExpired) {
                                addonLicenseEdition = "dc.admin.trial_expired";
                            } else if (isFreeEdition) {
                                addonLicenseEdition = "dc.admin.free_edition";
                            }
                        }
                    }
                    if (!addonLicenseEdition.isEmpty()) {
                        // Keys use the raw add-on name on MSP and the display name otherwise.
                        secLicenseDetails.put(isMSP ? addonName : this.getUserFriendlyName(addonName), I18N.getMsg(addonLicenseEdition));
                    }
                }
            }
            // licensedModules is added only when at least one module name was collected.
            if (moduleNames.size() > 0) {
                secLicenseDetails.put("licensedModules", moduleNames);
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception while getting SecAddon modules for license", e);
        }
        return secLicenseDetails;
    }

    public void addActionLogEntry(int eventId) {
        String methodName = "addActionLogEntry";
        logger.log(Level.INFO, "Entered addActionLogEntry");
        try {
            String i18n = "";
            if (!CustomerInfoUtil.getInstance().isMSP()) {
                switch (eventId) {
                    case 31000: {
                        i18n = "dc.admin.addon.trial_enabled";
                        break;
                    }
                    case 31001: {
                        i18n = "dc.admin.addon.disabled";
                        break;
                    }
                    case 31002: {
                        i18n = "dc.admin.addon.licensed";
                        break;
                    }
                    case 31003: {
                        i18n = "dc.admin.addon.free_edition_enabled";
                        break;
                    }
                    case 31004: {
                        i18n = "dc.admin.addon.modified";
                        break;
                    }
                    case 31005: {
                        i18n = "dc.admin.addon.limited_computer_activated";
                        break;
                    }
                }
                ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + "addActionLogEntry" + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Registers or updates the "Addons-Resources" meta entry for the customer, then regenerates
     * that customer's meta data; errors are only logged.
     */
    public void customerMetaDataGen(Long customerID) {
        String sourceMethod = "customerMetaDataGen";
        logger.log(Level.INFO, sourceMethod + ":: invoked");
        try {
            DCMetaDataUtil.getInstance().addOrUpdateCustomerMeta("Addons-Resources", customerID);
            DCMetaDataUtil.getInstance().generateCustomerMetaData(customerID);
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, sourceMethod + "::  *** Exception while updating meta - Exception *** ", ex);
        }
    }

    /**
     * Rebuilds the resource meta for the current session's customer.
     */
    public void generateAddonsResourceMeta() {
        Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
        this.generateAddonsResourceMeta(customerId);
    }

    /**
     * Writes addons-resources.json for the customer and regenerates its meta data, but only on a
     * free licence, or when the limited-computer feature is on and the customer id is not null and
     * is above -1. Other set-ups only log that the step was skipped.
     */
    public void generateAddonsResourceMeta(Long customerId) {
        logger.log(Level.INFO, "Entered generateAddonsResourceMeta");
        try {
            if (LicenseProvider.getGeneralLicenseAPI().isFreeLicense() || (SecurityAddOnFlags.getInstance().isLimitedComputerFeatureEnabled() && customerId != null && customerId > -1L)) {
                final JSONObject addOnResDetailsArray = this.getAddOnsResourceDetails(customerId);
                // The file goes into the customer's client data directory and is overwritten whole
                // each time.
                final String addOnJSONFile = DCMetaDataUtil.getInstance().getClientDataDir(customerId) + File.separator + "addons-resources.json";
                ApiFactoryProvider.getFileAccessAPI().writeFile(addOnJSONFile, addOnResDetailsArray.toString().getBytes());
                this.customerMetaDataGen(customerId);
            } else {
                logger.log(Level.INFO, "Skipped Addons-resource.json generation for OLD Flow");
            }
        } catch (final IOException ex) {
            logger.log(Level.SEVERE, "error occured while exception writing the meta file", ex);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "error occured while exception writing the meta file", e);
        }
    }

    /**
     * Builds the JSON written to addons-resources.json. Key "0" holds the add-on computer ids, and
     * keys "1" and "5" hold security-managed custom groups whose category is 1 or 5 respectively.
     * On error it returns whatever keys were put so far.
     */
    private JSONObject getAddOnsResourceDetails(Long customerId) {
        final JSONObject addonsResDetails = new JSONObject();
        Connection conn = null;
        DataSet ds = null;
        try {
            // This is the MANAGED_STATUS-61 filtered list from getSecurityManagedResourceList.
            final List<Long> resourceList = this.getSecurityManagedResourceList();
            final List<Long> staticCgList = new ArrayList<Long>();
            final List<Long> staticUniqueCgList = new ArrayList<Long>();
            final List<Long> cgsList = this.getSecurityManagedCGsList();
            for (final Long cgId : cgsList) {
                // The contains checks keep each group id once per list. Groups of any other
                // category are left out of the file.
                if (CustomGroupingHandler.getCustomGroupCategory(cgId) == 1 && !staticCgList.contains(cgId)) {
                    staticCgList.add(cgId);
                }
                if (CustomGroupingHandler.getCustomGroupCategory(cgId) == 5 && !staticUniqueCgList.contains(cgId)) {
                    staticUniqueCgList.add(cgId);
                }
            }
            addonsResDetails.put("0", resourceList);
            // The same resource list is also cached as "SecurityResourceList" whenever the meta
            // file is built.
            this.putSecurtiyResourceCache(resourceList);
            addonsResDetails.put("1", staticCgList);
            addonsResDetails.put("5", staticUniqueCgList);
        } catch (final Exception e) {
            logger.log(Level.INFO, "error occurred while fetching resource info for resource meta file", e);
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
                if (ds != null) {
                    ds.close();
                }
            } catch (final Exception e3) {
                logger.log(Level.WARNING, "Exception occurred while closing connections method name : getAddOnsResourceDetails Exception : ", e3);
            }
        }
        return addonsResDetails;
    }

    /**
     * Stores the list under "SecurityResourceList" with cache type 2; getSecurtiyResourceCache
     * reads it back with the same key and type.
     */
    public void putSecurtiyResourceCache(final List<Long> resourceList) {
        ApiFactoryProvider.getCacheAccessAPI().putCache("SecurityResourceList", resourceList, 2);
    }

    public List<Long> getSecurtiyResourceCache() {
        return (List<Long>) ApiFactoryProvider.getCacheAccessAPI().getCache("SecurityResourceList", 2);
    }

    /**
     * Returns the SecurityManagedEntity ids that are custom groups; the inner join to CustomGroup
     * drops computer entities. On error it returns an empty list.
     */
    public List<Long> getSecurityManagedCGsList() {
        final String methodName = "getSecurityManagedCGsList";
        logger.log(Level.INFO, "Entered getSecurityManagedCGsList");
        List<Long> securityManagedCGsList = new ArrayList<Long>();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator<Row> securityManagedCGsIterator = dataObject.getRows("SecurityManagedEntity");
                securityManagedCGsList = DBUtil.getColumnValuesAsList(securityManagedCGsIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getSecurityManagedCGsList.  Exception is :: " + exp.getMessage());
        }
        return securityManagedCGsList;
    }

    /**
     * Returns the SecurityManagedEntity ids that are ManagedComputer rows, of any managed status;
     * group entities are dropped by the inner join.
     */
    public List<Long> getSecurityManagedResourceEntityList() {
        final String methodName = "getSecurityManagedResourceEntityList";
        logger.log(Level.INFO, "Entered getSecurityManagedResourceEntityList");
        List<Long> securityManagedResourceEntityList = new ArrayList<Long>();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[] { "RESOURCE_ID" }, new String[] { "RESOURCE_ID" }, Join.INNER_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                final Iterator<Row> securityManagedResourceIterator = dataObject.getRows("SecurityManagedEntity");
                securityManagedResourceEntityList = DBUtil.getColumnValuesAsList(securityManagedResourceIterator, "RESOURCE_ID");
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name getSecurityManagedResourceEntityList  Exception is :: " + exp.getMessage());
        }
        return securityManagedResourceEntityList;
    }

    /**
     * True only when a SecurityManagedEntity row exists for the id; a query error logs at INFO and
     * gives false.
     */
    public Boolean isEntityApplicableForAddon(Long resourceId) {
        boolean applicable = false;
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
            final DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (doj != null && !doj.isEmpty()) {
                applicable = true;
            }
        } catch (final Exception e) {
            logger.log(Level.INFO, "Exception occurred in Class : " + className + " ::  Method : isEntityApplicableForAddon.  Exception is :: " + e.getMessage());
        }
        logger.log(Level.INFO, "Entity resID : " + resourceId + " ApplicableForAddon - " + applicable);
        return applicable;
    }

    /**
     * Returns the direct member ids of one custom group from CustomGroupMemberRel; an empty group
     * or an error gives an empty list.
     */
    public List<Long> fetchResourcesForCG(Long cgId) {
        final String methodName = "fetchResourceForCG";
        logger.log(Level.INFO, "Entered " + methodName);
        List resIds = new ArrayList();
        try {
            final SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            final DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (!doj.isEmpty()) {
                final Iterator<Row> cgResources = doj.getRows("CustomGroupMemberRel");
                resIds = DBUtil.getColumnValuesAsList(cgResources, "MEMBER_RESOURCE_ID");
            }
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: " + e.getMessage());
        }
        return (List<Long>) resIds;
    }

	/**
	 * Adds SecurityManagedEntity rows for ids that do not have one yet, in batches of batchSize.
	 * isCG chooses the join used for the existence check: CustomGroup for groups, ManagedComputer
	 * for computers.
	 */
	public void addMultipleSecurityManagedEntity(List<Long> managedComputerIdList, boolean isCG)
	{
		String methodName = "addMultipleSecurityManagedEntity";
		logger.log(Level.INFO, "Entered addMultipleSecurityManagedEntity");
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
			// Only existing entities of the chosen kind count as already present, because the
			// existence query inner-joins to that table.
			if(isCG){
				selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			}else{
				selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			}						
			selectQuery.addSelectColumn(Column.getColumn("SecurityManagedEntity", "*"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), managedComputerIdList.toArray(), QueryConstants.IN));
			
			
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			// The loaded rows are only used to find existing ids; a fresh DataObject is used for
			// the inserts either way.
			if(dataObject == null || dataObject.isEmpty())
			{
				dataObject = new WritableDataObject();
			}
			else
			{
				Iterator<Row> securityManagedEntityRowIterator = dataObject.getRows("SecurityManagedEntity");
				List<Long> existingEntityList = DBUtil.getColumnValuesAsList(securityManagedEntityRowIterator, "RESOURCE_ID");
				// removeAll changes the caller's list in place, so after this call the caller's
				// list holds only the ids that were added.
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
				
				// Same batching as addMultipleSecurityManagedResources: a flush every 1,000 rows,
				// then the remainder at the end.
				if(rowIndex == this.batchSize)
				{
					SyMUtil.getPersistence().update(dataObject);
					dataObject = new WritableDataObject();
					rowIndex = 0;
				}
			}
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
	
	/**
	 * Delegates to removeAddonForResources, so module handlers are told and the meta file for the
	 * given customer is rebuilt.
	 */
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
			// One delete per id. If a delete throws, the earlier deletes stay in place and the
			// meta rebuild is skipped.
			for(Long entityId : entityIds)
			{
				SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedEntity", "RESOURCE_ID"), entityId, QueryConstants.EQUAL));
			}
			//Rebuild NS meta with new data
			generateAddonsResourceMeta();
			logger.log(Level.FINE, "Successfully removed ", entityIds);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : removeMultipleSecurityManagedEntity.  Exception is :: " +exp.getMessage());
		}
    }
	
	/**
	 * Only for a registered Security edition: true when the Security licence is smaller than the
	 * DC computer plus server licence and fewer managed computers exist than the Security licence.
	 * Example: Security 50, DC 100 plus servers 0, 40 managed computers, so true.
	 */
	public boolean isManagedComputerIsLessThanSecLicense(){
		int managedComputerCount = this.getManagedComputerIdList().size();
		SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
		if(securityAddOnFlags.isSecurityRegisteredEdition()){
			int secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged());
			int dcLicenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
			Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
			int dcServerLicenseCount = (dcServerLicenseCountObj == null) ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
			// Both conditions are needed; with 50 managed computers under a Security licence of
			// 50, the second one fails.
			if(secAddonCompCount < (dcLicenseCount + dcServerLicenseCount) && managedComputerCount < secAddonCompCount ){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Decides whether the limited-computer mode applies. The free-edition cases are checked first,
	 * then the registered-edition licence comparison, and otherwise the managed-computer count or
	 * a manual switch.
	 */
	public boolean isLimitedComputerFeatureApplicable(){
		int managedComputerCount = this.getManagedComputerIdList().size();
		SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
		// Any stored value, even an empty one, counts as switched on; only a missing parameter
		// means off.
		Boolean enableLimitedFeature= SyMUtil.getSyMParameter("ADDON_LIMITED_COMPUTER_FEATURE_ENABLED_MANUALLY") != null;
		boolean isDCRegistered = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("R");
		boolean isDCFree = LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("F");
		
		// Security free edition: a registered DC licence gives true, a free DC licence gives
		// false. Other DC licence types fall through to the checks below.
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
			// True when the Security licence is positive and exactly equals the DC computer plus
			// server licence. Example: Security 100, DC 80 and servers 20, so the difference is 0
			// and the result is true.
			if(secAddonCompCount > 0 && ((dcLicenseCount + dcServerLicenseCount) - secAddonCompCount) == 0){
				return true;
			}else{
				return false;
			}
		}else {
			// Without a registered Security edition, 1,000 or more computers with MANAGED_STATUS
			// 61, or the manual switch, turns the mode on.
			return (managedComputerCount >= 1000 || enableLimitedFeature);
		}
		}
	}
	
	
	/**
	 * Returns 0 when the security license covers all licensed computers and servers,
	 * otherwise the number of security managed resources beyond the security license count
	 */
	public int isSecurityManagedResourceCountExceeded(){
		// The licence counts must parse as integers; a non-numeric value throws
		// NumberFormatException to the caller.
		Integer secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged());
		Integer licenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
		Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
		int dcServerLicenseCount = (dcServerLicenseCountObj == null) ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
		// When the Security licence equals the DC computer plus server licence, 0 is returned
		// without counting the resources.
		if(secAddonCompCount == (licenseCount + dcServerLicenseCount)) {
			return 0;
		}
		// Otherwise the result is add-on computers minus the Security licence, so it is negative
		// when under the licence. Example: 60 resources with a licence of 50 gives 10; 40
		// resources give -10.
		int resCount =  this.getSecurityManagedResourceList().size();
		return resCount - secAddonCompCount;
	}

	/**
	 * Deletes every SecurityManagedEntity row, since the query has no criteria; errors are only
	 * logged.
	 */
	public void truncateSecurityManagedEntityTable()
	{
		String methodName = "truncateSecurityManagedEntityTable";
		logger.log(Level.INFO, "Entered truncateSecurityManagedEntityTable");
		try
		{
			DeleteQuery deleteQuery = new DeleteQueryImpl("SecurityManagedEntity");
			SyMUtil.getPersistence().delete(deleteQuery);
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occurred in Class : " + this.className + " ::  Method : " +methodName+ ".  Exception is :: " +exp.getMessage());
		}
	}

	/**
	 * Copies the add-on computers with MANAGED_STATUS 61 into SecurityManagedEntity as computer
	 * entities, skipping ids already present there.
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
	
	/**
	 * Acts only when both the new and the stored preference are known and they differ between
	 * "All" and "Limit" (case-insensitive). The method does not store the new preference itself.
	 */
	public void preferenceChangeCleared(String preference){
		String preferenceInDB= SyMUtil.getSyMParameter("managedPreference");
		logger.log(Level.INFO, "Entered preferenceChangeCleared");
		if(preference!=null && preferenceInDB!=null){
			// Limit to All: every computer with MANAGED_STATUS 61 is added to
			// SecurityManagedResource, then the entity table is cleared.
			if(preference.equalsIgnoreCase("All")){
		    	 if(preferenceInDB.equalsIgnoreCase("Limit")){
		    		 logger.log(Level.INFO, "Change Limit to All");
		    		 addMultipleSecurityManagedResources(getManagedComputerIdList());
		    		 truncateSecurityManagedEntityTable();
		    	 }
		     }else if(preference.equalsIgnoreCase("Limit")){
		    	 // All to Limit: both tables are emptied, so nothing stays in the add-on until
		    	 // entities are chosen again.
		    	 if(preferenceInDB.equalsIgnoreCase("All")){
		    		 logger.log(Level.INFO, "Change All to Limit");
		    		 truncateSecurityManagedEntityTable();
			    	 truncateSecurityManagedResourceTable();
		    	 }
		     }
		}
	}
	
	/**
	 * Wraps the full filtered resource list in "resource_ids" and runs
	 * addOrModifyAddonsForBulkResources. The nested add then finds every id present, so only the
	 * module handlers see the list.
	 */
	private void bspTableUpdateCall(){
		JSONObject obj= new JSONObject();
		try {			
			obj.put("resource_ids", AddonUtils.getInstance().convertListToJSONArray(this.getSecurityManagedResourceList()));		
			this.addOrModifyAddonsForBulkResources(obj);
		} catch (Exception exp){
			logger.log(Level.SEVERE, "Exception occurred in Class : " +this.className  + " ::  Method : bspTableUpdateCall.  Exception is :: " +exp.getMessage());
		}
	}
	
	/**
	 * Queues SecurityAddonNSTask for the current customer to run asynchronously; a failure to
	 * queue is only logged.
	 */
	public void notifyAgentInstallation()
	{
		try {
            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", "SecurityAddonNSTask");
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());
            Properties taskProp = new Properties();
            taskProp.put("customerId", customerId);
            // The request command 1002 is passed to the task unchanged.
            taskProp.put("requestCommand", 1002);
            DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(SecurityAddonNSTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
        } catch (Exception ex) {
        	 logger.log(Level.SEVERE, "Exception while initiating SecurityAddonNSTask ", ex);
        }
	}
	
	/**
	 * Like getSecurityManagedResourceList, limited to MANAGED_STATUS 61; a non-null customer id
	 * also limits it to that customer's resources.
	 */
	public List<Long> getSecurityManagedResourceList(Long customerId)
    {
		String methodName = "getSecurityManagedResourceList";
        List<Long> securityManagedResourceList = new ArrayList<>();
        try 
        {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
                    
            // The Resource join is added only when filtering by customer, since CUSTOMER_ID lives
            // on Resource.
            if (customerId != null){
                selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                criteria = criteria.and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }

            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
 
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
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
	 * Lists computers with MANAGED_STATUS 61, whether or not they are in the add-on, as maps with
	 * name, domain, type, remote office, OS name and platform. It applies the optional filters,
	 * sorts by name and pages the rows. Errors give the rows built so far or an empty list.
	 */
	public List<Map<String ,Object>> getDCManagedResourceEntityInfo(String searchStr,List<String> remoteOffice,List<String> osName,List<String> domainFilter,List<String> platform,int rangeIndex,int limit,String sortOrder,List ids){
		String methodName = "getDCManagedResourceEntityInfo";
        List<Map<String, Object>> managedDCResouceEntityList = new ArrayList<Map<String, Object>>();
        SecurityAddonHandler securityAddonHandler =new SecurityAddonHandler();
        try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
			selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			// Inner joins to the branch-office tables leave out computers that have no
			// BranchMemberResourceRel or BranchOfficeDetails row.
			selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[] {"BRANCH_OFFICE_ID"}, new String[] {"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[] {"RESOURCE_ID"}, new String[] {"RESOURCE_ID"}, Join.INNER_JOIN));
			Criteria managedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), 61, QueryConstants.EQUAL);
			
			if(StringUtils.isNotEmpty(searchStr)){
				Criteria name = new Criteria(Column.getColumn("Resource", "NAME"),searchStr,QueryConstants.CONTAINS,false); 
				managedStatus = managedStatus.and(name);
			}
			// A null filter list adds no criterion; an empty list is passed to IN as it is.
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
			// ids must not be null, because size() is called on it; an empty list means no id
			// filter.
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
			if(StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")){
				isAsc = false;
			}
			selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
			// A rangeIndex of -1 returns every row. Any other value returns limit rows starting at
			// rangeIndex, with distinct turned on.
			if(rangeIndex!=-1){
				selectQuery.setRange(new Range(rangeIndex, limit));
				selectQuery.setDistinct(true);
			}

			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			if(dataObject!=null && !dataObject.isEmpty())
			{
			    // Iterates Resource rows and looks up the office and OS values from the other
			    // tables in the same DataObject by RESOURCE_ID.
			    Iterator unManagedComputerRowIterator = dataObject.getRows("Resource");
			    while(unManagedComputerRowIterator.hasNext())
			    {
			    	Row unManagedComputerRow = (Row) unManagedComputerRowIterator.next();
			    	Map<String ,Object> computerInfo =new LinkedHashMap<String ,Object>();
			    	computerInfo.put("resourceId", (Long)unManagedComputerRow.get("RESOURCE_ID"));
			    	computerInfo.put("domain", (String)unManagedComputerRow.get("DOMAIN_NETBIOS_NAME"));
			    	computerInfo.put("resourceName", (String)unManagedComputerRow.get("NAME"));
			    	computerInfo.put("resourceType", unManagedComputerRow.get("RESOURCE_TYPE"));
			    	// The office name takes two lookups: resource to BRANCH_OFFICE_ID, then that
			    	// id to its name.
			    	Long officeID=(Long)dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID",new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
			    	String remoteOfficeName =(String)dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME",new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, QueryConstants.EQUAL));
			    	computerInfo.put("remoteOffice", remoteOfficeName);
			    	computerInfo.put("osName", (String)dataObject.getValue("Computer", "OS_NAME",new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
			    	computerInfo.put("platform", (Integer)dataObject.getValue("Computer", "OS_PLATFORM",new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
			    	managedDCResouceEntityList.add(computerInfo);
			    }
			    
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Method Name" + "getDCManagedResourceEntityInfo" + "  Exception is :: " +exp.getMessage());
		}
		return managedDCResouceEntityList;
	}

    /**
     * Same row shape and filters as getDCManagedResourceEntityInfo, but it starts from
     * SecurityManagedResource, so only add-on computers with MANAGED_STATUS 61 are listed, and it
     * has no id filter.
     */
    public List<Map<String, Object>> getUESManagedResourceEntityInfo(String searchStr, List<String> remoteOffice, List<String> osName, List<String> domainFilter, List<String> platform, int rangeIndex, int limit, String sortOrder) {
        String methodName = "getUESManagedResourceEntityInfo";
        List<Map<String, Object>> managedResouceEntityList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addJoin(new Join("SecurityManagedResource", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // As in the DC variant, inner joins leave out computers without branch-office or
            // Computer rows.
            selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            //For gettting the os specific details.
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            if (StringUtils.isNotEmpty(searchStr)) {
                cri = cri.and(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            if (remoteOffice != null) {
                cri = cri.and(new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOffice.toArray(), QueryConstants.IN));
            }
            if (osName != null) {
                cri = cri.and(new Criteria(Column.getColumn("Computer", "OS_NAME"), osName.toArray(), QueryConstants.IN, false));
            }
            if (domainFilter != null) {
                cri = cri.and(new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter.toArray(), QueryConstants.IN));
            }
            if (platform != null) {
                cri = cri.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform.toArray(), QueryConstants.IN));
            }
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "BRANCH_OFFICE_ID", "BO_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID", "BR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"));
            // os related details
            selectQuery.addSelectColumn(Column.getColumn("Computer", "RESOURCE_ID", "CR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_PLATFORM"));
            selectQuery.addSelectColumn(Column.getColumn("Computer", "OS_NAME"));

            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator ManagedComputerRowIterator = dataObject.getRows("Resource");
                while (ManagedComputerRowIterator.hasNext()) {
                    Row managedComputerRow = (Row) ManagedComputerRowIterator.next();
                    Map<String, Object> ManagedComputerInfo = new LinkedHashMap<String, Object>();
                    ManagedComputerInfo.put("resourceId", managedComputerRow.get("RESOURCE_ID"));
                    ManagedComputerInfo.put("resourceName", managedComputerRow.get("NAME"));
                    ManagedComputerInfo.put("domain", managedComputerRow.get("DOMAIN_NETBIOS_NAME"));
                    ManagedComputerInfo.put("resourceType", managedComputerRow.get("RESOURCE_TYPE"));
                    Long officeID = (Long) dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    ManagedComputerInfo.put("remoteOffice", dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, QueryConstants.EQUAL)));
                    ManagedComputerInfo.put("osName", dataObject.getValue("Computer", "OS_NAME", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
                    ManagedComputerInfo.put("platform", dataObject.getValue("Computer", "OS_PLATFORM", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), managedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
                    managedResouceEntityList.add(ManagedComputerInfo);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
        }
        return managedResouceEntityList;
    }

    /**
     * Returns the SecurityManagedEntity computer ids with MANAGED_STATUS 61, sorted ascending by
     * id; the log label reuses "getUESManagedResourceEntityInfo".
     */
    public List<Long> getUESManagedResourceEntityIds() {
        String methodName = "getUESManagedResourceEntityInfo";
        List<Long> managedResouceEntityList = new ArrayList<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "ManagedComputer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));

            Criteria cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            selectQuery.setCriteria(cri);
            selectQuery.addSelectColumn(Column.getColumn("ManagedComputer", "RESOURCE_ID"));

            boolean isAsc = true;
            selectQuery.addSortColumn(new SortColumn("ManagedComputer", "RESOURCE_ID", isAsc));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator ManagedComputerRowIterator = dataObject.getRows("ManagedComputer");
                while (ManagedComputerRowIterator.hasNext()) {
                    Row managedComputerRow = (Row) ManagedComputerRowIterator.next();
                    managedResouceEntityList.add((Long) managedComputerRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
        }
        return managedResouceEntityList;
    }

    /**
     * Lists computers with MANAGED_STATUS 61 that have no SecurityManagedResource row, with the
     * same filters, paging and map shape as the managed listings.
     */
    public List<Map<String, Object>> getUESUnManagedResourceEntityInfo(String searchStr, List<String> remoteOffice, List<String> osName, List<String> domainFilter, List<String> platform, int rangeIndex, int limit, String sortOrder) {
        String methodName = "getUESUnManagedResourceEntityInfo";
        List<Map<String, Object>> managedDCResouceEntityList = new ArrayList<Map<String, Object>>();
        new SecurityAddonHandler();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ManagedComputer"));
            selectQuery.addJoin(new Join("ManagedComputer", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("Resource", "BranchMemberResourceRel", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("BranchMemberResourceRel", "BranchOfficeDetails", new String[]{"BRANCH_OFFICE_ID"}, new String[]{"BRANCH_OFFICE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("ManagedComputer", "Computer", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // A left join followed by the null test on SECURITY_MNGD_RESOURCE_ID below keeps only
            // computers with no row in SecurityManagedResource.
            selectQuery.addJoin(new Join("ManagedComputer", "SecurityManagedResource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));

            Criteria managedStatus = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            Criteria managed = managedStatus.and((new Criteria(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"), null, QueryConstants.EQUAL)));
            if (StringUtils.isNotEmpty(searchStr)) {
                Criteria name = new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false);
                managed = managed.and(name);
            }
            if (remoteOffice != null) {
                Criteria remoteOfficeCri = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_NAME"), remoteOffice.toArray(), QueryConstants.IN);
                managed = managed.and(remoteOfficeCri);
            }
            if (osName != null) {
                Criteria os = new Criteria(Column.getColumn("Computer", "OS_NAME"), osName.toArray(), QueryConstants.IN, false);
                managed = managed.and(os);
            }
            if (domainFilter != null) {
                Criteria domain = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainFilter.toArray(), QueryConstants.IN);
                managed = managed.and(domain);
            }
            if (platform != null) {
                Criteria platformCri = new Criteria(Column.getColumn("Computer", "OS_PLATFORM"), platform.toArray(), QueryConstants.IN);
                managed = managed.and(platformCri);
            }
            selectQuery.setCriteria(managed);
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
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator unManagedComputerRowIterator = dataObject.getRows("Resource");
                while (unManagedComputerRowIterator.hasNext()) {
                    Row unManagedComputerRow = (Row) unManagedComputerRowIterator.next();
                    Map<String, Object> computerInfo = new LinkedHashMap<String, Object>();
                    computerInfo.put("resourceId", unManagedComputerRow.get("RESOURCE_ID"));
                    computerInfo.put("domain", unManagedComputerRow.get("DOMAIN_NETBIOS_NAME"));
                    computerInfo.put("resourceName", unManagedComputerRow.get("NAME"));
                    computerInfo.put("resourceType", unManagedComputerRow.get("RESOURCE_TYPE"));
                    Long officeID = (Long) dataObject.getValue("BranchMemberResourceRel", "BRANCH_OFFICE_ID", new Criteria(Column.getColumn("BranchMemberResourceRel", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL));
                    computerInfo.put("remoteOffice", dataObject.getValue("BranchOfficeDetails", "BRANCH_OFFICE_NAME", new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), officeID, QueryConstants.EQUAL)));
                    computerInfo.put("osName", dataObject.getValue("Computer", "OS_NAME", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
                    computerInfo.put("platform", dataObject.getValue("Computer", "OS_PLATFORM", new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), unManagedComputerRow.get("RESOURCE_ID"), QueryConstants.EQUAL)));
                    managedDCResouceEntityList.add(computerInfo);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getMessage());
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.getStackTrace());
            SyMLogger.error(logger, "test", "test", "exp", exp);
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp);
            logger.log(Level.SEVERE, "Exception occurred in Method Name" + methodName + "  Exception is :: " + exp.toString());
        }
        return managedDCResouceEntityList;
    }
    
    /**
     * Lists custom groups of category 1 or 5 and type 1, whether or not they are in the add-on,
     * each with its member ids. All members for the page are loaded with one query.
     */
    public List<Map<String, Object>> getDCManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> dcmanagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // The category and type filters are applied together; a group must pass both.
            Criteria dynamicCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{1, 5}, QueryConstants.IN);
            Criteria userCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), Integer.valueOf(1), QueryConstants.EQUAL);
            dynamicCG = dynamicCG.and(userCG);
            if (StringUtils.isNotEmpty(searchStr)) {
                dynamicCG = dynamicCG.and(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            selectQuery.setCriteria(dynamicCG);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CGR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));

            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            // The member query runs only when groups were found; with none, memberDo stays null
            // and the list comes back empty.
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            DataObject memberDo = null;
            List<Long> cgIds=new ArrayList<Long>();
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> cgRowIterator = dataObject.getRows("Resource");
                while (cgRowIterator.hasNext()) {
                    Row unManagedCGRow = cgRowIterator.next();
                    cgIds.add((Long) unManagedCGRow.get("RESOURCE_ID"));
                }
                // The skip flag is set before the member fetch and cleared in the finally block,
                // so it is reset on every path out of this method.
                CustomGroupUtil.setSkipCustomGroupMemberTree(true);
                memberDo = SyMUtil.getPersistence().get("CustomGroupMemberRel", new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgIds.toArray(), QueryConstants.IN));
            }
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> unManagedCGRowIterator = dataObject.getRows("Resource");
                while (unManagedCGRowIterator.hasNext()) {
                    Row unManagedCGRow = unManagedCGRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    Long cgResID=(Long) unManagedCGRow.get("RESOURCE_ID");
                    customGroupInfo.put("resourceId", (Long) unManagedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) unManagedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) unManagedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", unManagedCGRow.get("RESOURCE_TYPE"));
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    // The "groupCategory" entry is filled from the group's GROUP_TYPE column.
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);
                    List<Long> computerIds=new ArrayList<Long>();
                    if(memberDo!=null && !memberDo.isEmpty()){
                       Integer cgMemberShipType = new CustomGroupingHandler().getMemberShipTypeForCGID(cgResID);
                       Criteria criteria1;
                       // automated AD / workgroup groups also take the members of their mapped sub-groups
                       if(CGBasedOnADUtil.getInstance().isAutomatedADObjOrWorkgroupCG(String.valueOf(cgMemberShipType))){
                            // For automated AD or workgroup groups, members are matched against
                            // the group and all groups in its mapped tree; other groups match only
                            // their own id.
                            List<Long> allLevelCGIds=CustomGroupUtil.getAllMappedCGTree(cgResID);
                            allLevelCGIds.add(cgResID);
                            criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), allLevelCGIds.toArray(), QueryConstants.IN);
                        }else{
                            criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                        }
                        Iterator memberIterator = memberDo.getRows("CustomGroupMemberRel",criteria1);
                        while (memberIterator.hasNext()) {
                            Row computerRow = (Row) memberIterator.next();
                            computerIds.add((Long) computerRow.get("MEMBER_RESOURCE_ID"));
                        }
                    }
                    customGroupInfo.put("members", computerIds);
                    dcmanagedCGsList.add(customGroupInfo);
                }

            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        } finally {
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.FALSE);
        }
        return dcmanagedCGsList;
    }

    /**
     * Lists the custom groups held in SecurityManagedEntity, with no category or type filter.
     * Members are limited to computers that are in SecurityManagedResource.
     */
    public List<Map<String, Object>> getUESManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> securityManagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedEntity"));
            selectQuery.addJoin(new Join("SecurityManagedEntity", "CustomGroup", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // Without a search string the query has no criteria and lists every security-managed
            // group.
            if (StringUtils.isNotEmpty(searchStr)) {
                selectQuery.setCriteria(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CGR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));

            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            DataObject memberDo = null;
            List<Long> cgIds = new ArrayList<Long>();
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> cgRowIterator = dataObject.getRows("Resource");
                while (cgRowIterator.hasNext()) {
                    Row unManagedCGRow = cgRowIterator.next();
                    cgIds.add((Long) unManagedCGRow.get("RESOURCE_ID"));
                }
                SelectQuery memberSelectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                memberSelectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgIds.toArray(), QueryConstants.IN));
                // The inner join to SecurityManagedResource drops members that are not in the
                // add-on, so "members" can be shorter than the group's full membership.
                memberSelectQuery.addJoin(new Join("CustomGroupMemberRel", "SecurityManagedResource",
                        new String[]{"MEMBER_RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
                memberSelectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                memberSelectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                memberDo = SyMUtil.getPersistence().get(memberSelectQuery);
            }

            if ((dataObject != null) && (!dataObject.isEmpty())) {
                Iterator<Row> managedComputerRowIterator = dataObject.getRows("Resource");
                while (managedComputerRowIterator.hasNext()) {
                    Row managedCGRow = managedComputerRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    customGroupInfo.put("resourceId", (Long) managedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) managedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) managedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", managedCGRow.get("RESOURCE_TYPE"));
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), managedCGRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    // As in the DC listing, "groupCategory" carries the GROUP_TYPE value.
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);

                    List<Long> computerIds = new ArrayList();
                    if (memberDo != null && !memberDo.isEmpty()) {
                        Criteria criteria2 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), managedCGRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                        Iterator memberIterator = memberDo.getRows("CustomGroupMemberRel", criteria2);
                        while (memberIterator.hasNext()) {
                            Row computerRow = (Row) memberIterator.next();
                            computerIds.add((Long) computerRow.get("MEMBER_RESOURCE_ID"));
                        }
                    }
                    customGroupInfo.put("members", computerIds);
                    securityManagedCGsList.add(customGroupInfo);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getSecurityManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }

        return securityManagedCGsList;
    }

    /**
     * Lists custom groups of category 1 or 5 and type 1 that have no SecurityManagedEntity row,
     * each with members taken from the group and all its mapped groups.
     */
    public List<Map<String, Object>> getUESUnManagedCGsInfo(String searchStr, int rangeIndex, int limit, String sortOrder) {
        List<Map<String, Object>> dcmanagedCGsList = new ArrayList<Map<String, Object>>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            // A left join followed by a null SECURITY_MNGD_ENTITY_ID test keeps only groups not in
            // the add-on.
            selectQuery.addJoin(new Join("CustomGroup", "SecurityManagedEntity", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
            Criteria dynamicCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_CATEGORY"), new int[]{1, 5}, QueryConstants.IN);
            dynamicCG = dynamicCG.and(new Criteria(Column.getColumn("SecurityManagedEntity", "SECURITY_MNGD_ENTITY_ID"), (Object) null, QueryConstants.EQUAL));
            Criteria userCG = new Criteria(Column.getColumn("CustomGroup", "GROUP_TYPE"), 1, QueryConstants.EQUAL);
            dynamicCG = dynamicCG.and(userCG);
            if (StringUtils.isNotEmpty(searchStr)) {
                dynamicCG = dynamicCG.and(new Criteria(Column.getColumn("Resource", "NAME"), searchStr, 12, false));
            }
            selectQuery.setCriteria(dynamicCG);
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"));
            selectQuery.addSelectColumn(Column.getColumn("Resource", "RESOURCE_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID", "CGR_ID"));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "GROUP_TYPE"));
            boolean isAsc = true;
            if (StringUtils.isNotEmpty(sortOrder) && sortOrder.equalsIgnoreCase("desc")) {
                isAsc = false;
            }
            selectQuery.addSortColumn(new SortColumn("Resource", "NAME", isAsc));
            if (rangeIndex != -1) {
                selectQuery.setRange(new Range(rangeIndex, limit));
                selectQuery.setDistinct(true);
            }
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            // The skip flag is set before the per-group queries and reset on both the normal and
            // the exception path.
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.TRUE);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator<Row> unManagedCGRowIterator = dataObject.getRows("Resource");
                while (unManagedCGRowIterator.hasNext()) {
                    Row unManagedCGRow = unManagedCGRowIterator.next();
                    Map<String, Object> customGroupInfo = new LinkedHashMap<String, Object>();
                    customGroupInfo.put("resourceId", (Long) unManagedCGRow.get("RESOURCE_ID"));
                    customGroupInfo.put("domain", (String) unManagedCGRow.get("DOMAIN_NETBIOS_NAME"));
                    customGroupInfo.put("resourceName", (String) unManagedCGRow.get("NAME"));
                    customGroupInfo.put("resourceType", unManagedCGRow.get("RESOURCE_TYPE"));
                    Integer groupCategory = 0;
                    Criteria criteria = new Criteria(Column.getColumn("CustomGroup", "RESOURCE_ID"), unManagedCGRow.get("RESOURCE_ID"), QueryConstants.EQUAL);
                    groupCategory = (Integer) dataObject.getValue("CustomGroup", "GROUP_TYPE", criteria);
                    customGroupInfo.put("groupCategory", groupCategory);
                    SelectQuery query = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
                    query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"));
                    query.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"));
                    // One member query runs per group, covering every id returned by
                    // getAllMappedCGIds for that group.
                    Criteria criteria1 = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), CustomGroupUtil.getAllMappedCGIds(unManagedCGRow.get("RESOURCE_ID")), QueryConstants.IN);
                    query.setCriteria(criteria1);
                    DataObject memberDo = DataAccess.get(query);
                    List<Long> computerIds = DBUtil.getColumnValuesAsList(memberDo.getRows("CustomGroupMemberRel"), "MEMBER_RESOURCE_ID");

                    customGroupInfo.put("members", computerIds);
                    dcmanagedCGsList.add(customGroupInfo);
                }
            }
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.FALSE);
        } catch (Exception exp) {
            CustomGroupUtil.setSkipCustomGroupMemberTree(Boolean.FALSE);
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return dcmanagedCGsList;
    }

    /**
     * Maps known module names, matched case-insensitively, to localized display names; any other
     * name, or a lookup error, returns the name unchanged.
     */
    private String getUserFriendlyName(String addonName) {
        String userFriendlyName = addonName;
        try {
            if (addonName.equalsIgnoreCase("ApplicationControl")) {
                userFriendlyName = I18N.getMsg("smp.appctrl.commmon.application_control", new Object[0]);
            } else if (addonName.equalsIgnoreCase("DeviceControl")) {
                userFriendlyName = I18N.getMsg("smp.common.device_control", new Object[0]);
            } else if (addonName.equalsIgnoreCase("BitLocker")) {
                userFriendlyName = I18N.getMsg("dc.inv.BITLOCKER", new Object[0]);
            } else if (addonName.equalsIgnoreCase("Vulnerability")) {
                userFriendlyName = I18N.getMsg("dc.common.VULNERABILITY_MANAGEMENT", new Object[0]);
            } else if(addonName.equalsIgnoreCase("BrowserSecurity")){
                userFriendlyName =  I18N.getMsg("dc.common.BROWSER_SECURITY", new Object[0]);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return userFriendlyName;
    }

    /**
     * Returns the ids of security-managed custom groups that contain any of the given computers.
     */
    public List<Long> getSecurityManagedCGs(List<Long> computerIds) {
        List<Long> cgIds = new ArrayList<Long>();
        try {
            // Null or empty input returns an empty list without running a query.
            if (computerIds == null || computerIds.size() <= 0) {
                return cgIds;
            }
            // The inner joins keep only groups that contain at least one of the computers and that
            // also have a SecurityManagedEntity row.
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroup"));
            selectQuery.addJoin(new Join("CustomGroup", "CustomGroupMemberRel", new String[]{"RESOURCE_ID"}, new String[]{"GROUP_RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.addJoin(new Join("CustomGroup", "SecurityManagedEntity", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            selectQuery.setCriteria(new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), computerIds.toArray(), QueryConstants.IN));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroup", "RESOURCE_ID"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator<Row> iterator = dataObject.getRows("CustomGroup");
                while (iterator.hasNext()) {
                    Row cgRow = iterator.next();
                    cgIds.add((Long) cgRow.get("RESOURCE_ID"));
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in getDCManagedCGsInfo.  Exception is :: " + exp.getMessage());
        }
        return cgIds;
    }

    /**
     * Returns the direct members of one group that have no SecurityManagedResource row; an empty
     * result or an error gives an empty list.
     */
    public List<Long> fetchUnmanagedSecurityResourcesfromCG(Long cgId) {
        String methodName = "fetchResourceForCG";
        logger.log(Level.INFO, "Entered " + methodName);
        List resIds = new ArrayList();

        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomGroupMemberRel"));
            Criteria joinCriteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "MEMBER_RESOURCE_ID"), Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), QueryConstants.EQUAL);
            joinCriteria = joinCriteria.and(new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL));
            // The join condition itself matches on both member id and group id; the null test on
            // SECURITY_MNGD_RESOURCE_ID then keeps only members that found no row.
            selectQuery.addJoin(new Join("CustomGroupMemberRel", "SecurityManagedResource", joinCriteria, Join.LEFT_JOIN));
            selectQuery.addSelectColumn(Column.getColumn("CustomGroupMemberRel", "*"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"));
            Criteria criteria = new Criteria(Column.getColumn("CustomGroupMemberRel", "GROUP_RESOURCE_ID"), cgId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(Column.getColumn("SecurityManagedResource", "SECURITY_MNGD_RESOURCE_ID"), (Object) null, QueryConstants.EQUAL));
            selectQuery.setCriteria(criteria);
            DataObject doj = SyMUtil.getPersistence().get(selectQuery);
            if (!doj.isEmpty()) {
                Iterator<Row> cgResources = doj.getRows("CustomGroupMemberRel");
                resIds = DBUtil.getColumnValuesAsList(cgResources, "MEMBER_RESOURCE_ID");

            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " ::  Method : " + methodName + ".  Exception is :: ", e);
        }
        return resIds;
    }

    /**
     * Returns a copy of the input without ids that already have a SecurityManagedResource row,
     * querying in chunks of 5,000 ids. On error the copy keeps whatever was not removed yet.
     */
    private List<Long> removeExistingResourceIDs(List<Long> managedComputerIdList) {
        String methodName = "removeExistingResourceIDs";
        logger.log(Level.INFO, "Entered removeExistingResourceIDs");
        List<Long> newComputerList = new ArrayList<Long>();
        try {
            // The copy is what gets filtered; the input list, which may be a subList view, is only
            // read.
            newComputerList.addAll(managedComputerIdList);
            int rowIndex = 0;
            int batch = 5000;
            int listSize = managedComputerIdList.size();
            // Rounds the chunk count up. Example: 12,000 ids give 2 full chunks plus 1 for the
            // remaining 2,000, so 3 queries over [0,5000), [5000,10000) and [10000,12000).
            int loopCount = listSize / batch;
            loopCount = listSize % batch > 0 ? ++loopCount : loopCount;

            for (int index = 0; index < loopCount; index++) {
                // Math.min caps the last chunk at the list size, so the final subList never runs
                // past the end.
                List<Long> currentSelection = managedComputerIdList.subList(rowIndex, Math.min(rowIndex + batch, listSize));
                rowIndex += batch;
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
                selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
                Criteria resourceIdCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), currentSelection.toArray(), QueryConstants.IN);
                selectQuery.setCriteria(resourceIdCriteria);
                DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (!dataObject.isEmpty()) {
                    Iterator<Row> securityManagedResourceRowIterator = dataObject.getRows("SecurityManagedResource");
                    List<Long> existingResourceList = DBUtil.getColumnValuesAsList(securityManagedResourceRowIterator, "RESOURCE_ID");
                    // removeAll drops every copy of an existing id, including repeats of it within
                    // the input.
                    newComputerList.removeAll(existingResourceList);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, new StringBuilder().append("Exception occurred in Class : ").append(className)
                    .append(" ::  Method : ").append("removeExistingResourceIDs").append(".  Exception is :: ").append(exp.getMessage()).toString());
        }

        return newComputerList;
    }
}

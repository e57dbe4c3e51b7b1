/*
 * Reacts to license changes and server startup by switching application statuses, schedulers,
 * security add-ons, search param visibility and vulnerability data sync on or off. migrate and
 * reset each read flags from a diff JSON (isProductChanged, isModulesDisabled,
 * isModulepropertiesChanged, and the diff lists newlyEnabledModules or disabledModules). They also
 * compare the old and new License product names and module maps. StartUp refreshes application
 * state and then runs one-shot Security add-on steps keyed on parameters stored in the DB. Private
 * helpers hold the shared work: disableAddons, emptying the security managed tables, resetting
 * definition versions, and reading the trial expiry from the add-ons conf file. Most helpers catch
 * and log their own exceptions so that later steps still run.
 */
package com.me.dc.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.RowIterator;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.scheduler.SchedulerConstants;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.compliance.core.utils.ComplianceUtil;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.vulnerability.api.v1.service.NetworkDevicesService;
import com.me.dc.vulnerability.core.utils.VulUtil;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.addons.AddOnTrialHandler;
import com.me.devicemanagement.framework.addons.crypto.AddOnCryptoAPI;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.License;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.ServiceHandler;
import com.me.devicemanagement.framework.server.roles.handler.RoleHandlerImpl;
import com.me.devicemanagement.framework.server.search.AdvSearchProductSpecificHandler;
import com.me.devicemanagement.framework.server.search.AdvSearchUtil;
import com.me.devicemanagement.framework.server.search.SearchConfiguration;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCELicenseHandler implements ServiceHandler{

    private Logger logger = Logger.getLogger(DCELicenseHandler.class.getName());
    /**
     * Class name used only as a label inside log messages.
     */
    private static String className = "DCELicenseHandler";
    /**
     * Resolved once at class load from the server.home system property; if that property is unset
     * the path begins with the text null, the file is then not found, and
     * getSecurityAddonEvaluationDays returns 0.
     */
    private static String confFile = System.getProperty("server.home")+File.separator+"conf"+File.separator+"AddOns"+File.separator+"addonsTrial.conf";
    /**
     * Applies a license change in one pass: product-change work first, then module-driven app
     * status and scheduler disabling in its own try, then Security add-on trial handling if the
     * product names differ, and last the status, role and module JSON refresh. Any exception
     * outside the inner try is printed, and it stops every remaining step, including the final
     * refresh calls.
     */
    @Override
    public void migrate(JSONObject licenseDiffChecker, License oldLicenseobject, License newLicenseObject) 
    {
        try
        {
            // Only a Boolean true matches here. If the key is missing, org.json throws
            // JSONException, which the outer catch prints, and every later step is skipped.
            if(licenseDiffChecker.get("isProductChanged").equals(true))
            {
                AdvSearchProductSpecificHandler searchProductSpecificHandler = ApiFactoryProvider.getSearchProductSpecificHandler();
					searchProductSpecificHandler.updateMainIndexFile(Boolean.TRUE, "Migrated to DC");
				//for search
				if (SearchConfiguration.getConfiguration().isSearchEnabled()) {
					AdvSearchUtil.getInstance().setDocFileChecker();
					AdvSearchUtil.getInstance().setStaticFileChecker();
				}
				// To regenerate MSI while migrating
				Properties taskProps = new Properties();
                // The operation type and the current timestamp are handed to the scheduler API,
                // which runs the MSI creation task by class name asynchronously; the numeric
                // operation type is passed as given.
                taskProps.put("operationType", 6002);
                String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
                HashMap taskInfo = new HashMap<>();
                taskInfo.put("schedulerTime", System.currentTimeMillis());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName,taskInfo,taskProps);
                // Runs after the index and MSI steps; its DataAccessException is not caught
                // locally and ends in the outer catch.
                updateSearchParams();
            }
            // A separate try, so that a malformed diff or a failing module step is logged while
            // the product-change and refresh steps below still run.
            try
			{
			    
				JSONObject isModulepropertiesChanged = (JSONObject)licenseDiffChecker.get("isModulepropertiesChanged");
                // Module names that are new in this license, copied into a list so that contains
                // can be used by the checks below.
                JSONArray jArray=(JSONArray) ((JSONObject)licenseDiffChecker.get("diff")).get("newlyEnabledModules");
                ArrayList<String> newlyEnabledModules = new ArrayList<String>();
                    if (jArray != null) 
                    {
                        for (int i=0;i<jArray.length();i++)
                        { 
                            newlyEnabledModules.add(jArray.getString(i));
                        }
                    }
				// Runs when the Vulnerability module property changed to Boolean true or the
				// module was newly enabled; it resets and syncs the vulnerability scan
				// definitions, refreshes the compliance data zip and sets both diff settings to 1.
				if((isModulepropertiesChanged.has("Vulnerability") && isModulepropertiesChanged.get("Vulnerability").equals(true)) || (newlyEnabledModules.contains("Vulnerability")))
				{
                    updateVulScanZip();
                    ComplianceUtil.getInstance().updateComplianceDataZip();
                    PatchSummaryUtil.getInstance();
                    PatchSummaryUtil.updateDiffSettings("1","1");
				}
				// The next three checks follow the same rule for OSDeployer, MobileDevices and
				// BrowserSecurity, switching on the app statuses OSD, MDM and BSP in turn.
				if((isModulepropertiesChanged.has("OSDeployer") && isModulepropertiesChanged.get("OSDeployer").equals(true)) || (newlyEnabledModules.contains("OSDeployer"))){
					 DMApplicationHandler.updateDMApplicationStatus("OSD", true);
				}
				if((isModulepropertiesChanged.has("MobileDevices") && isModulepropertiesChanged.get("MobileDevices").equals(true)) || (newlyEnabledModules.contains("MobileDevices"))){
					 DMApplicationHandler.updateDMApplicationStatus("MDM", true);
				}
				if((isModulepropertiesChanged.has("BrowserSecurity") && isModulepropertiesChanged.get("BrowserSecurity").equals(true)) || (newlyEnabledModules.contains("BrowserSecurity"))){
					 DMApplicationHandler.updateDMApplicationStatus("BSP", true);
				}

				//Disabling schedulers of unused security modules.
				Set<String> usedModules = newLicenseObject.getModulePropertiesMap().keySet();
				ArrayList<String> schedulerNames = new ArrayList<>();
				if(!(usedModules.contains("Security")) && !(usedModules.contains("Vulnerability"))) {
					schedulerNames.add("VulSummaryGeneration");
					schedulerNames.add("VulDailyTasks");
					schedulerNames.add("MCSummaryGeneration");
				}
				if(!(usedModules.contains("Security")) && !(usedModules.contains("BrowserSecurity"))) {
					schedulerNames.add("BSPConfigStatusUpdateNew");
					schedulerNames.add("BSPDownloadHistoryCleanNew");
				}
				if(!(usedModules.contains("Security")) && !(usedModules.contains("BitLocker"))) {
					schedulerNames.add("BLMTrashCleanupDailyTasks");
				}

				if(!(usedModules.contains("Security")) && !(usedModules.contains("ApplicationControl"))) {
					schedulerNames.add("EventFeedCleanupTask");
					schedulerNames.add("AppCtrlSummaryComputationTask");
				}
				if(!usedModules.contains("Security") && !usedModules.contains("DeviceControl")){
					schedulerNames.add("DCMDeviceAuditDailyTasks");
					schedulerNames.add("DCMFileAuditDailyTasks");
					schedulerNames.add("DCMTrashCleanupDailyTasks");
					schedulerNames.add("DCMFileShadowDailyTasks");
				}
				if(!usedModules.contains("Security") && !usedModules.contains("EndpointDLP")){
					schedulerNames.add("DLPPolicyStatusUpdateTask");
					schedulerNames.add("DLPEventReportUpdate");
					schedulerNames.add("DLPEventReportCleanUp");
					schedulerNames.add("CleanUntrackedDLPFiles");
					schedulerNames.add("DLPEventCollectionIntervalUpdate");
				}
				// The weekly task is disabled only when none of the seven security-related modules
				// is licensed, the same test that removeSecurityManagerResourceData uses.
				if(!(usedModules.contains("Security")) && !(usedModules.contains("Vulnerability")) && !(usedModules.contains("BrowserSecurity")) && !(usedModules.contains("BitLocker")) && !(usedModules.contains("ApplicationControl")) && !(usedModules.contains("DeviceControl")) && !(usedModules.contains("EndpointDLP"))){
					schedulerNames.add("SecurityAddonWeeklyTasks");
				}
				if(!schedulerNames.isEmpty())
				{
					for(String schedulerName : schedulerNames)
					{
						// Schedulers are only disabled here; nothing in this method turns a
						// scheduler back on for a module that is licensed.
						ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, schedulerName);
					}
				}
			}
			catch(Exception e){
				 logger.log(Level.SEVERE, "Exception occurred while checking isModulepropertiesChanged; app status updation skipped",e);}


			//Product changed
			if (!oldLicenseobject.getProductName().equals(newLicenseObject.getProductName())) {
				if(!SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"))
				{
					SyMUtil.updateSyMParameter("ENABLE_ADDON_TRIAL", "Yes");
				}
				else {
					// Days left in the Security add-on trial, or 0 when they cannot be read; with
					// days remaining, every managed computer is added as a security managed
					// resource and entity, and SECURITY_ADDON_ENABLED_ONCE is recorded.
					int trialDays = getSecurityAddonEvaluationDays();
					if(trialDays > 0)
					{
						SecurityAddonHandler addonHandler = new SecurityAddonHandler();
						addonHandler.addMultipleSecurityManagedResources(addonHandler.getManagedComputerIdList());
						addonHandler.addMultipleSecurityManagedEntity(addonHandler.getManagedComputerIdList(),false);
						SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ONCE", "True");
					}
					// Runs whether or not trial days remain, switching the Security add-on off and
					// regenerating the customers' add-on metadata.
					this.disableAddons();
				}
			}
			// Empties the security managed tables when the new license holds none of the security
			// modules; it logs its own failures, so the refresh calls below still run.
			removeSecurityManagerResourceData(newLicenseObject.getModulePropertiesMap().keySet());
			// These refresh calls run on every migrate that gets this far, product change or not;
			// the OSDeployer module state is set true whatever the license.
			DMApplicationHandler.updateDMApplicationStatus("DC", true);
			DMApplicationHandler.resetApplicationState();
			DMApplicationHandler.setDCModulesInExtn();
			PatchUtil.getInstance().generateAgentProdutModuleJSON();
            RoleHandlerImpl.getInstance().handleUserModuleRoles();
            DMModuleHandler.updateDMModuleStateInDB("OSDeployer", true);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }
    
    /**
     * Empties SecurityManagedResource and SecurityManagedEntity through delete queries that carry
     * no criteria, but only when the given module set lacks all seven of Security, Vulnerability,
     * BrowserSecurity, BitLocker, ApplicationControl, DeviceControl and EndpointDLP. A failure is
     * logged with its message only, not its stack.
     */
    private void removeSecurityManagerResourceData(Set<String> usedModules)
	{
		logger.log(Level.INFO, "Invoke the removeSecurityManagerResourceData method. Module details "+usedModules);
		try
		{
			if((!usedModules.contains("Security")) && (!usedModules.contains("Vulnerability")) && (!usedModules.contains("BrowserSecurity")) && (!usedModules.contains("BitLocker")) && (!usedModules.contains("ApplicationControl")) && (!usedModules.contains("DeviceControl")) && !(usedModules.contains("EndpointDLP")))
			{

				DeleteQuery securityManagedResourceDeleteQuery = new DeleteQueryImpl("SecurityManagedResource");
				DeleteQuery securityManagedEntityDeleteQuery = new DeleteQueryImpl("SecurityManagedEntity");
				// Resource rows are deleted before entity rows; if the first delete throws, the
				// second is not attempted.
				SyMUtil.getPersistence().delete(securityManagedResourceDeleteQuery);
				SyMUtil.getPersistence().delete(securityManagedEntityDeleteQuery);

				logger.log(Level.INFO, "Delete SMR table data");
			}
		}
		catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occurred deleting the Security Manager Resource Data"+exp.getMessage());
		}
		logger.log(Level.INFO, "Executed the removeSecurityManagerResourceData method");
	}

    /**
     * Reads every SearchParams row and sets IS_VISIBLE to the string false for the seven params
     * named below and to true for all others, then writes the whole DataObject back in one
     * persistence update. Example: a row named dc.js.common.SD becomes false, while a row whose
     * name is not in the list becomes true even if it was false before.
     */
    private void updateSearchParams() throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SearchParams"));
        selectQuery.addSelectColumn(Column.getColumn("SearchParams", "*"));
        String params = "dc.js.common.CONFIG,dc.js.common.SD,dc.js.common.TOOLS,dc.js.common.REP,dc.js.common.SOM,dc.js.common.RDS,dc.js.common.GENERAL";
		// Arrays.asList gives a fixed-size list used only for contains lookups; the match is exact
		// and case-sensitive.
		List<String> list = Arrays.asList(params.split(","));
		DataObject object = DataAccess.get(selectQuery);
		RowIterator d = (RowIterator) object.getRows("SearchParams");
            while (d.hasNext()) {
                Row row = d.next();
				String param = (String) row.get("PARAM_NAME");
				if (list.contains(param)) {
					row.set("IS_VISIBLE", "false");
					object.updateRow(row);
				} else {
						row.set("IS_VISIBLE", "true");
						object.updateRow(row);
				}
            }
		// Rows are only staged on the DataObject inside the loop; nothing is stored until this
		// call.
		SyMUtil.getPersistence().update(object);
    }

    /**
     * Refreshes application state, module extension data and user module roles, then, for non-MSP
     * setups only, runs the one-time Security add-on steps in this order: initial trial, free
     * edition, trial edition. Each of those three catches its own exceptions, so one failing does
     * not skip the next; the outer catch covers the isMSP lookup.
     */
    @Override
    public void StartUp() 
    {
        DMApplicationHandler.resetApplicationState();
		DMApplicationHandler.setDCModulesInExtn();
		RoleHandlerImpl.getInstance().handleUserModuleRoles();
		try{
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP() ;
			if(!isMSP)
			{
				initialTrialStartup();
				freeEditionPPM();
				trialEditionPPM();
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception while enabling security addons for trial edition  ppm"+ e);
		}
    }

	/**
	 * Enables the Security add-on once, on a first start with an evaluation license, where an
	 * absent DC_INSTALL_STARTUP parameter marks the first run. The parameter is written before the
	 * add-on is enabled, so a failure while enabling is logged and not retried on the next
	 * startup. With a non-evaluation license the parameter stays unset, so the check repeats on
	 * every start.
	 */
	public void initialTrialStartup() throws Exception {
		try {
			String isFirstStartUp = SyMUtil.getSyMParameterFromDB("DC_INSTALL_STARTUP");
			boolean isTrialEdition = LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense();
			logger.log(Level.INFO, "Entered DC Initial Startup method. Not Applicable for Point Product startup.");

			if (isFirstStartUp == null && isTrialEdition) {
				SyMUtil.updateSyMParameter("DC_INSTALL_STARTUP", "true");
				JSONObject jsonObject = new JSONObject();
				// Status 1 asks AddOnHandler to enable the named add-on; disableAddons sends 0 for
				// the opposite.
				jsonObject.put("add_on_name", "Security");
				jsonObject.put("status", "1");
				enableSecurityAddonsForSecurityEdition(jsonObject);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while enabling security addons for trial edition " + e);
		}
	}

    /**
     * One-shot step keyed on SecurityAddon_Trial_Edition_Enabled: when it reads true in any letter
     * case, it is set to false first and the Security add-on is then enabled. A null or any other
     * value only logs that the step does not apply.
     */
    public void trialEditionPPM() throws Exception
	{
		try
		{
			String isExistingTrialEnabled  = SyMUtil.getSyMParameterFromDB("SecurityAddon_Trial_Edition_Enabled");
			if(isExistingTrialEnabled != null && isExistingTrialEnabled.equalsIgnoreCase("true"))
			{
				SyMUtil.updateSyMParameter("SecurityAddon_Trial_Edition_Enabled", "false");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("add_on_name","Security");
				jsonObject.put("status","1");
				enableSecurityAddonsForSecurityEdition(jsonObject);
			}
			else
			{
				logger.log(Level.INFO,"Trial Edition PPM not applicable");
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception while enabling security addons for trial edition  ppm"+ e);
		}
	}
    /**
     * Enables or disables the add-on described by jsonObject through AddOnHandler. When that
     * reports success on a non-MSP setup and the request has no customer_id, it puts the current
     * customer id into the same jsonObject and updates that customer's add-on status, so the
     * caller's object is changed. Exceptions are logged, not rethrown.
     */
    private void enableSecurityAddonsForSecurityEdition(JSONObject jsonObject) throws Exception
	{
		logger.log(Level.INFO,"DCLicenseHandler, Startup method invoked");
		try
		{
			boolean status = AddOnHandler.getInstance().enableOrDisableAddOns(jsonObject);
			if(status)
			{
				boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
				if(!isMSP && !jsonObject.has("customer_id"))
				{
					jsonObject.put("customer_id",CustomerInfoUtil.getInstance().getCustomerId());
					AddOnHandler.getInstance().updateAddOnStatusForCustomers(jsonObject);
				}
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception while enabling security addons" + e);
		}
	}

	/**
	 * One-shot step keyed on SecurityAddon_Free_Edition_Enabled: when it reads true in any case,
	 * the flag is set to false and every managed computer id is passed as a JSON array to
	 * SecurityLicenseFacade.movedToLicensed. Because the flag is cleared first, a later failure is
	 * only logged and the step does not run again.
	 */
	public void freeEditionPPM() throws Exception
	{
		try
		{
			String isExistingFreeEditionEnabled  = SyMUtil.getSyMParameterFromDB("SecurityAddon_Free_Edition_Enabled");
			if(isExistingFreeEditionEnabled != null && isExistingFreeEditionEnabled.equalsIgnoreCase("true"))
			{
				SyMUtil.updateSyMParameter("SecurityAddon_Free_Edition_Enabled", "false");
				SecurityAddonHandler addonHandler = new SecurityAddonHandler();
				List<Long> freeEditionResIdList = addonHandler.getManagedComputerIdList();
				SecurityLicenseFacade licenseFacade = new SecurityLicenseFacade();
				licenseFacade.movedToLicensed(AddonUtils.getInstance().convertListToJSONArray(freeEditionResIdList));
			}
			else
			{
				logger.log(Level.INFO,"Free Edition PPM not applicable");
			}
		}
		catch(Exception e)
		{
			logger.log(Level.SEVERE,"Exception while enabling security addons for free edition ppm "+ e);
		}
	}

    /**
     * Undoes what migrate sets up: the search index flag is set FALSE, the MSI is regenerated, app
     * statuses of disabled modules are switched off, compliance configs are suspended when
     * Vulnerability is disabled, and add-ons are torn down on a product change. There is no inner
     * try, so a missing diff key prints the stack trace and skips all later steps, including the
     * network device and application status updates.
     */
    @Override
    public void reset(JSONObject licenseDiffChecker, License oldLicenseobject, License newLicenseObject) 
    {
        try
        {
            if(licenseDiffChecker.get("isProductChanged").equals(true))
            {
                AdvSearchProductSpecificHandler searchProductSpecificHandler = ApiFactoryProvider.getSearchProductSpecificHandler();
					searchProductSpecificHandler.updateMainIndexFile(Boolean.FALSE, "Migrated from DC");
				Properties taskProps = new Properties();
                taskProps.put("operationType", 6002);
                String taskClassName = "com.adventnet.sym.server.agent.task.AsynAgentMSICreationTask";
                HashMap taskInfo = new HashMap<>();
                taskInfo.put("schedulerTime", System.currentTimeMillis());
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName,taskInfo,taskProps);
            }
            // Requires both the isModulesDisabled key and diff.disabledModules; each disabled
            // module name is matched exactly.
            if(licenseDiffChecker.get("isModulesDisabled").equals(true))
            {
                JSONArray jsonObject=(JSONArray) ((JSONObject)licenseDiffChecker.get("diff")).get("disabledModules");
                ArrayList<String> disabledModules = new ArrayList<String>();
                JSONArray  jArray = jsonObject;
                    if (jArray != null) 
                    {
                        for (int i=0;i<jArray.length();i++)
                        { 
                            disabledModules.add(jArray.getString(i));
                        }
                    }
                // Each if guards only the single statement below it.
                if(disabledModules.contains("OSDeployer"))
				DMApplicationHandler.updateDMApplicationStatus("OSD", false);
				if(disabledModules.contains("BrowserSecurity"))
				DMApplicationHandler.updateDMApplicationStatus("BSP", false);
				if(disabledModules.contains("MobileDevices"))
				DMApplicationHandler.updateDMApplicationStatus("MDM", false);
				if(disabledModules.contains("Vulnerability"))
				ComplianceUtil.getInstance().suspendComplianceConfigs();
            }
			// Set to true here regardless of which modules were disabled above.
			DMModuleHandler.updateDMModuleStateInDB("OSDeployer", true);
			if (!oldLicenseobject.getProductName().equals(newLicenseObject.getProductName())) {
				// Security addon trial
				if(!SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"))
				{
					// With the trial flag off, each add-on in the listener handler map that is not
					// already disabled and has a non-empty DataObject is disabled one by one. The
					// security managed tables are then emptied and the security manager is
					// switched off with 0.
					SyMUtil.updateSyMParameter("ENABLE_ADDON_TRIAL", "Yes");
					SecurityAddonHandler securityAddonHandler = new SecurityAddonHandler();
					SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
					List<HashMap<String, Object>> handlerMapList = SecurityAddonListenerHandler.getHandlerClassMapList();
					for(HashMap<String, Object> addonHandlerMap : handlerMapList) {
						String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
						if (securityAddonHandlerUtil.isAddonDisabled(addonName)) {
							continue;
						}
						DataObject dataObject = securityAddonHandlerUtil.getAddonsDObyAddonName(addonName);
						if (dataObject != null && !dataObject.isEmpty()) {
							securityAddonHandler.disableAddon(dataObject);
						}
					}

					this.truncateAddonsAndSecurityManagedResources();
					//DisableSecurityManager service
					securityAddonHandlerUtil.enableOrDisableSecurityManager(0);
				}
				else
				{
					// With the trial flag on, the Security add-on is switched off through
					// disableAddons instead of add-on by add-on.
					this.disableAddons();
				}
				//For disabling security addon weekly tasks
				SecurityAddonHandler addonHandler = new SecurityAddonHandler();
				// Runs in both branches of a product-name change.
				addonHandler.changeWeeklySchedulerState(Boolean.FALSE);
			}
			// Runs on every reset that reaches this point, using the new license's product code.
			NetworkDevicesService.getInstance().disableNetworkDevices(newLicenseObject.getProductCode());
            DMApplicationHandler.updateDMApplicationStatus("DC", false);
            DMApplicationHandler.resetApplicationState();
            DMApplicationHandler.setDCModulesInExtn();
			PatchUtil.getInstance().generateAgentProdutModuleJSON();
            
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
        }
    }


   /**
    * Picks which vulnerability definitions to reset before a sync. If both the gunzip archive and
    * the patch scan gz exist, only the first missing file among the misconfig scan data, the
    * MisconfigEngine dll and the ServerDetectionChecks dll triggers a reset, and nothing is reset
    * when all three exist. If either base file is missing, vulnerable-scan-data-gunzip and
    * vulnerablepatchscan are reset. Example: base files and misconfig scan data present with the
    * dll absent resets MisconfigEngine in both tables.
    */
   private void updateVulScanZip() throws Exception
    {
        String vulScanGunZipPath= DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vulnerable-resources"+File.separator+"vulnerable-patch-scan-data-gunzip.7z";
        String vulScanZipPath= DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vulnerable-resources"+File.separator+"vulnerable-patch-scan-data.xml.gz";
		String misconfigScanZipPath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vulnerable-resources"+File.separator+"misconfig-scan-data.xml.gz";
		String misconfigDllPath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vulnerable-resources"+File.separator+"MisconfigEngine.dll.gz";
		String serverDetectionDllPath = DCMetaDataUtil.getInstance().getClientDataDir()+File.separator+"vulnerable-resources"+File.separator+"ServerDetectionChecks.dll.gz";
        
        if(ApiFactory.getFileAccessAPI().isFileExists(vulScanGunZipPath) && ApiFactory.getFileAccessAPI().isFileExists(vulScanZipPath))
        {
			if(!ApiFactory.getFileAccessAPI().isFileExists(misconfigScanZipPath)){
				// The module name array holds one empty string, so the module-version update only
				// matches rows whose name is empty, while the vulnerablepatchscan definition is
				// reset.
				updateVersionForSync(new String[] {""},new String[]{"vulnerablepatchscan"});
			}
			else if(!ApiFactory.getFileAccessAPI().isFileExists(misconfigDllPath)){
				updateVersionForSync(new String[] {"MisconfigEngine"},new String[]{"MisconfigEngine"});
			}
			else if(!ApiFactory.getFileAccessAPI().isFileExists(serverDetectionDllPath)){
				updateVersionForSync(new String[] {"ServerDetectionChecks"},new String[]{"ServerDetectionChecks"});
			}
        }
		else
		{
            updateVersionForSync(new String[] {"vulnerable-scan-data-gunzip"},new String[]{"vulnerablepatchscan"});
        }
        // The DB sync and global metadata generation run in every case, after any -1 writes above.
        ApiFactoryProvider.getPatchDBAPI().updateDBSync();
        VulUtil.getInstance().generateVulGlobalMetaData();
    }

    /**
     * Writes -1 to DEFINITION_VERSION of DefinitionMetaData rows whose DEFINITION_NAME is in
     * defNames, then to CRS_MODULE_VERSION of LocalCRSModuleData rows whose joined
     * CRSModuleVersions MODULE_NAME is in moduleNames. The updates are separate calls; if the
     * first throws, the second is skipped and the trace is printed rather than thrown.
     */
    private void updateVersionForSync(String[] moduleNames, String [] defNames) 
    {
        try
        {
            
            UpdateQuery updateQuery = new UpdateQueryImpl("DefinitionMetaData");						  
			Criteria defNameCriteira = new Criteria(Column.getColumn("DefinitionMetaData", "DEFINITION_NAME"), defNames, QueryConstants.IN);		
			updateQuery.setCriteria(defNameCriteira);	
			updateQuery.setUpdateColumn("DEFINITION_VERSION", -1);		
			DataAccess.update(updateQuery);
            
            UpdateQuery updateQuery2 = new UpdateQueryImpl("LocalCRSModuleData");
            // The inner join on CRS_MODULE_ID lets the criteria filter on the module name held in
            // CRSModuleVersions.
            Join crsModuleVersionJoin = new Join("LocalCRSModuleData", "CRSModuleVersions",
                    new String[]{"CRS_MODULE_ID"}, new String[]{"CRS_MODULE_ID"}, Join.INNER_JOIN);
            updateQuery2.addJoin(crsModuleVersionJoin);
            Criteria verCrit = new Criteria(Column.getColumn("CRSModuleVersions", "MODULE_NAME"), moduleNames, QueryConstants.IN);
            updateQuery2.setCriteria(verCrit);
            updateQuery2.setUpdateColumn("CRS_MODULE_VERSION",-1);
            DataAccess.update(updateQuery2);
			
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Switches the Security add-on off with status 0, across all customers for MSP setups and
	 * otherwise through the per-customer status update. It then regenerates add-on metadata and DS
	 * metadata files: for MSP, for each customer of the logged-in user; otherwise, for the single
	 * current customer. Any exception is logged with its message and ends the method, leaving
	 * later customers unprocessed.
	 */
	private void disableAddons() {
		String methodName = "disableAddons";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("add_on_name","Security");
			jsonObject.put("status","0");

			AddOnHandler.getInstance().enableOrDisableAddOns(jsonObject);
			if(CustomerInfoUtil.getInstance().isMSP())
			{
				AddOnHandler.getInstance().enableOrDisableAddOnsForAllCustomers(jsonObject);
			}
			else
			{
				AddOnHandler.getInstance().updateAddOnStatusForCustomers(jsonObject);
			}
			Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
			if(CustomerInfoUtil.getInstance().isMSP())
			{
				for (Map customerMap : customerList) {
					// Concatenating with an empty string accepts a Long or a String id alike; a
					// missing id gives the text null, which Long.parseLong rejects, so the loop
					// ends through the catch.
					long customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
					AddOnHandler.getInstance().generateAddonsMeta(customerId);
					SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
				}
			}
			else
			{
				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				AddOnHandler.getInstance().generateAddonsMeta(customerId);
				SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: " +exp.getMessage());
		}
	}

	/**
	 * Returns the days left in the Security add-on trial. It returns 0 when the trial flag is off,
	 * the trial period diff is below 1, the conf file is missing or lacks the expiry key, or any
	 * step throws. The key is Security plus AddOnTrialHandler.addOnTrialExpKey; its value is
	 * decrypted to epoch milliseconds and compared with the current time through getDateDiff.
	 */
	private int getSecurityAddonEvaluationDays() {
		int evaluationDays = 0;
		long expiryTrialTime = 0;
		try {
			if(SecurityAddOnFlags.getInstance().isAddOnTrialEnabled("Security"))
			{
				Long diffDate = AddOnTrialHandler.getInstance().getAddOnTrialPeriodDiff("Security");
				// A null diff fails on unboxing here; the NullPointerException is caught and 0 is
				// returned.
				if(diffDate >= 1 && new File(confFile).exists())
				{
					Properties addOnProps = this.loadProperties(confFile);
					if(addOnProps != null)
					{
						String addOnTrialValidity = addOnProps.getProperty("Security"+AddOnTrialHandler.addOnTrialExpKey);
						if(addOnTrialValidity != null)
						{
							String expiryDate = AddOnCryptoAPI.getInstance().decrypt(addOnTrialValidity);
							expiryTrialTime = Long.parseLong(expiryDate);
							Long currentTime = System.currentTimeMillis();
							// The long from getDateDiff goes through a string to an int; a value
							// outside int range throws NumberFormatException, which is caught
							// below and gives 0.
							evaluationDays = Integer.parseInt(String.valueOf(AddOnTrialHandler.getDateDiff(currentTime, expiryTrialTime)));
						}
					}
				}
			}
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in getBrowserSecurityAddonEvaluationDays.  Exception is :: " +exp.getMessage());
		}
		return evaluationDays;
	}

	/**
	 * Returns the loaded properties, or an empty Properties object when the file is absent or
	 * loading fails, so the result is never null. The finally block closes the stream when load
	 * threw before the close inside the try; closing a FileInputStream a second time has no
	 * effect.
	 */
	private Properties loadProperties(String confFile)
	{
		Properties properties = new Properties();
		FileInputStream fis = null;
		try
		{
			if(new File(confFile).exists())
			{
				fis = new FileInputStream(confFile);
				properties.load(fis);
				fis.close();
			}
		}catch(Exception exp)
		{
			logger.log(Level.SEVERE, "Exception occurred in loadProperties.  Exception is :: " +exp.getMessage());
		}
		finally
		{
			try
			{
				if(fis!= null)
					fis.close();
			}
			catch(Exception exp)
			{
				logger.log(Level.WARNING, "Error occurred while closing FileInputStream in loadProperties :: Exception is :: " +exp.getMessage());
			}
		}
		return properties;
	}

	/**
	 * Empties SecurityManagedResource and then SecurityManagedEntity without checking licensed
	 * modules, unlike removeSecurityManagerResourceData; a failure in the first delete skips the
	 * second and is only logged.
	 */
	private void truncateAddonsAndSecurityManagedResources() {
		String methodName = "truncateAddonsAndSecurityManagedResources";
		try {
			DeleteQuery securityManagedResourceDeleteQuery = new DeleteQueryImpl("SecurityManagedResource");
			DeleteQuery securityManagedEntityDeleteQuery = new DeleteQueryImpl("SecurityManagedEntity");
			SyMUtil.getPersistence().delete(securityManagedResourceDeleteQuery);
			SyMUtil.getPersistence().delete(securityManagedEntityDeleteQuery);
		} catch (Exception exp) {
			logger.log(Level.SEVERE, "Exception occurred in Class : "+className+" ::  Method : "+methodName+".  Exception is :: " +exp.getMessage());
		}
	}
}

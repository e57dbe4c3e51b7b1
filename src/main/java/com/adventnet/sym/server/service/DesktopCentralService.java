/*
 * Runs the lifecycle of the main desktop management server service and chooses on-premise or cloud
 * variants by the SAS flag from CustomerInfoUtil. Creating the service loads and initializes a
 * service handler by reflection and then registers the REST controller groups. The synchronous
 * start loads a handler again and runs its synchronous initiation, then performs a series of
 * startup jobs, most of them gated by flag rows in the SoMParams table that each job deletes once
 * it has done its work. The asynchronous start takes its handler from the API factory instead. All
 * these methods share the static handlerObj, and stopping destroys whichever handler was stored
 * there last, so one of the create or start methods must run before stop.
 */
package com.adventnet.sym.server.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.util.AgentSettingsUtil;
import com.adventnet.sym.server.util.SoMApprovalUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.jersey.DCCoreJerseyController;
import com.me.dc.common.core.DCProvider;
import com.me.dc.common.customcolumn.core.CustomColumnCoreUtil;
import com.me.dc.common.customcolumn.reports.CRCustomColumnListenerImpl;
import com.me.dc.common.customcolumn.reports.FilterCustomColumnListenerImpl;
import com.me.dc.configuration.api.jersey.ConfigJerseyController;
import com.me.dc.credential.api.v1.controller.CredentialJerseyControllers;
import com.me.dc.customgroup.api.jersey.CGJerseyControllers;
import com.me.dc.integration.api.jersey.EmsAlertJerseyControllers;
import com.me.dc.integration.api.jersey.IntegrationJerseyControllers;
import com.me.dc.integration.mdm.mdmactions.LicenseAction;
import com.me.dc.inventory.api.jersey.InventoryJerseyController;
import com.me.dc.license.api.v1.controller.LicenseJerseyController;
import com.me.dc.securitymgmt.api.jersey.SecurityMgmtJerseyControllers;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import com.me.dc.server.jersey.DCJerseyController;
import com.me.dc.softwaredeployment.api.jersey.SoftwareDeployJerseyController;
import com.me.dc.som.api.jersey.SoMJerseyControllers;
import com.me.dc.tools.common.api.jersey.ToolsJerseyControllers;
import com.me.dc.uac.api.v1.controller.UacJerseyControllers;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.service.AbstractServiceImpl;
import com.me.devicemanagement.framework.server.service.ServiceHandlerAPI;
import com.me.devicemanagement.framework.start.util.WebServerUtil;
import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONObject;

public class DesktopCentralService extends AbstractServiceImpl {

    private Logger logger = Logger.getLogger("DCServiceLogger");
    /**
     * Shared by every instance and lifecycle method; synchronousCreate, asynchronousStart and
     * synchronousStart each replace it, so its value depends on which of them ran most recently.
     */
    private static ServiceHandlerAPI handlerObj = null;
    /**
     * Handler classes are named as strings and loaded with Class.forName, so the choice between
     * them is made only at run time.
     */
    private static String onPremiseHandler = "com.me.dconpremise.server.service.DCServiceHandler";
    private static String cloudHandler     = "com.me.dccloud.server.service.DCServiceHandler";
    /**
     * Passed to WebServerUtil.setInstanceClass in synchronousStart, matching the handler variant
     * that is chosen there.
     */
    private static final String ONPREMISE_WEBSERVERUTIL_IMPL = "com.me.dconpremise.start.util.WebServerUtilImpl";
    private static final String CLOUD_WEBSERVERUTIL_IMPL = "com.me.dccloud.start.util.WebServerUtilImpl";
    /**
     * One generator shared by the three places that build agent protection secret keys.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Reflection failures (missing class, no accessible constructor) propagate to the caller, and
     * in that case registerJerseyControllers is never reached.
     */
    public void synchronousCreate(DataObject dobj) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        logger.log(Level.INFO, "Creating DesktopCentral Service...");
        logger.log(Level.INFO, "_____________________________________________________________________________________________");
        CustomerInfoUtil.getInstance();
        // A SAS deployment gets the cloud handler; any other deployment gets the on-premise
        // handler; both paths call initialize on the new instance.
        if (!CustomerInfoUtil.isSAS()) {
            handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
            handlerObj.initialize();
        } else {
            handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
            handlerObj.initialize();
        }
        // Runs only after the handler has initialized without throwing.
        registerJerseyControllers();
    }

    public void synchronousDestroy() {
    }

    @Override
    public void asynchronousStart() throws Exception{
    	//initialize the threadPool instance in DCServiceHandler
    	handlerObj = DCApiFactoryProvider.getDCServiceHandler();
    	handlerObj.asynchronousInitiate();
    }
    
    public void synchronousStart() throws Exception {
        logger.log(Level.INFO, "Starting DesktopCentral Service...");
        com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance();
        if (!com.adventnet.sym.server.admin.CustomerInfoUtil.isSAS()) {
            // The WebServerUtil implementation is set before the handler is created and initiated,
            // using the same SAS check that picks the handler.
            WebServerUtil.setInstanceClass(ONPREMISE_WEBSERVERUTIL_IMPL);
            handlerObj = (ServiceHandlerAPI) Class.forName(onPremiseHandler).newInstance();
            handlerObj.synchronousInitiate();
        } else {
            WebServerUtil.setInstanceClass(CLOUD_WEBSERVERUTIL_IMPL);
            handlerObj = (ServiceHandlerAPI) Class.forName(cloudHandler).newInstance();
            handlerObj.synchronousInitiate();
        }
        // A missing parameter or the text "false" in any case schedules the credential migration
        // task on asynchThreadPool; any other value, for example "true", skips it, and this method
        // does not change the flag itself.
        String migrationFlag = SyMUtil.getSyMParameterFromDB("CONFIG_CRED_MIGRATION");
	if(migrationFlag == null || migrationFlag.equalsIgnoreCase("false")){
		HashMap taskInfoMap = new HashMap();
		taskInfoMap.put("taskName", "ConfigCredMigrationTask");
		Properties taskProp = new Properties();
		ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.config.task.ConfigCredentialMigrationTask", taskInfoMap, taskProp, "asynchThreadPool");
	 }
        // Order matters for the standalone case: when the default customer has no protection row
        // and AGENT_PROT_SETTING exists, the populate step builds that row and deletes the flag,
        // so the regenerate step that follows finds no flag and returns; regenerateSecretKey then
        // has a row to update.
        populateDefaultCustomerProtectionSettings();
        regenerateAgentProtectionSettings();
        regenerateSecretKey();
        associateApprovalSettingsForDefaultCustomer();
        handleFreeLicenseWithMoreComputers();
        registerCustomColumnListenerForCR();
        registerCustomColumnListenerForFilters();
        // The custom report task is considered only for MSP installations.
        if(com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP()) {
        	createCustomReportModificationTask();
        }
    }
    
    /**
     * Acts only while the FREE_EDITION_EXCESS_HANDLING SoM parameter exists and deletes it at the
     * end whatever the license is, so the check runs once; if anything throws first, the parameter
     * stays and the check repeats on the next start.
     */
    void handleFreeLicenseWithMoreComputers(){
    	try{
	    	String paramName = "FREE_EDITION_EXCESS_HANDLING";
	    	String somParam = SoMUtil.getSoMParameter(paramName);
	    	if(somParam == null){
	    		return;
	    	}
	    	boolean isFreeLicense = LicenseProvider.getGeneralLicenseAPI().isFreeLicense();	    
	    	//license false handling for >25 comps.	    	
	    	if(isFreeLicense){
		    	boolean isLicenseResolveRequired = isLicenseResolveRequired();
		    	if(isLicenseResolveRequired){
		    		// Only an existing parameter is reset to "false"; when it is absent, nothing
		    		// is written.
		    		String symParam = SyMUtil.getSyMParameter("free_edition_computer_defined");
		    		if(symParam != null){
			    		SyMUtil.updateSyMParameter("free_edition_computer_defined", "false");
			    		logger.log(Level.INFO, "Updated system param to false to force license");
		    		}
		    	}
	    	}
	    	SoMUtil.deleteSoMParameter(paramName);
    	} catch(Exception e){
    		logger.log(Level.INFO, "Exception while handling free edition excess PPM");
    	}    	
    }
    
    /**
     * Adds managed computers, devices under modern management and servers, then compares the sum
     * with 25. Example: 20 computers plus a managedCount of 8 gives 28, which returns true; 20
     * computers plus 3 servers gives 23, which returns false.
     */
    private boolean isLicenseResolveRequired(){
    	final boolean serverPropertyPresent = LicenseProvider.getInstance().isServerPropertyPresent();
    	int managedComputersCount = LicenseProvider.getInstance().getDCLicenseAPI().getManagedComputersCount(serverPropertyPresent);
    	boolean isModernManagementCapable = ApiFactoryProvider.getMDMDCIntegrationUtilAPI().isModernManagementCapable();
    	int serverLicenseCount = 0, managedDeviceCount = 0;
    	if(isModernManagementCapable){
    		JSONObject licenseDetails = SoMApiFactoryProvider.getSoMDependenciesApi().licenseListener(LicenseAction.GET_USAGE_DETAILS);
    		// Null license details or a missing managedCount key count as zero devices.
    		managedDeviceCount = licenseDetails != null ? licenseDetails.optInt("managedCount",0) : 0;
    		managedComputersCount += managedDeviceCount; 
    	}
    	if(serverPropertyPresent){
    		try{
    			serverLicenseCount = SoMUtil.getInstance().getManagedServersCount(null);
    			// More than 5 managed servers is enough to return true, whatever the computer
    			// count.
    			if(serverLicenseCount > 5){
    				return true;
    			}
    		}catch(Exception e){
    			// When the server count throws, serverLicenseCount stays 0 and only the computer
    			// and device totals decide the result.
    			logger.log(Level.INFO, "Exception in get managed server count in PPM",e);
    		}
    	}    	
    	managedComputersCount += serverLicenseCount;
    	if(managedComputersCount > 25){
    		return true;
    	}
    	return false;
    }
    
	private void createCustomReportModificationTask() {
		String taskClassName;
		HashMap taskInfoMap;
		try {
			// Schedules the one-time task only when the status parameter reads false; a missing
			// parameter gives true, so nothing is scheduled.
			if (!getCustomReportModificationTaskStatus()) {
				Properties taskProps = new Properties();
				taskProps.put("taskName", "CustomReportModificationTask");
				taskClassName = "com.adventnet.sym.server.admin.task.CustomReportModificationOneTimeTask";
				taskInfoMap = new HashMap();
				// The current time is passed as the scheduler time, and the task runs on
				// somAsynchPool.
				taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, taskProps,
						"somAsynchPool");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while creating CustomReportModificationTask", e);
		}

	}
	
	//Returns false only when the CR_SYNC_TASK_STATUS parameter is set to false
	private boolean getCustomReportModificationTaskStatus() throws Exception {
		String paramName = "CR_SYNC_TASK_STATUS";
		boolean status = Boolean.TRUE;
		String somParamValue = SoMUtil.getSoMParameter(paramName);
		// The comparison ignores case, so "FALSE" also counts as false; null or any other text
		// leaves the status true.
		if (somParamValue != null && somParamValue.equalsIgnoreCase("false")) {
			status = Boolean.FALSE;
		}
		return status;
	}
	
    
    /**Associates approval settings with the default customer when none exist yet.
     */
    private void associateApprovalSettingsForDefaultCustomer() {
    	SoMApprovalUtil somApprovalUtil = SoMApprovalUtil.getInstance();
    	
    	//associate approval settings table only for standalone dc
        if (!com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSPorSAS()) {
        	Long customerId = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getDefaultCustomer();
        	// Acts only when a default customer id exists and no approval settings are stored for
        	// it yet, so later starts make no changes.
        	if (customerId != null && somApprovalUtil.getApprovalSettingsDO(customerId).isEmpty()) {
				somApprovalUtil.associateApprovalSettings(customerId, "false");
				if (SyMUtil.isStandaloneServer()) {
					// DNS name criteria are prefilled only on a standalone server.
					somApprovalUtil.prefillDnsNameCriteria(customerId);
				}
			}
        }
    }
    
	private void registerCustomColumnListenerForFilters() {
		// for filter customcolumn
		FilterCustomColumnListenerImpl filterCustomColumnListener = new FilterCustomColumnListenerImpl();
		// Each start registers a new listener instance with CustomColumnCoreUtil.
		CustomColumnCoreUtil.addCustomColumnListener(filterCustomColumnListener);

	}
    /**
     * Like the filter listener, a new instance is added on each call; this method is static and
     * synchronized on the class.
     */
    private static synchronized void registerCustomColumnListenerForCR() {
        // for cr customcolumn
    	CRCustomColumnListenerImpl crCustomColumnListener = new CRCustomColumnListenerImpl();
        CustomColumnCoreUtil.addCustomColumnListener(crCustomColumnListener);
       
    }
    
    /**
     * Gated by the AGENT_PROT_SETTING SoM parameter. Builds one AgentProtectionSettings row per
     * customer from that customer's post-install settings, adds all rows in a single call, updates
     * the global flags for MSP, regenerates each customer's settings files and only then deletes
     * the parameter. A caught exception leaves the parameter in place, so the whole job runs again
     * on the next start.
     */
    private void regenerateAgentProtectionSettings() {
    	try{
    		DataObject dataObject = DataAccess.get("SoMParams", new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AGENT_PROT_SETTING", QueryConstants.EQUAL, false));
    		if(dataObject.isEmpty()) {
    			return;
    		}
    		Long[] customersList = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getCxIdsWithMspFilter(0);
    		// A null customer list ends the job and leaves the parameter in place.
    		if(customersList == null) {
    			return;
    		}
    		DataObject protectionSettingsDO = new WritableDataObject();
    		// Both start as true and are combined with AND for every customer; with an empty
    		// customer list they stay true.
    		boolean agentUninstallRestrictStatus = true;
    		boolean agentStopRestrictStatus = true;
    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentPostInstSettings"));
    		selectQuery.addSelectColumn(Column.getColumn("AgentPostInstSettings", "*"));
    		// Every customer's post-install row is loaded in one query and then picked out in
    		// memory in the loop.
    		DataObject postInstDO = DataAccess.get(selectQuery);
    		for(Long customerID  : customersList){
        		Row postInstRow = postInstDO.getRow("AgentPostInstSettings", new Criteria(new Column("AgentPostInstSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        		// The seed is the current time in milliseconds followed by the customer id; for
        		// example, time 1000 and customer 7 give "10007". RandomStringUtils then picks 16
        		// characters at random from the seed's characters, so the key holds only those
        		// characters, and the crypto API encrypts it before it is stored.
        		String secretKey = String.valueOf(SyMUtil.getCurrentTimeInMillis()) + customerID;
        		secretKey = RandomStringUtils.random(16, 0, 0, false, false, secretKey.toCharArray(), SECURE_RANDOM);
        		secretKey = ApiFactoryProvider.getCryptoAPI().encrypt(secretKey, 9);
        		boolean hideUninstall = false;
        		boolean protectService = false;
        		// A customer with no post-install row gets both restrictions off.
        		if (postInstRow != null)
        		{
        			hideUninstall = (Boolean) postInstRow.get("HIDE_UNINSTALL");
        			protectService = (Boolean) postInstRow.get("SERVICE_PROTECT");
        		}
        		// The global flag stays on only if every customer has it on; for example, one
        		// customer hiding uninstall and another not gives a global value of 0.
        		agentUninstallRestrictStatus &= hideUninstall;
    			agentStopRestrictStatus &= protectService;
	
    			// add the rows of AgentProtectionSettings table
				Row protectionRow = new Row("AgentProtectionSettings");
				protectionRow.set("CUSTOMER_ID", customerID);
				protectionRow.set("AGENT_UNINSTALL_RESTRICT", hideUninstall ? 1 : 0);
				protectionRow.set("AGENT_STOP_RESTRICT", protectService ? 1 : 0);
				protectionRow.set("SECRET_KEY", secretKey);
				protectionSettingsDO.addRow(protectionRow);
       		}
    		DataAccess.add(protectionSettingsDO);
    		if (com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSP()) {
    			// Only MSP installs update the global table; no criteria is set on this update.
    			UpdateQuery updateQuery = new UpdateQueryImpl("GlobalAgentProtectionSettings");
    			updateQuery.setUpdateColumn("AGENT_UNINSTALL_RESTRICT", agentUninstallRestrictStatus?1:0);
    			updateQuery.setUpdateColumn("AGENT_STOP_RESTRICT", agentStopRestrictStatus?1:0);
    			DataAccess.update(updateQuery);
    		}
    		//Regenerate agent setting files for all customers
    		for(Long customerID : customersList){
    			// Settings files are regenerated one customer at a time, after the rows are
    			// stored.
    			AgentSettingsUtil.regenerateAgentProtectionSettings(Collections.singletonList(customerID), true, true, true); //No I18N
    		}
    		DataAccess.delete("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AGENT_PROT_SETTING", QueryConstants.EQUAL, false));
    	}
    	catch (DataAccessException | SyMException e) {
    		logger.log(Level.WARNING, "Caught exception while regenerating agent protection setting files, method :: regenerateAgetProtectionSettings()"); //No I18N
    	}
    }
    
	/**
	 * Runs only outside MSP and SAS, and only when the default customer has no
	 * AgentProtectionSettings row yet; the new row is added to that same empty data object and
	 * persisted, then the customer's settings files are regenerated.
	 */
	private void populateDefaultCustomerProtectionSettings() {
		if (!com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSPorSAS()) {
			try {
				Long customerID = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getDefaultCustomer();
				DataObject protectionSettingsDO = SyMUtil.getPersistence().get("AgentProtectionSettings", new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
				if (protectionSettingsDO.isEmpty()) {
					boolean agentUninstallRestrict = false;
					boolean agentStopRestrict = false;
					Row row = new Row("AgentProtectionSettings");
					row.set("CUSTOMER_ID", customerID);
					DataObject somParamsDO = DataAccess.get("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AGENT_PROT_SETTING", QueryConstants.EQUAL, false));
					// Restriction flags are copied from post-install settings only while
					// AGENT_PROT_SETTING exists; otherwise both are stored as 0.
					if (!somParamsDO.isEmpty()) {
						DataObject postInstDO = DataAccess.get("AgentPostInstSettings", new Criteria(Column.getColumn("AgentPostInstSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL, false));
						Row postInstRow = postInstDO.getRow("AgentPostInstSettings", new Criteria(new Column("AgentPostInstSettings", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
						if (postInstRow != null) {
							agentUninstallRestrict = (Boolean) postInstRow.get("HIDE_UNINSTALL");
							agentStopRestrict = (Boolean) postInstRow.get("SERVICE_PROTECT");
						}
						// The flag is deleted here, which stops regenerateAgentProtectionSettings
						// from also processing it during the same start.
						DataAccess.delete("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "AGENT_PROT_SETTING", QueryConstants.EQUAL, false));
					}
					row.set("AGENT_UNINSTALL_RESTRICT", agentUninstallRestrict ? 1 : 0);
					row.set("AGENT_STOP_RESTRICT", agentStopRestrict ? 1 : 0);
					// Uses the same key derivation as regenerateAgentProtectionSettings: time plus
					// customer id as the seed, 16 random characters from it, then encryption.
					String key = String.valueOf(SyMUtil.getCurrentTimeInMillis()) + customerID;
					key = RandomStringUtils.random(16, 0, 0, false, false, key.toCharArray(), SECURE_RANDOM);
					key = ApiFactoryProvider.getCryptoAPI().encrypt(key, 9);
					row.set("SECRET_KEY", key);
					protectionSettingsDO.addRow(row);
					DataAccess.add(protectionSettingsDO);
					AgentSettingsUtil.regenerateAgentProtectionSettings(Collections.singletonList(customerID), true, true, true); //No I18N
				}
			} catch (DataAccessException e) {
				logger.log(Level.WARNING, "Caught exception while adding default customer for agent security setting method :: populateDefaultCustomer()"); //No I18N
			}
		}
	}

	private void regenerateSecretKey() {
		try {
			// Only the default customer of a non-MSP, non-SAS install is handled.
			if(com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().isMSPorSAS()) {
				return;
			}
			Long customerId = com.adventnet.sym.server.admin.CustomerInfoUtil.getInstance().getDefaultCustomer();
			DataObject dataObject = DataAccess.get("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "SECRET_KEY_REGENERATION", QueryConstants.EQUAL, false));
			if(dataObject.isEmpty()) {
				return;
			}
			// A new key is generated, stored and pushed to the settings files only when the stored
			// key is empty; both branches delete the SECRET_KEY_REGENERATION flag, so the check
			// happens once unless an exception stops it first.
			if(AgentSettingsUtil.getUninstallOTPParams(customerId).get("SECRET_KEY").equals("")) {
				String secretKey = String.valueOf(SyMUtil.getCurrentTimeInMillis()) + customerId;
				secretKey = RandomStringUtils.random(16, 0, 0, false, false, secretKey.toCharArray(), SECURE_RANDOM);
				secretKey = ApiFactoryProvider.getCryptoAPI().encrypt(secretKey, 9);
				UpdateQuery updateQuery = new UpdateQueryImpl("AgentProtectionSettings");
				Criteria criteria = new Criteria(Column.getColumn("AgentProtectionSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
				updateQuery.setCriteria(criteria);
				updateQuery.setUpdateColumn("SECRET_KEY", secretKey);
				// The update is limited to the default customer's row by the criteria set above.
				SyMUtil.getPersistence().update(updateQuery);
				AgentSettingsUtil.regenerateAgentProtectionSettings(Collections.singletonList(customerId), true, true, true); //No I18N
				DataAccess.delete("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "SECRET_KEY_REGENERATION", QueryConstants.EQUAL, false));
			}
			else {
				DataAccess.delete("SoMParams",new Criteria(Column.getColumn("SoMParams", "PARAM_NAME"), "SECRET_KEY_REGENERATION", QueryConstants.EQUAL, false));
			}
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception in regenerating Secret Key : ", e); //No I18N
		}
	}
    /**
     * Destroys whichever handler was stored last; this expects a create or start method to have
     * set handlerObj.
     */
    public void synchronousStop() throws Exception {
        handlerObj.destroy();
    }


    /**
     * Registers method references that supply controller classes with the JerseyControllerLoader
     * singleton, each grouped under a provider key. Most groups use DCProvider.DCAPI, EMS alerts
     * use the framework EMSAPI provider, and the credential, UAC and license groups use the
     * provider that each of those classes returns.
     */
    private void registerJerseyControllers() {
		JerseyControllerLoader instance = JerseyControllerLoader.getInstance();
		instance.addControllerClasses(DCProvider.DCAPI,
				com.me.dc.server.jersey.DCJerseyController::dcCoreAPIJerseyControllers);

		instance.addControllerClasses(DCProvider.DCAPI,
				com.me.dc.server.jersey.DCJerseyController::dcReportsAPIJerseyControllers);

        // A single call can pass several supplier references under one provider.
        instance.addControllerClasses(DCProvider.DCAPI,
                SoMJerseyControllers::somJerseyControllers,
                CGJerseyControllers::cgJerseyControllers);
        instance.addControllerClasses(DCProvider.DCAPI,
                                    IntegrationJerseyControllers::integrationJerseyControllers);
                    
        instance.addControllerClasses(JerseyControllerLoader.FWProvider.EMSAPI,
                                    EmsAlertJerseyControllers::emsAlertJerseyControllers);
        instance.addControllerClasses(CredentialJerseyControllers.getProvider(),CredentialJerseyControllers::getJerseyControllers); 
    instance.addControllerClasses(UacJerseyControllers.getProvider(), UacJerseyControllers::getJerseyControllers);
    instance.addControllerClasses(LicenseJerseyController.getProvider(), LicenseJerseyController::getJerseyControllers);

    instance.addControllerClasses(DCProvider.DCAPI, SecurityMgmtJerseyControllers::getSecurityMgmtJerseyControllers);


        instance.addControllerClasses(DCProvider.DCAPI,
                        ConfigJerseyController::configJerseyController);
        instance.addControllerClasses(DCProvider.DCAPI,
                        SoftwareDeployJerseyController::softwareDeployJerseyController);
        instance.addControllerClasses(DCProvider.DCAPI,
                        InventoryJerseyController::inventoryJerseyController);
        instance.addControllerClasses(DCProvider.DCAPI,
                        ToolsJerseyControllers::toolsJerseyControllers);
        instance.addControllerClasses(DCProvider.DCAPI,
        		DCJerseyController::customFieldAPIJerseyControllers);
        instance.addControllerClasses(DCProvider.DCAPI,
        		DCCoreJerseyController::dcCoreJerseyControllers);

    }
}

/*
 * Hooks the security add-on subsystem into the server's service lifecycle by extending
 * AddOnService. On start it registers listeners and security modules, then runs one-time or
 * flagged maintenance steps. Each step is gated by a SyM parameter and usually resets or deletes
 * that parameter afterwards, so it runs only on the start that sees the flag set. These steps
 * rewrite AddOns rows, master-repository entries and per-customer metadata files. Which steps run
 * depends on whether the server is SAS, MSP, RAP, OSD or a point product, and on the product-name
 * property. On stop it removes the listeners and deregisters the modules.
 */
package com.me.dc.server.addons.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomGroupUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMHandler;
import com.adventnet.sym.server.component.AppControlComponentUpgrade;
import com.adventnet.sym.server.component.BitlockerComponentUpgrade;
import com.adventnet.sym.server.component.BrowserSecurityComponentUpgrade;
import com.adventnet.sym.server.component.DeviceControlComponentUpgrade;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEDynamicDBHandler;
import com.manageengine.service.MeAgentServerConstants;
import com.me.dc.common.api.v1.service.DCAddonAPIService;
import com.me.dc.server.addons.SecurityAddOnFreeEditionHandler;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.customer.listener.SecurityAddonCustomerListener;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.license.listener.RAPAddonLicenseListener;
import com.me.dc.server.addons.license.listener.SecurityAddonLicenseListener;
import com.me.dc.server.addons.listener.AddOnsSoMListener;
import com.me.dc.server.addons.listener.SecurityAddonCGListener;
import com.me.dc.server.addons.listener.handler.FreeAddOnListenerHandler;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnConstants;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.addons.service.AddOnService;
import com.me.devicemanagement.framework.server.components.ComponentUpgrade;
import com.me.devicemanagement.framework.server.customer.CustomerHandler;
import com.me.devicemanagement.framework.server.license.LicenseListenerHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.simple.JSONObject;

public class DCAddOnService extends AddOnService {
	
	DCAddonAPIService addonService = new DCAddonAPIService();
    @Override
    public void synchronousCreate(DataObject dataObject)throws Exception{
        super.synchronousCreate(dataObject);
    }

    public void asynchronousStart()throws Exception{
    }

    /**
     * Calls the parent start first, then builds the add-on state in a fixed order: listeners, then
     * MSP cleanup, then module registration, then the branch chosen by product name. A SAS server
     * skips everything inside the non-SAS block and only reaches the component-upgrade
     * registration at the end. Exceptions from the steps not wrapped in try/catch propagate out of
     * this method.
     */
    @Override
    public void synchronousStart()throws Exception {
        super.synchronousStart();
        
        SecurityAddOnFlags.getInstance();
        JSONObject securityOnelineLoggerObj = new JSONObject();
        // The condition reduces to "not both SAS and MSP". For example, on-premise MSP registers
        // the listener, while SAS MSP does not.
        if(!CustomerInfoUtil.isSAS() || (CustomerInfoUtil.isSAS() && !CustomerInfoUtil.getInstance().isMSP())) {
            SoMHandler.getInstance().addSoMListener(AddOnsSoMListener.getInstance());
        } 
        
        if(!CustomerInfoUtil.isSAS()) {
        	
        	LicenseListenerHandler.getInstance().addLicenseListener(SecurityAddonLicenseListener.getInstance());
		    FreeAddOnListenerHandler.getInstance().addFreeAddOnListener(SecurityAddOnFreeEditionHandler.getInstance());
            CustomGroupUtil.getInstance().addCustomGroupListener(SecurityAddonCGListener.getInstance());
            
            // The customer listener is added only for MSP, so per-customer add-on handling applies
            // only when multiple customers exist.
            if(CustomerInfoUtil.getInstance().isMSP()) {
            	CustomerHandler.getInstance().addCustomerListener(new SecurityAddonCustomerListener());
            } 
            
            DCMetaDataUtil util = new DCMetaDataUtil();
            SecurityAddonHandler  addonHandler = new SecurityAddonHandler();
            SecurityAddonHandlerUtil  addonHandlerUtil = new SecurityAddonHandlerUtil();
            SecurityAddonHandlerUtil  securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            Logger.getLogger("SecurityAddonLogger").log(Level.INFO,"Inside Start");
            
            if(CustomerInfoUtil.getInstance().isMSP()){
	        	//MSPHandling
	            String securityAddonUIApplicable = SyMUtil.getSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE");
	            // A missing or empty value is defaulted to "No"; any existing value is kept.
	            if (securityAddonUIApplicable == null || securityAddonUIApplicable.equals("")) {
	            	SyMUtil.updateSyMParameter("SECURITY_ADDON_UI_PAGE_APPLICABLE", "No");
	            }
	            // On MSP the managed preference is forced to "All" on every start, before the
	            // later preference logic.
	            SyMUtil.updateSyMParameter("managedPreference", "All");
	            String isBSPEnabled = SyMUtil.getSyMParameter("BROWSER_SECURITY_ENABLED_IN_MSP");
	            // After the per-customer rebuild, the flag is set to "updated", which no longer
	            // matches "true", so this rebuild runs once.
	            if (isBSPEnabled != null && isBSPEnabled.equalsIgnoreCase("true")) {
	            	AddOnHandler amdonHandler = AddOnHandler.getInstance();
	            	List<Long> customerIDS = getCustomerList();
	                if (customerIDS != null) {
	                    for (Long customerID : customerIDS) {
	                    	// For each customer, the status-change meta parameter and repository
	                    	// data are deleted before the add-on meta is regenerated, so the
	                    	// regenerated files carry no stale status-change entry.
	                    	util.deleteMasterMetaDataParam("addon-status-change", customerID);
	                    	util.deleteMasterRepositoryData("AddOnStatusChange", customerID);
	                    	amdonHandler.generateAddonsMeta(customerID);
	                    	SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerID);
	                    	
	                    }
	                }
	                // Setting this to a non-null value makes the later "deleted meta entry"
	                // cleanup, which runs only when the parameter is null, skip on a later start.
	                SyMUtil.updateSyMParameter("SECURITY_ADDON_META_ENTRY_DELETED", "Yes-MSP");
	                SyMUtil.updateSyMParameter("BROWSER_SECURITY_ENABLED_IN_MSP", "updated");
	            }
        	}
            
            // Modules are registered after all listeners and before any branch that reads
            // SecurityAddonListenerHandler.getHandlerClassMapList(); synchronousStop undoes this
            // with deregisterSecurityModules().
            SecurityAddonListenerHandler.getInstance().registerSecurityModules();

            String productName = SyMUtil.getProductProperty("productname");
            // This branch is for point-product installs: the product name must match neither of
            // the two names tested here nor the summary name, and the install must be neither RAP
            // nor OSD.
            if ((!productName.contains("Endpoint Central") && !productName.contains("Patch Manager Plus")) && !CustomerInfoUtil.getInstance().isRAP() && !CustomerInfoUtil.isOSDProduct() 
                   && !productName.contains("Summary Server")) {
            	
                String addonStatusTablePopulated = SyMUtil.getSyMParameter("ADDON_STATUS_POPULATED");
                String pointProductStatusUpdated = SyMUtil.getSyMParameter("POINT_PRODUCT_STATUS_UPDATED");
                
	            // Runs when either flag is missing or not exactly "Yes"; both are set to "Yes"
	            // right after initialize, so this block normally runs once.
	            if ((addonStatusTablePopulated == null || !addonStatusTablePopulated.equals("Yes")) || (pointProductStatusUpdated ==null || !pointProductStatusUpdated.equals("Yes"))) {
	                	String pointProductAddonName = null;
	                	// The first matching product check picks the add-on name; when none
	                	// matches the name stays null, and initialize then skips the point-product
	                	// row update and only resets the Security row.
	                	if(CustomerInfoUtil.isVMPProduct()){
	                		pointProductAddonName = "Vulnerability";
	                	} else if (CustomerInfoUtil.isACPProduct()) {
	                		pointProductAddonName = "ApplicationControl";
	                	} else if(CustomerInfoUtil.isBSPProduct()){
	                		pointProductAddonName = "BrowserSecurity";
	                	} else if(CustomerInfoUtil.isDCPProduct()){
	                		pointProductAddonName = "DeviceControl";
	                	} else if(CustomerInfoUtil.isDLPProduct()){
	                		pointProductAddonName = "EndpointDLP";
	                	}
	                	
	                	
	                	// initialize logs and swallows its own exceptions, so the flags below are
	                	// set even if that update failed.
	                	initialize(pointProductAddonName);
						SyMUtil.updateSyMParameter("ADDON_STATUS_POPULATED", "Yes");
						SyMUtil.updateSyMParameter("POINT_PRODUCT_STATUS_UPDATED", "Yes");

						
					    SyMUtil.updateSyMParameter("ENABLE_ADDON_TRIAL", "Yes");
					    
						SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ONCE", "True");
					     
	                    AddOnHandler amdonHandler = AddOnHandler.getInstance();
	                    List<Long> customerList = getCustomerList();
	                    // Each customer gets its add-on meta regenerated, then its DS metadata
	                    // files; the boolean result of the DS update is only logged.
	                    for (Long customerId : customerList) {
	                    	  amdonHandler.generateAddonsMeta(customerId);
	                          boolean dsMetaUpdateStatus =  SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);               	 
	                          Logger.getLogger("SecurityAddonLogger").log(Level.INFO,"Status of meta data generation:"+dsMetaUpdateStatus);               	 
	                    }

	            }
	            
	        	String scheduler_param = SyMUtil.getSyMParameter("PointProductSchedulerDisable");
	        	// Case-insensitive "yes" triggers this block; the parameter is deleted at its end,
	        	// so it runs on one start only.
	        	if (scheduler_param != null && scheduler_param.equalsIgnoreCase("yes")) {
	
	                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("MeApplicationAgentStatus"));
	                selectQuery.addSelectColumn(Column.getColumn("MeApplicationAgentStatus", "APPLICATION_AGENT_ID"));
	                selectQuery.addSelectColumn(Column.getColumn("MeApplicationAgentStatus", "ME_APPLICATION_AGENT_STATUS_ID"));
	                DataObject dataObject = com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().get(selectQuery);
	                // getRow returns the first MeApplicationAgentStatus row, so only that row's
	                // agent id is used.
	                Row row = dataObject.getRow("MeApplicationAgentStatus");
	                Long appId = row.getLong("APPLICATION_AGENT_ID");
	                JSONArray meApplicationStatusArray = new JSONArray();
	                org.json.JSONObject obj = new org.json.JSONObject();
	                // A one-element status array is built with fixed tenant reference and status
	                // values and passed on to proceedMEStatusUpdate.
	                obj.put("APPLICATION_AGENT_ID", appId);
	                obj.put("TENANT_REF_ID", 1L);
	                obj.put("STATUS", 1);
	                meApplicationStatusArray.put(obj);
	
	                addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
	                
	        		List<Long> customerIdList = null;
					// Unlike the other loops, this list comes from CustomerInfoUtil rather than
					// getCustomerList.
					customerIdList = CustomerInfoUtil.getInstance().getCustomerIdList();
					
					DCMetaDataUtil metadataUtil = DCMetaDataUtil.getInstance();
					if (customerIdList != null && customerIdList.size() > 0) {
						for (Object customerID : customerIdList) {
							// Converting through the string form accepts any element whose
							// toString is a decimal number, e.g. Long 5 becomes "5" and then 5L.
							long customerId = Long.parseLong(customerID + "");
							// The client data directory here is resolved from the tenant id
							// returned by addOrUpdateTenantDetails. Metadata is rebuilt only for
							// customers whose agent meta file exists in that directory.
							Long meTenantId = MEDynamicDBHandler.getInstance().addOrUpdateTenantDetails(customerId);
							if(ApiFactory.getFileAccessAPI().isFileExists(MeAgentServerConstants.getFullClientDataDirByTargetId(meTenantId)+ File.separator + MeAgentServerConstants.meFwAgentMetaFile)){
								
								metadataUtil.addOrUpdateCustomerMeta("me-fw-agent", customerId);
								metadataUtil.generateCustomerMetaData(customerId);
							}
						}
					}
		            
		            SyMUtil.deleteSyMParameter("PointProductSchedulerDisable");
	        	}
	       
	        }
        	
            else if ((productName.contains("Endpoint Central") || productName.contains("Summary Server"))) {
                // Runs only when the parameter equals "Yes"; it is set to "No" at the end, so it
                // runs once per time something else sets it back to "Yes".
                String postPPMInitializationNeeded = SyMUtil.getSyMParameter("POST_PPM_SECURITY_MODULE_INITIALIZATION_NEEDED");
                if (postPPMInitializationNeeded != null && postPPMInitializationNeeded.equals("Yes")) {
                	
                	// The weekly scheduler is turned on exactly when the "Security" add-on is not
                	// disabled, and off otherwise.
                	if(!securityAddonHandlerUtil.isAddonDisabled("Security")){ 
                		addonHandler.changeWeeklySchedulerState(true);
                	}else{
                		addonHandler.changeWeeklySchedulerState(false);
                	}
                	
                	if(EMSServiceUtil.isSecurityEnabled()){
                        DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
                        // An expiry of "never" (any case) is stored as given. Any other value is
                        // parsed with formatDate and stored as its epoch-millisecond value in
                        // string form.
                        if(dcLicenseHandler.getProductExpiryDate().equalsIgnoreCase("never")){
                              SyMUtil.updateSyMParameter("SECURITY_ADDON_LICENSE_EXPIRY_DATE", dcLicenseHandler.getProductExpiryDate()); 
                        }else{
                              SyMUtil.updateSyMParameter("SECURITY_ADDON_LICENSE_EXPIRY_DATE", SecurityLicenseFacade.getSecurityLicenseImpl().formatDate(dcLicenseHandler.getProductExpiryDate()," ").getTime()+"");
                        }
                  }
                    
            	    List<HashMap<String, Object>> handlerClassMapList = SecurityAddonListenerHandler.getHandlerClassMapList();
            	    for (HashMap<String, Object> handlerClassMap : handlerClassMapList) {
						org.json.JSONObject jsonObject = new org.json.JSONObject();
						// The map value is cast to int, so it must be an Integer; any other type
						// throws ClassCastException, which is not caught here.
						int status = (int) handlerClassMap.get("ADDONSTATUS_DURING_SERVER_STARTUP");

						AddOnsApplicationHandler addOnsApplicationHandler = (AddOnsApplicationHandler) handlerClassMap
								.get("ADDON_HANDLER_INSTANCE");
						
						jsonObject.put("status", status);
						// One JSON object is reused for all customers; only "customer_id" changes
						// between calls, and "status" stays the handler's startup status.
						List<Long> customerList = getCustomerList();
						for (Long customerId : customerList) {
							jsonObject.put("customer_id", customerId);
							try {
								// Pre-handling runs before post-handling. If either throws, both
								// reverts run regardless of which step failed, and the loop
								// continues with the next customer.
								addOnsApplicationHandler.addOnPreHandling(status, jsonObject);
								addOnsApplicationHandler.addOnPostHandling(status, jsonObject);
							} catch (Exception exp) {
								addOnsApplicationHandler.addOnPreHandlingRevert(status, jsonObject);
								addOnsApplicationHandler.addOnPostHandlingRevert(status, jsonObject);
								Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE,
										"Error occurred during Pre/Post handling Revert :: Exception is :: " + exp.getMessage());
							}
						}
					}

                SyMUtil.updateSyMParameter("POST_PPM_SECURITY_MODULE_INITIALIZATION_NEEDED", "No");
                }

                // Only the exact string "true" triggers this check.
                String isAddonExistInMasterMeta = SyMUtil.getSyMParameter("IS_ADDON_STATUS_FILE_EXIST");
                if (isAddonExistInMasterMeta != null && isAddonExistInMasterMeta.equals("true")) {
				    List<Long> customerList = getCustomerList();
				    String addOnJSONFile = AddOnConstants.meta_FILE;
				    List<Long> removeCustomerEntryList = new ArrayList<>();
				    for (Long customerId : customerList) {
				        String fileName = DCMetaDataUtil.getInstance().getClientDataDir(customerId)+ File.separator + addOnJSONFile;
				        File fName = new File(fileName);
				        // A customer is queued for cleanup when the add-on meta file is absent
				        // from its client data directory; customers that have the file are left
				        // alone.
				        if (!fName.exists()) {
				        	removeCustomerEntryList.add(customerId);
		                }
				    }

				    // The value is the negation of the delete result. A successful delete, or an
				    // empty list, gives false, stored as "false", and the master meta is then
				    // rebuilt. A failed delete gives true, which keeps the parameter "true" so the
				    // check repeats on the next start. For example, customers 1 and 2 with the
				    // file missing for 2 queue [2]; the delete succeeds, the parameter becomes
				    // "false", and customer 2's master meta is regenerated.
				    boolean value = !removeAddonEntryFromMasterMeta(removeCustomerEntryList);
				    SyMUtil.updateSyMParameter("IS_ADDON_STATUS_FILE_EXIST", String.valueOf(value));
				    if(!value){
				        regenerateMasterMetaData(removeCustomerEntryList);
				    }
				}

                String deletedMetaEntry = SyMUtil.getSyMParameter("SECURITY_ADDON_META_ENTRY_DELETED");
                // Only a missing parameter triggers the cleanup; any stored value, including
                // "Yes-MSP" from the MSP block, skips it.
                if (deletedMetaEntry == null) {
                    List<Long> customerIDS = getCustomerList();
                    if (customerIDS != null) {
                        for (Long customerID : customerIDS) {
                        	util.deleteMasterMetaDataParam("addon-status-change", customerID);
                        	util.deleteMasterRepositoryData("AddOnStatusChange", customerID);
                        }
                    }
                    // Customer metadata is regenerated after all status-change entries are
                    // deleted, and the parameter is then set so this runs once.
                    regenerateCustomerMetaData(customerIDS);
                    SyMUtil.updateSyMParameter("SECURITY_ADDON_META_ENTRY_DELETED", "Yes");
                }
                Logger.getLogger("SecurityAddonLogger").log(Level.INFO,"Deleted Addon-Status entry in Master-meta.xml");
                String addonEnabledAlready = SyMUtil.getSyMParameter("SECURITY_ADDON_ENABLED_ALREADY");
                // Runs when the parameter is "Yes" (any case). It is set to "updated_Preference"
                // afterwards whatever the outcome, so the preference is derived once.
                if (addonEnabledAlready != null && addonEnabledAlready.equalsIgnoreCase("Yes")) {
                	String securityFreeEditionValueStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
                	boolean freeEditionMigrated = (securityFreeEditionValueStr!=null && securityFreeEditionValueStr.equals("true"))? true: false;
                	
                	// The free edition with a migrated computer definition always gets "Limit" and
                	// copies managed resources before regenerating the resource meta.
                	if(SecurityAddOnFlags.getInstance().isSecurityFreeEdition() && freeEditionMigrated) {
                		SyMUtil.updateSyMParameter("managedPreference", "Limit");
				    	addonHandler.copySMRToSME();
				    	addonHandler.generateAddonsResourceMeta();
                	} else {
                		try{
	                        if(SecurityAddOnFlags.getInstance().isSecurityRegisteredEdition()){
		                        int secAddonCompCount = Integer.parseInt(SecurityLicenseFacade.getSecurityLicenseImpl().getNoOfComputersManaged()); 
		                        int dcLicenseCount = Integer.parseInt(LicenseProvider.getInstance().getNoOfComutersManaged());
		                        Object dcServerLicenseCountObj = SecurityLicenseFacade.getSecurityLicenseImpl().getServersEndpointCount();
		                        int dcServerLicenseCount = dcServerLicenseCountObj==null ? 0 : Integer.parseInt(dcServerLicenseCountObj.toString());
		                              // "All" is chosen only when the add-on's computer count
		                              // equals the computer licence count plus the server endpoint
		                              // count; a null server count counts as 0. For example, 100
		                              // computers plus 20 servers against an add-on count of 120
		                              // gives "All", and against 50 gives "Limit".
		                              if(dcLicenseCount + dcServerLicenseCount == secAddonCompCount){
		                            	  SyMUtil.updateSyMParameter("managedPreference", "All");  
		                              }else{
		                            	  SyMUtil.updateSyMParameter("managedPreference", "Limit");  
		                              }
	                        } else{
	                              SyMUtil.updateSyMParameter("managedPreference", "All"); 
	                        }
	                        String oneLineMethodName = "Addon Info";
	                        securityOnelineLoggerObj.put("managedPreference", SyMUtil.getSyMParameter("managedPreference"));
	                        SecurityOneLineLogger.log("SECURITY_ADDON", oneLineMethodName, securityOnelineLoggerObj, Level.INFO);
	                    }catch(Exception ex){
	                          Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE,"DCAddOnService : Exception while setting managed preference "+ex);
	                    }
                	}
					SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ALREADY", "updated_Preference");
       	          }
                  
                String linuxHandlingReq = SyMUtil.getSyMParameter("SECURITY_ADDON_LINUX_HANDLING_REQUIRED");
                if(linuxHandlingReq !=null && linuxHandlingReq.equalsIgnoreCase("true")){  
                	Logger.getLogger("SecurityAddonLogger").log(Level.INFO,"linuxHandling for Security Addon");
                	
                	String preference = SyMUtil.getSyMParameter("managedPreference");
                	// Managed computers are added as security-managed resources only when the
                	// preference is "All"; the parameter is deleted either way.
                	if(preference != null && preference.equalsIgnoreCase("All")){
                		addonHandler.addMultipleSecurityManagedResources(addonHandler.getManagedComputerIdList());
                	}
                    SyMUtil.deleteSyMParameter("SECURITY_ADDON_LINUX_HANDLING_REQUIRED");
              }
                
                //add modules for existing customer
                String customerMetaHandleKey = SyMUtil.getSyMParameter("GEN_ADDON_CX_META");
                // When the parameter is "true" (any case), customer metadata is regenerated for
                // every customer in CustomerInfo, then the parameter is removed.
                if(customerMetaHandleKey != null && customerMetaHandleKey.equalsIgnoreCase("true")){
                	List<Long> customerList = getCustomerList();
                	regenerateCustomerMetaData(customerList);
                	SyMUtil.deleteSyMParameter("GEN_ADDON_CX_META");
                }
            } else {
                // Reached for installs outside both product-name branches, for example RAP or OSD.
                // Only the patch editions register the RAP licence listener.
                if (CustomerInfoUtil.isPMPOrPatchEdition()) {
                	//for RAP customer
                	LicenseListenerHandler.getInstance().addLicenseListener(new RAPAddonLicenseListener());
                }
            }
            
        } 

        // Independent of the non-SAS block: a SAS server of the DC kind registers multi-version
        // upgrade handlers for four agent component names.
        if (CustomerInfoUtil.isSAS() && CustomerInfoUtil.isDC()) {
            ComponentUpgrade.getInstance().setMultiVersionSupportComponents("AppCtrl Agent", new AppControlComponentUpgrade());
            ComponentUpgrade.getInstance().setMultiVersionSupportComponents("Bitlocker Agent", new BitlockerComponentUpgrade());
            ComponentUpgrade.getInstance().setMultiVersionSupportComponents("Device Control Agent", new DeviceControlComponentUpgrade());
            ComponentUpgrade.getInstance().setMultiVersionSupportComponents("Browser Security Plus Agent", new BrowserSecurityComponentUpgrade()); 
        }
        
    }

    /**
     * Reads every CustomerInfo row and returns its CUSTOMER_ID values. When the table has no rows
     * or the query throws, the exception is logged and the empty list created at the start is
     * returned.
     */
    @Deprecated
    private List<Long> getCustomerList() {
        List<Long> customerList = new ArrayList<Long>();
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("CustomerInfo"));
            selectQuery.addSelectColumn(Column.getColumn("CustomerInfo", "*"));
            DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty()) {
                Iterator addonStatusRowIterator = dataObject.getRows("CustomerInfo");
                customerList = (List<Long>) DBUtil.getColumnValuesAsList(addonStatusRowIterator, "CUSTOMER_ID");
            }
        } catch (Exception exp) {
            Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, "Error occurred during getCustomerList :: Exception is :: " + exp.getMessage());
        }
        return customerList;
    }

    /**
     * Calls the parent stop first, then removes the SoM, licence, free-add-on and custom-group
     * listeners and deregisters the security modules. These removals are unconditional, whichever
     * of them synchronousStart actually added.
     */
    @Override
    public void synchronousStop() throws Exception {
        super.synchronousStop();
        SoMHandler.getInstance().removeSoMListener(AddOnsSoMListener.getInstance());
        LicenseListenerHandler.getInstance().removeLicenseListener(SecurityAddonLicenseListener.getInstance());
        FreeAddOnListenerHandler.getInstance().removeFreeAddOnListener(SecurityAddOnFreeEditionHandler.getInstance());
        SecurityAddonListenerHandler.getInstance().deregisterSecurityModules();
        CustomGroupUtil.removeCustomGroupListener(SecurityAddonCGListener.getInstance());
        
    }

    @Override
    public void synchronousDestroy()throws Exception{
        super.synchronousDestroy();
    }

    private void initialize(String pointProductAddonName) {
        try {
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            // The add-ons data object is fetched before any AddOns update is made.
            securityAddonHandlerUtil.getAddonsDO(Boolean.TRUE,null);
            Criteria pointProductAddonCriteria = null;
            UpdateQuery addonsUpdateQuery = new UpdateQueryImpl("AddOns");
            if (pointProductAddonName != null) {
                // The update is scoped to rows whose agent name equals the chosen point-product
                // name, and it runs only when a name was found.
                pointProductAddonCriteria = new Criteria(Column.getColumn("MeApplicationAgent",
                        "APPLICATION_AGENT_NAME"), pointProductAddonName, QueryConstants.EQUAL);
                Criteria includeSecurityAddon = pointProductAddonCriteria.and(new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "Security", QueryConstants.NOT_EQUAL));
                addonsUpdateQuery.setCriteria(includeSecurityAddon);
                SecurityAddonLicenseListener.getInstance().updateAllAddonRows(1, Boolean.FALSE, pointProductAddonCriteria);              
            }

            // Reset the Security addon row to status 0 when it is in status 1 or 2
            UpdateQuery addonsTableUpdateQuery = new UpdateQueryImpl("AddOns");
            Criteria addonNameCriteria = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "Security", QueryConstants.EQUAL);
            addonNameCriteria = addonNameCriteria.and(new Criteria(Column.getColumn("AddOns", "ADDON_STATUS"), new Object[] { 1, 2 }, QueryConstants.IN));
            addonsTableUpdateQuery.setCriteria(addonNameCriteria);
            addonsTableUpdateQuery.setUpdateColumn("ADDON_STATUS", 0);
            // Any exception, whether from this update or from the point-product update above, is
            // caught below and only logged.
            DataAccess.update(addonsTableUpdateQuery);

        } catch (Exception exp) {
        	Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE,"Exception occurred during initialize in DCAddonService. Exception is "+exp.getMessage());
        }
    }
    
    /**
     * Deletes the "Addons-Status" master-repository rows for the given customers that point at the
     * add-on meta file. It returns true on success or for an empty list, where the database is not
     * touched. It returns false when the delete throws, including the NullPointerException raised
     * at the isEmpty call when the list is null.
     */
    private boolean removeAddonEntryFromMasterMeta(List removedCustomerList) {
		String methodName = "removeAddonEntryFromMasterMeta";
    	boolean value = false;
		Criteria criteria = null;

		Logger.getLogger("SecurityAddonLogger").log(Level.INFO, methodName + "invoked");
        try {
        	if (removedCustomerList.isEmpty()) {
        		return true;
        	}
	      	criteria = new Criteria(Column.getColumn("MasterRepository", "REPOSITORY_NAME"), "Addons-Status", QueryConstants.EQUAL);
	      	// All listed customer ids are matched in one IN clause, so a single delete call covers
	      	// the whole list.
	      	criteria = criteria.and(Column.getColumn("MasterRepository", "CUSTOMER_ID"), removedCustomerList.toArray(), QueryConstants.IN);
	      	criteria = criteria.and(Column.getColumn("MasterRepository", "REPOSITORY_FILE_NAME"), AddOnConstants.meta_FILE, QueryConstants.EQUAL);
	      	SyMUtil.getPersistence().delete(criteria);
	      	value = true;
			
		} catch (Exception e) {
			Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, methodName + "Exception" + e);
			value = false;
		}
        return value;
    }

	/**
	 * Regenerates the master metadata for each listed customer; a null or empty list does nothing.
	 * The try wraps the whole loop, so one failing customer stops the rest from being processed.
	 */
	private void regenerateMasterMetaData(List customerIdList) {
		String sourceMethod = "regenerateMasterMetaData";
		Logger.getLogger("SecurityAddonLogger").log(Level.INFO, sourceMethod + ":: invoked");
		try {

			if (customerIdList != null && customerIdList.size() > 0) {
		        for (Object customerID : customerIdList) {
		        	long customerId = Long.parseLong(customerID + "");
                    DCMetaDataUtil.getInstance().generateMasterMetaData(customerId);
                }
		    } 
		} catch (Exception e) {
			Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, sourceMethod + "::  *** Exception while regenerating master-meta-data.xml *** ", e);
		}
	}
	
	/**
	 * Regenerates customer metadata only for customers whose agent meta file exists, with the
	 * directory resolved directly from the customer id. A null or empty list does nothing, and an
	 * exception ends the loop for the remaining customers.
	 */
	private void regenerateCustomerMetaData(List customerIdList) {
		String sourceMethod = "regenerateCustomerMetaData";
		Logger.getLogger("SecurityAddonLogger").log(Level.INFO, sourceMethod + ":: invoked");
		try {
			DCMetaDataUtil metadataUtil = DCMetaDataUtil.getInstance();
			if (customerIdList != null && customerIdList.size() > 0) {
		        for (Object customerID : customerIdList) {
		        	long customerId = Long.parseLong(customerID + "");
					if(ApiFactory.getFileAccessAPI().isFileExists(MeAgentServerConstants.getFullClientDataDirByTargetId(customerId)+ File.separator + MeAgentServerConstants.meFwAgentMetaFile)){
						
						metadataUtil.addOrUpdateCustomerMeta("me-fw-agent", customerId);
						Logger.getLogger("SecurityAddonLogger").log(Level.INFO, sourceMethod + ":: metadataUtil.ME_FW_AGENT_STATUS_CHANGE");
						metadataUtil.generateCustomerMetaData(customerId);
					}
                }
		    } 
		} catch (Exception e) {
			Logger.getLogger("SecurityAddonLogger").log(Level.SEVERE, sourceMethod + "::  *** Exception while regenerating customer-meta-data.xml *** ", e);
		}
	 }
	
	
    }

/*
 * Responds to license changes for the security add-on and keeps add-on rows, application-agent
 * statuses, system parameters and caches in line with the new license. licenseChanged resets
 * expiry parameters and picks the free-edition, limited or full handling from stored parameters
 * and feature flags. Limited and full handling rebuild the managed-resource tables and then call
 * updateAddonStatus with 2 or 1. That status reaches add-on rows and agents through
 * updateAllAddonRows or updateAddonRow, and each of those runs the module handlers through
 * invokeSecurityModulesPrePostHandling. When modules are no longer licensed,
 * checkAndDisableNonApplicableAddons disables them, then their dependents, then the Security
 * record (status 0). State is shared through SyMUtil parameters and a cache keyed
 * "<name>_Addon_Status".
 */
package com.me.dc.server.addons.license.listener;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomGroupFactory;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.util.SecurityUtil;
import com.manageengine.service.MEAgentHandler;
import com.manageengine.service.MEDynamicDBHandler;
import com.me.dc.server.addons.SecurityAddOnFreeEditionHandler;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.dc.server.addons.license.SecurityAddOnLicenseImpl;
import com.me.dc.server.addons.license.SecurityLicenseFacade;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.devicemanagement.framework.addons.AddOnTrialHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;
import com.me.smp.dcm.core.addon.AddonsPostOperationTask;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton listener with no per-instance state; each method builds its own handler and util
 * objects, so calls share only the static logger and the external parameter, cache and database
 * state.
 */
public class SecurityAddonLicenseListener implements LicenseListener {

    /**
     * Created lazily by getInstance and kept for the life of the class.
     */
    private static SecurityAddonLicenseListener securityAddonLicenseListener = null;
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");
    /**
     * Simple class name, added to every log message together with the method name.
     */
    private static String className = SecurityAddonLicenseListener.class.getSimpleName();
    /**
     * Private so that instances come only from getInstance.
     */
    private SecurityAddonLicenseListener() {

    }

    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance.
     */
    public static synchronized SecurityAddonLicenseListener getInstance() {
        if (securityAddonLicenseListener == null) {
            securityAddonLicenseListener = new SecurityAddonLicenseListener();
        }
        return securityAddonLicenseListener;
    }

    /**
     * Entry point for license change events; the event argument is not read. Every exception is
     * caught and logged so the caller's event dispatch continues, and the reflective DCP agent
     * step still runs at the end of a successful pass.
     */
    @Override
    public void licenseChanged(LicenseEvent licenseEvent) {
        SecurityAddonHandler securityAddonHandler = new SecurityAddonHandler();
        String methodName = "licenseChanged";
        logger.log(Level.INFO, "Entered in Class : " + className + " :: " + " Method : " + methodName);
        DataSet dataSet = null;
        Connection conn = null;
        DataSet freeEditionMigrDataSet = null;
        Connection freeEditionMigrConn = null;

        try {
            // Expiry days go back to 7 and the stored expiry date is removed; updateAddonStatus
            // writes 30 days and a fresh expiry date only when security is enabled at service
            // level.
            SyMUtil.updateSyMParameter("SECURITY_ADDON_EXPIRY_DAYS", "7");
            SyMUtil.deleteSyMParameter("SECURITY_ADDON_LICENSE_EXPIRY_DATE");
            // Counts installed computers plus managed servers; this total is used only for the
            // free-edition threshold below, e.g. 20 computers + 6 servers = 26.
            int managedCompCount = securityAddonHandler.getAddOnInstalledComputersCount() + securityAddonHandler.getManagedServersCount();
            SecurityAddOnLicenseImpl securityAddonLicense = SecurityLicenseFacade.getSecurityLicenseImpl();
            String freeEditionMigratedStr = SyMUtil.getSyMParameter("security_free_edition_computer_defined");
            boolean freeEditionMigrated = false;
            // The flag is true only for the exact string "true"; a missing parameter (null) or any
            // other text gives false.
            freeEditionMigrated = (freeEditionMigratedStr != null && freeEditionMigratedStr.equals("true"));

            // Drops the cached "modules licensed" answer so later lookups recompute it against the
            // new license.
            ApiFactoryProvider.getCacheAccessAPI().removeCache("isSecurityAddonModulesLicensed", 2);
            // A free license ("F", any case) on an already migrated free edition only re-evaluates
            // the migration flag and touches no tables.
            if (securityAddonLicense.getLicenseType().equalsIgnoreCase("F") && freeEditionMigrated) {
                // Above 25 the free edition no longer qualifies, e.g. a total of 26 writes "false"
                // and a total of 25 writes "true".
                if (managedCompCount > 25) {
                    SyMUtil.updateSyMParameter("security_free_edition_computer_defined", "false");
                } else {
                    SyMUtil.updateSyMParameter("security_free_edition_computer_defined", "true");
                }
            } else {
                // Only a registered edition gets limited or full handling; for any other edition
                // the licensing branch does nothing.
                if (SecurityAddOnFlags.getInstance().isSecurityRegisteredEdition()) {
                    // The security edition forces the preference to "All" before the
                    // limited-feature check below reads it.
                    if (LicenseProvider.getGeneralLicenseAPI().isSecurityEdition()) {
                        SyMUtil.updateSyMParameter("managedPreference", "All");
                    }
                    logger.log(Level.INFO, "Sec addon registered");
                    // When limited licensing is possible, the stored "managedPreference" decides:
                    // "Limit" (any case) keeps limited handling and any other value, or null,
                    // switches to full handling.
                    if (securityAddonHandler.isLimitedComputerFeatureApplicable()) {
                        String managedPref = SyMUtil.getSyMParameter("managedPreference");
                        if (managedPref != null && managedPref.equalsIgnoreCase("Limit")) {
                            logger.log(Level.INFO, "Limited computer selected");
                            // updateDBParams runs before updateAddonStatus(2), so the first-enable
                            // markers exist before status 2 (limited) is written.
                            updateDBParams();
                            updateAddonStatus(2);
                            // Unhides the purchase message when licensed seats exceed the ones in
                            // use, e.g. 100 licensed against 80 computers + 10 servers shows it,
                            // while 90 against 90 does not.
                            if (securityAddonHandler.getLicensedResourceCountForAddon() > securityAddonHandler.getAddOnInstalledComputersCount() + securityAddonHandler.getManagedServersCount()) {
                                MessageProvider.getInstance().unhideMessage("SECURITY_ADDON_LIMITED_LICENSE_PURCHASED");
                            }
                            // Clears the skip flag so that a license shortfall can trigger its
                            // redirection again.
                            SyMUtil.deleteSyMParameter("SKIP_SECURITY_ADDON_LICENSE_SHORT_FALL_REDIRECTION");
                            new SecurityAddonHandler().generateAddonsResourceMeta();
                        } else {
                            logger.log(Level.INFO, "Full License handling");
                            SyMUtil.updateSyMParameter("managedPreference", "All");
                            // Full handling captures the managed computer IDs first and then
                            // truncates both managed tables; the captured list refills both, so
                            // every managed computer ends up covered.
                            List<Long> managedComputerIds = securityAddonHandler.getManagedComputerIdList();
                            securityAddonHandler.truncateSecurityManagedResourceTable();
                            JSONObject jsonObject = new JSONObject();
                            // The bulk call expects the IDs as a JSON array under "resource_ids".
                            jsonObject.put("resource_ids", AddonUtils.getInstance().convertListToJSONArray(managedComputerIds));
                            updateDBParams();
                            // Status 1 (full) is written between clearing the resource table and
                            // refilling it.
                            updateAddonStatus(1);
                            securityAddonHandler.addOrModifyAddonsForBulkResources(jsonObject);
                            securityAddonHandler.truncateSecurityManagedEntityTable();
                            securityAddonHandler.addMultipleSecurityManagedEntity(managedComputerIds, false);
                        }
                    } else {
                        // A missing preference becomes an empty string, so equalsIgnoreCase below
                        // cannot throw and the value counts as "not Limit".
                        String managedPref = SyMUtil.getSyMParameter("managedPreference") == null? "" : SyMUtil.getSyMParameter("managedPreference");
                        // When the preference was not already "Limit" and the managed count is
                        // below the license, every managed computer is re-added before the switch,
                        // so no managed computer is left out when limited mode starts.
                        if (!managedPref.equalsIgnoreCase("Limit") && securityAddonHandler.isManagedComputerIsLessThanSecLicense()) {
                            List<Long> managedComputerIds = securityAddonHandler.getManagedComputerIdList();
                            securityAddonHandler.truncateSecurityManagedResourceTable();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("resource_ids", AddonUtils.getInstance().convertListToJSONArray(managedComputerIds));
                            securityAddonHandler.addOrModifyAddonsForBulkResources(jsonObject);
                            securityAddonHandler.truncateSecurityManagedEntityTable();
                            securityAddonHandler.addMultipleSecurityManagedEntity(managedComputerIds, false);
                        }
                        logger.log(Level.INFO, "Limited License handling");
                        // Limited handling always stores "Limit", whatever the preference held
                        // before.
                        SyMUtil.updateSyMParameter("managedPreference", "Limit");
                        updateDBParams();
                        updateAddonStatus(2);
                        if (securityAddonHandler.getLicensedResourceCountForAddon() > securityAddonHandler.getAddOnInstalledComputersCount() + securityAddonHandler.getManagedServersCount()) {
                            MessageProvider.getInstance().unhideMessage("SECURITY_ADDON_LIMITED_LICENSE_PURCHASED");
                        }
                        SyMUtil.deleteSyMParameter("SKIP_SECURITY_ADDON_LICENSE_SHORT_FALL_REDIRECTION");
                        new SecurityAddonHandler().generateAddonsResourceMeta();
                    }

                    // Both registered-edition paths finish by disabling the trial configuration
                    // and reloading the free-edition handler state.
                    AddOnTrialHandler.getInstance().disableTrialConfFile("Security");
                    SecurityAddOnFreeEditionHandler.getInstance().reloadSecurityAddonFreeEditionHandler();
                }
            }

            // Three cases follow: MSP with a free DC license and Security not disabled, non-MSP
            // with a free DC license, and everything else.
            boolean isDCFreeEdition = false, isMSP = false;
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            isDCFreeEdition = LicenseProvider.getInstance().getLicenseType().equals("F");
            isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && CustomerInfoUtil.isDC() && isDCFreeEdition && !securityAddonHandlerUtil.isAddonDisabled("Security")) {
                logger.log(Level.INFO, "DC Free Edition handling");
                List<Long> freeEditionManagedComputers = new ArrayList<Long>();

                // Reads all ManagedComputer rows on a dedicated connection; both the connection
                // and the result set are closed in the finally block.
                SelectQuery mngdComputerSQuery = new SelectQueryImpl(new Table("ManagedComputer"));
                mngdComputerSQuery.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
                freeEditionMigrConn = RelationalAPI.getInstance().getConnection();
                freeEditionMigrDataSet = RelationalAPI.getInstance().executeQuery(mngdComputerSQuery, freeEditionMigrConn);

                while (freeEditionMigrDataSet.next()) {
                    // RESOURCE_ID is cast to Long, so the list holds one boxed ID per managed
                    // computer.
                    freeEditionManagedComputers.add((Long) freeEditionMigrDataSet.getValue("RESOURCE_ID"));
                }

                // Only at most 25 managed computers are moved to licensed, e.g. 25 computers are
                // moved and 26 leave everything as it is.
                if (freeEditionManagedComputers.size() <= 25) {
                    SecurityLicenseFacade licenseFacade = new SecurityLicenseFacade();
                    licenseFacade.movedToLicensed(AddonUtils.getInstance().convertListToJSONArray(freeEditionManagedComputers));
                }
            } else if (!isMSP && CustomerInfoUtil.isDC() && isDCFreeEdition) {
                logger.log(Level.INFO, "DC Free Edition handling");
                List<Long> freeEditionManagedComputers = new ArrayList<Long>();

                SelectQuery mngdComputerSQuery = new SelectQueryImpl(new Table("ManagedComputer"));
                mngdComputerSQuery.addSelectColumn(Column.getColumn("ManagedComputer", "*"));
                freeEditionMigrConn = RelationalAPI.getInstance().getConnection();
                freeEditionMigrDataSet = RelationalAPI.getInstance().executeQuery(mngdComputerSQuery, freeEditionMigrConn);

                while (freeEditionMigrDataSet.next()) {
                    freeEditionManagedComputers.add((Long) freeEditionMigrDataSet.getValue("RESOURCE_ID"));
                }

                if (freeEditionManagedComputers.size() <= 25) {
                    SecurityLicenseFacade licenseFacade = new SecurityLicenseFacade();
                    licenseFacade.movedToLicensed(AddonUtils.getInstance().convertListToJSONArray(freeEditionManagedComputers));
                }

            } else {
                // When neither free-edition case applies, only DC checks for add-ons that no
                // longer qualify; dependent add-ons are updated in every such case.
                if (CustomerInfoUtil.isDC()) {
                    checkAndDisableNonApplicableAddons();
                }
                securityAddonHandlerUtil.updateDependentAddon();
            }

            // Writes a one-line security log record holding the current managedPreference, read
            // through the other SyMUtil class.
            org.json.simple.JSONObject securityOnelineLoggerObj = new org.json.simple.JSONObject();
            String oneLineMethodName = "Addon Info";
            securityOnelineLoggerObj.put("managedPreference", com.adventnet.sym.server.util.SyMUtil.getSyMParameter("managedPreference"));

            SecurityOneLineLogger.log("SECURITY_ADDON", oneLineMethodName, securityOnelineLoggerObj, Level.INFO);
            // Enable the DCP agent for USB configuration
            Logger.getLogger("DCMLogger").log(Level.INFO, "enableDCPDriverForUSBConfiguration : From license change listner");
            // The post-operation task is loaded by class name at run time; if the class cannot be
            // loaded or created, the exception goes to the catch below and the DCP agent is not
            // enabled.
            String taskClassName = "com.me.smp.dcm.core.addon.DCMAddonPostOperationTask";
            AddonsPostOperationTask dcpAddonPostOperationTask = (AddonsPostOperationTask) Class.forName(taskClassName).newInstance();
            dcpAddonPostOperationTask.addonsOperation(AddonsPostOperationTask.ENABLE_DCP_AGENT);

        } catch (Exception ex) {
            // The exception is logged and printed, never rethrown, so a failure partway leaves
            // whatever steps ran before it in place.
            logger.log(Level.WARNING, "Error during license changed event "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one resource still lets the others
            // close.
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close Data Set in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close connection in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
            // The free-edition result set is closed before the connection it was read on.
            try {
                if (freeEditionMigrDataSet != null) {
                    freeEditionMigrDataSet.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close Data Set for Free Edition Migration in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
            try {
                if (freeEditionMigrConn != null) {
                    freeEditionMigrConn.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close connection created for Free Edition Migration in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
        }

    }

    /**
     * Marks the security add-on enabled with the given status (1 full, 2 limited as called from
     * licenseChanged). It records who enabled it and when, deletes the free-edition group, updates
     * add-on rows and agents, registers user modules, notifies role handlers and refreshes
     * metadata files. Any exception is logged here and not passed on, even though the signature
     * declares Exception.
     */
    private void updateAddonStatus(int status) throws Exception {
        String methodName = "updateAddonStatus";
        try {
            List<String> securityModuleApplicationList = new ArrayList<>();
            SecurityAddonHandler addonHandler = new SecurityAddonHandler();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // The login user's customer list is used only for the MSP metadata refresh at the end
            // of this method.
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List<Map> customerList = null;
            customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
            String addonUpdatedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();

            SecurityUtil.updateSecurityParameter("SECURITY_ADDON_ENBALED_BY", addonUpdatedBy);

            // The weekly scheduler and the security manager (state 1) are switched on before any
            // add-on row changes.
            addonHandler.changeWeeklySchedulerState(true);
            securityAddonHandlerUtil.enableOrDisableSecurityManager(1);
            // Stores the current time as epoch milliseconds in string form.
            SyMUtil.updateSyMParameter("LICENSED_APPLIED_ON", "" + new Date().getTime());
            // Removes the free-edition custom group once a real license is applied.
            deleteSecurityAddonFreeEditionCG();

            // With security enabled at service level, every agent named in the security group gets
            // the status in one pass and module pre/post handling is turned on.
            if (EMSServiceUtil.isSecurityEnabled()) {
                Criteria securityAddonCriteria = new Criteria(Column.getColumn("MeApplicationAgent", "APPLICATION_AGENT_NAME"), ServiceConstants.SECURITY_GROUP, QueryConstants.IN);
                updateAllAddonRows(status, true, securityAddonCriteria);
                // These parameters end the free-edition and trial state: migration flag off, trial
                // parameter gone, trial provision marked not applicable and expiry days raised
                // from the 7 set in licenseChanged to 30.
                SyMUtil.updateSyMParameter("security_free_edition_computer_defined", "false");
                SyMUtil.deleteSyMParameter("ENABLE_ADDON_TRIAL");
                SyMUtil.updateSyMParameter("TRIAL_PROVISION_NOT_APPLICABLE", "true");
                SyMUtil.updateSyMParameter("SECURITY_ADDON_EXPIRY_DAYS", "30");
                DCLicenseHandler dcLicenseHandler = DCLicenseHandler.getInstance();
                // A product expiry of "never" (any case) is stored as that text; any other date is
                // parsed through formatDate and stored as epoch milliseconds.
                if (dcLicenseHandler.getProductExpiryDate().equalsIgnoreCase("never")) {
                    SyMUtil.updateSyMParameter("SECURITY_ADDON_LICENSE_EXPIRY_DATE", "" + dcLicenseHandler.getProductExpiryDate());
                } else {
                    SyMUtil.updateSyMParameter("SECURITY_ADDON_LICENSE_EXPIRY_DATE", "" + SecurityLicenseFacade.getSecurityLicenseImpl().formatDate(dcLicenseHandler.getProductExpiryDate(), " ").getTime());
                }

                addonHandler.addActionLogEntry(31002);
                // In the service-enabled path, the application name of every module-specific
                // handler is collected; null or empty names are skipped.
                for (AddOnsApplicationHandler addOnsApplicationHandler : SecurityAddonListenerHandler.getInstance().getModuleSpecificApplicationHandlerList()) {
                    if (addOnsApplicationHandler.getAddonApplicationName() != null && addOnsApplicationHandler.getAddonApplicationName() != "") {
                        securityModuleApplicationList.add(addOnsApplicationHandler.getAddonApplicationName());
                    }
                }
            } else {
                boolean isAddonModuleLicensed = false;
                // Otherwise, each registered module counts as licensed when the license provider
                // returns properties for its name, and only licensed modules are added to the list
                // and updated through updateAddonRow.
                for (HashMap<String, Object> addonHandlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                    String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
                    isAddonModuleLicensed = LicenseProvider.getInstance().getModuleProperties(addonName) != null;
                    if (addonName.equalsIgnoreCase("vulnerability") && !isAddonModuleLicensed) {
                        isAddonModuleLicensed = LicenseProvider.getInstance().getModuleProperties("vulnerability") != null;
                    }
                    if (isAddonModuleLicensed) {
                        AddOnsApplicationHandler addOnsApplicationHandler = (AddOnsApplicationHandler) addonHandlerMap.get("ADDON_HANDLER_INSTANCE");
                        if (addOnsApplicationHandler.getAddonApplicationName() != null && addOnsApplicationHandler.getAddonApplicationName() != "") {
                            securityModuleApplicationList.add(addOnsApplicationHandler.getAddonApplicationName());
                        }
                        updateAddonRow(addonName, isMSP, customerList, status);
                    }
                }
            }
            // The collected application names go to setSecurityUserModulesinDCUserModuleExtn,
            // which adds extension rows for modules that lack one.
            setSecurityUserModulesinDCUserModuleExtn(securityModuleApplicationList.toArray(new String[securityModuleApplicationList.size()]));
            // Every module handler is told that roles changed, whether or not its module was
            // licensed above.
            for (AddOnsApplicationHandler addOnsApplicationHandler : SecurityAddonListenerHandler.getInstance().getModuleSpecificApplicationHandlerList()) {
                addOnsApplicationHandler.rolesUpdated();
            }
            // MSP setups refresh metadata files for each customer of the login user; non-MSP
            // setups refresh them for the single current customer.
            if (isMSP) {
                long customerId;
                for (Map customerMap : customerList) {
                    customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                    SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                }
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Writes the status to each application agent matching the criteria and returns the update
     * result, or false when an exception occurs or, in the non-MSP case, when no agent qualifies.
     * Only agents whose JSON carries a "STATUS" key are updated.
     */
    private boolean updateMEApplicationStatus(Criteria updateCriteria, int status) {
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        String methodName = "updateMEApplicationStatus";
        boolean updatedStatus = false;
        try {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            JSONArray meApplicationAgents = MEAgentHandler.getInstance().getMeApplicationAgents(updateCriteria, null);
            ArrayList<Long> meAgentAgentIds = new ArrayList<Long>();
            // Unlike the other methods, this one uses every customer ID from the database rather
            // than the login user's customers.
            Long[] customerList = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            for (int i = 0; i < meApplicationAgents.length(); i++) {
                JSONObject meApplicationAgent = meApplicationAgents.getJSONObject(i);

                Long agentId = (Long) meApplicationAgent.get("APPLICATION_AGENT_ID");
                if (meApplicationAgent.has("STATUS")) {
                    meAgentAgentIds.add(agentId);
                }
            }
            // MSP builds one entry per customer and agent pair and sends them in a single call,
            // e.g. 3 customers and 2 agents give 6 entries.
            if (isMSP) {
                JSONArray meApplicationStatusArray = new JSONArray();
                if (customerList != null && customerList.length > 0) {
                    for (Long customerId : customerList) {
                        for (int index = 0; index < meAgentAgentIds.size(); index++) {
                            JSONObject obj = new JSONObject();
                            obj.put("APPLICATION_AGENT_ID", meAgentAgentIds.get(index));
                            obj.put("TENANT_REF_ID", customerId);
                            obj.put("STATUS", status);
                            meApplicationStatusArray.put(obj);
                        }
                    }
                    updatedStatus =  MEDynamicDBHandler.getInstance().meApplicationStatusUpdate(meApplicationStatusArray);
                } else{
                    Set<Long> hSet = new HashSet<Long>(meAgentAgentIds);
                    updatedStatus = MEDynamicDBHandler.getInstance().meApplicationStatusUpdateWithoutTenant(hSet,status);
                }
            } else {
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                JSONArray meApplicationStatusArray = new JSONArray();
                // Non-MSP sends one single-entry update per agent and clears the array after each
                // call, so the returned value reflects the last agent's update.
                for (int index = 0; index < meAgentAgentIds.size(); index++) {
                    JSONObject obj = new JSONObject();
                    obj.put("APPLICATION_AGENT_ID", meAgentAgentIds.get(index));
                    obj.put("TENANT_REF_ID", customerId);
                    obj.put("STATUS", status);
                    meApplicationStatusArray.put(obj);
                    updatedStatus = securityAddonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                    meApplicationStatusArray.clear();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + e.getMessage());
        }
        return updatedStatus;
    }


    /**
     * Sets every add-on row and each agent matching the criteria to the status, refreshes the
     * status cache and, when the flag is set, runs module pre/post handling for each add-on and
     * customer. The add-on rows are written in a single persistence update at the end. Returns the
     * updateMEApplicationStatus result, or false if an exception occurs before that call.
     */
    public boolean updateAllAddonRows(int status, boolean invokeModulesPrePostHandling, Criteria updateCriteria) {

        String methodName = "updateAllAddonRows";
        boolean updatedStatus = false;
        try {
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            // Loads the AddOns data object through the util; its rows are changed in memory and
            // written back only at the end.
            DataObject dataObject = securityAddonHandlerUtil.getAddonsDO(true, null);
            Iterator<Row> addonsRowIterator = dataObject.getRows("AddOns");
            JSONArray meApplicationAgents = MEAgentHandler.getInstance().getMeApplicationAgents(updateCriteria, null);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
            // One JSON object is reused for every handler call; "customer_id" is overwritten for
            // each customer, so a handler sees the current customer only during its own call.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            ArrayList<Long> meAgentAgentIds = new ArrayList<Long>();
            Set<String> addonNameStatusUpdateSet = new HashSet<>();
            for (int i = 0; i < meApplicationAgents.length(); i++) {
                JSONObject meApplicationAgent = meApplicationAgents.getJSONObject(i);
                String agentName = (String) meApplicationAgent.get("APPLICATION_AGENT_NAME");
                Long agentId = (Long) meApplicationAgent.get("APPLICATION_AGENT_ID");
                meAgentAgentIds.add(agentId);
                int currentStatus = (Integer) meApplicationAgent.get("STATUS");
                if (currentStatus != 1 || currentStatus != 2) {
                    addonNameStatusUpdateSet.add(agentName);
                }
            }
            // Caches the new status for each collected agent name, using the same cache argument 2
            // as the other status puts in this class.
            for (String iaddon : addonNameStatusUpdateSet) {
                ApiFactoryProvider.getCacheAccessAPI().putCache(iaddon + "_Addon_Status", status, 2);
            }
            // Agent statuses are written before the add-on rows are touched.
            updatedStatus = updateMEApplicationStatus(updateCriteria, status);
            while (addonsRowIterator.hasNext()) {
                Row addonRow = addonsRowIterator.next();
                Long addonId = (Long) addonRow.get("ADD_ON_ID");
                String addonName = (String) addonRow.get("ADD_ON_NAME");
                // Set AddonStatus in AddOnTable to the status value.
                addonRow.set("ADDON_STATUS", status);
                // updateRow only marks the change in the data object; nothing reaches the database
                // until the update after the loop.
                dataObject.updateRow(addonRow);
                ApiFactoryProvider.getCacheAccessAPI().putCache(addonName + "_Addon_Status", status, 2);
                if (isMSP) {
                    long customerId;
                    // MSP with no customers runs the handlers once without a "customer_id"; with
                    // handling off and no customers, the else branch loops over an empty list and
                    // does nothing.
                    if (customerList.isEmpty() && invokeModulesPrePostHandling) {
                        invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                    } else {
                        for (Map customerMap : customerList) {
                            customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                            jsonObject.put("customer_id", customerId);
                            if (invokeModulesPrePostHandling) {
                                invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                            }
                        }
                    }
                } else {
                    // Non-MSP runs the handlers once for the single current customer.
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    jsonObject.put("customer_id", customerId);
                    if (invokeModulesPrePostHandling) {
                        invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                    }
                }
            }
            // A failure in this write lands in the catch, after the agent statuses and caches have
            // already been updated.
            SyMUtil.getPersistence().update(dataObject);

        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        return updatedStatus;
    }

    /**
     * Updates the agent named by addonName for the given tenants, runs that module's pre/post
     * handling, and then sets the "Security" row in AddOns to the status, whatever addonName was
     * passed. Returns the last proceedMEStatusUpdate result, and false when no agent has that name
     * or when the MSP path has no customers.
     */
    private boolean updateAddonRow(String addonName, boolean isMSP, List<Map> customerList, int status) {

        String methodName = "updateAddonRow";
        boolean updatedStatus = false;
        try {
            logger.log(Level.INFO, "Inside method updateAddonRow");
            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
            // When no agent has this name, the agent and handler steps are skipped, but the
            // Security row below is still updated.
            JSONObject meAgent = MEAgentHandler.getInstance().getMeApplicationAgentByName(addonName);
            ArrayList<Long> applicationAgentIds = new ArrayList<Long>();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            if (meAgent != null) {
                Long agentId = (Long) meAgent.get("APPLICATION_AGENT_ID");
                applicationAgentIds.add(agentId);
                if (isMSP) {
                    JSONArray meApplicationStatusArray = new JSONArray();
                    // MSP with customers adds one status entry per customer, runs the handlers
                    // once per customer, and then sends all entries in one update.
                    if (customerList != null && customerList.size() > 0) {
                        for (Map customerMap : customerList) {
                            long customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                            for (int index = 0; index < applicationAgentIds.size(); index++) {
                                JSONObject obj = new JSONObject();
                                obj.put("APPLICATION_AGENT_ID", applicationAgentIds.get(index));
                                obj.put("TENANT_REF_ID", customerId);
                                obj.put("STATUS", status);
                                meApplicationStatusArray.put(obj);
                            }
                            jsonObject.put("customer_id", customerId);
                            invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                        }
                        updatedStatus = addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                    } else  {
                        // MSP without customers updates the agent without a tenant and runs the
                        // handlers once without a "customer_id".
                        Set<Long> hSet = new HashSet<Long>(applicationAgentIds);
                        MEDynamicDBHandler.getInstance().meApplicationStatusUpdateWithoutTenant(hSet,status);
                        invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                    }
                } else {
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    JSONArray meApplicationStatusArray = new JSONArray();
                    // With one agent ID this loop makes a single one-entry update; the array is
                    // cleared after each call.
                    for (int index = 0; index < applicationAgentIds.size(); index++) {
                        JSONObject obj = new JSONObject();
                        obj.put("APPLICATION_AGENT_ID", applicationAgentIds.get(index));
                        obj.put("TENANT_REF_ID", customerId);
                        obj.put("STATUS", status);
                        meApplicationStatusArray.put(obj);
                        updatedStatus = addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                        meApplicationStatusArray.clear();
                    }
                    // Only the non-MSP path writes the "_Addon_Status" cache in this method.
                    ApiFactoryProvider.getCacheAccessAPI().putCache(addonName + "_Addon_Status", status, 2);
                    jsonObject.put("customer_id", customerId);
                    invokeSecurityModulesPrePostHandling(addonName, status, jsonObject);
                }
            }
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            DataObject dataObject = securityAddonHandlerUtil.getAddonsDO(true, null);
            // The lookup always targets the "Security" row, so each call, for any module name,
            // rewrites the same row.
            Criteria addonNameCriteria = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "Security", QueryConstants.EQUAL);
            Row addonRow = dataObject.getRow("AddOns", addonNameCriteria);
            if (addonRow != null) {
                Long addonId = (Long) addonRow.get("ADD_ON_ID");
                if ((Integer) addonRow.get("ADDON_STATUS") != 1 || (Integer) addonRow.get("ADDON_STATUS") != 2) {
                    // Set AddonStatus in AddOnTable to the status value.
                    addonRow.set("ADDON_STATUS", status);
                    dataObject.updateRow(addonRow);
                }
                // The data object is persisted whenever the Security row exists.
                SyMUtil.getPersistence().update(dataObject);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
        return updatedStatus;
    }

    /**
     * This Method is used to invoke the Security Modules Pre Post Handling when changing the Addon Status Like Enabling or Disabling
     */
    public void invokeSecurityModulesPrePostHandling(String addonName, int status, JSONObject jsonObject) {
        String methodName = "invokeSecurityModulesPrePostHandling";
        try {
            List<HashMap<String, Object>> handlerClassMapList = SecurityAddonListenerHandler.getHandlerClassMapList();
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            for (HashMap<String, Object> handlerClassMap : handlerClassMapList) {
                if (((String) handlerClassMap.get("ADD_ON_NAME")).equalsIgnoreCase(addonName)) {
                    AddOnsApplicationHandler handler = (AddOnsApplicationHandler) handlerClassMap.get("ADDON_HANDLER_INSTANCE");
                    try {
                        handler.addOnPreHandling(status, jsonObject);
                        handler.addOnPostHandling(status, jsonObject);
                        securityAddonHandlerUtil.handleRoles(status, handler);
                    }
                    catch (Exception exp) {
                        logger.log(Level.SEVERE,
                                "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
                        handler.addOnPostHandlingRevert(status, jsonObject);
                        handler.addOnPreHandlingRevert(status, jsonObject);
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }


    /**
     * Looks up resources named "Security Addon Free Edition CG" and deletes only the first one
     * found as a custom group; when none exists, nothing happens, and errors are logged.
     */
    public void deleteSecurityAddonFreeEditionCG() {
        String methodName = "deleteSecurityAddonFreeEditionCG";
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("Resource", new Criteria(Column.getColumn("Resource", "NAME"), "Security Addon Free Edition CG", QueryConstants.EQUAL));
            if (dataObject != null && !dataObject.isEmpty()) {
                Row resourceRow = dataObject.getFirstRow("Resource");
                if (resourceRow != null) {
                    // The ID is unboxed and then placed in a one-element array, the form
                    // deleteGroup takes.
                    long resourceId = (Long) resourceRow.get("RESOURCE_ID");
                    Long[] resourceIds={resourceId};
                    CustomGroupFactory.getCGObject().deleteGroup(resourceIds);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Runs only when security is not enabled at service level. If security modules are still
     * licensed, it disables only the modules whose license is gone; otherwise it disables every
     * module that is still enabled and switches the security manager off. It then disables the
     * dependents it collected, sets the Security record to 0 and refreshes metadata files for the
     * current customers.
     */
    private void checkAndDisableNonApplicableAddons() {
        String methodName = "checkAndDisableNonApplicableAddons";
        try {
            if (!EMSServiceUtil.isSecurityEnabled()) {
                SecurityAddonHandler securityAddonHandler = new SecurityAddonHandler();
                SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
                boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
                List<Map> customerList = null;
                customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);
                Set<String> dependentAddonModules = new HashSet<String>();
                AddOnsApplicationHandler addOnsApplicationHandler = null;
                if (SecurityAddOnFlags.getInstance().isSecurityAddonModulesLicensed()) {
                    // In the licensed path the Security record is set to 0 before the module loop,
                    // and again after it.
                    disableSecurityRecord();
                    for (HashMap<String, Object> addonHandlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                        String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
                        addOnsApplicationHandler = (AddOnsApplicationHandler) addonHandlerMap.get("ADDON_HANDLER_INSTANCE");
                        boolean isAddonModuleLicensed = LicenseProvider.getInstance().getModuleProperties(addonName) != null;

                        if (addonName.equalsIgnoreCase("vulnerability") && !isAddonModuleLicensed) {
                            isAddonModuleLicensed = LicenseProvider.getInstance().getModuleProperties("vulnerability") != null;
                        }

                        // A module is disabled only when it has no license properties and is not
                        // already disabled; disabled modules contribute no dependents.
                        if (!isAddonModuleLicensed && !securityAddonHandlerUtil.isAddonDisabled(addonName)) {
                            DataObject dataObject = securityAddonHandlerUtil.getAddonsDObyAddonName(addonName);
                            if (dataObject != null && !dataObject.isEmpty()) {
                                securityAddonHandler.disableAddon(dataObject);
                            }
                            // Dependents from all disabled modules go into one set, so a module
                            // shared by several is disabled only once.
                            List<String> dependencies = addOnsApplicationHandler.getDependentModules();
                            if (dependencies != null && !dependencies.isEmpty()) {
                                dependentAddonModules.addAll(dependencies);
                            }
                        }
                    }
                } else {
                    // With no security modules licensed, every module that is not yet disabled is
                    // disabled, whatever its own license says.
                    for (HashMap<String, Object> addonHandlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                        String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
                        addOnsApplicationHandler = (AddOnsApplicationHandler) addonHandlerMap.get("ADDON_HANDLER_INSTANCE");

                        if (!securityAddonHandlerUtil.isAddonDisabled(addonName)) {
                            DataObject dataObject = securityAddonHandlerUtil.getAddonsDObyAddonName(addonName);
                            if (dataObject != null && !dataObject.isEmpty()) {
                                securityAddonHandler.disableAddon(dataObject);
                            }
                            List<String> dependentModules = addOnsApplicationHandler.getDependentModules();
                            if (dependentModules != null && !dependentModules.isEmpty()) {
                                dependentAddonModules.addAll(dependentModules);
                            }
                        }
                    }
                    securityAddonHandlerUtil.enableOrDisableSecurityManager(0);
                }
                // Dependents go to a separate check, which keeps any that are still in use as
                // enabled registered add-ons.
                if (dependentAddonModules != null && !dependentAddonModules.isEmpty()) {
                    checkAndDisableNonApplicableDependentAddons(dependentAddonModules);
                }
                disableSecurityRecord();
                // Metadata files are refreshed per login-user customer for MSP, or for the single
                // customer otherwise.
                if (isMSP) {
                    long customerId;
                    for (Map customerMap : customerList) {
                        customerId = Long.parseLong("" + customerMap.get("CUSTOMER_ID"));
                        SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                    }
                } else {
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                    SMPAddonUtil.getInstance().updatedDSMetaDataFiles(customerId);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Disables the named dependent add-ons except those that are themselves registered and still
     * enabled. The caller's set is changed in place: enabled registered names are removed from it.
     * For example, with dependents {A, B} where A is registered and enabled, only B is disabled;
     * names that are not registered stay in the set and are disabled if their data object exists.
     */
    public void checkAndDisableNonApplicableDependentAddons( Set<String> dependentAddonModules) {
        String methodName = "checkAndDisableNonApplicableDependentAddons";
        try {
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            for (HashMap<String, Object> addonHandlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
                if (!securityAddonHandlerUtil.isAddonDisabled(addonName) && dependentAddonModules.contains(addonName)) {
                    dependentAddonModules.remove(addonName);
                }
            }
            for (String addonName : dependentAddonModules) {
                DataObject dataObject = securityAddonHandlerUtil.getAddonsDObyAddonName(addonName);
                if (dataObject != null && !dataObject.isEmpty()) {
                    securityAddonHandlerUtil.enableOrDisableDependentAddon(0, dataObject);
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }

    /**
     * Adds a DCUserModuleExtn row holding just the MODULE_ID for each user module that is linked
     * to one of the given applications and has no extension row yet. A null or empty array does
     * nothing, and errors are logged, not thrown.
     */
    private void setSecurityUserModulesinDCUserModuleExtn(String[] securityApplications) {
        String methodName = "setSecurityUserModulesinDCUserModuleExtn";
        DataSet dataSet = null;
        Connection conn = null;
        try {
            DataObject dataObject = new WritableDataObject();
            if (securityApplications != null && securityApplications.length > 0) {
                SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DMApplication"));
                // The inner joins go from the application through the relation table to the user
                // module; the left join to the extension table keeps modules that have no
                // extension row.
                selectQuery.addJoin(new Join("DMApplication", "DMApplnToDCUserModRel",
                        new String[]{"DMAPPLICATION_ID"}, new String[]{"DMAPPLICATION_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("DMApplnToDCUserModRel", "DCUserModule",
                        new String[]{"DC_MODULE_ID"}, new String[]{"MODULE_ID"}, Join.INNER_JOIN));
                selectQuery.addJoin(new Join("DCUserModule", "DCUserModuleExtn",
                        new String[]{"MODULE_ID"}, new String[]{"MODULE_ID"}, Join.LEFT_JOIN));
                Criteria securityModuleCriteria = new Criteria(Column.getColumn("DMApplication", "DMAPPLICATION_NAME"),
                        securityApplications, QueryConstants.IN);
                // Combined with the left join, a null extension MODULE_ID picks out modules that
                // still lack an extension row.
                Criteria nullCheckCriteria = new Criteria(Column.getColumn("DCUserModuleExtn", "MODULE_ID"), null, QueryConstants.EQUAL);
                selectQuery.addSelectColumn(Column.getColumn("DCUserModule", "MODULE_ID"));
                selectQuery.setCriteria(securityModuleCriteria.and(nullCheckCriteria));
                List<Column> columnList = new ArrayList<Column>();
                columnList.add(Column.getColumn("DCUserModule", "MODULE_ID"));
                columnList.add(Column.getColumn("DCUserModule", "MODULE_NAME"));
                columnList.add(Column.getColumn("DCUserModuleExtn", "MODULE_ID"));
                selectQuery.addSelectColumns(columnList);
                // Grouping on the selected columns collapses repeats when one module is linked to
                // several of the given applications, so each module gets one new row.
                GroupByClause groupByClause = new GroupByClause(columnList);
                selectQuery.setGroupByClause(groupByClause);
                dataObject = SyMUtil.getPersistence().get(selectQuery);
                if (!dataObject.isEmpty()) {
                    Iterator iterator = dataObject.getRows("DCUserModule");
                    while (iterator.hasNext()) {
                        Row dcRow = (Row) iterator.next();
                        Row dcuserModuleExtnRow = new Row("DCUserModuleExtn");
                        // The new extension row copies only MODULE_ID from the module row; its
                        // other columns are left unset.
                        dcuserModuleExtnRow.set("MODULE_ID", dcRow.get("MODULE_ID"));
                        dataObject.addRow(dcuserModuleExtnRow);
                    }
                    if (dataObject != null && !dataObject.isEmpty()) {
                        SyMUtil.getPersistence().update(dataObject);
                    }
                }
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        } finally {
            try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close Data Set in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception exp) {
                logger.log(Level.WARNING,
                        "Unable to close connection in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
            }
        }
    }

    /**
     * Sets ADDON_STATUS to 0 on the "Security" row with a direct update query, without loading the
     * row, and then sets the Security cache to 0; the database is written before the cache.
     */
    public void disableSecurityRecord() {
        String methodName = "disableSecurityRecord";
        try {
            // Add an criteria to fetch the security row from the "AddOns" table.
            Criteria addonNameCriteria = new Criteria(Column.getColumn("AddOns", "ADD_ON_NAME"), "Security", QueryConstants.EQUAL);
            UpdateQuery addonsUpdateQuery = new UpdateQueryImpl("AddOns");
            addonsUpdateQuery.setCriteria(addonNameCriteria);
            addonsUpdateQuery.setUpdateColumn("ADDON_STATUS", 0);
            SyMUtil.getPersistence().update(addonsUpdateQuery);
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            securityAddonHandlerUtil.setAddonCache("Security", 0);
        } catch (Exception exp) {
            logger.log(Level.SEVERE,
                    "Exception occurred in Class : " + className + " :: " + " Method : " + methodName + ".  Exception is :: " + exp.getMessage());
        }
    }
    
    /**
     * Sets first-enable markers and always marks the current status ENABLED. On the first call
     * with TRIAL_PROVISION_NOT_APPLICABLE unset, it writes ENABLE_ADDON_TRIAL=Yes and
     * SECURITY_ADDON_ENABLED_ONCE=True; later calls write only the current status. licenseChanged
     * calls this before updateAddonStatus, whose service-enabled path then deletes
     * ENABLE_ADDON_TRIAL and sets trial provision not applicable.
     */
    private void updateDBParams(){
        String addonEnabledOnce=SyMUtil.getSyMParameter("SECURITY_ADDON_ENABLED_ONCE");
        String trialProvisionNotApplicable = SyMUtil.getSyMParameter("TRIAL_PROVISION_NOT_APPLICABLE");
        if(addonEnabledOnce == null){
            if(trialProvisionNotApplicable == null) {
                SyMUtil.updateSyMParameter("ENABLE_ADDON_TRIAL","Yes");
            }
            SyMUtil.updateSyMParameter("SECURITY_ADDON_ENABLED_ONCE","True");
        }
        SyMUtil.updateSyMParameter("SECURITY_ADDON_CURRENT_STATUS", "ENABLED");
    }

    /**
     * Enables the listed modules with the given status: it switches the security manager, updates
     * the Security row, records who enabled it and when, then calls updateAddonRow for each
     * registered module in the list. All updates use the non-MSP path, so each one targets the
     * current single customer. Errors are logged with their stack trace and not rethrown.
     */
    public void enableAddonStatus(int status, List<String> addonsList, JSONObject jsonObject) {
        try {
            if (addonsList == null || addonsList.isEmpty()) {
                logger.log(Level.INFO, "security addons list is empty so couldn't enable any addons");
                return;
            }
            // Builds a comma-joined list for the log, e.g. ["a","b","c"] gives "a,b,c"; a single
            // element gives just "a" because the loop does not run.
            String enableAddonsList = "";
            for (int i = 0; i < addonsList.size() - 1; i++) {
                enableAddonsList += addonsList.get(i) + ",";
            }
            enableAddonsList = enableAddonsList + addonsList.get(addonsList.size() - 1);
            logger.log(Level.INFO, enableAddonsList + " these are the addons will be enabled");
            SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
            List<String> securityModuleApplicationList = new ArrayList<>();
            DataObject dataObject = securityAddonHandlerUtil.getAddonsDO(true, null);
            securityAddonHandlerUtil.enableOrDisableSecurityManager(status);
            // The Security row and agent are updated first, before any individual module.
            updateAddonRow("Security", false, null, status);
            String addonUpdatedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
            SecurityUtil.updateSecurityParameter("SECURITY_ADDON_ENBALED_BY", addonUpdatedBy);
            SyMUtil.updateSyMParameter("LICENSED_APPLIED_ON", "" + new Date().getTime());
            for (HashMap<String, Object> addonHandlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) addonHandlerMap.get("ADD_ON_NAME");
                // List membership is case-sensitive, unlike the case-insensitive matching in
                // invokeSecurityModulesPrePostHandling.
                if (addonsList.contains(addonName)) {
                    AddOnsApplicationHandler addOnsApplicationHandler = (AddOnsApplicationHandler) addonHandlerMap.get("ADDON_HANDLER_INSTANCE");

                    if (addOnsApplicationHandler.getAddonApplicationName() != null && addOnsApplicationHandler.getAddonApplicationName() != "") {
                        securityModuleApplicationList.add(addOnsApplicationHandler.getAddonApplicationName());
                    }
                    updateAddonRow(addonName, false, null, status);
                }
            }
            SyMUtil.getPersistence().update(dataObject);
            // Only modules that were matched in the list contribute application names for the
            // user-module extension rows.
            setSecurityUserModulesinDCUserModuleExtn(securityModuleApplicationList.toArray(new String[securityModuleApplicationList.size()]));
        } catch (Exception exp) {
            logger.log(Level.SEVERE,"Exception occurred while apply addon license",exp);
        }

    }

}

package com.me.dc.server.addons;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.util.SecurityUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.manageengine.service.MEAgentHandler;
import com.me.dc.server.addons.listener.handler.SecurityAddonListenerHandler;
import com.me.dc.server.addons.task.ScheduleReportViewDisableTask;
import com.me.dc.server.addons.utils.AddonUtils;
import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.addons.AddOnHandler;
import com.me.devicemanagement.framework.addons.AddOnsApplicationHandler;
import com.me.devicemanagement.framework.server.common.DMApplicationHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.ServiceConstants;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;
import com.me.smp.common.util.SMPAddonUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;

public class SecurityAddonHandler implements AddOnsApplicationHandler {

    private static String className = "SecurityAddonHandler";
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    private SecurityAddonListenerHandler listenerHandler = SecurityAddonListenerHandler.getInstance();

    /**
     * Pushes an enable/disable status to the agent records behind an add-on and caches the status
     * per agent name. When securityModuleName is given, it picks the agent and the status
     * ("module_status", default 0) replaces the status argument. Any exception is logged and
     * yields false, and steps already done stay applied.
     */
    private boolean updateModuleSpecificAddonStatus(int status, JSONObject jsonObject, boolean isMSP, String securityModuleName) {
        final String methodName = "updateModuleSpecificAddonStatus";
        try {
            Long userId = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
            SecurityAddonHandlerUtil addonHandlerUtil = new SecurityAddonHandlerUtil();
            List<Map> customerList = CustomerInfoUtil.getInstance().getCustomersForLoginUser(userId);

            // The enabling user is recorded on every enable, and on a free licence or free edition
            // for disables too.
            if (status == 1 || (LicenseProvider.getGeneralLicenseAPI()).isFreeLicense() || SecurityAddOnFlags.getInstance().isSecurityFreeEdition()) {
                String addonUpdatedBy = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
                SecurityUtil.updateSecurityParameter("SECURITY_ADDON_ENBALED_BY", addonUpdatedBy);
            }

            JSONArray meAgentArray = null;

            String addOnName = jsonObject.getString("add_on_name");

            if (securityModuleName == null) {
                // "Security" (any case) expands to the whole security agent group; any other name
                // is looked up as a single agent.
                if (addOnName.equalsIgnoreCase("Security")) {
                    meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(ServiceConstants.SECURITY_GROUP);
                } else {
                    meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(new String[]{addOnName});
                }
            } else {
                meAgentArray = MEAgentHandler.getInstance().getMeApplicationAgentsByNames(new String[]{securityModuleName});
            }
            if (securityModuleName != null) {
                status = jsonObject.optInt("module_status", 0);
            }

            // Built in the same order as meAgentArray, so index i means the same agent in both for
            // the loops below.
            ArrayList<Long> addonsApplicationAgentIdList = new ArrayList<>();

            for (int i = 0; i < meAgentArray.length(); i++) {
                JSONObject meAgent = meAgentArray.getJSONObject(i);
                Long applicationAgentId = (Long) meAgent.get("APPLICATION_AGENT_ID");
                addonsApplicationAgentIdList.add(applicationAgentId);
            }

            // MSP writes one row per customer per agent, but only for agents whose TARGET array is
            // non-empty. Example: 3 customers and 2 such agents give 6 rows, sent in one update.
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
                // An explicit "customer_id" in the payload wins over the current customer.
                Long customerId = jsonObject.optLong("customer_id", CustomerInfoUtil.getInstance().getCustomerId());
                // Unlike the MSP branch, every agent gets a row here regardless of TARGET, and
                // each row is sent as its own update. The array is cleared so the next call does
                // not resend it.
                for (int i = 0; i < addonsApplicationAgentIdList.size(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("APPLICATION_AGENT_ID", addonsApplicationAgentIdList.get(i));
                    obj.put("TENANT_REF_ID", customerId);
                    obj.put("STATUS", status);
                    meApplicationStatusArray.put(obj);
                    addonHandlerUtil.proceedMEStatusUpdate(meApplicationStatusArray);
                    meApplicationStatusArray.clear();
                }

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

    @Override
    public boolean addOnPreHandling(int status, JSONObject jsonObject) {
        boolean addOnPreHandlingStatus = true;
        logger.log(Level.INFO, "Entered Method addOnPreHandling");
        // Runs before the free edition handler reloads, so the reload sees the new add-on state.
        enableOrDisableSecurityAddon(jsonObject);
        SecurityAddOnFreeEditionHandler.getInstance().reloadSecurityAddonFreeEditionHandler();
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);
        // Module-specific mode delegates to the first handler whose name matches and returns its
        // result as is. If nothing matches, including a null module name, the method returns true
        // without calling any handler.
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
                if ((SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) || (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0)) {
                    //Licensed modules are skipped when disabling, disabled modules when enabling
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // The && short-circuits: once one handler returns false, later handlers'
                // pre-handling is not called at all.
                addOnPreHandlingStatus = addOnPreHandlingStatus && addOnHandler.addOnPreHandling(status, jsonObject);
            }
        }
        return addOnPreHandlingStatus;
    }

    @Override
    public boolean addOnPostHandling(int status, JSONObject jsonObject) {
        boolean addOnPostHandlingStatus = true;
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);
        logger.log(Level.INFO, "Entered Method addOnPostHandling");
        SecurityAddonHandlerUtil securityAddonHandlerUtil = new SecurityAddonHandlerUtil();
        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    status = jsonObject.optInt("module_status", 0);
                    // Order matters: roles and module extensions are updated before rolesUpdated,
                    // and the security manager is turned off only after a disable leaves no
                    // security module enabled, all before the module's own post-handling.
                    securityAddonHandlerUtil.handleRoles(status, applicationHandler);
                    DMApplicationHandler.setDCModulesInExtn();
                    applicationHandler.rolesUpdated();
                    if (status == 0 && !securityAddonHandlerUtil.securityModulesEnabled()) {
                        securityAddonHandlerUtil.enableOrDisableSecurityManager(0);
                    }
                    boolean postHandlingStatus = applicationHandler.addOnPostHandling(status, jsonObject);
                    // Metadata refresh and agent notification run only on a successful enable with
                    // a real customer id (> -1). Their failure is only logged and does not change
                    // the returned status.
                    if (status == 1 && postHandlingStatus) {
                        try {
                            Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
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
            Set<Long> viewids = new HashSet<>();
            for (HashMap<String, Object> handlerMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                String addonName = (String) handlerMap.get("ADD_ON_NAME");
                if ((SecurityAddOnFlags.getInstance().isAddonLicensed(addonName) && status == 0) || (securityAddonHandlerUtil.isAddonDisabled(addonName) && status != 0)) {
                    //Licensed modules are skipped when disabling, disabled modules when enabling
                    continue;
                }
                AddOnsApplicationHandler addOnHandler = (AddOnsApplicationHandler) handlerMap.get("ADDON_HANDLER_INSTANCE");
                // Views are read before post-handling runs. They are kept only for disables, to be
                // passed to the schedule report task.
                Set<Long> moduleViews = addOnHandler.getViewIdListToBeHandled();
                // Short-circuit as in pre-handling: after a false result, later handlers skip
                // post-handling but handleRoles below still runs for each of them.
                addOnPostHandlingStatus = addOnPostHandlingStatus && addOnHandler.addOnPostHandling(status, jsonObject);
                securityAddonHandlerUtil.handleRoles(status, addOnHandler);
                if (status == 0) {
                    if (moduleViews != null && moduleViews.size() > 0) {
                        viewids.addAll(moduleViews);
                    }
                }
            }
            // Runs once after all handlers, not per handler.
            DMApplicationHandler.setDCModulesInExtn();
            try {
                // The scheduled task is submitted on enable as well as disable. On enable the view
                // id set is empty. A missing login name falls back to "DC-SYSTEM-USER".
                String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() != null ? ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName() : "DC-SYSTEM-USER";
                Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
                HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "ScheduleReportViewDisableTask");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                Properties taskProp = new Properties();
                taskProp.put("customerId", customerId);
                taskProp.put("loginName", loginName);
                taskProp.put("viewIds", viewids);
                DCApiFactoryProvider.getSchedulerAPI().executeAsynchronously(ScheduleReportViewDisableTask.class.getCanonicalName(), taskInfoMap, taskProp, null);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Exception while disabling the schedue reports", ex);
            }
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
            // rolesUpdated goes to every module handler from the listener list, including the ones
            // skipped in the loop above.
            for (AddOnsApplicationHandler addOnHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnHandler.rolesUpdated();
            }
        }
        return addOnPostHandlingStatus;
    }

    @Override
    public void addOnPreHandlingRevert(int status, JSONObject jsonObject) {
        // The parameter delete and both truncations run on every revert, module-specific ones
        // included, before any handler is called.
        SyMUtil.deleteSyMParameter("SECURITY_ADDON_ENABLED_ONCE");
        truncateSecurityManagedResourceTable();
        truncateSecurityManagedEntityTable();
        boolean moduleSpecificHandlingNeeded = jsonObject.optBoolean("module_specific_enable_disable", Boolean.FALSE);
        String securityModuleName = jsonObject.optString("security_module_name", null);

        if (moduleSpecificHandlingNeeded) {
            for (HashMap<String, Object> addonMap : SecurityAddonListenerHandler.getHandlerClassMapList()) {
                // Unlike pre-handling, this does not stop at the first match: every handler with
                // the matching name is reverted.
                if (addonMap.get("ADD_ON_NAME").equals(securityModuleName)) {
                    AddOnsApplicationHandler applicationHandler = (AddOnsApplicationHandler) addonMap.get("ADDON_HANDLER_INSTANCE");
                    applicationHandler.addOnPreHandlingRevert(status, jsonObject);
                }
            }
        } else {
            for (AddOnsApplicationHandler applicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                applicationHandler.addOnPreHandlingRevert(status, jsonObject);
            }
        }
    }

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

    @Override
    public void addOrModifyAddonsForBulkResources(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("resource_ids");
        List<Long> managedComputerList = AddonUtils.getInstance().convertJsonArrayToArrayList(jsonArray);
        addMultipleSecurityManagedResources(managedComputerList);
        for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
            addOnsApplicationHandler.addOrModifyAddonsForBulkResources(jsonObject);
        }
    }

    /**
     * True only if a SecurityManagedResource row exists for the id. A query failure is logged and
     * also gives false, so it cannot be told apart from "not applicable".
     */
    public boolean isResourceApplicableForAddon(Long resourceId) {
        final String methodName = "isResourceApplicableForAddon";
        boolean resourceApplicable = false;
        try {
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
            selectQuery.addSelectColumn(Column.getColumn("SecurityManagedResource", "*"));
            Criteria resourceCriteria = new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceId, 0);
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

    public boolean isGroupApplicableForAddon(Long groupId) {
        return false;
    }

    @Override
    public void addAddonForResource(Long resourceId) {
        SecurityAddOnFlags securityAddOnFlags = SecurityAddOnFlags.getInstance();
        logger.log(Level.SEVERE, "Entered addAddonForResource");
        boolean isFree = false;
        try {
            isFree = (LicenseProvider.getGeneralLicenseAPI()).isFreeLicense();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured while fetching plan name");
        }
        // A free licence skips the limit check. If the licence lookup throws, isFree stays false
        // and the check applies. On a paid licence, adding is refused when the limited-computer
        // feature is on or one more resource would exceed the licence. Example: 50 licensed, 45
        // installed and 5 servers gives 51 > 50, so it returns.
        if (!isFree && (securityAddOnFlags.isLimitedComputerFeatureEnabled() || (getAddOnInstalledComputersCount() + getManagedServersCount()) + 1 > getLicensedResourceCountForAddon())) {
            return;
        }

        addSecurityManagedResource(resourceId);

        for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
            addOnsApplicationHandler.addAddonForResource(resourceId);
        }

        // Resource metadata is regenerated only for the free edition. A paid add is not followed
        // by a refresh here.
        if (securityAddOnFlags.isSecurityFreeEdition()) {
            generateAddonsResourceMeta();
        }

    }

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

            // Duplicates are dropped first, so a repeated id does not use up licence count.
            resourceIds = resourceIds.stream().distinct().collect(Collectors.toList());

            // Example: 100 licensed, 90 installed and 5 servers leave 5. With 8 distinct ids, only
            // the first 5 are kept.
            int reminingLicenseCount = getLicensedResourceCountForAddon() - (getAddOnInstalledComputersCount() + getManagedServersCount());


            if (reminingLicenseCount < resourceIds.size()) {
                // Math.max keeps the end index from going negative when usage already exceeds the
                // licence, giving an empty list instead of an exception. This trimming applies
                // even on a free licence.
                resourceIds = resourceIds.subList(0, Math.max(0, reminingLicenseCount));
            }

            // Same gate as the single-resource path. On a paid licence it rejects the whole batch
            // whenever the limited-computer feature is on, even after trimming.
            if (!isFree && (securityAddOnFlags.isLimitedComputerFeatureEnabled() || (getAddOnInstalledComputersCount() + getManagedServersCount()) + 1 > getLicensedResourceCountForAddon())) {
                return;
            }

            addMultipleSecurityManagedResources(resourceIds);

            for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnsApplicationHandler.addAddonForResources(resourceIds);
            }
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className+ " ::  Method : addAddonForResources.  Exception is :: " + exp.getMessage());
        }
    }

    @Override
    public void removeAddonForResources(List<Long> resourceIds,Long customerId) {

        try {
            logger.log(Level.INFO, "Entered removeAddonForResources");
            // Rows are deleted before module handlers are told. If a later step throws, the
            // deletion stays and the metadata is not regenerated.
            SyMUtil.getPersistence().delete(new Criteria(Column.getColumn("SecurityManagedResource", "RESOURCE_ID"), resourceIds.toArray(), 8));
            for (AddOnsApplicationHandler addOnsApplicationHandler : listenerHandler.getModuleSpecificApplicationHandlerList()) {
                addOnsApplicationHandler.removeAddonForResources(resourceIds,customerId);
            }
            // Metadata is regenerated for the given customer.
            generateAddonsResourceMeta(customerId);
        } catch (Exception exp) {
            logger.log(Level.SEVERE, "Exception occurred in Class : " + className+ " ::  Method : removeAddonForResources.  Exception is :: " + exp.getMessage());
        }
    }

}

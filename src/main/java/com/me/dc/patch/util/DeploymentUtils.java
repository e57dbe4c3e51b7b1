/*
 * Builds and reads patch deployment settings through the persistence layer. It turns a submitted
 * configuration form into the property map used to deploy a collection, and for test-group configs
 * it adds task rows for updates, severities, applications and delay days. It also reads template,
 * deadline, window, reboot and application choices back into caller-supplied HashMaps. Task-row
 * writers only add rows to a DataObject the caller passes in and never commit it;
 * addOrUpdateCollnToDeploymentType is the only method that writes to storage itself. The
 * severity-name map built in the constructor is shared by formateOsUpdate, getTpSeverties and
 * populateTaskToUpdatesAndSeveritiesTable. Many methods catch and log exceptions, then return
 * whatever they gathered before the failure.
 */
package com.me.dc.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.api.v1.model.OldDeploymentSettings;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.util.ConfigCollectionUtil;
import com.me.dc.patch.core.APDTemplateHandler;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Callers reach the class only through getInstance. Its instance state is the severity map and a
 * ConfigCollectionUtil handle.
 */
public class DeploymentUtils
{
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DeploymentUtils apiInstance = null;
    
    private static Logger logger;
    ConfigCollectionUtil cfgUtil = ConfigCollectionUtil.getInstance();
    /**
     * Maps severity display names to the numbers 0 to 4, rising with severity. A lookup of any
     * other name, including a name with different case or untrimmed spaces, returns null.
     */
    HashMap<String, Integer> severties = new HashMap<String, Integer>();
    
    static {
        DeploymentUtils.logger = Logger.getLogger("DeploymentUtilsLogger");
    }
    
    /**
     * Private so that instances are created only through getInstance. It fills the shared severity
     * scale, Unrated 0 through Critical 4, which every severity lookup below depends on.
     */
    private DeploymentUtils() {
        this.severties.put("Unrated", 0);
        this.severties.put("Low", 1);
        this.severties.put("Moderate", 2);
        this.severties.put("Important", 3);
        this.severties.put("Critical", 4);
    }
    
    /**
     * Lazily creates the single instance. The first caller builds it and all later callers receive
     * that same object, severity map included.
     */
    public static DeploymentUtils getInstance() {
        if (DeploymentUtils.apiInstance == null) {
            DeploymentUtils.apiInstance = new DeploymentUtils();
        }
        return DeploymentUtils.apiInstance;
    }
    
    /**
     * Writes two role flags into the request: isAdminUserOrTechAllMC and isTechMappedWithRO. For
     * the literal "SDP-SYSTEM-USER" the role lookups are skipped, so the admin flag stays true and
     * the RO flag is false. Any exception is logged, and the keys written before it stay in the
     * request.
     */
    public void setRBCASettingsForTechnician(final HashMap request, final String systemUser, final Long loginID) {
        DeploymentUtils.logger.log(Level.INFO, "Enter into setRBCASettingsForTechnician");
        try {
            boolean isAdminUserOrTechAllMC = true;
            boolean isTechMapWithCG = false;
            boolean isTechMapWithRO = false;
            // A null systemUser throws here, inside the try. The exception is logged and the
            // request is left without either flag.
            if (!systemUser.equals("SDP-SYSTEM-USER")) {
                isAdminUserOrTechAllMC = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
                isTechMapWithCG = DCCoreUserHandler.isUserMappedWithCustomGroup(loginID);
                isTechMapWithRO = DCCoreUserHandler.isUserMappedWithRO(loginID);
            }
            else {
                isTechMapWithCG = false;
                isTechMapWithRO = false;
            }
            // Reached only when the lookups above did not throw, so both keys are written together
            // or not at all.
            request.put("isAdminUserOrTechAllMC", isAdminUserOrTechAllMC);
            if (isTechMapWithRO) {
                request.put("isTechMappedWithRO", true);
            }
            else {
                request.put("isTechMappedWithRO", false);
            }
        }
        catch (final Exception e) {
            DeploymentUtils.logger.log(Level.WARNING, "Error in setRBCASettingsForTechnician...." + e.getMessage());
        }
        DeploymentUtils.logger.log(Level.INFO, "Exit from setRBCASettingsForTechnician");
    }
    
    /**
     * Resolves the deployment template for a collection. A template linked to the collection wins.
     * Otherwise it uses the default template of the given user, and when that is -1 the default of
     * the "DC-SYSTEM-USER" account. The map carries TEMPLATE_ID, TEMPLATE_NAME, USER_ID (the
     * template's owner) and currentUserId. Exceptions are caught and logged, and the partly filled
     * map is returned.
     */
    public HashMap deploymentPolicyDetailsForAPD(final long collectionId, final Long userID, final Long customerId, final Boolean commonWrite, final Boolean restrictUserTasks) throws Exception {
        DeploymentUtils.logger.log(Level.INFO, "Enter into deploymentPolicyDetailsForAPD");
        final HashMap policyHash = new HashMap();
        try {
            final DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            // An empty DataObject means no template is linked to the collection, which selects the
            // default-template branch.
            final DataObject taskToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
            if (!taskToTemplateDO.isEmpty()) {
                final Row taskToTemplateRow = taskToTemplateDO.getRow("CollnToDeployTemplate");
                final Long templateid = (Long)taskToTemplateRow.get("TEMPLATE_ID");
                final String tempName = DeploymentTemplateHandler.getTemplateName(templateid);
                final Long templateUserId = tempHandler.getTemplateUser(templateid);
                policyHash.put("TEMPLATE_ID", templateid);
                policyHash.put("TEMPLATE_NAME", tempName);
                policyHash.put("USER_ID", templateUserId);
            }
            else {
                // The template name is looked up before the -1 check. When the fallback runs, that
                // first name is replaced by the system user's template name.
                Long defaultTemplateId = APDTemplateHandler.getInstance().getDefaultTemplateId(customerId, userID, commonWrite, restrictUserTasks);
                String tempName = DeploymentTemplateHandler.getTemplateName(defaultTemplateId);
                // The Long unboxes for this comparison. A null id would throw, be caught, and
                // leave the map without template keys.
                if (defaultTemplateId == -1L) {
                    final Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                    defaultTemplateId = APDTemplateHandler.getInstance().getDefaultTemplateId(customerId, systemUserId, commonWrite, restrictUserTasks);
                    tempName = DeploymentTemplateHandler.getTemplateName(defaultTemplateId);
                }
                final Long defaultTemplateUserId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                policyHash.put("TEMPLATE_ID", defaultTemplateId);
                policyHash.put("TEMPLATE_NAME", tempName);
                policyHash.put("USER_ID", defaultTemplateUserId);
            }
            // Only reached when the steps above succeed, so a failure also drops currentUserId.
            policyHash.put("currentUserId", userID);
        }
        catch (final Exception e) {
            DeploymentUtils.logger.log(Level.WARNING, "Error in deploymentPolicyDetailsForAPD...." + e.getMessage());
        }
        DeploymentUtils.logger.log(Level.INFO, "Exit from deploymentPolicyDetailsForAPD");
        return policyHash;
    }
    
    /**
     * Fills the request with details of the last vulnerability-database sync. From SyM parameters
     * it adds syncType (localised), syncTime (formatted) and syncBy. From the remarks hash it adds
     * a vulDBRemarks list and, when present, sync_status. Exceptions are printed, and keys written
     * before the failure remain.
     */
    public void setupdateDBParamsinRequest(final HashMap request) {
        try {
            final String recent_db_sync_type = SyMUtil.getSyMParameter("recent_db_sync_type");
            final String recent_db_sync_start_time = SyMUtil.getSyMParameter("recent_db_sync_start_time");
            final String recent_db_sync_done_by = SyMUtil.getSyMParameter("recent_db_sync_done_by");
            request.put("syncType", I18N.getMsg(recent_db_sync_type, new Object[0]));
            // The stored start time must be a decimal number that Long.parseLong accepts. A null
            // stays null. A non-numeric value throws, so syncBy and the remarks are never written.
            request.put("syncTime", (recent_db_sync_start_time != null) ? Utils.getEventTime(Long.valueOf(Long.parseLong(recent_db_sync_start_time))) : null);
            request.put("syncBy", recent_db_sync_done_by);
            PatchUtil.getInstance();
            final LinkedHashMap updateHash = PatchUtil.getVulDBRemarksHash();
            // A LinkedHashMap iterates in insertion order, so vulDBRemarks keeps the order in
            // which the remarks were stored.
            final Iterator it = updateHash.entrySet().iterator();
            final List vulDBRemarks = new ArrayList();
            while (it.hasNext()) {
                final Map.Entry entry = (Map.Entry)it.next();
                String key = (String)entry.getKey();
                final String value = (String)entry.getValue();
                // The key is translated before the "Sync Status" test, so the test compares
                // against the translated text and ignores case.
                key = PatchUtil.getInstance().getI18NedKey(key);
                final Hashtable updateData = new Hashtable();
                // The sync-status entry is lifted into its own request key, sync_status, rather
                // than listed. Every other entry becomes a {process, status} Hashtable.
                if (!key.equalsIgnoreCase("Sync Status")) {
                    updateData.put("process", key);
                    updateData.put("status", value);
                    vulDBRemarks.add(updateData);
                }
                else {
                    request.put("sync_status", value);
                }
            }
            request.put("vulDBRemarks", vulDBRemarks);
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
    }
    
    /**
     * Turns a configuration form map into the property map used to deploy a collection. It fills a
     * ConfigCollection from the form and derives status from the "state" action. It builds the
     * collection and config DataObjects and target filters, and sets flags and operation types by
     * config id. When modify is true it merges in the collection's old deployment settings. The
     * form must hold the expected types under its keys (String, Long, Integer, Boolean), or the
     * casts throw ClassCastException. Only the returned collProps carry the result.
     */
    public Properties constructConfigProps(final HashMap multipleConfigForm, final boolean modify) throws DataAccessException, SyMException, Exception {
        final String state = (String)multipleConfigForm.get("state");
        int status = SYMConfigUtil.getStatusFromAction(state);
        final ConfigCollection configColl = new ConfigCollection();
        final ConfigDeployService cnfDepService = new ConfigDeployService();
        DeploymentUtils.logger.log(Level.INFO, "Configuration Details :: IS Modified Collection :: " + modify);
        final String currentConfigName = (String)multipleConfigForm.get("currentConfig");
        String targetString = "";
        // targetData may be a LinkedHashMap (serialised through JSONObject), a String used as is,
        // or a JSONObject. Any other type, or a missing key, leaves the empty string.
        if (multipleConfigForm.get("targetData") instanceof LinkedHashMap) {
            final LinkedHashMap targetMap = (LinkedHashMap) multipleConfigForm.get("targetData");
            final JSONObject targetJsonObj = new JSONObject((Map)targetMap);
            targetString = targetJsonObj.toString();
        }
        else if (multipleConfigForm.get("targetData") instanceof String) {
            targetString = (String)multipleConfigForm.get("targetData");
        }
        else if (multipleConfigForm.get("targetData") instanceof JSONObject) {
            final JSONObject jsonObject = (JSONObject)multipleConfigForm.get("targetData");
            targetString = jsonObject.toString();
        }
        // Both a present key and a non-null value are required. Otherwise the ConfigCollection
        // keeps its own default for this flag.
        if (multipleConfigForm.containsKey("isRepwindowEnabled") && multipleConfigForm.get("isRepwindowEnabled") != null) {
            configColl.isRepwindowEnabled = (Boolean)multipleConfigForm.get("isRepwindowEnabled");
        }
        configColl.targetData = targetString;
        configColl.description = (String)multipleConfigForm.get("description");
        configColl.configType = (String)multipleConfigForm.get("configType");
        configColl.label = (String)multipleConfigForm.get("label");
        configColl.customerId = (Long)multipleConfigForm.get("customerId");
        configColl.platform = (Integer)multipleConfigForm.get("platformId");
        // Unlike isRepwindowEnabled, these two flags are checked only with containsKey, so a key
        // mapped to null assigns null.
        if (multipleConfigForm.containsKey("isConfigCollection")) {
            configColl.isConfigCollection = (Boolean)multipleConfigForm.get("isConfigCollection");
        }
        if (multipleConfigForm.containsKey("enableRetry")) {
            configColl.enableRetry = (Boolean)multipleConfigForm.get("enableRetry");
        }
        final int currentConfigID = SYMConfigUtil.getConfigID(currentConfigName);
        final String configType = (String)multipleConfigForm.get("configType");
        final String patchStr = (String)multipleConfigForm.get("patchStr");
        DeploymentUtils.logger.log(Level.INFO, "patchStr in ConfigurationAction before adding data : " + patchStr);
        // For config ids 151, 153, 401 and 800, a null or empty patchStr forces status 9, whatever
        // the state action gave. The log lines therefore print an empty patch list.
        if ((currentConfigID == 151 || currentConfigID == 153 || currentConfigID == 401 || currentConfigID == 800) && (patchStr == null || patchStr.equals(""))) {
            status = 9;
            DeploymentUtils.logger.log(Level.INFO, currentConfigID + " Deployment Started for Below Patches :: " + patchStr);
            DeploymentUtils.logger.log(Level.INFO, "Status is set to incomplete for patch config: " + patchStr);
        }
        // Sets customerId in the caller's form map only when it is absent, the setup is MSP, and
        // fromAPI is the string "true". The id comes from the thread-local customer context, and
        // configColl was already filled before this step.
        if (multipleConfigForm.get("customerId") == null) {
            final Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if (isMSP && multipleConfigForm.get("fromAPI") != null && multipleConfigForm.get("fromAPI").equals("true")) {
                // The thread-local value must parse as a long, or NumberFormatException propagates
                // to the caller.
                final Long customerID = Long.parseLong(CustomerInfoThreadLocal.getCustomerId());
                multipleConfigForm.put("customerId", customerID);
            }
        }
        final ConfigCollectionUtil cfgutil = ConfigCollectionUtil.getInstance();
        // Both DataObjects are built with the possibly overridden status, so the collection and
        // its config data agree on it.
        final DataObject collectionDO = cfgutil.createCollectionDO(configColl, status);
        final Properties configProps = new Properties();
        configProps.put("status", status);
        configProps.put("configType", configType);
        configProps.put("multipleConfig", multipleConfigForm);
        configProps.put("configId", currentConfigID);
        configProps.put("configName", currentConfigName);
        final List configDOList = new ArrayList();
        final DataObject configDO = ConfigCollectionUtil.createConfigDataDO(configColl, currentConfigID, status);
        // Test-group configs (ids 154, 454, 854) add their task rows to configDO before it is
        // wrapped below. The rows are then deployed along with the config data.
        if (currentConfigID == 154 || currentConfigID == 454 || currentConfigID == 854) {
            this.updateConfigDOForTestGroup(multipleConfigForm, configDO);
        }
        // Each configDOList entry is a two-element array holding the DataObject and the integer 0.
        final Object[] configObj = { configDO, 0 };
        configDOList.add(configObj);
        // Builds target filter rows from the serialised targetData and the form's loginID.
        final List filterDOList = ConfigCollectionUtil.addTargetData(configColl, (Long)multipleConfigForm.get("loginID"));
        // Every type flag starts as false so that the deployment code always finds each key. The
        // branches below switch on only the flags that apply.
        final Properties collProps = new Properties();
        collProps.put("isModified", modify);
        collProps.put("actionToPerform", status);
        collProps.put("containsCustomScriptConfig", false);
        collProps.put("isPatchConfig", false);
        collProps.put("isPatchUninstallConfig", false);
        collProps.put("isSPConfig", false);
        collProps.put("isSWConfig", false);
        collProps.put("isUSBConfig", false);
        collProps.put("isTargetBasedConfig", false);
        collProps.put("isFileFolderConfig", false);
        collProps.put("isOSXConfig", false);
        collProps.put("isWirelessConfig", false);
        collProps.put("CONFIG_TYPE", configType);
        collProps.put("CONFIG_ID", currentConfigID);
        // The old settings are merged after the defaults, so they can replace any default above.
        // They are in turn replaced by the id-specific keys put after this block, for example
        // operationType.
        if (modify) {
            cnfDepService.setOldPatchConfigCollection(configColl, multipleConfigForm);
            final OldDeploymentSettings oldPatchConfigCollObj = configColl.oldDeploymentSettingsObj;
            collProps.putAll(oldPatchConfigCollObj.oldDeploymentSettingsProps());
        }
        // Ids 151, 401 and 800 mark a patch config with operationType 6. Id 153 marks an uninstall
        // config with operationType 800. All four also set STATUS 13 on the first CollectionStatus
        // row, but only in memory in collectionDO.
        if (currentConfigID == 151 || currentConfigID == 401 || currentConfigID == 153 || currentConfigID == 800) {
            if (currentConfigID == 151 || currentConfigID == 401 || currentConfigID == 800) {
                collProps.put("isPatchConfig", true);
                collProps.put("operationType", 6);
            }
            else if (currentConfigID == 153) {
                collProps.put("isPatchUninstallConfig", true);
                collProps.put("operationType", 800);
            }
            final Row collStatusRow = collectionDO.getFirstRow("CollectionStatus");
            collStatusRow.set("STATUS", 13);
            collectionDO.updateRow(collStatusRow);
        }
        else if (currentConfigID == 154 || currentConfigID == 454 || currentConfigID == 854) {
            collProps.put("isTestGroupDeployment", true);
            collProps.put("templateId", multipleConfigForm.get("templateId"));
            collProps.put("excludeServer", 1);
            collProps.put("showProgress", 0);
            collProps.put("skipCollection", 0);
        }
        // Added after the status change above, so the caller receives the CollectionStatus row as
        // already updated.
        collProps.put("collectionDO", collectionDO);
        collProps.put("configDOList", configDOList);
        collProps.put("filterDOList", filterDOList);
        collProps.put("userID", multipleConfigForm.get("userID"));
        collProps.put("userName", multipleConfigForm.get("loginUserName"));
        // The order matters: when fromSDP is "true", the userID and userName set just above are
        // replaced by the "SDP-SYSTEM-USER" identity.
        if (multipleConfigForm.get("fromSDP") != null && multipleConfigForm.get("fromSDP").equals("true")) {
            collProps.put("userID", DCCoreUserHandler.getUserID("SDP-SYSTEM-USER"));
            collProps.put("userName", "SDP-SYSTEM-USER");
        }
        return collProps;
    }
    
    /**
     * Deadline settings in the APD form, which carry preferredDays.
     */
    public HashMap getAPDDeadlineDetails(final Long collectionId) {
        return this.getDeadlineDetails(collectionId, true);
    }
    
    /**
     * Deadline settings in the configuration form, which carry deadlineTime.
     */
    public HashMap getConfigDeadlineDetails(final Long collectionId) {
        return this.getDeadlineDetails(collectionId, false);
    }
    
    /**
     * Reads the DeadlineForDeployment row of a collection. No row gives an empty map, which has no
     * enableDeadline key at all. A row gives enableDeadline true, forceRebootOption, and either
     * preferredDays (APD) or the deadlineTime string. Query errors are logged and the map gathered
     * so far is returned.
     */
    private HashMap getDeadlineDetails(final Long collectionId, final Boolean isAPDCollection) {
        final HashMap deadlineSettings = new HashMap();
        try {
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("DeadlineForDeployment"));
            selectQuery.addSelectColumn(Column.getColumn("DeadlineForDeployment", "*"));
            final Criteria crit = new Criteria(Column.getColumn("DeadlineForDeployment", "COLLECTION_ID"), (Object)collectionId, QueryConstants.EQUAL);
            selectQuery.setCriteria(crit);
            final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
            if (!dataObject.isEmpty()) {
                deadlineSettings.put("enableDeadline", true);
                // getRow returns one row. If several rows matched, only that one is read.
                final Row r = dataObject.getRow("DeadlineForDeployment");
                if (isAPDCollection) {
                    deadlineSettings.put("preferredDays", r.get("DEADLINE_PREFERRED_DAYS"));
                }
                else {
                    final String deadlineTime = (String)r.get("DEADLINE_TIME");
                    deadlineSettings.put("deadlineTime", deadlineTime);
                }
                deadlineSettings.put("forceRebootOption", r.get("FORCE_REBOOT_OPTION"));
            }
        }
        catch (final Exception ex) {
            DeploymentUtils.logger.log(Level.SEVERE, null, ex);
        }
        return deadlineSettings;
    }
    
    /**
     * Adds the rows of a test-group task to configDO without committing them. The platform number
     * follows the config id: 454 gives 2, 854 gives 3, and anything else, such as 154, gives 1.
     * With label "Weekly" and id 454 the task is named "TestGroup_Weekly_2". Only
     * DataAccessException is caught here; casting and unboxing errors propagate to
     * constructConfigProps' caller.
     */
    private void updateConfigDOForTestGroup(final HashMap multipleConfigForm, final DataObject configDO) {
        try {
            final Row cfgData = configDO.getFirstRow("ConfigData");
            int platformId = 1;
            final int type = (Integer)cfgData.get("CONFIG_ID");
            if (type == 454) {
                platformId = 2;
            }
            else if (type == 854) {
                platformId = 3;
            }
            final Row taskDetailsRow = new Row("TaskDetails");
            final String taskName = "TestGroup_" + cfgData.get("LABEL") + "_" + platformId;
            taskDetailsRow.set("TASKNAME", taskName);
            taskDetailsRow.set("TYPE", 600);
            taskDetailsRow.set("OWNER", "DC-SYSTEM-USER");
            // One timestamp is used for both creation and start time, so the two columns are
            // equal.
            final Long time = System.currentTimeMillis();
            taskDetailsRow.set("CREATIONTIME", time);
            taskDetailsRow.set("STARTTIME", time);
            taskDetailsRow.set("STATUS", "SCHEDULED");
            configDO.addRow(taskDetailsRow);
            // TASK_ID is read back after addRow. Child rows are added only when it is non-null;
            // otherwise configDO gets the TaskDetails row alone.
            final Object taskId = taskDetailsRow.get("TASK_ID");
            if (taskId != null) {
                // Fills APDTaskToUpdates and APDTaskToSeverity rows from the form's
                // update-to-severities map.
                this.populateTaskToUpdatesAndSeveritiesTable(taskId, (HashMap<Integer, List<Integer>>)multipleConfigForm.get("updateToSeveritiesMap"), configDO);
                final Integer osAppType = (Integer)multipleConfigForm.get("osAppType");
                final Integer tpAppType = (Integer)multipleConfigForm.get("tpAppType");
                final List<Integer> selectedOSApplications = (List<Integer>)multipleConfigForm.get("selectedOSApplications");
                final List<Integer> selectedTPApplications = (List<Integer>)multipleConfigForm.get("selectedTPApplications");
                // Called twice: app type 0 with the os* form values, and app type 1 with the tp*
                // values.
                this.addToTaskApplications(taskId, 0, osAppType, selectedOSApplications, configDO);
                this.addToTaskApplications(taskId, 1, tpAppType, selectedTPApplications, configDO);
                final Row apdTaskToDaysRow = new Row("APDTaskToDays");
                apdTaskToDaysRow.set("TASK_ID", taskId);
                // The delay defaults to 0 days when the form has no deployPatchesAfter. DATE_TYPE
                // is fixed at 0.
                apdTaskToDaysRow.set("DAYS", multipleConfigForm.getOrDefault("deployPatchesAfter", 0));
                apdTaskToDaysRow.set("DATE_TYPE", 0);
                configDO.addRow(apdTaskToDaysRow);
                // Links the config data row to the new task.
                final Row confRow = new Row("ConfigDataToTask");
                confRow.set("CONFIG_DATA_ID", cfgData.get("CONFIG_DATA_ID"));
                confRow.set("TASK_ID", taskId);
                configDO.addRow(confRow);
            }
        }
        catch (final DataAccessException ex) {
            DeploymentUtils.logger.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Resolves a collection's template and deadline settings for the APD view, using the DCUser's
     * roles for default-template lookup. addDeploymentSettingsData first writes deploymentType,
     * templateId and templateName. For deployment types other than 1, a linked template adds its
     * owner as userId. With no linked template, the user's default is used, then the
     * "DC-SYSTEM-USER" default, and the template keys are overwritten. Deadline settings and
     * currentUserId are added last. Errors are logged and the partial map is returned.
     */
    public HashMap deploymentPolicyDetailsForAPD(final long collectionId, final DCUser dcUser, final Long customerId) throws Exception {
        final HashMap policyHash = new HashMap();
        try {
            this.addDeploymentSettingsData(policyHash, collectionId);
            final DeploymentTemplateHandler tempHandler = new DeploymentTemplateHandler();
            // If addDeploymentSettingsData failed before writing templateId, this get returns null
            // and toString throws. The exception is caught below, so no deadline settings or
            // currentUserId are added.
            final Long templateId = Long.parseLong(policyHash.get("templateId").toString());
            final Long userID = dcUser.getUserID();
            // deploymentType is stored as an Integer, so it is parsed back through toString. Type
            // 1 skips every template lookup.
            if (Integer.parseInt(policyHash.get("deploymentType").toString()) != 1) {
                if (templateId != -1L) {
                    final Long userId = tempHandler.getTemplateUser(templateId);
                    policyHash.put("userId", userId);
                }
                else {
                    Long defaultTemplateId = this.getDefaultTemplateId(customerId, userID, dcUser);
                    String tempName = DeploymentTemplateHandler.getTemplateName(defaultTemplateId);
                    if (defaultTemplateId == -1L) {
                        final Long systemUserId = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                        // The system-user fallback still passes the caller's dcUser, so the
                        // caller's role restriction also applies to the system user's default.
                        defaultTemplateId = this.getDefaultTemplateId(customerId, systemUserId, dcUser);
                        tempName = DeploymentTemplateHandler.getTemplateName(defaultTemplateId);
                    }
                    final Long defaultTemplateUserId = DeploymentTemplateHandler.getInstance().getTemplateUser(defaultTemplateId);
                    policyHash.put("templateId", defaultTemplateId);
                    policyHash.put("templateName", tempName);
                    policyHash.put("userId", defaultTemplateUserId);
                }
            }
            final HashMap deadlineSettings = this.getAPDDeadlineDetails(collectionId);
            policyHash.put("deadlineSettings", deadlineSettings);
            policyHash.put("currentUserId", userID);
        }
        catch (final Exception e) {
            DeploymentUtils.logger.log(Level.SEVERE, "Exception while fetching deploymentPolicyDetailsForAPD", e);
        }
        return policyHash;
    }
    
    /**
     * Returns the default template id that UserToDefaultDeployTemplateRel records for the customer
     * and user, or -1. A user with RESTRICT_USER_TASKS but without Common_Write is joined against
     * UserToDeployTemplateRel, so only templates owned by that user or by "DC-SYSTEM-USER" count.
     * The first matching row is used. A template that isTemplateAlive rejects also yields -1.
     */
    public Long getDefaultTemplateId(final Long customerId, final Long userId, final DCUser dcUser) {
        Long defalutTempId = new Long(-1L);
        try {
            final Persistence persistence = SyMUtil.getPersistence();
            final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("UserToDefaultDeployTemplateRel"));
            Criteria crit = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "CUSTOMER_ID"), (Object)customerId, QueryConstants.EQUAL);
            final Criteria crit2 = new Criteria(Column.getColumn("UserToDefaultDeployTemplateRel", "DC_USER_ID"), (Object)userId, QueryConstants.EQUAL);
            crit = crit.and(crit2);
            // When the restriction applies, the inner join drops default-template rows whose
            // template has no UserToDeployTemplateRel entry for either of the two allowed users.
            if (!dcUser.isUserInRole("Common_Write") && dcUser.isUserInRole("RESTRICT_USER_TASKS")) {
                final Join join = new Join("UserToDefaultDeployTemplateRel", "UserToDeployTemplateRel", new String[] { "TEMPLATE_ID" }, new String[] { "TEMPLATE_ID" }, Join.INNER_JOIN);
                selectQuery.addJoin(join);
                final Long[] userIds = new Long[2];
                final Long sysUserID = DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                userIds[0] = userId;
                userIds[1] = sysUserID;
                final Criteria crit3 = new Criteria(Column.getColumn("UserToDeployTemplateRel", "DC_USER_ID"), (Object)userIds, QueryConstants.IN);
                crit = crit.and(crit3);
            }
            selectQuery.setCriteria(crit);
            selectQuery.addSelectColumn(new Column("UserToDefaultDeployTemplateRel", "*"));
            final DataObject templateDetailsDO = persistence.get(selectQuery);
            if (!templateDetailsDO.isEmpty()) {
                final Row templateRow = templateDetailsDO.getRow("UserToDefaultDeployTemplateRel");
                defalutTempId = (Long)templateRow.get("TEMPLATE_ID");
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        // When no row was found, -1 itself is checked, and the result is -1 either way.
        if (this.isTemplateAlive(defalutTempId)) {
            return defalutTempId;
        }
        return -1L;
    }
    
    /**
     * Returns false only when a UserToDeployTemplateRel row for the template has IS_TEMPLATE_ALIVE
     * false. No matching row gives true. So does a query exception, which is printed.
     */
    private boolean isTemplateAlive(final Long tempId) {
        boolean isTemplateAlive = true;
        try {
            final Criteria crit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "TEMPLATE_ID"), (Object)tempId, QueryConstants.EQUAL);
            final Criteria aliveCrit = new Criteria(Column.getColumn("UserToDeployTemplateRel", "IS_TEMPLATE_ALIVE"), (Object)false, QueryConstants.EQUAL);
            final DataObject userToTemplateDO = SyMUtil.getPersistence().get("UserToDeployTemplateRel", crit.and(aliveCrit));
            if (!userToTemplateDO.isEmpty()) {
                isTemplateAlive = false;
            }
        }
        catch (final Exception ee) {
            ee.printStackTrace();
        }
        return isTemplateAlive;
    }
    
    /**
     * Parses a text such as "Security (Critical, Important), Non Security" into a list of maps.
     * Each map holds id (from the supported-update table), name and, when a parenthesised group
     * follows the name, severties as a list of severity numbers. For that input the result is [{id
     * 0, name "Security", severties [4, 3]}, {id 1, name "Non Security"}]. A name missing from the
     * table gives id null. An unknown severity name adds a null entry.
     */
    public ArrayList formateOsUpdate(final String osUpdates) {
        final ArrayList<String> arr = new ArrayList<String>();
        final HashMap<String, Integer> supportedUpdates = new HashMap<String, Integer>();
        supportedUpdates.put("Security", 0);
        supportedUpdates.put("Non Security", 1);
        supportedUpdates.put("Service Pack", 5);
        supportedUpdates.put("Feature Packs", 6);
        supportedUpdates.put("Rollups", 7);
        supportedUpdates.put("Optional Updates", 10);
        supportedUpdates.put("Preview Rollups", 11);
        String temp = "";
        boolean flag = false;
        // split on commas outside parentheses, keeping "(...)" groups with their update name
        for (int i = 0; i < osUpdates.length(); ++i) {
            final char c = osUpdates.charAt(i);
            if (c == '(') {
                flag = true;
            }
            // A closing parenthesis ends the item, with the ')' kept. The comma after it then
            // meets an empty buffer and adds nothing.
            if (c == ')' && flag) {
                temp += c;
                if (!temp.contentEquals(" ")) {
                    arr.add(temp.trim());
                }
                temp = "";
                flag = false;
            }
            else if (c == ',' && !flag) {
                if (!temp.trim().isEmpty()) {
                    arr.add(temp.trim());
                }
                temp = "";
                flag = false;
            }
            else if (c != ')') {
                temp += c;
            }
        }
        // The last item has no trailing comma, so it is added after the loop.
        if (!temp.trim().isEmpty()) {
            arr.add(temp.trim());
        }
        String name = "";
        final ArrayList osUpdateList = new ArrayList();
        for (final String update : arr) {
            final HashMap updates = new HashMap();
            final ArrayList<Integer> severitiesNumber = new ArrayList<Integer>();
            if (update.contains("(")) {
                // Only the text before the first '(' is the name, and only the first parenthesised
                // group is read for severities.
                name = update.split("\\(")[0].trim();
                final String[] updateSeverties = update.split("\\(")[1].replace(")", "").trim().split(",");
                for (final String severity : updateSeverties) {
                    severitiesNumber.add(this.severties.get(severity.trim()));
                }
                updates.put("severties", severitiesNumber);
            }
            else {
                name = update;
            }
            updates.put("id", supportedUpdates.get(name));
            updates.put("name", name);
            osUpdateList.add(updates);
        }
        return osUpdateList;
    }
    
    /**
     * Converts a comma-separated list of severity names into their numbers, trimming each name.
     * "Low, Critical" gives [1, 4]. An unknown name yields null, which throws NullPointerException
     * when stored into the int array.
     */
    public int[] getTpSeverties(final String severities) {
        final String[] severtiesStr = severities.split(",");
        final int len = severtiesStr.length;
        final int[] severtiesNumbers = new int[len];
        for (int i = 0; i < len; ++i) {
            severtiesNumbers[i] = this.severties.get(severtiesStr[i].trim());
        }
        return severtiesNumbers;
    }
    
    /**
     * Returns the first name of the user recorded as LAST_MODIFIED_BY for the task. The inner join
     * to AaaUser means a task without a matching user yields no row. No row, or a null or empty
     * name, gives "--".
     */
    public String lastModifiedBy(final Long taskID) throws DataAccessException {
        String modifiedBy = "--";
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(Table.getTable("TaskToUserRel"));
        final Join j = new Join("TaskToUserRel", "AaaUser", new String[] { "LAST_MODIFIED_BY" }, new String[] { "USER_ID" }, Join.INNER_JOIN);
        sq.addJoin(j);
        sq.setCriteria(new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), (Object)taskID, QueryConstants.EQUAL));
        sq.addSelectColumn(Column.getColumn("TaskToUserRel", "TASK_ID"));
        sq.addSelectColumn(Column.getColumn("AaaUser", "USER_ID"));
        sq.addSelectColumn(Column.getColumn("AaaUser", "FIRST_NAME"));
        final DataObject dobj = SyMUtil.getPersistence().get(sq);
        if (!dobj.isEmpty()) {
            final Row r = dobj.getFirstRow("AaaUser");
            final String lastModifiedBy = (String)r.get("FIRST_NAME");
            if (lastModifiedBy != null && !lastModifiedBy.equals("")) {
                modifiedBy = lastModifiedBy;
            }
        }
        return modifiedBy;
    }
    
    /**
     * Copies the task's delay into the request: DAYS as delayDuration and DATE_TYPE as
     * delayDeploymentType, taken from the first APDTaskToDays row, whatever its DATE_TYPE. With no
     * row, delayDuration is -1 and delayDeploymentType is not written.
     */
    public void populateDeploymentCriteria(final HashMap request, final Long taskID) throws DataAccessException {
        final Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), (Object)taskID, QueryConstants.EQUAL);
        final DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
        if (!dataObject.isEmpty()) {
            final Row r = dataObject.getRows("APDTaskToDays").next();
            final Integer days = (Integer)r.get("DAYS");
            final Integer dateType = (Integer)r.get("DATE_TYPE");
            request.put("delayDuration", days);
            request.put("delayDeploymentType", dateType);
        }
        else {
            request.put("delayDuration", -1);
        }
    }
    
    /**
     * Writes deploymentType, templateId and templateName for a collection into the request. With
     * no CollnToDeploymentType row, the type defaults to 0. Type 1 skips the template lookup and
     * writes -1 and "--". Other types use the linked template, or -1 and "--" when none is linked.
     * Exceptions are logged, and the keys written so far remain.
     */
    public void addDeploymentSettingsData(final HashMap request, final Long collectionId) {
        try {
            final DataObject deployTypeDo = getCollectionToDeployTypeDO(collectionId);
            int deployType = 0;
            Long templateId = -1L;
            if (!deployTypeDo.isEmpty()) {
                // The column value is parsed through toString, so it only has to print as an
                // integer.
                deployType = Integer.parseInt(deployTypeDo.getRow("CollnToDeploymentType").get("DEPLOYMENT_TYPE").toString());
                request.put("deploymentType", deployType);
            }
            else {
                DeploymentUtils.logger.log(Level.INFO, "Deployment Type Not available - setting Default 0");
                request.put("deploymentType", 0);
            }
            if (deployType != 1) {
                final DataObject taskToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
                if (!taskToTemplateDO.isEmpty()) {
                    final Row taskToTemplateRow = taskToTemplateDO.getRow("CollnToDeployTemplate");
                    templateId = (Long)taskToTemplateRow.get("TEMPLATE_ID");
                    final String tempName = DeploymentTemplateHandler.getTemplateName(templateId);
                    request.put("templateId", templateId);
                    request.put("templateName", tempName);
                }
                else {
                    DeploymentUtils.logger.log(Level.INFO, "setting default DeploymentSettings for Deploy/Deploy&Publish case -- this is should not happen");
                    request.put("templateId", templateId);
                    request.put("templateName", "--");
                }
            }
            else {
                DeploymentUtils.logger.log(Level.INFO, "setting default DeploymentSettings for Publish only");
                request.put("templateId", templateId);
                request.put("templateName", "--");
            }
        }
        catch (final Exception e) {
            DeploymentUtils.logger.log(Level.SEVERE, "exception at addDeploymentSettingsData method", e);
        }
    }
    
    /**
     * Inserts or updates a collection's CollnToDeploymentType row and refreshes DB_UPDATED_TIME to
     * the current milliseconds. A new row goes through persistence add; an existing first row is
     * changed and saved through update. Exceptions are logged and not rethrown, so callers cannot
     * tell whether the write happened.
     */
    public void addOrUpdateCollnToDeploymentType(final int deploymentType, final Long collectionId) {
        DeploymentUtils.logger.log(Level.INFO, "enter into addOrUpdateCollnToDeploymentType method....");
        try {
            DataObject collnToTemplateDO = getCollectionToDeployTypeDO(collectionId);
            if (collnToTemplateDO.isEmpty()) {
                collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
                final Row deployTemplateRow = new Row("CollnToDeploymentType");
                deployTemplateRow.set("DEPLOYMENT_TYPE", Integer.valueOf(deploymentType));
                deployTemplateRow.set("COLLECTION_ID", collectionId);
                deployTemplateRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
                collnToTemplateDO.addRow(deployTemplateRow);
                SyMUtil.getPersistence().add(collnToTemplateDO);
            }
            else {
                final Row deployTemplateRow = collnToTemplateDO.getRow("CollnToDeploymentType");
                deployTemplateRow.set("DEPLOYMENT_TYPE", Integer.valueOf(deploymentType));
                deployTemplateRow.set("DB_UPDATED_TIME", System.currentTimeMillis());
                collnToTemplateDO.updateRow(deployTemplateRow);
                SyMUtil.getPersistence().update(collnToTemplateDO);
            }
        }
        catch (final Exception e) {
            DeploymentUtils.logger.log(Level.SEVERE, "exception at addOrUpdateCollnToDeploymentType method", e);
        }
    }
    
    /**
     * Reads every CollnToDeploymentType row of the collection. The result is empty when none
     * exists, which callers treat as "not set".
     */
    public static DataObject getCollectionToDeployTypeDO(final Long collectionID) throws DataAccessException {
        final Criteria crit = new Criteria(Column.getColumn("CollnToDeploymentType", "COLLECTION_ID"), (Object)collectionID, QueryConstants.EQUAL);
        final DataObject deploySettingsDO = SyMUtil.getPersistence().get("CollnToDeploymentType", crit);
        return deploySettingsDO;
    }
    
    /**
     * Gathers a task's saved window, reboot and deployment settings into a new map, stores it
     * under oldDeploymentSettings in the request, and returns the request. The request must hold
     * platformId as an Integer, or the cast or unboxing throws to the caller. windowStartTime and
     * windowStopTime are added only when a window row exists.
     */
    public HashMap addOldDeploymentPolicyData(final HashMap request, final Long taskID) throws DataAccessException, Exception {
        final HashMap oldDeploymentPolicyData = new HashMap();
        final PatchConfigUtil patchConfigObj = new PatchConfigUtil();
        DataObject apdWindowDO = null;
        String windowStartTime = "00:00:00";
        String windowStopTime = "23:59:59";
        final Long platFormID = (long)((Integer)request.get("platformId")).intValue();
        String rebootPolicy = I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]);
        final Criteria crit = new Criteria(Column.getColumn("APDTaskToDeployWindow", "TASK_ID"), (Object)taskID, QueryConstants.EQUAL);
        apdWindowDO = SyMUtil.getPersistence().get("APDTaskToDeployWindow", crit);
        if (apdWindowDO.size("APDTaskToDeployWindow") > 0) {
            final Row windowRow = apdWindowDO.getRow("APDTaskToDeployWindow");
            windowStartTime = (String)windowRow.get("WINDOW_START_TIME");
            windowStopTime = (String)windowRow.get("WINDOW_END_TIME");
            oldDeploymentPolicyData.put("windowStartTime", windowStartTime);
            oldDeploymentPolicyData.put("windowStopTime", windowStopTime);
        }
        // Every key below, including rebootMessage and the deployment settings, is added only when
        // a reboot policy DataObject exists and is not empty.
        final DataObject DCRebootDo = patchConfigObj.getDCRebootPolicyDO(taskID);
        if (DCRebootDo != null && !DCRebootDo.isEmpty()) {
            final Row rebootRow = DCRebootDo.getRow("DCRebootPolicy");
            if (rebootRow != null) {
                final int rebootType = (Integer)rebootRow.get("REBOOT");
                final int rebootTime = (Integer)rebootRow.get("REBOOTTIME");
                final int excludeServer = (Integer)rebootRow.get("EXCLUDE_SERVER");
                // The server note defaults to the include text and switches to the exclude text
                // when EXCLUDE_SERVER is 1. It is dropped entirely for any platform other than 1.
                String excludeStr = " [" + I18N.getMsg("dc.common.deploymenttemplate.include_servers", new Object[0]) + "]";
                oldDeploymentPolicyData.put("rebootValue", rebootType);
                oldDeploymentPolicyData.put("rebootTimeOut", rebootTime);
                oldDeploymentPolicyData.put("excludeServer", excludeServer);
                if (excludeServer == 1) {
                    excludeStr = " [" + I18N.getMsg("dc.common.deploymenttemplate.exclude_servers", new Object[0]) + "]";
                }
                if (platFormID != 1L) {
                    excludeStr = "";
                }
                // Reboot types 0 to 4 choose the message, and types 1 and 2 also show the timeout.
                // For example, type 1 with timeout 10, exclude 1 and platform 1 gives the reboot
                // message with 10 followed by the exclude-servers note. Any other type keeps the
                // not-applicable text.
                if (rebootType == 0) {
                    rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_not_be_rebooted", new Object[0]);
                }
                else if (rebootType == 1) {
                    rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_rebooted", new Object[] { rebootTime }) + excludeStr;
                }
                else if (rebootType == 2) {
                    rebootPolicy = I18N.getMsg("dc.patch.configutil.System_will_be_shutdown", new Object[] { rebootTime }) + excludeStr;
                }
                else if (rebootType == 3) {
                    rebootPolicy = I18N.getMsg("dc.config.common.SYS_REBOOT_AFTER_USER_CONFIRMATION", new Object[0]) + excludeStr;
                }
                else if (rebootType == 4) {
                    rebootPolicy = I18N.getMsg("dc.config.common.SYS_SHUT_USER_CONFIRMATION", new Object[0]) + excludeStr;
                }
            }
            oldDeploymentPolicyData.put("rebootMessage", rebootPolicy);
            final DataObject deploymentDo = patchConfigObj.getDeploymentSettingsDO(taskID);
            if (deploymentDo != null && !deploymentDo.isEmpty()) {
                final Row deploymentRow = deploymentDo.getRow("DeploymentSettings");
                if (deploymentRow != null) {
                    final int depProgressVal = (Integer)deploymentRow.get("DEPLOYMENT_PROGRESS");
                    final int skipColl = (Integer)deploymentRow.get("SKIP_COLLECTION");
                    oldDeploymentPolicyData.put("showProgress", depProgressVal);
                    oldDeploymentPolicyData.put("skipCollection", skipColl);
                    // skipTillTime is included only when skipping is switched on.
                    if (skipColl == 1) {
                        final Long skip_time = (Long)deploymentRow.get("SKIP_TILL_TIME");
                        oldDeploymentPolicyData.put("skipTillTime", skip_time);
                    }
                }
            }
        }
        request.put("oldDeploymentSettings", oldDeploymentPolicyData);
        return request;
    }
    
    /**
     * Summarises a task's update types and application filters into the request. Update ids 0, 1,
     * 5, 6, 7, 10 and 11 add labels to the OS summary, with id 0 also showing its severities. Id 2
     * adds its severity string to the third-party summary instead, and ids not listed contribute
     * nothing. A side with at least one label then reads its application filter, app type 0 or 1.
     * A nonzero filter type loads the product names of the selected applications.
     */
    public HashMap populateOSAndTPApplications(final HashMap request, final Long taskID) throws Exception {
        final PatchConfigUtil patchConfigObj = new PatchConfigUtil();
        final Integer[] patchType = PatchUtil.getInstance().getPatchTypeList(taskID);
        String osUpdatesandSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]);
        String tpSeverities = I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]);
        int osAppType = 0;
        int tpAppType = 0;
        if (patchType != null) {
            for (int i = 0; i < patchType.length; ++i) {
                final int updateId = patchType[i];
                String updateStr = "";
                Boolean isMsUpdate = true;
                // Id 0 with severities gives a label such as "Security (Critical, Important) ",
                // with its trailing space kept.
                if (updateId == 0) {
                    updateStr = I18N.getMsg("dc.common.SECURITY", new Object[0]);
                    final Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 0);
                    String severityStr = "";
                    if (severity != null) {
                        severityStr = patchConfigObj.getSeverityString(severity);
                        updateStr = updateStr + " (" + severityStr + ") ";
                    }
                }
                else if (updateId == 1) {
                    updateStr = I18N.getMsg("dc.patch.configutil.Non_Security", new Object[0]);
                }
                else if (updateId == 2) {
                    final Integer[] severity = PatchUtil.getInstance().getSeverityList(taskID, 2);
                    if (severity != null) {
                        updateStr = patchConfigObj.getSeverityString(severity);
                    }
                    isMsUpdate = false;
                }
                else if (updateId == 5) {
                    updateStr = I18N.getMsg("dc.common.SERVICE_PACK", new Object[0]);
                }
                else if (updateId == 6) {
                    updateStr = I18N.getMsg("dc.admin.patch.Feature_Packs", new Object[0]);
                }
                else if (updateId == 7) {
                    updateStr = I18N.getMsg("dc.admin.patch.Rollups", new Object[0]);
                }
                else if (updateId == 10) {
                    updateStr = I18N.getMsg("dc.admin.patch.Optional_Updates", new Object[0]);
                }
                else if (updateId == 11) {
                    updateStr = I18N.getMsg("dc.admin.patch.Preview_Rollups", new Object[0]);
                }
                // The localised not-applicable text marks a summary that is still empty. The first
                // label replaces it and later labels are joined with ", ".
                if (!updateStr.equals("")) {
                    if (isMsUpdate) {
                        if (osUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]))) {
                            osUpdatesandSeverities = updateStr;
                        }
                        else {
                            osUpdatesandSeverities = osUpdatesandSeverities + ", " + updateStr;
                        }
                    }
                    else if (tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]))) {
                        tpSeverities = updateStr;
                    }
                    else {
                        tpSeverities = tpSeverities + ", " + updateStr;
                    }
                }
            }
        }
        DataObject applicationDO = null;
        ArrayList applicationsList = new ArrayList();
        HashSet productIDs;
        // includeOSAppType is written when the side has no labels (as 0) or when a filter row
        // exists. A side with labels but no filter row gets osApplications only.
        if (!osUpdatesandSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]))) {
            applicationDO = patchConfigObj.getAPDApplicationDO(taskID, 0);
            if (!applicationDO.isEmpty()) {
                final Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                osAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                request.put("includeOSAppType", osAppType);
                if (osAppType != 0) {
                    final Iterator it = applicationDO.getRows("APDTaskToApplications");
                    productIDs = DBUtil.getColumnValuesAsSet(it, "PRODUCT_ID");
                    applicationsList = this.applicationNamesById(productIDs);
                    request.put("osApplications", applicationsList);
                }
                else {
                    request.put("osApplications", applicationsList);
                }
            }
            else {
                request.put("osApplications", applicationsList);
            }
        }
        else {
            request.put("includeOSAppType", osAppType);
            request.put("osApplications", applicationsList);
        }
        // A fresh list keeps the third-party result separate from the list already stored for the
        // OS side.
        applicationsList = new ArrayList();
        if (!tpSeverities.equals(I18N.getMsg("desktopcentral.common.not_applicable", new Object[0]))) {
            applicationDO = patchConfigObj.getAPDApplicationDO(taskID, 1);
            if (!applicationDO.isEmpty()) {
                final Row appTypeRow = applicationDO.getFirstRow("APDTaskToAppTypeFilter");
                tpAppType = (Integer)appTypeRow.get("FILTER_TYPE");
                request.put("includeTPAppType", tpAppType);
                if (tpAppType != 0) {
                    final Iterator it2 = applicationDO.getRows("APDTaskToApplications");
                    productIDs = DBUtil.getColumnValuesAsSet(it2, "PRODUCT_ID");
                    applicationsList = this.applicationNamesById(productIDs);
                    request.put("tpApplications", applicationsList);
                }
                else {
                    request.put("tpApplications", applicationsList);
                }
            }
            else {
                request.put("tpApplications", applicationsList);
            }
        }
        else {
            request.put("includeTPAppType", tpAppType);
            request.put("tpApplications", applicationsList);
        }
        return request;
    }
    
    /**
     * Maps each product id, which must be an Integer, to {id, name} using the product name lookup.
     * A null or empty name still adds an empty map to the list. The order follows HashSet
     * iteration.
     */
    public ArrayList applicationNamesById(final HashSet productIds) throws DataAccessException {
        final ArrayList applicationsList = new ArrayList();
        for (final Object prodID : productIds) {
            final HashMap application = new HashMap();
            final Integer prodId = (Integer)prodID;
            final String proName = EPMPatchUtil.getInstance().getProductName(prodId);
            if (proName != null && !proName.equalsIgnoreCase("")) {
                application.put("id", prodId);
                application.put("name", proName);
            }
            applicationsList.add(application);
        }
        return applicationsList;
    }
    
    /**
     * Adds APDTaskToUpdates and APDTaskToSeverity rows for the task to the caller's DataObject.
     * Ids 0 and 2 are skipped when their list is null or empty; every other entry adds an update
     * row. Ids 0 and 2 also get all five severity rows, marked true only for listed severities. Id
     * 1 adds an update row for 3 and its own listed severities when the map has no key 3. For {0:
     * [4, 3]}, that gives one update row and severity rows 0, 1 and 2 false, with 3 and 4 true.
     */
    public void populateTaskToUpdatesAndSeveritiesTable(final Object taskId, final HashMap<Integer, List<Integer>> updateToSeveritiesMap, final DataObject dataObject) {
        try {
            for (final Map.Entry<Integer, List<Integer>> entry : updateToSeveritiesMap.entrySet()) {
                final int updateId = entry.getKey();
                final List<Integer> severityList = entry.getValue();
                if ((updateId == 0 || updateId == 2) && (severityList == null || severityList.isEmpty())) {
                    continue;
                }
                this.addToTaskToUpdates(taskId, updateId, dataObject);
                // When the map already holds key 3, that entry adds its own update row through the
                // call above. Skipping the extra row here avoids a duplicate.
                if (updateId == 1 && !updateToSeveritiesMap.containsKey(3)) {
                    this.addToTaskToUpdates(taskId, 3, dataObject);
                    if (severityList != null && severityList.size() > 0) {
                        final Iterator severityIdsItr = severityList.iterator();
                        while (severityIdsItr.hasNext()) {
                            final Integer severityId = (Integer)severityIdsItr.next();
                            this.addToTaskToSeverities(taskId, updateId, severityId, true, dataObject);
                        }
                    }
                }
                // Every id other than 0 or 2 continues here, so only those two reach the full
                // severity rows below.
                if (updateId != 0) {
                    if (updateId != 2) {
                        continue;
                    }
                }
                // severityList is non-null here because empty or null lists for ids 0 and 2 were
                // skipped at the top of the loop.
                this.addToTaskToSeverities(taskId, updateId, this.severties.get("Unrated"), severityList.contains(this.severties.get("Unrated")), dataObject);
                this.addToTaskToSeverities(taskId, updateId, this.severties.get("Low"), severityList.contains(this.severties.get("Low")), dataObject);
                this.addToTaskToSeverities(taskId, updateId, this.severties.get("Moderate"), severityList.contains(this.severties.get("Moderate")), dataObject);
                this.addToTaskToSeverities(taskId, updateId, this.severties.get("Important"), severityList.contains(this.severties.get("Important")), dataObject);
                this.addToTaskToSeverities(taskId, updateId, this.severties.get("Critical"), severityList.contains(this.severties.get("Critical")), dataObject);
            }
        }
        catch (final Exception ex) {
            DeploymentUtils.logger.log(Level.SEVERE, "exception at populateTaskToUpdatesAndSeveritiesTable method", ex);
        }
    }
    
    /**
     * Each update row is added with STATUS true, which getSelectedUpdatesFromAPDTask filters on.
     */
    private void addToTaskToUpdates(final Object taskId, final Integer updateId, final DataObject dataObject) {
        try {
            final Row updateRow = new Row("APDTaskToUpdates");
            updateRow.set("TASK_ID", taskId);
            updateRow.set("UPDATE_ID", (Object)updateId);
            updateRow.set("STATUS", true);
            dataObject.addRow(updateRow);
        }
        catch (final DataAccessException ex) {
            DeploymentUtils.logger.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns the update ids stored with STATUS true for the task, in row order. The list is empty
     * when none exist.
     */
    public List<Integer> getSelectedUpdatesFromAPDTask(final long taskId) throws DataAccessException {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToUpdates"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToUpdates", "TASK_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToUpdates", "UPDATE_ID"));
        Criteria criteria = new Criteria(Column.getColumn("APDTaskToUpdates", "TASK_ID"), (Object)taskId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToUpdates", "STATUS"), (Object)true, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        final List<Integer> updateIds = new ArrayList<Integer>();
        if (!dataObject.isEmpty()) {
            final Iterator itr = dataObject.getRows("APDTaskToUpdates");
            while (itr.hasNext()) {
                final Row row = (Row)itr.next();
                updateIds.add((Integer)row.get("UPDATE_ID"));
            }
        }
        return updateIds;
    }
    
    /**
     * Severities are stored with an explicit true or false status, so unselected severities are
     * recorded too. Readers filter on STATUS true.
     */
    private void addToTaskToSeverities(final Object taskId, final Integer updateId, final Integer severityId, final Boolean severityStatus, final DataObject dataObject) {
        try {
            final Row severityRow = new Row("APDTaskToSeverity");
            severityRow.set("TASK_ID", taskId);
            severityRow.set("UPDATE_ID", (Object)updateId);
            severityRow.set("SEVERITY_ID", (Object)severityId);
            severityRow.set("STATUS", (Object)severityStatus);
            dataObject.addRow(severityRow);
        }
        catch (final DataAccessException ex) {
            DeploymentUtils.logger.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns the severity ids marked true for one update type of the task. The list is empty when
     * none exist.
     */
    public List<Integer> getSelectedSeveritiesFromAPDTask(final long taskId, final int updateId) throws DataAccessException {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToSeverity"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToSeverity", "TASK_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToSeverity", "SEVERITY_ID"));
        Criteria criteria = new Criteria(Column.getColumn("APDTaskToSeverity", "TASK_ID"), (Object)taskId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToSeverity", "UPDATE_ID"), (Object)updateId, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToSeverity", "STATUS"), (Object)true, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        final List<Integer> severityIds = new ArrayList<Integer>();
        if (!dataObject.isEmpty()) {
            final Iterator itr = dataObject.getRows("APDTaskToSeverity");
            while (itr.hasNext()) {
                final Row row = (Row)itr.next();
                severityIds.add((Integer)row.get("SEVERITY_ID"));
            }
        }
        return severityIds;
    }
    
    /**
     * Returns DAYS from the first row matching both the task and the given DATE_TYPE. A missing
     * row, a null value, or a value of 0 or less all give 0.
     */
    public Integer getAPDTaskToDays(final Long taskId, final Integer type) throws Exception {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToDays"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToDays", "TASK_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToDays", "DAYS"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToDays", "DATE_TYPE"));
        Criteria criteria = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), (Object)taskId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToDays", "DATE_TYPE"), (Object)type, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            final Row row = dataObject.getFirstRow("APDTaskToDays");
            final Integer noOfDays = (Integer)row.get("DAYS");
            return (noOfDays != null && noOfDays > 0) ? noOfDays : 0;
        }
        return 0;
    }
    
    /**
     * Adds one APDTaskToAppTypeFilter row, plus one APDTaskToApplications row per product when the
     * filter type is nonzero. Each product row is linked through the TASK_APP_ID read back from
     * the filter row after addRow. A null filterType, or a null list with a nonzero filter, throws
     * NullPointerException, which the DataAccessException catch does not handle.
     */
    private void addToTaskApplications(final Object taskId, final Integer appType, final Integer filterType, final List<Integer> applications, final DataObject dataObject) {
        try {
            final Row appRow = new Row("APDTaskToAppTypeFilter");
            appRow.set("TASK_ID", taskId);
            appRow.set("APP_TYPE", (Object)appType);
            appRow.set("FILTER_TYPE", (Object)filterType);
            dataObject.addRow(appRow);
            if (filterType != 0) {
                for (final int productId : applications) {
                    final Row appRelRow = new Row("APDTaskToApplications");
                    appRelRow.set("TASK_APP_ID", appRow.get("TASK_APP_ID"));
                    appRelRow.set("PRODUCT_ID", productId);
                    dataObject.addRow(appRelRow);
                }
            }
        }
        catch (final DataAccessException ex) {
            DeploymentUtils.logger.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns FILTER_TYPE from the first filter row for the task and app type, or null when none
     * exists. A null result lets callers tell "no filter saved" apart from filter type 0.
     */
    public Integer getApplicationFilterTypeFromAPDTask(final long taskId, final int appType) throws DataAccessException {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "FILTER_TYPE"));
        Criteria criteria = new Criteria(Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID"), (Object)taskId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToAppTypeFilter", "APP_TYPE"), (Object)appType, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            final Row row = dataObject.getFirstRow("APDTaskToAppTypeFilter");
            return (Integer)row.get("FILTER_TYPE");
        }
        return null;
    }
    
    /**
     * The inner join keeps only filter rows that have products. The method returns their product
     * ids, or an empty list when none exist.
     */
    public List<Integer> getSelectedApplicationsFromAPDTask(final long taskId, final int appType) throws DataAccessException {
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTaskToAppTypeFilter"));
        final Join join = new Join("APDTaskToAppTypeFilter", "APDTaskToApplications", new String[] { "TASK_APP_ID" }, new String[] { "TASK_APP_ID" }, Join.INNER_JOIN);
        selectQuery.addJoin(join);
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToAppTypeFilter", "TASK_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToApplications", "TASK_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("APDTaskToApplications", "PRODUCT_ID"));
        Criteria criteria = new Criteria(Column.getColumn("APDTaskToAppTypeFilter", "TASK_ID"), (Object)taskId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("APDTaskToAppTypeFilter", "APP_TYPE"), (Object)appType, QueryConstants.EQUAL));
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        final List<Integer> selectedApplications = new ArrayList<Integer>();
        if (!dataObject.isEmpty()) {
            final Iterator itr = dataObject.getRows("APDTaskToApplications");
            while (itr.hasNext()) {
                final Row row = (Row)itr.next();
                selectedApplications.add((Integer)row.get("PRODUCT_ID"));
            }
        }
        return selectedApplications;
    }
    
    /**
     * True when an APDTasks row with this id exists.
     */
    public Boolean taskIDExist(final long taskID) throws DataAccessException {
        Boolean taskIDExist = false;
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("APDTasks"));
        selectQuery.addSelectColumn(Column.getColumn("APDTasks", "TASK_ID"));
        final Criteria criteria = new Criteria(Column.getColumn("APDTasks", "TASK_ID"), (Object)taskID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            taskIDExist = true;
        }
        return taskIDExist;
    }
    
    /**
     * True when a DeploymentTemplates row with this id exists.
     */
    public Boolean validateTemplateID(final long templateID) throws DataAccessException {
        Boolean validTemplateID = false;
        final SelectQuery selectQuery = (SelectQuery)new SelectQueryImpl(Table.getTable("DeploymentTemplates"));
        selectQuery.addSelectColumn(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"));
        final Criteria criteria = new Criteria(Column.getColumn("DeploymentTemplates", "TEMPLATE_ID"), (Object)templateID, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        final DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            validTemplateID = true;
        }
        return validTemplateID;
    }
    
    /**
     * Accepts text in the form year-month-day hour:minute, matching the pattern. Non-lenient
     * parsing rejects out-of-range fields, such as month 13 or hour 25. parse(String) reads from
     * the start of the text, so characters after the minutes do not cause rejection. A null string
     * throws NullPointerException, which is not caught.
     */
    public boolean validateDeadlineTimeFormat(final String strDate) throws ParseException {
        final SimpleDateFormat sdfrmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdfrmt.setLenient(false);
        try {
            sdfrmt.parse(strDate);
        }
        catch (final ParseException e) {
            return false;
        }
        return true;
    }
}

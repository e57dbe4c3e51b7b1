/*
 * Runs the scheduled directory user provisioning task. executeTask loads the sync settings and the
 * security-group settings, and skipExecution can stop the run early. It then takes one of three
 * paths: an add/remove-users pass when the scheduler properties ask for it, a per-domain directory
 * sync for the configured groups, or a log line only. The add/remove pass is serialized through a
 * user-management parameter flag. A run that arrives while the flag is set records a request, and
 * the run holding the flag then reschedules this task asynchronously. On failure, executeTask
 * marks the settings as ERROR, raises an alert and clears the add/remove flags.
 */
package com.adventnet.sym.server.admin.task;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.me.dc.uac.core.aduserprovision.util.ADUserSecGroupSettingsUtil;
import com.me.dc.uac.core.aduserprovision.util.ADUserSyncSettingsUtil;
import com.me.devicemanagement.framework.server.alerts.AlertConstants;
import com.me.devicemanagement.framework.server.alerts.AlertsUtil;
import com.me.devicemanagement.framework.server.authentication.UserMgmtUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.ems.framework.uac.aduserprovision.ADUserProvisionAPI;
import com.me.ems.framework.uac.aduserprovision.ADUserProvisionFWConstant;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSecGroupSettings;
import com.me.ems.framework.uac.aduserprovision.model.ADUserSyncSettings;
import com.me.idps.core.crud.DMDomainDataHandler;
import com.me.idps.core.factory.IdpsFactoryProvider;
import com.me.idps.core.util.DirectoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADUserSyncTask implements SchedulerExecutionInterface {

    /**
     * Shared logger; messages use CLASS_NAME as the first placeholder.
     */
    public static final Logger LOGGER = Logger.getLogger("UserManagementLogger");
    public static final String CLASS_NAME = "ADUserSyncTask";
    /**
     * Provisioning API obtained once when the class loads and shared by every run of the task.
     */
    public static final ADUserProvisionAPI AD_USER_PROVISIONING_API = ApiFactoryProvider.getAdUserProvisioningAPI();

    @Override
    public void executeTask(Properties props) {
        LOGGER.log(Level.INFO, "{0}.Executed {1}", new Object[]{CLASS_NAME, props});
        // Declared before the try so the catch block can still test whether settings were loaded
        // when the fetch itself threw.
        Optional<ADUserSyncSettings> adUserSyncSettingsOptional = Optional.empty();
        try {
            adUserSyncSettingsOptional = AD_USER_PROVISIONING_API.getAdUserSyncSettings();
            Optional<List<ADUserSecGroupSettings>> adUserSecGroupSettingsOptional = AD_USER_PROVISIONING_API.getAdUserSecGroupsSettings();

            if (skipExecution(adUserSyncSettingsOptional, adUserSecGroupSettingsOptional)) {
                LOGGER.log(Level.INFO, "{0} Scheduler skipped, DATA : {1} ", new Object[]{CLASS_NAME, adUserSyncSettingsOptional.map(settings -> settings.getMap(null, null)).orElse(null)});
                return;
            }

            // With no group settings configured, the add/remove path receives an empty list.
            List<ADUserSecGroupSettings> adUserSecGroupSettingsList = adUserSecGroupSettingsOptional.orElse(new ArrayList<>());

            LOGGER.log(Level.INFO, "{0} Props:{1}", new Object[]{CLASS_NAME, props});

            // An add/remove request takes precedence. With security groups configured, IDPS sync
            // runs when asked for, or when no AdUserProvisionSyncTaskOptions parameter exists;
            // otherwise the run only logs.
            if (props.get("initiateAddOrRemoveUsers") != null) {
                // Settings are known to be present here because skipExecution returns true
                // whenever they are absent.
                validateAndExecuteAddOrRemoveUsers(adUserSyncSettingsOptional.get(), adUserSecGroupSettingsList, props);
            } else if (adUserSecGroupSettingsOptional.isPresent() && (props.get("initiateIdpsSync") != null || UserMgmtUtil.getUserMgmtParameter("AdUserProvisionSyncTaskOptions") == null)) {
                // Marks the sync IN_PROGRESS before the domain loop; an exception in that loop is
                // turned into ERROR status by the catch below.
                ADUserSyncSettingsUtil.addOrUpdateAdUserSyncSettings(adUserSyncSettingsOptional.get().setCurrentSyncStatus(ADUserProvisionFWConstant.SyncSettings.SyncStatus.IN_PROGRESS).setMessage("dc.rest.api.som.policy_ad_domain_sync_in_progress"));
                executeIdpsSync(adUserSecGroupSettingsList);
            } else {
                // Reached when no add/remove was requested and groups are missing, or when neither
                // initiateIdpsSync nor the absence of AdUserProvisionSyncTaskOptions allows a
                // sync.
                LOGGER.log(Level.INFO, "{0} Scheduler skipped, DATA : {1} ", new Object[]{CLASS_NAME, adUserSyncSettingsOptional.get().getMap(null, null)});
            }

        } catch (Exception e) {
            if (adUserSyncSettingsOptional.isPresent()) {
                try {
                    String message = "dc.usermgmt.aduserprovison.syncsettings.error.adsync";

                    // DOMAIN_UNREACHABLE_ERROR is the message executeIdpsSync throws for a domain
                    // it cannot reach; the user-facing key then depends on isSAS, and other errors
                    // keep the generic key.
                    if (e.getMessage() != null && e.getMessage().startsWith("DOMAIN_UNREACHABLE_ERROR")) {
                        message = CustomerInfoUtil.isSAS() ? "dc.db.agent.ds.not.reachable" : "dc.som.som_policy.sync_fail.msg";
                        AlertsUtil.getInstance().addAlert(AlertConstants.AD_USER_SYNC, "ems.user.uac.ad_schedule_sync_failed_alert", "domain controller not reachable");

                    } else {
                        AlertsUtil.getInstance().addAlert(AlertConstants.AD_USER_SYNC, "ems.user.uac.ad_schedule_sync_failed_alert", "internal error");
                    }
                    // Records ERROR as both the current and the last status, stamped with the
                    // current time.
                    ADUserSyncSettingsUtil.addOrUpdateAdUserSyncSettings(adUserSyncSettingsOptional.get().setCurrentSyncStatus(ADUserProvisionFWConstant.SyncSettings.SyncStatus.ERROR).setLastSyncTime(System.currentTimeMillis()).setLastSyncStatus(ADUserProvisionFWConstant.SyncSettings.SyncStatus.ERROR).setMessage(message));
                    // clear the addOrRemove flags so that later runs are not blocked
                    UserMgmtUtil.deleteUserMgmtParameter(new String[]{"AdUserProvisionAddOrRemoveUserInProgress", "AdUserProvisionAddOrRemoveUserAndUpdateSyncStatus"});
                } catch (Exception ex) {
                    // A failure while recording the error is logged only, so the original
                    // exception is still logged below.
                    LOGGER.log(Level.SEVERE, "Error in ADUserSyncTask 1: ", ex);
                }
            }
            // Every exception ends here; nothing is rethrown to the scheduler.
            LOGGER.log(Level.SEVERE, "Error in ADUserSyncTask 2: ", e);
        }
    }

    /**
     * Get the status of SyncSettings and ADGroups Configured
     * Used to verify if DC-UEMS sync to be skipped
     *
     * @param adUserSyncSettingsOptional
     * @param adUserSecGroupSettingsOptional
     * @return true if sync to be skipped, false otherwise
     */
    private boolean skipExecution(Optional<ADUserSyncSettings> adUserSyncSettingsOptional, Optional<List<ADUserSecGroupSettings>> adUserSecGroupSettingsOptional) {
        String functionName = "skipExecution";
        LOGGER.entering(CLASS_NAME, functionName);
        // Without sync settings nothing can run, and this is the case that makes the later get
        // calls in executeTask valid.
        if (!adUserSyncSettingsOptional.isPresent()) {
            LOGGER.log(Level.INFO, "{0} : adUserSyncSettings is not configured, Done.", new Object[]{CLASS_NAME});
            return true;

        } else if (adUserSyncSettingsOptional.get().getUserAdditionAction() == 0 && adUserSyncSettingsOptional.get().getUserDeletionAction() == 0) {
            AlertsUtil.getInstance().addAlert(AlertConstants.AD_USER_SYNC, "ems.user.uac.ad_schedule_sync_skipped_alert", "operations not configured");
            LOGGER.log(Level.INFO, "{0} : adUserSyncSettings is disabled, Done.", new Object[]{CLASS_NAME});
            return true;

        } else if (!adUserSecGroupSettingsOptional.isPresent()) {
            LOGGER.log(Level.INFO, "{0} : adUserSecGroupSettings is not configured, Done.", new Object[]{CLASS_NAME});
        }

        // A licence reporting exactly "1" technician skips the run; a null count does not.
        String noOfTechnicians = DCLicenseHandler.getInstance().getNoOfTechnicians();
        if (noOfTechnicians != null && noOfTechnicians.equals("1")) {
            LOGGER.log(Level.INFO, "{0} : Single user license ; Skipping scheduler execution", new Object[]{CLASS_NAME});
            return true;
        }
        LOGGER.exiting(CLASS_NAME, functionName);
        return false;
    }

    /**
     * Performs addOrRemoveUsers operation
     * Executes once at a time by using flag AdUserProvisionAddOrRemoveUserInProgress
     *
     * @param adUserSyncSettings
     * @param adUserSecGroupSettingsList
     * @param schedulerProps
     * @throws Exception
     */
    public void validateAndExecuteAddOrRemoveUsers(ADUserSyncSettings adUserSyncSettings, List<ADUserSecGroupSettings> adUserSecGroupSettingsList, Properties schedulerProps) throws Exception {
        String functionName = "validateAndExecuteAddOrRemoveUsers";
        LOGGER.entering(CLASS_NAME, functionName);

        // Both checks rely only on presence, so any non-null value counts, including false.
        boolean updateCompletionStatus = schedulerProps.get("updateAddOrRemoveCompletionStatus") != null;
        boolean executionInProgress = UserMgmtUtil.getUserMgmtParameter("AdUserProvisionAddOrRemoveUserInProgress") != null;

        if (executionInProgress == true) {
            //An instance of addOrRemove is already running, don't proceed!
            LOGGER.log(Level.INFO, "{0}.{1} addOrRemoveUsers execution already in progress, skipping execution", new Object[]{CLASS_NAME, functionName});
            // Leaves a request for the run that holds the flag: it sees this parameter when it
            // finishes and reschedules the task with completion-status updating.
            if (updateCompletionStatus) {
                UserMgmtUtil.updateUserMgmtParameter("AdUserProvisionAddOrRemoveUserAndUpdateSyncStatus", "true");
            }
            return;
        }
        // The flag is set before the work starts. If addOrRemoveUsers throws, the flag is not
        // cleared here; executeTask's catch deletes it instead.
        UserMgmtUtil.updateUserMgmtParameter("AdUserProvisionAddOrRemoveUserInProgress", "true");

        String domainName = schedulerProps.getProperty("dmDomainName");
        // The domain is resolved from the dmDomainName property; a dmDomainID property, if passed,
        // is not read.
        Long dmDomainID = ADUserSecGroupSettingsUtil.getDMDomainID(domainName);
        AD_USER_PROVISIONING_API.addOrRemoveUsers(adUserSyncSettings, adUserSecGroupSettingsList, dmDomainID);

        if (updateCompletionStatus) {
            // Only runs asked to report completion set COMPLETED status, success and last-sync
            // times to now, and raise the success alert.
            ADUserSyncSettingsUtil.addOrUpdateAdUserSyncSettings(adUserSyncSettings.setCurrentSyncStatus(ADUserProvisionFWConstant.SyncSettings.SyncStatus.COMPLETED).setLastSuccessfullySyncTime(System.currentTimeMillis()).setLastSyncTime(System.currentTimeMillis()).setLastSyncStatus(ADUserProvisionFWConstant.SyncSettings.SyncStatus.COMPLETED).setMessage("dc.admin.ad_user_sync.message.sync_completed"));
            AlertsUtil.getInstance().addAlert(AlertConstants.AD_USER_SYNC, "ems.user.uac.ad_schedule_sync_success_alert");
        }

        // remove flag so that other addOrRemove operations can execute
        UserMgmtUtil.deleteUserMgmtParameter(new String[]{"AdUserProvisionAddOrRemoveUserInProgress", "isAdUserSyncInProgress"});

        //When addOrRemoveUsers execution is skipped, we will have AdUserProvisionAddOrRemoveUserAndUpdateSyncStatus db flag, which will be used to generate another instance of the schedule
        boolean needToExecutionAddOrRemoveUserWithUpdateCompletionStatus = UserMgmtUtil.getUserMgmtParameter("AdUserProvisionAddOrRemoveUserAndUpdateSyncStatus") != null;
        // The request flag is deleted before queuing, so one recorded request produces exactly one
        // follow-up run. That run carries initiateAddOrRemoveUsers and
        // updateAddOrRemoveCompletionStatus, so it takes the add/remove path and reports
        // completion.
        if (needToExecutionAddOrRemoveUserWithUpdateCompletionStatus) {
            UserMgmtUtil.deleteUserMgmtParameter(new String[]{"AdUserProvisionAddOrRemoveUserAndUpdateSyncStatus"});
            HashMap taskInfoMap = new HashMap();
            taskInfoMap.put("taskName", CLASS_NAME);
            taskInfoMap.put("schedulerTime", System.currentTimeMillis());

            Properties props = new Properties();
            props.put("initiateAddOrRemoveUsers", true);
            props.put("updateAddOrRemoveCompletionStatus", true);
            props.put("dmDomainID", dmDomainID);
            props.put("dmDomainName", domainName);

            // Queued on the adminPool to run later, so this method returns without waiting for it.
            ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.admin.task.ADUserSyncTask", taskInfoMap, props, "adminPool");
        }

        LOGGER.exiting(CLASS_NAME, functionName);
    }

    /**
     * Fetches domain property and invokes IDPS API syncDomain()
     *
     * @param adUserSecGroupSettingsList
     * @throws Exception
     */
    public void executeIdpsSync(List<ADUserSecGroupSettings> adUserSecGroupSettingsList) throws Exception {
        String functionName = "executeIdpsSync";
        LOGGER.entering(CLASS_NAME, functionName);
        Map<String, Object> data = new HashMap<>();
        // Marks an IDPS sync as running; validateAndExecuteAddOrRemoveUsers is the method that
        // deletes this parameter.
        data.put("isAdUserSyncInProgress", true);

        LOGGER.log(Level.INFO, "************* SYNC SPECIFIC GROUPS ALONE *******************");

        UserMgmtUtil.addOrUpdateUserMgmtParameters(data);
        // Loops once per group, so a domain shared by several groups is checked and synced once
        // for each of them.
        for (ADUserSecGroupSettings adUserSecGroupSettings : adUserSecGroupSettingsList) {

            String domainName = adUserSecGroupSettings.getDomainName();

            /*
             Validate domain connectivity, since we are not interested in syncing invalid domain.
             */
            long dmDomainId = ADUserSecGroupSettingsUtil.getDMDomainID(domainName);
            Properties domainProps = DMDomainDataHandler.getInstance().getDomainById(dmDomainId);
            try {
                if (!IdpsFactoryProvider.getIdpsAccessAPI(2).isADDomainReachable(domainProps)) {
                    LOGGER.log(Level.INFO, "Domain : {0} not reachable", new Object[]{domainName});
                    throw new Exception("DOMAIN_UNREACHABLE_ERROR");
                }
            } catch (Exception e) {
                LOGGER.log(Level.INFO, "isADDomainReachable : Exception ", e);
                throw new Exception("DOMAIN_UNREACHABLE_ERROR");
            }

            DirectoryUtil.getInstance().syncDomain(domainProps, true);
        }
        LOGGER.exiting(CLASS_NAME, functionName);
    }

}

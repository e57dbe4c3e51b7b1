/*
 * Validates a request, serializes it with Jackson and posts it to the "google-mgmt-api-processor"
 * queue as type 1 data. Each post carries a file name built from the customer ID, the current time
 * and a suffix for the command. Errors during serialization or posting are logged, not thrown, so
 * callers get no signal that a request was dropped.
 */
package com.me.mdm.googlemgmt.queue;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueHandler {
    Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
    /**
     * Commands in this list are rejected unless collection IDs are supplied along with resource
     * IDs.
     */
    List<String> commandsRequiredCollectionIds = Arrays.asList("InstallProfile","RemoveProfile","InstallApplication","RemoveApplication","ManagedApplicationConfiguration","ManagedAppPermissionPolicy","InstallApplicationConfiguration","RemoveApplicationConfiguration","DeviceCompliance","RemoveDeviceCompliance");
    /**
     * Commands in this list are accepted even with no resource or collection IDs, as long as the
     * data object itself is not null.
     */
    List<String> skipCommands = Arrays.asList("CorporateWipe","EraseDevice","AMAPIEnrollmentSync");
    public void postDataToQueue(BaseQueueData baseQueueData){
        try{
            // A request that fails validation is dropped without any log line.
            if(validateAddToQueue(baseQueueData)){
                DCQueue queue = DCQueueHandler.getQueue("google-mgmt-api-processor");
                ObjectMapper objectMapper = new ObjectMapper();
                // Jackson serializes through the getters of the runtime class, so subclass fields
                // such as udids and wipeReason are included; AndroidMgmtQueueProcessor later reads
                // "commandName" from this JSON.
                String queueDataStr = objectMapper.writeValueAsString(baseQueueData);
                DCQueueData queueData = new DCQueueData();
                queueData.postTime = System.currentTimeMillis();
                queueData.queueData = queueDataStr;
                queueData.queueDataType = 1;
                // Example: customer 5 posting InstallProfile when the clock reads 1000 gives
                // "5_1000_install_profile".
                queueData.fileName = getQueueNameForCommandType(baseQueueData.getCommandName(),baseQueueData.getCustomerID());
                logger.log(Level.INFO,"Queue FileName: {0} Post Time {1}",new Object[]{queueData.fileName,queueData.postTime});
                MDMApiFactoryProvider.getMdmQueueImpl().addToQueue(queueData, baseQueueData.getCommandName(),queue);
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception while adding to queue {0}", ex);
        }
    }

    private boolean validateAddToQueue(BaseQueueData queueData) {
        // A null argument returns false. Otherwise it passes with non-empty resource IDs plus
        // valid collection IDs, or, failing that, with a command from skipCommands.
        if (queueData != null && !MDMUtil.isCollectionEmpty(queueData.getResourceIds()) && isValidCollnList(queueData.getCollectionIds(), queueData.getCommandName())) {
            return true;
        } else if(queueData != null && skipCommands.contains(queueData.getCommandName())){
            return true;
        }
        return false;
    }

    /**
     * A command outside commandsRequiredCollectionIds always passes, whatever its collection IDs
     * are.
     */
    private boolean isValidCollnList(List<Long> collectionIds, String commandName) {
        boolean collectionListValid = true;
        if (commandsRequiredCollectionIds.contains(commandName) && MDMUtil.isCollectionEmpty(collectionIds)) {
            collectionListValid = false;
        }
        return collectionListValid;
    }

    private String getQueueNameForCommandType(String commandName,Long customerId) {
        // The time here is read separately from postTime, so the two values can differ slightly.
        String fileName = customerId + "_" + System.currentTimeMillis();
        // A null command name passes validation when resource IDs are present but makes this
        // switch throw, which postDataToQueue catches and logs, so the item is not posted.
        switch (commandName) {
            case "InstallProfile":
                fileName += "_install_profile";
                break;
            case "RemoveProfile":
                fileName += "_remove_profile";
                break;
            case "InstallApplication":
                fileName += "_install_application";
                break;
            case "RemoveApplication":
                fileName += "_remove_application";
                break;
            case "ManagedApplicationConfiguration":
                fileName += "_managed_config";
                break;
            case "InstallApplicationConfiguration":
                fileName += "_install_app_config";
                break;
            case "RemoveApplicationConfiguration":
                fileName += "_remove_app_config";
                break;
            case "ManagedAppPermissionPolicy":
                fileName += "_app_permission";
                break;
            case "AssetScan":
                fileName += "_asset_scan";
                break;
            case "AssetScan;USER_INVOKED":
                fileName += "_asset_scan_user_invoked";
                break;
            case "CorporateWipe":
                fileName += "_corporate_wipe";
                break;
            case "AMAPIEnrollmentSync":
                fileName += "_amapi_enrollment_sync";
                break;
            case "PolicySyncTask":
                fileName += "_policy_sync_task";
                break;
            case "SyncAgentSettings":
                fileName += "_sync_agent_settings";
                break;
            case "DeviceCompliance":
                fileName += "_add_compliance";
                break;
            case "RemoveDeviceCompliance":
                fileName += "_remove_compliance";
                break;
            // Commands without a case keep only customer and time: for example, EraseDevice for
            // customer 5 at 1000 gives "5_1000".
            default:
                break;
        }
        return fileName;
    }
}

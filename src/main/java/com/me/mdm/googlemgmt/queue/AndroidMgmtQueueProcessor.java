/*
 * Turns a queued Android management request into a call on a matching request handler.
 * processQueueData parses the queued payload as JSON and reads its commandName. It picks a handler
 * through getRequestHandler, gives the handler the parsed object to set up its command response,
 * then passes it the raw string to process. Every call builds a fresh handler instance, so no
 * handler state carries over from one queue item to the next.
 */
package com.me.mdm.googlemgmt.queue;

import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AgentSettingsRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppConfigurationRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppMgmtRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.AppPermissionRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ComplianceSettingsRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.EnrollmentRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.PolicySyncRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ProcessRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.ProfileRequestHandler;
import com.me.mdm.googlemgmt.handlers.androidmgmt.SecurityCommandRequestHandler;

import org.json.JSONObject;

public class AndroidMgmtQueueProcessor extends BaseQueueProcessor {

    @Override
    public void processQueueData(DCQueueData qData) {
        // String.valueOf turns a null payload into the text "null", which the JSONObject
        // constructor rejects with an exception because it is not a JSON object.
        String qDataString = String.valueOf(qData.queueData);
        JSONObject queueData = new JSONObject(qDataString);
        // optString yields an empty string when the key is absent; that matches no case in
        // getRequestHandler, so the handler is null and the next line throws NullPointerException.
        String commandName = queueData.optString("commandName");

        ProcessRequestHandler processRequestHandler = getRequestHandler(commandName);
        // The response is initialised from the parsed object first; processRequest then receives
        // the same payload again, as the original text rather than the parsed JSON.
        processRequestHandler.initializeCommandResponse(queueData);
        processRequestHandler.processRequest(qDataString);
    }

    /**
     * Returns a new handler for a known command name and null for any name not listed; several
     * command names share one handler type.
     */
    public ProcessRequestHandler getRequestHandler(String requestCommand) {
        ProcessRequestHandler processRequestHandler = null;
        switch (requestCommand){
            case "InstallProfile":
            case "RemoveProfile":
                processRequestHandler = new ProfileRequestHandler();
                break;

            case "InstallApplication":
            case "RemoveApplication" :
            // This policy update command goes to the same handler as application install and
            // removal.
            case "AFW_DEVICE_POLICY_UPDATE":
                processRequestHandler = new AppMgmtRequestHandler();
                break;

            case "AssetScan" :
            case "EraseDevice" :
            case "DeviceLock" :
            case "CorporateWipe" :
            case "ResetPasscode" :
            case "ClearPasscode" :
            // The switch matches the whole string including the suffix, so this user-invoked
            // variant reaches the same handler as plain AssetScan.
            case "AssetScan;USER_INVOKED":
                processRequestHandler = new SecurityCommandRequestHandler();
                break;
            case "ManagedApplicationConfiguration" :
            case "InstallApplicationConfiguration" :
            case "RemoveApplicationConfiguration" :
                processRequestHandler = new AppConfigurationRequestHandler();
                break;

            case "ManagedAppPermissionPolicy" :
                processRequestHandler = new AppPermissionRequestHandler();
                break;

            case "PolicySyncTask" :
                processRequestHandler = new PolicySyncRequestHandler();
                break;
            case "AMAPIEnrollmentSync" :
                processRequestHandler = new EnrollmentRequestHandler();
                break;
            case "SyncAgentSettings":
                processRequestHandler = new AgentSettingsRequestHandler();
                break;
            case "DeviceCompliance":
            case "RemoveDeviceCompliance":
                processRequestHandler = new ComplianceSettingsRequestHandler();
                break;
        }
        return processRequestHandler;
    }
}

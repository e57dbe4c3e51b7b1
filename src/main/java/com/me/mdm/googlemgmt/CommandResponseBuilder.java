package com.me.mdm.googlemgmt;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.agent.handlers.DeviceRequest;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Builds device requests in ME-MDM format for command responses and inventory data received from Google management.
 */
public class CommandResponseBuilder {

    public Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

    /**
     * Builds Device Request Object
     * @param udid the device udid
     * @param command the device command, if command response, else null
     * @param cmdStatus the command status JSON
     * @param filedata the response data for the command
     * @return Instance of device request for command or inventory calls, null on failure
     */
    public DeviceRequest buildDeviceRequestObject(String udid, String command, JSONObject cmdStatus, Object filedata)  {
        // Created before the try so the catch can clear it. Any failure below makes the method
        // return null, so callers must null-check.
        DeviceRequest deviceRequest = new DeviceRequest();
        try {
            deviceRequest.initDeviceRequest(udid);
            // This can be null without reaching the catch. The base-data step logs and swallows
            // its own failures, so a null here is treated as a failure.
            deviceRequest.deviceRequestData = buildDeviceCommandObject(udid, command, cmdStatus, filedata);
            if (deviceRequest.deviceRequestData == null) {
                return null;
            }
            deviceRequest.repositoryType = 101;
        } catch (Exception exception) {
            logger.log(Level.INFO, "Exception while constructing Device Request");
            deviceRequest = null;
        }
        return deviceRequest;
    }

    /**
     * Builds JSON for Device command in ME-MDM format
     * @param udid the device udid
     * @param command the device command, if command response, else null
     * @param cmdStatus the command status JSON
     * @param filedata the response data for the command
     * @return ME-MDM formatted JSON for command response
     */
    private JSONObject buildDeviceCommandObject(String udid, String command, JSONObject cmdStatus,Object filedata) throws Exception {
        JSONObject cmdData = buildBaseDataForCmdObject(udid, cmdStatus);
        // Skips the response-type step when base data failed, so the null passes straight through.
        if (cmdData != null) {
            cmdData = updateCommandResponseType(cmdData, command, udid, filedata);
        }
        return cmdData;
    }

    /**
     * Builds base data for the device command object
     * @param udid the device udid
     * @param cmdStatus the command status JSON
     * @return A JSON object with the base data required for the device command object
     */
    private JSONObject buildBaseDataForCmdObject(String udid, JSONObject cmdStatus) {
        try {
            Long resourceID = ManagedDeviceHandler.getInstance().getResourceIDFromUDID(udid);
            String cmdVersion = ManagedDeviceHandler.getInstance().getInstalledAgentVersion(resourceID);
            String agentType = String.valueOf(ManagedDeviceHandler.getInstance().getAgentType(resourceID));
            JSONObject cmdData = new JSONObject();
            cmdData.put("CommandVersion",cmdVersion);
            cmdData.put("AGENT_TYPE", agentType);
            cmdData.put("CommandScope", "device");
            cmdData.put("UDID", udid);
            cmdData.put("ResourceId", resourceID);

            // Status is written whenever cmdStatus is given, as "" if the key is absent.
            if (cmdStatus != null) {
                cmdData.put("Status", cmdStatus.optString("Status"));
                // Either key alone is enough; the missing one takes the org.json default. Example:
                // {"Status":"Error","ErrorMsg":"Timeout"} gives ErrorCode 0 and ErrorMsg
                // "Timeout".
                if (cmdStatus.has("ErrorCode") || cmdStatus.has("ErrorMsg")) {
                    cmdData.put("ErrorCode", cmdStatus.optLong("ErrorCode"));
                    cmdData.put("ErrorMsg", cmdStatus.optString("ErrorMsg"));
                }
            }
            return cmdData;
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while constructing Device Request object for device command", e);
        }
        return null;
    }

    /**
     * Updates the command response tag according command type for command objects
     * @param jsonObject the command object JSON
     * @param command the command string
     * @param udid the device udid
     * @param dataObject the response data for the command
     * @return Updated device command object JSON
     */
    public JSONObject updateCommandResponseType(JSONObject jsonObject, String command, String udid,Object dataObject) throws Exception {
        if (jsonObject != null) {
            // command is dereferenced, so it must be non-null. A null throws, and
            // buildDeviceRequestObject turns that into a null request. Commands matched by neither
            // branch come back with only the base data.
            if (command.equalsIgnoreCase("CorporateWipe") || command.equalsIgnoreCase("DeviceLock") ||
                    command.equalsIgnoreCase("ResetPasscode") || command.equalsIgnoreCase("ClearPasscode")) {
                // The command name itself serves as the CommandUUID.
                jsonObject.put("CommandUUID", command);
                JSONObject responseType = new JSONObject();
                responseType.put("ResponseType", command);
                jsonObject.put("CommandResponse", responseType);
            }else if (command.equalsIgnoreCase("AssetScan") || command.equalsIgnoreCase(GoogleMgmtConstants.InventoryConstants.ASSET_SCAN_USER_INVOKED)) {
                // dataObject must be a JSONObject or null; any other type throws
                // ClassCastException. With null, org.json's put leaves ResponseData out.
                JSONObject invDetail = (JSONObject)dataObject;
                jsonObject.put("CommandUUID", command);
                JSONObject responseType = new JSONObject();                
                responseType.put("ResponseData", invDetail);
                responseType.put("ResponseType", "AssetScan");                
            	jsonObject.put("CommandResponse", responseType);
            }
            return jsonObject;
        }
        return null;
    }

    /**
     * Builds error data for command responses
     * @param errorCode the error code
     * @param errorMsg the error message
     * @return Json object containing error data
     */
    public JSONObject buildCommandErrorData(Long errorCode, String errorMsg) {
        // Keys match the ones buildBaseDataForCmdObject reads from cmdStatus, so the result can be
        // passed as that argument. Status then comes out as "".
        JSONObject errData = new JSONObject();
        errData.put("ErrorCode", errorCode);
        errData.put("ErrorMsg", errorMsg);
        return errData;
    }
}

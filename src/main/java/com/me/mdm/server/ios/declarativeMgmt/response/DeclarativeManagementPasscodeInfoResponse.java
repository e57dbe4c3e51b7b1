/*
 * Merges a device's DDM passcode status into its stored iOS security info. The "is-compliant" and
 * "is-present" flags under message.passcode are read into a map keyed by inventory names. The
 * existing MdSecurityInfo row is loaded into a map with the same key names, and the new values are
 * laid over it. The result is written back through MDMInvDataPopulator. When the device reports it
 * is compliant, passcode compliance handling also runs for the resource. Exceptions are logged and
 * null is always returned.
 */
package com.me.mdm.server.ios.declarativeMgmt.response;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.inv.MDMInvDataPopulator;
import com.me.mdm.server.command.CommandResponseProcessor;
import com.me.mdm.server.profiles.ios.IOSPasscodeRestrictionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeclarativeManagementPasscodeInfoResponse implements CommandResponseProcessor.QueuedResponseProcessor {
    private Logger logger = Logger.getLogger("MDMDeclarativeMgmtLogger");

    @Override
    public JSONObject processQueuedCommand(JSONObject params) throws Exception {
        try {
            logger.log(Level.INFO,"inside DeclarativeManagementPasscodeInfoResponse.processQueuedCommand()");
            // optLong gives 0 when the id is missing.
            Long resourceId = params.optLong("RESOURCE_ID");
            HashMap passcodeInfoMap = getPasscodeInfoHashMapFromJSON(params);
            if(passcodeInfoMap != null) {
                HashMap deviceSecurityMap = getSecurityInfoHashForResource(resourceId);
                // Reported values override stored ones while other stored keys survive; for
                // example a stored PasscodePresent of "true" is kept when the report holds only
                // is-compliant.
                deviceSecurityMap.putAll(passcodeInfoMap);
                MDMInvDataPopulator.getInstance().addOrUpdateIOSSecurityInfo(resourceId, deviceSecurityMap);

                // Map values are the strings "true" or "false", so the check parses the string
                // form rather than casting.
                if (passcodeInfoMap.containsKey("PasscodeCompliantWithProfiles") && Boolean.valueOf(passcodeInfoMap.get("PasscodeCompliantWithProfiles").toString())) {
                    logger.log(Level.INFO, "Resource:{0} is passcode profile compliance", params.get("UDID"));
                    new IOSPasscodeRestrictionHandler().handlePasscodeComplianceForDevice(resourceId);
                }
            }
        }catch (Exception ex){
            logger.log(Level.WARNING,"Exception while process the DDM passcode info response",ex);
        }
        return null;
    }
    /**
     * Loads the first MdSecurityInfo row and copies only the columns listed in
     * SECURITY_PASSCODE_COLUMN_MAPPING, renamed to their map keys and stringified with
     * String.valueOf, so a null column becomes "null". Returns an empty map when no data object
     * exists or on any exception.
     */
    private HashMap getSecurityInfoHashForResource(Long resourceID) {
        HashMap deviceInfo = new HashMap();
        try {
            DataObject securityInfoDO = MDMInvDataPopulator.getInstance().getIOSSecurityInfoDO(resourceID);
            if (securityInfoDO != null) {
                Row securityInfoRow = securityInfoDO.getFirstRow("MdSecurityInfo");
                List columnList = securityInfoRow.getColumns();
                for (Object colnName : columnList) {
                    final String columnName = (String) colnName;
                    if (SECURITY_PASSCODE_COLUMN_MAPPING.containsKey(columnName)) {
                        final Object deviceVal = securityInfoRow.get(columnName);
                        deviceInfo.put(SECURITY_PASSCODE_COLUMN_MAPPING.get(columnName), String.valueOf(deviceVal));
                    }
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception while construct the device security info hash map",e);
        }
        return  deviceInfo;
    }
    /**
     * Returns null when message.passcode is absent or parsing throws, which makes the caller skip
     * the update; returns an empty map when the passcode object has neither key. Each value is
     * written as "true" or "false", and is-compliant fills both PasscodeCompliant and
     * PasscodeCompliantWithProfiles.
     */
    private HashMap getPasscodeInfoHashMapFromJSON(JSONObject params){
        HashMap hsmap = null;
        try{
            JSONObject passcodeSecurityInfo = (params.optJSONObject("message")).optJSONObject("passcode");
            if(passcodeSecurityInfo != null){
                hsmap = new HashMap();
                if(passcodeSecurityInfo.has("is-compliant")){
                    hsmap.put(GET_DDM_PASSCODE_PROP_MAPPING.get("is-compliant"), passcodeSecurityInfo.optBoolean("is-compliant") + "");
                    hsmap.put("PasscodeCompliantWithProfiles",passcodeSecurityInfo.optBoolean("is-compliant") + "");
                }
                if(passcodeSecurityInfo.has("is-present")){
                    hsmap.put(GET_DDM_PASSCODE_PROP_MAPPING.get("is-present"), passcodeSecurityInfo.optBoolean("is-present") + "");
                }
            }
        }catch (Exception e){
            logger.log(Level.WARNING,"Exception while parsing the passcode info JSON to hash map..",e);
        }
        return hsmap;
    }
    /**
     * These target names match values in SECURITY_PASSCODE_COLUMN_MAPPING, which is what lets
     * reported values overwrite stored ones in putAll.
     */
    private static final HashMap<String, String> GET_DDM_PASSCODE_PROP_MAPPING = new HashMap<String, String>() {{
        put("is-compliant", "PasscodeCompliant");
        put("is-present", "PasscodePresent");
    }};

    /**
     * Keys are column names as spelled in the table and must keep that spelling for the lookups to
     * match.
     */
    private static final HashMap<String, String> SECURITY_PASSCODE_COLUMN_MAPPING = new HashMap<String, String>(){{
        put("PASSCODE_COMPLAINT","PasscodeCompliant");
        put("PASSCODE_PRESENT","PasscodePresent");
        put("PASSCODE_COMPLAINT_PROFILES","PasscodeCompliantWithProfiles");
        put("DEVICE_ROOTED","DeviceRooted");
        put("EFRP_STATUS","EFRPStatus");
        put("PLAY_PROTECT","PlayProtect");
        put("HARDWARE_ENCRYPTION_CAPS","HardwareEncryptionCaps");
        put("STORAGE_ENCRYPTION","StorageEncryption");
    }};
}

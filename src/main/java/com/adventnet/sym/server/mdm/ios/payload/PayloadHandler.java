package com.adventnet.sym.server.mdm.ios.payload;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import org.json.JSONObject;

/**
 * Builds the Apple MDM commands.
 */
public class PayloadHandler {

    /** Logs the current user out of a Shared iPad. */
    public IOSCommandPayload createAppleLogoutUserCommand(String commandUUID) {
        return new IOSCommandPayload(commandUUID, CommandConstants.MultiUserCommands.LOGOUT_USER);
    }

    /** Asks a Shared iPad or a Mac for the users that have a local account on it. */
    public IOSCommandPayload createAppleUserListCommand() {
        return new IOSCommandPayload(CommandConstants.MultiUserCommands.USER_LIST, CommandConstants.MultiUserCommands.USER_LIST);
    }

    /**
     * Deletes a user from a Shared iPad or a Mac: the user, or every user, of the device's
     * request (AppleDeleteUserRequest), forced even when the user has data to sync when asked.
     */
    public IOSCommandPayload createAppleDeleteUserCommand(String commandUUID, Long resourceId) throws Exception {
        IOSCommandPayload payload = new IOSCommandPayload(commandUUID, CommandConstants.MultiUserCommands.DELETE_USER);
        NSDictionary command = (NSDictionary) payload.commandDict.objectForKey("Command");
        Row request = MDMUtil.getPersistence().get("AppleDeleteUserRequest", resourceId).getRow("AppleDeleteUserRequest");
        if (request != null) {
            if (Boolean.TRUE.equals(request.get("DELETE_ALL_USERS"))) {
                command.put("DeleteAllUsers", true);
            } else {
                command.put("UserName", (String) request.get("USER_NAME"));
            }
            command.put("ForceDeletion", Boolean.TRUE.equals(request.get("FORCE_DELETION")));
        }
        return payload;
    }

    /** A Settings command with the Shared iPad settings (QuotaSize, ResidentUsers ...) as its one item. */
    public String createSharedConfigurationCommand(String commandUUID, JSONObject configJSON) {
        IOSCommandPayload payload = new IOSCommandPayload(commandUUID, "Settings");
        NSDictionary setting = new NSDictionary();
        setting.put("Item", CommandConstants.MultiUserCommands.SHARED_DEVICE_CONFIGURATION);
        for (String key : configJSON.keySet()) {
            setting.put(key, configJSON.get(key));
        }
        ((NSDictionary) payload.commandDict.objectForKey("Command")).put("Settings", new NSArray(setting));
        return payload.toString();
    }
}

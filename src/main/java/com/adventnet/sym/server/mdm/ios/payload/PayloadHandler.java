package com.adventnet.sym.server.mdm.ios.payload;

import com.adventnet.sym.server.mdm.command.CommandConstants;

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
}

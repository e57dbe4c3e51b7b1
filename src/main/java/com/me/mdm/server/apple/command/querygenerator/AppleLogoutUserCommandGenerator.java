/*
 * Turns a queued logout-user device command into its payload text, which PayloadHandler builds
 * from the command's UUID alone.
 */
package com.me.mdm.server.apple.command.querygenerator;

import com.adventnet.sym.server.mdm.command.CommandQueryCreator;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.ios.payload.IOSCommandPayload;
import com.adventnet.sym.server.mdm.ios.payload.PayloadHandler;

import java.util.HashMap;

public class AppleLogoutUserCommandGenerator implements CommandQueryCreator {
	
	public String createCmdQuery(DeviceCommand command, String uDID, Long resourceID, HashMap requestMap) throws Exception {
		// Unlike the delete-user generator, neither the resource ID, the UDID nor the request map
		// reaches this payload.
		IOSCommandPayload iosCmdPayload = new PayloadHandler().createAppleLogoutUserCommand(command.commandUUID);
		return iosCmdPayload.toString();
	}
}

/*
 * Turns a queued delete-user device command into its payload text, which PayloadHandler builds
 * from the command's UUID and the target device's resource ID.
 */
package com.me.mdm.server.apple.command.querygenerator;

import com.adventnet.sym.server.mdm.command.CommandQueryCreator;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.ios.payload.IOSCommandPayload;
import com.adventnet.sym.server.mdm.ios.payload.PayloadHandler;

import java.util.HashMap;

public class AppleDeleteUserCommandGenerator implements CommandQueryCreator {
	
	public String createCmdQuery(DeviceCommand command, String uDID, Long resourceID, HashMap requestMap) throws Exception {
		// The UDID and request map are not used; only the command UUID and the resource ID shape
		// the payload.
		IOSCommandPayload iosCmdPayload = new PayloadHandler().createAppleDeleteUserCommand(command.commandUUID, resourceID);
		return iosCmdPayload.toString();
	}
}

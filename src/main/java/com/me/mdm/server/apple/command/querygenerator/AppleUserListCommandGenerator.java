/*
 * Produces the payload text of an Apple user-list command for the device being commanded.
 */
package com.me.mdm.server.apple.command.querygenerator;

import com.adventnet.sym.server.mdm.command.CommandQueryCreator;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.ios.payload.IOSCommandPayload;
import com.adventnet.sym.server.mdm.ios.payload.PayloadHandler;

import java.util.HashMap;

public class AppleUserListCommandGenerator implements CommandQueryCreator {
	
	public String createCmdQuery(DeviceCommand command, String uDID, Long resourceID, HashMap requestMap) throws Exception {
		// The payload is built with no arguments, so the command, UDID, resource ID and request
		// map passed in do not reach it.
		IOSCommandPayload iosCmdPayload = new PayloadHandler().createAppleUserListCommand();
		return iosCmdPayload.toString();
	}
}

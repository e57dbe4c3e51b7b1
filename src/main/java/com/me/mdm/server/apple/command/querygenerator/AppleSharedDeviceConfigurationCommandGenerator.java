/*
 * Produces the shared-device configuration command text for one device. It first reads that
 * device's configuration as JSON through AppleMultiUserUtils, then has PayloadHandler wrap it with
 * the command UUID.
 */
package com.me.mdm.server.apple.command.querygenerator;

import com.adventnet.sym.server.mdm.command.CommandQueryCreator;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.ios.payload.PayloadHandler;
import com.me.mdm.server.apple.useraccount.AppleMultiUserUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppleSharedDeviceConfigurationCommandGenerator implements CommandQueryCreator {
	
	public String createCmdQuery(DeviceCommand command, String uDID, Long resourceID, HashMap requestMap) throws Exception {
		JSONObject configJSON = AppleMultiUserUtils.getSharedDeviceConfigurationForDevice(resourceID);
		// PayloadHandler returns a string here, so the result is passed back directly with no
		// toString call on a payload object.
		return new PayloadHandler().createSharedConfigurationCommand(command.commandUUID, configJSON);
	}
}

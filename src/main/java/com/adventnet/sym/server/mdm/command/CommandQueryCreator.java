package com.adventnet.sym.server.mdm.command;

import java.util.HashMap;

/**
 * Builds the text a device receives for one command.
 */
public interface CommandQueryCreator {

    String createCmdQuery(DeviceCommand command, String uDID, Long resourceID, HashMap requestMap) throws Exception;
}

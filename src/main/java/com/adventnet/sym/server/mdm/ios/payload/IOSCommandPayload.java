package com.adventnet.sym.server.mdm.ios.payload;

import com.dd.plist.NSDictionary;

/**
 * An Apple MDM command: its CommandUUID and the Command dictionary with its RequestType. Its text
 * is the command as an XML property list.
 */
public class IOSCommandPayload {

    protected NSDictionary commandDict = new NSDictionary();

    public IOSCommandPayload(String commandUUID, String requestType) {
        NSDictionary command = new NSDictionary();
        command.put("RequestType", requestType);
        commandDict.put("CommandUUID", commandUUID);
        commandDict.put("Command", command);
    }

    @Override
    public String toString() {
        return commandDict.toXMLPropertyList();
    }
}

package com.adventnet.sym.server.mdm.command;

/**
 * Commands an administrator sends to devices from the inventory (lock, wipe, passcode, scan).
 */
public class DeviceInvCommandHandler {
    private static DeviceInvCommandHandler deviceInvCommandHandler = null;

    public static DeviceInvCommandHandler getInstance() {
        if (deviceInvCommandHandler == null) {
            deviceInvCommandHandler = new DeviceInvCommandHandler();
        }
        return deviceInvCommandHandler;
    }

    /** The remark (message key) of a command just sent. */
    public String getRemarksString(String commandName) {
        return "dc.mdm.general.command.initiated";
    }
}

package com.adventnet.sym.server.mdm.command;

/**
 * A command for devices: its UUID (by which devices and responses name it), its type and its
 * query text ("--" when it is built as it is sent).
 */
public class DeviceCommand {

    public String commandUUID;
    public String commandType;
    public String commandStr;
}

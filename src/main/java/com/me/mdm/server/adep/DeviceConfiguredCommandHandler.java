package com.me.mdm.server.adep;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;

/**
 * Queues the DeviceConfigured command, which lets a device waiting in Setup Assistant go on.
 */
public class DeviceConfiguredCommandHandler {

    private static DeviceConfiguredCommandHandler deviceConfiguredCommandHandler;

    public static DeviceConfiguredCommandHandler getInstance() {
        if (deviceConfiguredCommandHandler == null) {
            deviceConfiguredCommandHandler = new DeviceConfiguredCommandHandler();
        }
        return deviceConfiguredCommandHandler;
    }

    public void addDeviceConfiguredCommand(Long resourceId) {
        DeviceCommandRepository.getInstance().assignCommandToDevice("DeviceConfigured", resourceId);
    }
}

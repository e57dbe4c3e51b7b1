/*
 * Reacts to device registration by queuing shared-iPad setup commands for iOS devices. It loads
 * the device's shared-iPad data object once. It queues a shared-device configuration command when
 * that data marks a shared-iPad setup, and a device-configured command when the data object holds
 * anything. It wakes the device only if at least one command was queued.
 */
package com.me.mdm.server.apple.listeners.manageddevice;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.me.mdm.server.adep.DeviceConfiguredCommandHandler;
import com.me.mdm.server.apple.useraccount.AppleMultiUserUtils;

import java.util.Collections;
import java.util.logging.Level;

public class AppleSharediPadConfigurationManagedDeviceListener extends ManagedDeviceListener {

    public void deviceRegistered(DeviceEvent deviceEvent) {
        Long resourceID = deviceEvent.resourceID;
		int devicePlatform = deviceEvent.platformType;
        // platform type 1 is iOS
        if(devicePlatform == 1) {
            mdmlogger.log(Level.INFO, "Entering AppleSharediPadConfigurationManagedDeviceListener:deviceRegistered : {0} | UDID: {1}", new Object[]{deviceEvent.resourceID,deviceEvent.udid});
            // Both checks below read this same data object, so it is fetched only once per
            // registration.
            DataObject dataObject = AppleMultiUserUtils.getSharedIpadDO(resourceID);
            boolean sharedIPad = AppleMultiUserUtils.isSharedIPadConfiguration(dataObject);
            boolean wakeUpDevice = false;
            if (sharedIPad) {
                // The repository takes a list of resource IDs, so the single device is wrapped in
                // a one-element list.
                DeviceCommandRepository.getInstance().addSharedIPadConfiguration(Collections.singletonList(resourceID));
                mdmlogger.log(Level.INFO, "Added SharedDeviceConfigurationCommand for resource: {0}", deviceEvent.udid);
                wakeUpDevice = true;
            }
            // A null or empty data object skips the device-configured command; a non-empty one
            // adds it whether or not the setup is a shared iPad.
            if (dataObject != null && !dataObject.isEmpty()) {
                DeviceConfiguredCommandHandler.getInstance().addDeviceConfiguredCommand(resourceID);
                wakeUpDevice = true;
            }
            // The wake-up is sent once even when both commands were queued; with neither queued,
            // this listener does not wake the device.
            if(wakeUpDevice) {
                deviceEvent.wakeUpDevice(devicePlatform);
            }
            mdmlogger.log(Level.INFO, "Exiting AppleSharediPadConfigurationManagedDeviceListener:deviceRegistered: {0} | UDID: {1}", new Object[]{deviceEvent.resourceID,deviceEvent.udid});
	}
    }
}

package com.me.mdm.server.profiles.ios;

import com.adventnet.sym.server.mdm.command.CommandConstants;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Restrictions of Apple devices that depend on their passcode.
 */
public class IOSPasscodeRestrictionHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /** Once the passcode complies with the profiles, the device is asked for the restrictions now in force. */
    public void handlePasscodeComplianceForDevice(Long resourceId) {
        LOGGER.log(Level.INFO, "Passcode of {0} complies with its profiles: fetching its restrictions", resourceId);
        DeviceCommandRepository.getInstance().assignCommandToDevice(CommandConstants.RESTRICTIONS, resourceId);
    }
}

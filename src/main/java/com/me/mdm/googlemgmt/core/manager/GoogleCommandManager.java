package com.me.mdm.googlemgmt.core.manager;

import com.google.api.services.androidmanagement.v1.model.Command;

/**
 * The Android Management API commands the server issues to devices.
 */
public class GoogleCommandManager {
    private static GoogleCommandManager commandManager = null;

    public static GoogleCommandManager getInstance() {
        if (commandManager == null) {
            commandManager = new GoogleCommandManager();
        }
        return commandManager;
    }

    public Command getDeviceLockCommand() {
        return new Command().setType("LOCK");
    }

    /** A command of the type (RESET_PASSWORD) that sets the device's passcode. */
    public Command createResetPasscodeCommand(String commandType, String passcode) {
        return new Command().setType(commandType).setNewPassword(passcode);
    }

    /** A passcode reset to an empty passcode removes it. */
    public Command getClearPasscodeCommand() {
        return createResetPasscodeCommand("RESET_PASSWORD", "");
    }
}

package com.me.smp.dcm.core.addon;

import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The device control add-on: its USB configuration needs the device control driver, which the
 * "DeviceControl" add-on brings; modules that depend on it are enabled with it.
 */
public class DCMAddonHandler {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    public static final String DEVICE_CONTROL_ADDON = "DeviceControl";
    private static DCMAddonHandler instance = null;

    public static synchronized DCMAddonHandler getInstance() {
        if (instance == null) {
            instance = new DCMAddonHandler();
        }
        return instance;
    }

    public void enableDCPDriverForUSBConfiguration() {
        try {
            SecurityAddonHandlerUtil util = new SecurityAddonHandlerUtil();
            if (util.isAddonDisabled(DEVICE_CONTROL_ADDON)) {
                util.updateAddOnStatus(1, Arrays.asList(DEVICE_CONTROL_ADDON));
                LOGGER.log(Level.INFO, "Device control driver enabled for USB configuration");
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while enabling the device control driver", e);
        }
    }

    /** The child module is enabled together with device control while that is enabled. */
    public void registerChildDependentModules(String childModule) {
        try {
            SecurityAddonHandlerUtil util = new SecurityAddonHandlerUtil();
            if (!util.isAddonDisabled(DEVICE_CONTROL_ADDON) && util.isAddonDisabled(childModule)) {
                util.updateAddOnStatus(1, Arrays.asList(childModule));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while registering dependent module " + childModule, e);
        }
    }
}

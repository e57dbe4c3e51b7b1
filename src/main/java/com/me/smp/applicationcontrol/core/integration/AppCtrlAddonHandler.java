package com.me.smp.applicationcontrol.core.integration;

import com.me.dc.server.addons.utils.SecurityAddonHandlerUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The application control add-on ("ApplicationControl"): modules that depend on it are enabled
 * with it.
 */
public class AppCtrlAddonHandler {

    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    public static final String APPLICATION_CONTROL_ADDON = "ApplicationControl";
    private static AppCtrlAddonHandler instance = null;

    public static synchronized AppCtrlAddonHandler getInstance() {
        if (instance == null) {
            instance = new AppCtrlAddonHandler();
        }
        return instance;
    }

    /** The child module is enabled together with application control while that is enabled. */
    public void registerChildDependentModules(String childModule) {
        try {
            SecurityAddonHandlerUtil util = new SecurityAddonHandlerUtil();
            if (!util.isAddonDisabled(APPLICATION_CONTROL_ADDON) && util.isAddonDisabled(childModule)) {
                util.updateAddOnStatus(1, Arrays.asList(childModule));
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while registering dependent module " + childModule, e);
        }
    }
}

package com.me.smp.dcm.core.addon;

import java.util.logging.Logger;

public class DCMAddonHandler {

    private static final Logger LOGGER = Logger.getLogger(DCMAddonHandler.class.getName());
    private static DCMAddonHandler instance = null;

    public static synchronized DCMAddonHandler getInstance() {
        if (instance == null) {
            instance = new DCMAddonHandler();
        }
        return instance;
    }
}

package com.me.uems.patch_mgmt.patch_database_settings.util;

import java.util.logging.Logger;

public class PatchDBHandler {

    private static final Logger LOGGER = Logger.getLogger(PatchDBHandler.class.getName());
    private static PatchDBHandler instance = null;

    public static synchronized PatchDBHandler getInstance() {
        if (instance == null) {
            instance = new PatchDBHandler();
        }
        return instance;
    }
}

package com.me.uems.patch_mgmt.decline_patch.util;

import java.util.logging.Logger;

public class PatchDeclineDataProvider {

    private static final Logger LOGGER = Logger.getLogger(PatchDeclineDataProvider.class.getName());
    private static PatchDeclineDataProvider instance = null;

    public static synchronized PatchDeclineDataProvider getInstance() {
        if (instance == null) {
            instance = new PatchDeclineDataProvider();
        }
        return instance;
    }
}

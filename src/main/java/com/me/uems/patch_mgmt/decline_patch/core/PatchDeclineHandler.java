package com.me.uems.patch_mgmt.decline_patch.core;

import java.util.logging.Logger;

public class PatchDeclineHandler {

    private static final Logger LOGGER = Logger.getLogger(PatchDeclineHandler.class.getName());
    private static PatchDeclineHandler instance = null;

    public static synchronized PatchDeclineHandler getInstance() {
        if (instance == null) {
            instance = new PatchDeclineHandler();
        }
        return instance;
    }
}

package com.me.uems.patch_mgmt.deployment.modern_mgmt.util;

import java.util.logging.Logger;

public class MacMDMPatchUtil {

    private static final Logger LOGGER = Logger.getLogger(MacMDMPatchUtil.class.getName());
    private static MacMDMPatchUtil instance = null;

    public static synchronized MacMDMPatchUtil getInstance() {
        if (instance == null) {
            instance = new MacMDMPatchUtil();
        }
        return instance;
    }
}

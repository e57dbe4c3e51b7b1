package com.me.uems.patch_mgmt.system_health_policy.util;

import java.util.logging.Logger;

public class SystemHealthPolicyUtil {

    private static final Logger LOGGER = Logger.getLogger(SystemHealthPolicyUtil.class.getName());
    private static SystemHealthPolicyUtil instance = null;

    public static synchronized SystemHealthPolicyUtil getInstance() {
        if (instance == null) {
            instance = new SystemHealthPolicyUtil();
        }
        return instance;
    }
}

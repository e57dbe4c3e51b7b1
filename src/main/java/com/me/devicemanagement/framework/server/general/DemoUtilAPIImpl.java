package com.me.devicemanagement.framework.server.general;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Demonstration mode: the setting demo.mode of the server settings.
 */
public class DemoUtilAPIImpl implements DemoUtilAPI {
    @Override
    public boolean isDemoMode() {
        return Boolean.parseBoolean(SyMUtil.getProductSettingsProperty("demo.mode", "false"));
    }
}

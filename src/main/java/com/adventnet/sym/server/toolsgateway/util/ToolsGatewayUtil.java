package com.adventnet.sym.server.toolsgateway.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The tools gateway through which remote tools reach computers; its port as seen from outside a
 * customer's network (setting toolsgateway.nat.port).
 */
public class ToolsGatewayUtil {

    private static ToolsGatewayUtil toolsGatewayUtil = null;

    public static ToolsGatewayUtil getInstance() {
        if (toolsGatewayUtil == null) {
            toolsGatewayUtil = new ToolsGatewayUtil();
        }
        return toolsGatewayUtil;
    }

    public String getNatToolsGatewayPort() {
        return SyMUtil.getProductSettingsProperty("toolsgateway.nat.port", null);
    }
}

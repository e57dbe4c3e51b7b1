package com.me.dc.tools.systemmanager.api.v1.service;

import com.adventnet.sym.server.tools.ToolsCommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote command prompt of the System Manager: the tools gateway port that the web client
 * opens it through (secure when the request came over HTTPS) and that port's status.
 */
public class CommandPromptService {

    public Map showCommandPrompt(Long loginID, Long customerID, boolean isSecure) {
        ToolsCommonUtil toolsCommonUtil = ToolsCommonUtil.getInstance();
        int portStatus = isSecure ? toolsCommonUtil.getGatewaySecurePortStatus() : toolsCommonUtil.getGatewayInsecurePortStatus();
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("gatewayPort", isSecure ? toolsCommonUtil.getGatewaySecurePort() : toolsCommonUtil.getGatewayInsecurePort());
        details.put("gatewayPortStatus", toolsCommonUtil.getGatewayPortStatusString(portStatus));
        details.put("customerID", customerID);
        return details;
    }
}

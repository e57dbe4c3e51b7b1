/*
 * Appends the device security template's block to the wrapped chain's output when
 * EMSServiceUtil.isSecurityEnabled is true, and otherwise leaves the output as the wrapped chain
 * built it.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The device security add-on's block, when it is licensed.
 */
public class SGSProxyFileDataDS extends SGSProxyFileAddOnData {

    public SGSProxyFileDataDS(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-device-security.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return EMSServiceUtil.isSecurityEnabled();
    }
}

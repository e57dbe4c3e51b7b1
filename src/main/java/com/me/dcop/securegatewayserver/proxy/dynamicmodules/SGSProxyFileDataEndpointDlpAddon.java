/*
 * Appends the endpoint DLP template's text to the wrapped chain's proxy data only while data loss
 * prevention is enabled; otherwise the wrapped data is returned alone.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The endpoint data loss prevention add-on's block, when it is licensed.
 */
public class SGSProxyFileDataEndpointDlpAddon extends SGSProxyFileAddOnData {

    public SGSProxyFileDataEndpointDlpAddon(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-endpoint-dlp.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return EMSServiceUtil.isDataLossPreventionEnabled();
    }
}

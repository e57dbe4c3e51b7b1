/*
 * Appends the device control template's block to the wrapped chain's proxy data while device
 * control is enabled; otherwise the chain's data passes through as is.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The device control add-on's block, when it is licensed.
 */
public class SGSProxyFileDeviceControllerData extends SGSProxyFileAddOnData {

    public SGSProxyFileDeviceControllerData(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-device-control.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return EMSServiceUtil.isDeviceControlEnabled();
    }
}

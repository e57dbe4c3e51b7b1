/*
 * Appends the BitLocker template's text to the wrapped chain's proxy data while EMSServiceUtil
 * reports BitLocker enabled; otherwise the wrapped data passes through unchanged.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The BitLocker add-on's block, when it is licensed.
 */
public class SGSProxyFileBitLockerAddOn extends SGSProxyFileAddOnData {

    public SGSProxyFileBitLockerAddOn(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-bitlocker.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        // Asked anew on each build of the proxy file.
        return EMSServiceUtil.isBitLockerEnabled();
    }
}

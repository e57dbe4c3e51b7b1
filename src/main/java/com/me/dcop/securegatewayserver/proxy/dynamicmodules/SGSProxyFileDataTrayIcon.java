package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The agents' tray icon block; the tray icon belongs to no add-on, so the block is always there.
 */
public class SGSProxyFileDataTrayIcon extends SGSProxyFileAddOnData {

    public SGSProxyFileDataTrayIcon(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-tray-icon.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return Boolean.TRUE;
    }
}

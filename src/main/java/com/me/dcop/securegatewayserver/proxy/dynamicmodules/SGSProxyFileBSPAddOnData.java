/*
 * Appends the browser security template's text after the wrapped chain's proxy data, only while
 * EMSServiceUtil reports browser security enabled.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The browser security add-on's block, when it is licensed.
 */
public class SGSProxyFileBSPAddOnData extends SGSProxyFileAddOnData {

    public SGSProxyFileBSPAddOnData(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-browser-security.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        // Checked on every build of the proxy data, so a change takes effect at the next build.
        return EMSServiceUtil.isBrowserSecurityEnabled();
    }
}

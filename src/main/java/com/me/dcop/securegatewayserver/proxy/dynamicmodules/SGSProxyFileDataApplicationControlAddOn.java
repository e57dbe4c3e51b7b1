/*
 * Adds the application control template's block after the wrapped chain's text when application
 * control is enabled, and returns the wrapped text alone when it is not.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The application control add-on's block, when it is licensed.
 */
public class SGSProxyFileDataApplicationControlAddOn extends SGSProxyFileAddOnData {

    public SGSProxyFileDataApplicationControlAddOn(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-application-control.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        // Read at each build, not fixed at construction.
        return EMSServiceUtil.isApplicationControlEnabled();
    }
}

/*
 * Appends the OSD template's block after the wrapped chain's text when DMModuleHandler reports OS
 * deployment enabled, rather than on an EMSServiceUtil add-on check.
 */
package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.devicemanagement.framework.server.common.DMModuleHandler;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

/**
 * The OS-deployment block, when OS deployment is in use.
 */
public class SGSProxyFileDataOSDAddOn extends SGSProxyFileAddOnData {

    public SGSProxyFileDataOSDAddOn(SGSProxyFileData sgsProxyFileData) {
        super(sgsProxyFileData, "nginx-proxy-osd.conf.template");
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return DMModuleHandler.isOSDEnabled();
    }
}

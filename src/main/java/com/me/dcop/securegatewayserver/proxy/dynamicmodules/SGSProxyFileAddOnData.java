package com.me.dcop.securegatewayserver.proxy.dynamicmodules;

import com.me.ems.onpremise.security.securegatewayserver.proxy.BaseSGSProxyFileData;
import com.me.ems.onpremise.security.securegatewayserver.proxy.SGSProxyFileData;

import java.util.logging.Level;

/**
 * An add-on's block of the proxy configuration: its template's text after the wrapped chain's,
 * when the add-on is in use (as SGSProxyFileDataAdminApps does for the mobile apps).
 */
abstract class SGSProxyFileAddOnData extends BaseSGSProxyFileData {
    private final SGSProxyFileData sgsProxyFileData;

    SGSProxyFileAddOnData(SGSProxyFileData sgsProxyFileData, String templateName) {
        this.sgsProxyFileData = sgsProxyFileData;
        filePath = dynamicModuleBasePath + templateName;
    }

    @Override
    public StringBuilder getProxyFileData() {
        if (isProxyFileDataApplicable()) {
            logger.log(Level.INFO, "{0} SGS proxy file data included", getClass().getSimpleName());
            return sgsProxyFileData.getProxyFileData().append(getProxyData());
        }
        return sgsProxyFileData.getProxyFileData();
    }
}

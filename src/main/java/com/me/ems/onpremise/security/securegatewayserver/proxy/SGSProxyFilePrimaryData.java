package com.me.ems.onpremise.security.securegatewayserver.proxy;

/**
 * The first block of the proxy configuration: the server's own, always present.
 */
public class SGSProxyFilePrimaryData extends BaseSGSProxyFileData {

    public SGSProxyFilePrimaryData() {
        filePath = PROXY_TEMPLATE_PATH + "nginx-proxy.conf.template";
    }

    @Override
    public StringBuilder getProxyFileData() {
        return new StringBuilder(getProxyData());
    }

    @Override
    public Boolean isProxyFileDataApplicable() {
        return Boolean.TRUE;
    }
}

package com.me.ems.onpremise.security.securegatewayserver.proxy;

/**
 * The secure gateway's proxy configuration of a product without add-on blocks: the primary block.
 */
public class SGSProxyFileDataDefaultImpl {

    public String getProxyFileData() throws Exception {
        return new SGSProxyFilePrimaryData().getProxyFileData().toString();
    }
}

package com.me.ems.onpremise.security.securegatewayserver.proxy;

/**
 * One block of the secure gateway's proxy configuration, wrapping the blocks before it.
 */
public interface SGSProxyFileData {

    /** The text of the wrapped blocks followed by this block's, when it applies. */
    StringBuilder getProxyFileData();

    Boolean isProxyFileDataApplicable();
}

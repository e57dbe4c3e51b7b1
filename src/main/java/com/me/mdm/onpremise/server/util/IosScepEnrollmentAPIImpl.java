package com.me.mdm.onpremise.server.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.factory.IosScepEnrollmentAPI;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * An on-premise server reaches its own SCEP servlet on this machine, at the web container's HTTP
 * port (setting http.port), with the client's default socket factory.
 */
public class IosScepEnrollmentAPIImpl implements IosScepEnrollmentAPI {

    @Override
    public String getServerURL() {
        return "http://localhost:" + SyMUtil.getServerSettings().getProperty("http.port", "8020");
    }

    @Override
    public SSLConnectionSocketFactory getSSLConnectionSocketFactory() {
        return null;
    }
}

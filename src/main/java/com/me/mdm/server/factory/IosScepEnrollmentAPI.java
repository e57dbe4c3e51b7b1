package com.me.mdm.server.factory;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

/**
 * How the server reaches its own iOS enrollment SCEP servlet.
 */
public interface IosScepEnrollmentAPI {

    /** Scheme, host and port of the server, without a trailing slash. */
    String getServerURL();

    /** The SSL socket factory for the request, or null for the client's default. */
    SSLConnectionSocketFactory getSSLConnectionSocketFactory();
}

package com.me.devicemanagement.framework.server.downloadmgr;

/**
 * How a single download treats the server's certificate and the scheme of its URL.
 * DEFAULT_SSL_VALIDATION: a certificate that fails validation fails the download.
 * ENFORCE_HTTPS: only https URLs are fetched.
 */
public enum SSLValidationType {
    DEFAULT_SSL_VALIDATION,
    ENFORCE_HTTPS
}

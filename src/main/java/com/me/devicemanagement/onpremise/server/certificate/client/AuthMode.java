package com.me.devicemanagement.onpremise.server.certificate.client;

/**
 * How an agent's request was authenticated, as the int kept in the request's AUTH_MODE attribute
 * for the status update to record.
 */
public enum AuthMode {
    CLIENT_CERT_VERIFICATION(1);

    private final int authMode;

    AuthMode(int authMode) {
        this.authMode = authMode;
    }

    public int getAuthMode() {
        return authMode;
    }
}

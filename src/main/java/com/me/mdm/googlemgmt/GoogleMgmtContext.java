package com.me.mdm.googlemgmt;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The Google management context of a customer's enterprise: the credential of its enterprise
 * service account, read from the account's key file.
 */
public class GoogleMgmtContext {

    private final GoogleESAUtil googleESAUtil;

    public GoogleMgmtContext(GoogleESAUtil googleESAUtil) {
        this.googleESAUtil = googleESAUtil;
    }

    public GoogleCredential getGoogleCredentialInstance() throws Exception {
        try (InputStream keyFile = new FileInputStream(googleESAUtil.getEsaCredentialJsonPath())) {
            return GoogleCredential.fromStream(keyFile);
        }
    }
}

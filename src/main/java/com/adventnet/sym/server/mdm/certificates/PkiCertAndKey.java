/*
 * An immutable pair, passed around together so that code signing with the private key can also
 * present the matching certificate. The constructor does not check for nulls or whether the keys
 * belong together.
 */
package com.adventnet.sym.server.mdm.certificates;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A certificate together with the private key of its public key.
 */
public class PkiCertAndKey {

    private final X509Certificate certificate;
    private final PrivateKey privateKey;

    public PkiCertAndKey(X509Certificate certificate, PrivateKey privateKey) {
        this.certificate = certificate;
        this.privateKey = privateKey;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}

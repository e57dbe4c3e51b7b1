package com.me.ems.onpremise.security.certificate.api.model;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * A server certificate with the chain that issued it: the leaf first, the root CA last.
 */
public class CertificateChainObject {

    private final List<X509Certificate> chain;

    public CertificateChainObject(List<X509Certificate> chain) {
        this.chain = new ArrayList<>(chain);
    }

    /** The self-signed certificate that ends the chain; null when the chain has none. */
    public X509Certificate getRootCACertificate() {
        if (chain.isEmpty()) {
            return null;
        }
        X509Certificate last = chain.get(chain.size() - 1);
        return last.getSubjectX500Principal().equals(last.getIssuerX500Principal()) ? last : null;
    }
}

package com.me.dc.server.security.certificate;

import java.util.Map;

/**
 * The certificates the agents are given (the SecureCommDetails bundle) and the edition's rules for
 * distributing them; each edition's implementation fills it.
 */
public abstract class CertificateHandlerCoreImpl {

    /** The bundle of root certificates and server details the customer's agents take. */
    public abstract Map<String, String> createCertificateJson(long customerID) throws Exception;

    /** endpointsCount: agents and distribution servers; certSyncCount: those that took the certificate. */
    public abstract Map getCertSyncVsEndpointsCount();

    public abstract boolean isCertificateDistributionMechanismNeeded();

    /** Writes the customer's kept root certificate and key to the two paths. */
    public abstract void restoreCustomerCertificate(long customerID, String rootCertPath, String rootKeyPath) throws Exception;

    public abstract boolean isNatMismatchAlertNeeded();
}

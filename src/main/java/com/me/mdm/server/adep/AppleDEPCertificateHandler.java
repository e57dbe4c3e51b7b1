package com.me.mdm.server.adep;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * The key pair of each Apple Business Manager token, kept in the customer's folder inside the
 * installation folder; its public key is what the administrator uploads to Apple.
 */
public class AppleDEPCertificateHandler {

    private static AppleDEPCertificateHandler appleDEPCertificateHandler;

    public static AppleDEPCertificateHandler getInstance() {
        if (appleDEPCertificateHandler == null) {
            appleDEPCertificateHandler = new AppleDEPCertificateHandler();
        }
        return appleDEPCertificateHandler;
    }

    public String getDEPTokenPublicKeyPath(Long customerId, Long tokenId) {
        return SyMUtil.getInstallationDir() + File.separator + "mdm" + File.separator + "customer-data" + File.separator + customerId
                + File.separator + "dep" + File.separator + tokenId + File.separator + "DEPPublicKey.pem";
    }
}

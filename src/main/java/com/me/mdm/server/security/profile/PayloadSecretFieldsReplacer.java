package com.me.mdm.server.security.profile;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fills the secret fields of a profile payload (an uploaded certificate and its password,
 * CredentialCertificateInfo) as the payload's format needs them escaped.
 */
public abstract class PayloadSecretFieldsReplacer {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");

    /** The password escaped for the payload's format. */
    public abstract String escapeSpecialCharactersInPassword(String password);

    /** The certificate's password, escaped; null when there is no such certificate. */
    public String constructPayloadCertificatePassword(String certificateId) {
        Row row = getCertificateRow(certificateId);
        return row == null || row.get("CERTIFICATE_PASSWORD") == null ? null : escapeSpecialCharactersInPassword((String) row.get("CERTIFICATE_PASSWORD"));
    }

    /** The certificate file's content in Base64; null when there is no such certificate. */
    public String constructPayloadCertificate(String certificateId) {
        Row row = getCertificateRow(certificateId);
        if (row == null) {
            return null;
        }
        File certificateFile = new File(MDMUtil.getCredentialCertificateFolder((Long) row.get("CUSTOMER_ID")), (String) row.get("CERTIFICATE_FILE_NAME"));
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(certificateFile.toPath()));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while reading certificate " + certificateFile, ex);
            return null;
        }
    }

    private Row getCertificateRow(String certificateId) {
        try {
            return MDMUtil.getPersistence().get("CredentialCertificateInfo", Long.valueOf(certificateId)).getRow("CredentialCertificateInfo");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting certificate " + certificateId, ex);
            return null;
        }
    }
}

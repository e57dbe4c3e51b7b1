package com.adventnet.sym.server.mdm.config;

import com.me.mdm.server.certificate.CertificateMapping;
import com.me.mdm.server.profiles.ProfilePayloadMapping;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Certificates in profiles: the payload tables whose items name a SCEP configuration (the SCEP
 * payload, ScepPolicy), and the content of certificate files.
 */
public class ProfileCertificateUtil {

    private static ProfileCertificateUtil profileCertificateUtil;

    public List<ProfilePayloadMapping> certificatesMapptedTableList = Arrays.asList(new CertificateMapping("ScepPolicy", "SCEP_CONFIG_ID"));

    public static ProfileCertificateUtil getInstance() {
        if (profileCertificateUtil == null) {
            profileCertificateUtil = new ProfileCertificateUtil();
        }
        return profileCertificateUtil;
    }

    /** The file's content in Base64. */
    public String getCertFileContents(String filePath) throws Exception {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(filePath)));
    }
}

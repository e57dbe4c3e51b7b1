package com.me.devicemanagement.framework.server.certificate;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;

/**
 * Where the server keeps the leaf certificate and key it issued to each distribution server:
 * certificates/ds/&lt;customer&gt;/&lt;remote office&gt;/ under the server home (or its temporary copy).
 */
public class CertificateConstants {

    private static String getDSLeafDir(Long customerId, Long remoteOfficeId, boolean isTemp) {
        return SyMUtil.getInstallationDir() + File.separator + "certificates" + File.separator + (isTemp ? "ds-temp" : "ds")
                + File.separator + customerId + File.separator + remoteOfficeId;
    }

    public static String getDSLeafCertServerDataPath(Long customerId, Long remoteOfficeId, boolean isTemp) {
        return getDSLeafDir(customerId, remoteOfficeId, isTemp) + File.separator + "server.crt";
    }

    public static String getDSLeafKeyServerDataPath(Long customerId, Long remoteOfficeId, boolean isTemp) {
        return getDSLeafDir(customerId, remoteOfficeId, isTemp) + File.separator + "server.key";
    }
}

package com.me.mdm.files.foldermigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.deploy.MDMMetaDataUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

class FolderMigrationTaskTest {

    @Test
    void credentialsAndApnsCertificatesMoveOutOfTheClientData() throws Exception {
        Path credentials = Path.of(MDMMetaDataUtil.getInstance().getClientDataDir(6401L), "mdm", "credential", "sub");
        Files.createDirectories(credentials);
        Files.writeString(credentials.resolve("wifi.cer"), "cert");
        Path apns = Path.of(MDMMetaDataUtil.getInstance().getClientDataParentDir(), "mdm", "apnsCertificate");
        Files.createDirectories(apns);
        Files.writeString(apns.resolve("apns.pem"), "apns");

        assertTrue(new CredentialClientDataMigrationTask().copyFiles(6401L));
        assertTrue(new APNsFolderMigration().copyFiles(6401L));

        assertEquals("cert", Files.readString(Path.of(MDMUtil.getCredentialCertificateFolder(6401L), "sub", "wifi.cer")));
        assertEquals("apns", Files.readString(Path.of(MDMApiFactoryProvider.getMDMUtilAPI().getCustomerDataBasePath("apnsCertificate"), "apns.pem")));
        assertTrue(Files.exists(credentials.resolve("wifi.cer")));
        assertTrue(new CredentialClientDataMigrationTask().copyFiles(6402L));
    }
}

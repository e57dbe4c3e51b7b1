package com.me.devicemanagement.onpremise.compliance.fips;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;
import com.me.devicemanagement.onpremise.webclient.admin.RemoteDBAccessUtil;
import com.zoho.mickey.fips.DefaultFIPSHandler;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;

class EMSFIPSHandlerTest {

    @Test
    void theFipsToolSwitchesJarsHostAccessAndHttps() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Path wrapper = Files.createDirectories(home.resolve("conf")).resolve("wrapper.conf");
        Files.write(wrapper, List.of("wrapper.java.classpath.5=../lib/bcprov-jdk15on.jar", "wrapper.java.classpath.6=../lib/bcpkix-jdk15on.jar", "# bcprov-jdk15on.jar"));
        Path javaSecurity = Files.createDirectories(home.resolve("jre/conf/security")).resolve("java.security");
        Files.writeString(javaSecurity, "security.provider.11=org.bouncycastle.jce.provider.BouncyCastleProvider\n");
        Path hba = Files.createDirectories(home.resolve("pgsql/data")).resolve("pg_hba.conf");
        Files.write(hba, List.of("# TYPE DATABASE USER ADDRESS METHOD md5", "host all dcreadonly ws-01 md5", "local all all trust"));
        // the read-only user needs a password of 16 characters before FIPS may be configured
        RemoteDBAccessUtil.setRemoteDBPassword("Read#Only#2024#Long");

        DefaultFIPSHandler.configure(EMSFIPSHandler.class.getName());

        List<String> wrapperLines = Files.readAllLines(wrapper);
        assertEquals("wrapper.java.classpath.5=../lib/fips/bc-fips-1.0.2.3.jar", wrapperLines.get(0));
        assertEquals("wrapper.java.classpath.6=../lib/fips/bcpkix-fips-1.0.7.jar", wrapperLines.get(1));
        assertEquals("# bcprov-jdk15on.jar", wrapperLines.get(2));
        assertTrue(wrapperLines.contains("wrapper.java.additional.1003=-Dorg.bouncycastle.jsse.client.assumeOriginalHostName=true"));
        assertFalse(Files.readString(javaSecurity).contains("BouncyCastleProvider"));
        assertEquals(List.of("# TYPE DATABASE USER ADDRESS METHOD md5", "host all dcreadonly ws-01 scram-sha-256", "local all all trust"), Files.readAllLines(hba));
        assertEquals("true", WebServerUtil.getWebServerSettings(false).getProperty("enforce.https.communication"));
        assertEquals("webserver.fipscipher", WebServerUtil.getWebServerSettings(false).getProperty("webserver.cipheroption"));
        assertEquals("LDAPAuthenticator", WebServerUtil.getWebServerSettings(false).getProperty("ad.auth.class"));
        assertEquals("true", WebServerUtil.getServerInfoProps().getProperty("ENABLE_HTTPS"));
        assertTrue(Files.readString(home.resolve("conf/productSettings.conf")).contains("reconfigureTfa=true"));
    }
}

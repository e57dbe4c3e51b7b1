package com.me.devicemanagement.onpremise.radar.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.me.devicemanagement.onpremise.radar.utilities.EncryptionUtil;
import com.me.devicemanagement.onpremise.radar.utilities.RadarFileUtils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.security.auth.Subject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CustomJMXAuthenticatorTest {

    @TempDir
    Path serverHome;

    @Test
    void onlyTheConfiguredUserWithTheGeneratedPasswordGetsIn() throws Exception {
        Path jmxConf = serverHome.resolve("conf").resolve("JMX");
        Files.createDirectories(jmxConf);
        Files.writeString(jmxConf.resolve("general.properties"), "enable=true\njmx.host=localhost\njmx.port=0\njmx.username=radar\n");
        String previousHome = System.getProperty("server.home");
        System.setProperty("server.home", serverHome.toString());
        try {
            new JMXConnector().generateKey();
        } finally {
            if (previousHome == null) {
                System.clearProperty("server.home");
            } else {
                System.setProperty("server.home", previousHome);
            }
        }
        String password = EncryptionUtil.decrypt(RadarFileUtils.getPassword(), RadarFileUtils.getSaltKey());
        assertEquals(16, password.length());
        assertEquals(true, new File(jmxConf.toFile(), "jmxkey.properties").exists());

        Subject subject = new CustomJMXAuthenticator().authenticate(new String[]{"radar", password});
        assertEquals("radar", subject.getPrincipals().iterator().next().getName());
        assertThrows(RuntimeException.class, () -> new CustomJMXAuthenticator().authenticate(new String[]{"radar", "guess"}));
        assertThrows(RuntimeException.class, () -> new CustomJMXAuthenticator().authenticate(new String[]{"admin", password}));
    }
}

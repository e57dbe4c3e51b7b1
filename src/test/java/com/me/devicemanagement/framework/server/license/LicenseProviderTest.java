package com.me.devicemanagement.framework.server.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

class LicenseProviderTest {

    @Test
    void installWithoutKeyIsAnEvaluationThatExpires() throws Exception {
        LicenseProvider provider = LicenseProvider.getInstance();
        assertEquals("T", provider.getLicenseType());
        assertTrue(LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense());
        assertFalse(LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense());
        assertNull(provider.getModuleProperties("Security"));
        assertFalse(EMSServiceUtil.isSecurityEnabled());
        assertTrue(provider.getEvaluationDays() > 0);

        // a restart doesn't begin a new evaluation: the start is kept in the installation folder
        Path start = Paths.get(SyMUtil.getInstallationDir(), "conf", "license-evaluation.start");
        Files.write(start, String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000).getBytes(StandardCharsets.UTF_8));
        assertTrue(provider.getEvaluationDays() < 0);
        Files.delete(start);
    }
}

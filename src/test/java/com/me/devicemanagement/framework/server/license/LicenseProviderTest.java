package com.me.devicemanagement.framework.server.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.me.devicemanagement.framework.server.util.EMSServiceUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import org.junit.jupiter.api.Test;

class LicenseProviderTest {

    @Test
    void installWithoutKeyIsAnEvaluationThatExpires() {
        LicenseProvider provider = LicenseProvider.getInstance();
        assertEquals("T", provider.getLicenseType());
        assertTrue(LicenseProvider.getGeneralLicenseAPI().isEvaluationLicense());
        assertFalse(LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense());
        assertNull(provider.getModuleProperties("Security"));
        assertFalse(EMSServiceUtil.isSecurityEnabled());
        assertTrue(provider.getEvaluationDays() > 0);

        SyMUtil.updateSyMParameter("LICENSE_EVALUATION_START", String.valueOf(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        assertTrue(provider.getEvaluationDays() < 0);
        SyMUtil.deleteSyMParameter("LICENSE_EVALUATION_START");
    }
}

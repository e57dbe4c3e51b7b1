package com.me.dcop.securitysettings.api.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.certificate.client.ClientCertificateUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.ems.framework.uac.api.v1.model.User;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DCSecuritySettingsImplTest {

    private static SecuritySettingsAPI securitySettings;

    @BeforeAll
    static void setUp() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        securitySettings = (SecuritySettingsAPI) DCApiFactoryProvider.getSecuritySettingsAPI();
    }

    private static SecuritySettingsModel read() throws Exception {
        SecuritySettingsModel model = new SecuritySettingsModel(1L, new User(1L, 1L, "admin", "-", "local", null));
        securitySettings.setSecuritySettings(model);
        return model;
    }

    @Test
    void savedSettingsAreReadBackAndScored() throws Exception {
        double secureBefore = read().getBasicSettingSecureScore();
        Map<String, Object> details = new HashMap<>();
        details.put("isEmergencyUpdateAutoApproveEnabled", true);
        details.put("isClientCertAuthEnabled", true);
        securitySettings.saveSecuritySettings(details, "admin", 1L);
        assertEquals(3, details.get("statusCode"));
        assertEquals(true, details.get("showRestartMessage"));
        SecuritySettingsModel model = read();
        assertEquals(true, model.getBasicSettings().get("isEmergencyUpdateAutoApproveEnabled"));
        assertEquals(secureBefore + 1.0, model.getBasicSettingSecureScore());
        assertEquals(true, model.getAdvancedSettings().get("isClientCertAuthEnabled"));
    }

    @Test
    void securedRemoteControlIsSavedOnceThenUnchanged() throws Exception {
        assertEquals(true, read().getBasicSettings().get("isSecureWSEnabled"));
        Map<String, Object> details = new HashMap<>();
        details.put("isSecureWSEnabled", false);
        securitySettings.saveSecuritySettings(details, "admin", 1L);
        assertEquals(3, details.get("statusCode"));
        assertEquals(false, read().getBasicSettings().get("isSecureWSEnabled"));
        details.remove("statusMessage");
        securitySettings.saveSecuritySettings(details, "admin", 1L);
        assertEquals(0, details.get("statusCode"));
        assertNull(details.get("statusMessage"));
    }

    @Test
    void clientCertificateAuthenticationStaysWhileADistributionServerUsesAProxy() throws Exception {
        try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
            statement.executeUpdate("INSERT INTO BranchOfficeDetails (BRANCH_OFFICE_NAME, CUSTOMER_ID, HAS_DS, IS_PROXY_DEFINED) VALUES ('Branch behind proxy', 1, TRUE, TRUE)");
        }
        try {
            boolean before = ClientCertificateUtil.getInstance().isClientCertAuthEnabledFromWebSettings();
            Map<String, Object> details = new HashMap<>();
            details.put("isClientCertAuthEnabled", !before);
            securitySettings.saveSecuritySettings(details, "admin", 1L);
            assertEquals(2, details.get("statusCode"));
            assertEquals(before, ClientCertificateUtil.getInstance().isClientCertAuthEnabledFromWebSettings());
            assertEquals(1, read().getExtraVal().get("proxyConfiguredDSCount"));
        } finally {
            try (Connection connection = RelationalAPI.getInstance().getConnection(); Statement statement = connection.createStatement()) {
                statement.executeUpdate("DELETE FROM BranchOfficeDetails WHERE BRANCH_OFFICE_NAME = 'Branch behind proxy'");
            }
        }
    }
}

package com.me.mdm.server.enrollment.googlesignout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.sym.server.mdm.certificates.CertificateUtil;
import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.google.GoogleDirectoryStandIn;

class GoogleUsersSignOutTest {

    static final GoogleDirectoryStandIn GOOGLE = new GoogleDirectoryStandIn();
    static final List<Long> DEVICES = Arrays.asList(1000L, 1001L, 1002L, 1003L);

    private static void sql(String... statements) throws Exception {
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            for (String s : statements) {
                st.executeUpdate(s);
            }
        }
    }

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        String url = GOOGLE.start(0);
        System.setProperty("google.directory.url", url);
        KeyPair keyPair = CertificateUtil.createRsaKeyPair(2048);
        Path keyFile = dir.resolve("esa.json");
        Files.writeString(keyFile, new JSONObject().put("type", "service_account").put("client_email", "esa@example.com").put("client_id", "1")
                .put("private_key_id", "k1").put("token_uri", url + "token").put("private_key", "-----BEGIN PRIVATE KEY-----\n"
                        + Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n").toString());
        GOOGLE.addUser("ws@example.com");
        GOOGLE.addUser("okta@example.com");
        GOOGLE.addUser("local@example.com");
        sql("INSERT INTO GoogleForWorkSettings (CUSTOMER_ID, SERVICE_TYPE, ENTERPRISE_ID, ENTERPRISE_TYPE, DOMAIN_ADMIN_EMAIL_ID, ESA_EMAIL_ID, ESA_CREDENTIAL_JSON_PATH, OAUTH_TYPE)"
                        + " VALUES (1, 2, 'C01', 1, 'admin@example.com', 'esa@example.com', '" + keyFile + "', 1)",
                "INSERT INTO DMDomain (DOMAIN_ID, NAME, CUSTOMER_ID, CLIENT_ID) VALUES (10, 'example.com', 1, 101), (11, 'okta.example.com', 1, 301), (12, 'other.com', 2, 101)",
                "INSERT INTO DMDomainOauthScopes VALUES (10, 101, 'https://www.googleapis.com/auth/admin.directory.user.security')",
                "INSERT INTO DeprovisionSettings VALUES (1, 2, TRUE), (2, 2, TRUE)",
                "INSERT INTO ManagedUser (MANAGED_USER_ID, EMAIL_ADDRESS) VALUES (100, 'ws@example.com'), (101, 'okta@example.com'), (102, 'gone@example.com'), (103, 'local@example.com')",
                "INSERT INTO ManagedUserToDevice VALUES (100, 1000), (101, 1001), (102, 1002), (103, 1003)",
                "INSERT INTO DirResRel VALUES (100, 'g1', 10), (101, 'o1', 11), (102, 'o2', 11)");
    }

    @AfterAll
    static void stop() {
        GOOGLE.stop();
    }

    @BeforeEach
    void clear() {
        GOOGLE.getSignedOut().clear();
    }

    @Test
    void deprovisionedDevicesUsersAreSignedOutOfGoogleWorkspace() {
        GoogleUsersSignOut.getInstance().removeSession(DEVICES, 1L);
        // The Workspace user, and the Okta user found in Google; not the Okta user Google lacks,
        // nor the user of no directory (SignOutGSuiteForAllOnDeprovision off).
        assertEquals(Set.of("ws@example.com", "okta@example.com"), new HashSet<>(GOOGLE.getSignedOut()));
    }

    @Test
    void usersOfNoDirectoryAreSignedOutOnlyWhenTheFeatureIsOn() throws Exception {
        sql("MERGE INTO MDMFeatureParams KEY (FEATURE_NAME) VALUES ('SignOutGSuiteForAllOnDeprovision', TRUE)");
        try {
            GoogleUsersSignOut.getInstance().removeSession(Arrays.asList(1003L), 1L);
            assertEquals(List.of("local@example.com"), GOOGLE.getSignedOut());
        } finally {
            sql("DELETE FROM MDMFeatureParams WHERE FEATURE_NAME = 'SignOutGSuiteForAllOnDeprovision'");
        }
    }

    @Test
    void nobodyIsSignedOutWithoutTheSettingOrTheSecurityScope() throws Exception {
        sql("UPDATE DeprovisionSettings SET STATUS = FALSE WHERE CUSTOMER_ID = 1");
        GoogleUsersSignOut.getInstance().removeSession(DEVICES, 1L);
        sql("UPDATE DeprovisionSettings SET STATUS = TRUE WHERE CUSTOMER_ID = 1");
        // customer 2's Workspace domain never granted the security scope
        sql("UPDATE ManagedUserToDevice SET MANAGED_USER_ID = 100 WHERE MANAGED_DEVICE_ID = 1003");
        GoogleUsersSignOut.getInstance().removeSession(Arrays.asList(1003L), 2L);
        sql("UPDATE ManagedUserToDevice SET MANAGED_USER_ID = 103 WHERE MANAGED_DEVICE_ID = 1003");
        assertTrue(GOOGLE.getSignedOut().isEmpty());
    }

    @Test
    void reAuthenticationFlagIsClearedOnceTheScopeIsGranted() {
        CustomerParamsHandler.getInstance().addOrUpdateParameter("SIGN_OUT_RE_AUTHENTICATE", "true", 1L);
        CustomerParamsHandler.getInstance().addOrUpdateParameter("SIGN_OUT_RE_AUTHENTICATE", "true", 2L);
        GoogleUsersSignOut.getInstance().updateReAuthenticateStatus(1L);
        GoogleUsersSignOut.getInstance().updateReAuthenticateStatus(2L);
        assertEquals("false", CustomerParamsHandler.getInstance().getParameterValue("SIGN_OUT_RE_AUTHENTICATE", 1L));
        assertEquals("true", CustomerParamsHandler.getInstance().getParameterValue("SIGN_OUT_RE_AUTHENTICATE", 2L));
    }
}

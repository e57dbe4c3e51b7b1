package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MEDCInstallationDetailsTest {

    /**
     * Temporary server home, created once for the class in installedServer.
     */
    private static File home;

    @BeforeAll
    static void installedServer() throws Exception {
        home = Files.createTempDirectory("server-home").toFile();
        // server.home is set before any gathering, so the log and conf files written below are the
        // ones that get read.
        System.setProperty("server.home", home.getPath());
        new File(home, "logs").mkdirs();
        new File(home, "conf").mkdirs();
        // The log lines use two formats, key=value and key: value, and both values are expected
        // back, as "en" and "3".
        Files.writeString(new File(home, "logs/systemlog.txt").toPath(), "InstallerSelectedLang=en\nErrReadmeExitVal: 3\n");
        Files.writeString(new File(home, "conf/general_properties.conf").toPath(), "productname=Desk10Central\n");
        try (Connection conn = RelationalAPI.getInstance().getConnection(); Statement st = conn.createStatement()) {
            // The H2 MERGE ... KEY statement upserts a profile for the lowest USER_ID with
            // language de, which comes back as AdminUserLang.
            st.executeUpdate("MERGE INTO AaaUserProfile (USER_ID, LANGUAGE_CODE) KEY (USER_ID) SELECT MIN(USER_ID), 'de' FROM AaaUser");
            // Only the status and the trial count are seeded; the exit value is absent, so
            // DefaultAgentInstExitValue reports "-1".
            st.executeUpdate("MERGE INTO METrackParams VALUES ('DefaultAgentStatus', 'Installed'), ('DefaultAgentInstTrialCount', '2')");
        }
    }

    @Test
    void gathersInstallationStartupAndAgentFacts() throws Exception {
        Properties details = MEDCInstallationDetails.getInstance().getInstallationDetails();
        assertEquals("DeskCentral", details.getProperty("Product"));
        assertEquals("Standalone", details.getProperty("Server_Type"));
        assertEquals("false", details.getProperty("Iscrack"));
        JSONObject installation = new JSONObject(details.getProperty("Installation_Details"));
        assertEquals("3", installation.get("ErrReadmeExitVal"));
        assertEquals("en", installation.get("InstallerSelectedLang"));
        assertEquals("de", installation.get("AdminUserLang"));
        assertEquals("Installed", installation.get("DefaultAgentStatus"));
        assertEquals("2", installation.get("DefaultAgentInstTrialCount"));
        assertEquals("-1", installation.get("DefaultAgentInstExitValue"));
        assertEquals("0", installation.get("ManagedComputersCount"));
        assertEquals("Standalone", installation.get("Server_Type"));
        assertEquals("{}", details.getProperty("Login_Details"));
        // from the second gathering in a process on, the first-start flag is recorded
        Properties again = MEDCInstallationDetails.getInstance().getInstallationDetails();
        assertTrue(new JSONObject(again.getProperty("Startup_Details")).has("isFirstTimeServerGettingStarted"));
    }

    @Test
    void builtInReferenceListMarksAKnownInstallation() {
        String did = SyMUtil.getDIDValue();
        try {
            // The fixed DID string is one the gathering is expected to flag. The finally block
            // restores the previous DID even when the assertion fails.
            SyMUtil.updateSyMParameter("DID", "151-1404-2023-02-02-10-53-01-38775");
            assertEquals("true", MEDCInstallationDetails.getInstance().getInstallationDetails().getProperty("Iscrack"));
        } finally {
            SyMUtil.updateSyMParameter("DID", did);
        }
    }
}

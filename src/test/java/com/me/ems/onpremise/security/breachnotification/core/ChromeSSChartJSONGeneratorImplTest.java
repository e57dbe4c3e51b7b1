/*
 * Checks that the security score returned by the security settings service rises when HTTPS login
 * is enabled and stays at most 100. It also checks that exporting a chart through headless Chrome
 * fails with "Exception in Chart Export" when the Chrome tool cannot be fetched, and that no chart
 * file is left behind. A fresh server home with a headless settings file is prepared first.
 */
package com.me.ems.onpremise.security.breachnotification.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.sym.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.factory.ServiceFactoryProvider;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ChromeSSChartJSONGeneratorImplTest {

    @Test
    void theScoreFollowsTheSettingsAndNoChartComesWithoutTheChromeTool() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Files.createDirectories(home.resolve("conf"));
        // The headless settings give the port, the port range and the host that the chart export
        // reads from conf/headless_settings.conf.
        Files.writeString(home.resolve("conf/headless_settings.conf"), "chromeheadless.backstage.serverPort=9222\nchromeheadless.backstage.serverPortRange=9222-9230\nserver.host=localhost\n");

        Map details = ServiceFactoryProvider.SecuritySettings.getSecuritySettingsService().getSecuritySettingsDetails(1L);
        long before = (Long) details.get("securePercentage");
        SecurityUtil.updateSecurityParameter("HTTPS_LOGIN_ENABLED", "true");
        long after = (Long) ServiceFactoryProvider.SecuritySettings.getSecuritySettingsService().getSecuritySettingsDetails(1L).get("securePercentage");
        // The score must strictly increase yet stay within a percentage, at most 100.
        assertEquals(true, after > before && after <= 100);

        // the headless Chrome tool is downloaded from the patch repository, which is not reachable here
        Exception failure = assertThrows(Exception.class, () -> ChromeSSChartJSONGeneratorImpl.getInstance().generateChartFromChrome());
        assertEquals("Exception in Chart Export", failure.getMessage());
        // listFiles returns null if the folder does not exist, so this also expects the output
        // folder to exist but be empty after the failure.
        File[] charts = new File(HeadlessChromeUtil.getChartOutLocation()).listFiles();
        assertEquals(0, charts.length);
    }
}

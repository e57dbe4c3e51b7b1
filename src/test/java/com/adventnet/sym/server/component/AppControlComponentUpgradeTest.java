/*
 * Covers add-on component registration and the application control component. The first test
 * captures ComponentUpgradeLogger records to see which multi-version components the add-on service
 * registers on a SAS setup, and in what order. The second writes Windows and Mac zips under a
 * temporary server home, upgrades with platform-suffixed versions, and checks stored details,
 * meta-data, and checksums computed from the zips. The third checks that device control falls back
 * to a stored row.
 */
package com.adventnet.sym.server.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.dc.server.addons.service.DCAddOnService;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.jupiter.api.Test;

class AppControlComponentUpgradeTest {

    @Test
    void addOnServiceRegistersTheComponentsOnSasSetups() throws Exception {
        List<Object> registered = new ArrayList<>();
        // The handler keeps the first parameter of each record whose message starts with the
        // registration text and ignores all other records.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getMessage().startsWith("Multi-version component registered")) {
                    registered.add(record.getParameters()[0]);
                }
            }
            public void flush() { }
            public void close() { }
        };
        Logger.getLogger("ComponentUpgradeLogger").addHandler(handler);
        try {
            // isSAS is a static flag. The finally block turns it off again and removes the
            // handler, so later tests in the same JVM neither run in SAS mode nor keep collecting
            // records.
            CustomerInfoUtil.isSAS = true;
            new DCAddOnService().synchronousStart();
            // List equality also checks order, so the components must be registered in exactly
            // this sequence.
            assertEquals(List.of("AppCtrl Agent", "Bitlocker Agent", "Device Control Agent", "Browser Security Plus Agent"), registered);
        } finally {
            CustomerInfoUtil.isSAS = false;
            Logger.getLogger("ComponentUpgradeLogger").removeHandler(handler);
        }
    }

    @Test
    void upgradeRegistersBothPlatformPackagesForTheAgents() throws Exception {
        Path home = Files.createTempDirectory("server-home");
        System.setProperty("server.home", home.toString());
        Files.createDirectories(home.resolve("agent"));
        Files.write(home.resolve("agent/acp_component.zip"), "windows".getBytes(StandardCharsets.UTF_8));
        Files.write(home.resolve("agent/acp_mac_component.zip"), "mac".getBytes(StandardCharsets.UTF_8));
        AppControlComponentUpgrade component = new AppControlComponentUpgrade();

        HashMap<String, String> details = new HashMap<>();
        // The versions carry .W and .M suffixes. Stored customer details drop them, so
        // "11.0.W,11.1.M" becomes "11.0,11.1", while the latest details keep the suffixed string.
        details.put("componentVersion", "11.0.W,11.1.M");
        details.put("componentChecksum", "aa,bb");
        assertTrue(component.upgrade(details));

        HashMap<String, String> customer = component.getCustomerComponentDetails();
        assertEquals("11.0,11.1", customer.get("componentVersion"));
        assertEquals("aa,bb", customer.get("componentChecksum"));
        String metaData = new String(Files.readAllBytes(new File(DCMetaDataUtil.getInstance().getClientDataDir(), "meta-data.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(metaData.contains("NAME=\"ApplicationControl.acp-mac.componentPublishUrl\" VALUE=\"" + AppControlComponentUpgrade.acpMacZipName + "\""));

        HashMap<String, String> latest = component.getLatestComponentDetails();
        assertEquals("11.0.W,11.1.M", latest.get("componentVersion"));
        ChecksumProvider checksums = ChecksumProvider.getInstance();
        // The expected value is the Windows zip's SHA-256, a comma, then the Mac zip's SHA-256,
        // all computed from the files written above. Changing their contents changes what is
        // expected.
        assertEquals(checksums.GetSHA256CheckSum(home.resolve("agent/acp_component.zip").toString()) + ","
                + checksums.GetSHA256CheckSum(home.resolve("agent/acp_mac_component.zip").toString()), latest.get("componentChecksumSHA256"));
        assertEquals("http://localhost:8020", latest.get("componentCdnUrl"));
    }

    @Test
    void unregisteredComponentFallsBackToItsStoredDetails() throws Exception {
        // Only the version row is stored; the "dcp" tag is not in any row, so it comes from the
        // component itself.
        DBUtil.addRow("ComponentDetails", new String[]{"COMPONENT_NAME", "DETAIL_NAME", "DETAIL_VALUE"}, new Object[]{DeviceControlComponentUpgrade.COMPONENT, "componentVersion", "3.2"});

        HashMap<String, String> customer = new DeviceControlComponentUpgrade().getCustomerComponentDetails();

        assertEquals("3.2", customer.get("componentVersion"));
        assertEquals("dcp", customer.get("componentTag"));
    }
}

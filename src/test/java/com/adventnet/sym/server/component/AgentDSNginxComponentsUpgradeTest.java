/*
 * Checks the combined agent, distribution server and Nginx component. Before any upgrade, customer
 * details fall back to stored rows. An upgrade stores the given versions, checksums and CDN URL
 * and writes versions into the meta-data files. Latest details are gathered from separate
 * per-module rows. The version list has six comma-separated entries; here the third is read as
 * linuxAgentVersion and the sixth as dsNginxCustomVersion.
 */
package com.adventnet.sym.server.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class AgentDSNginxComponentsUpgradeTest {

    /**
     * Each call adds one ComponentDetails row for a component name and detail.
     */
    private static void addDetail(String component, String name, String value) throws Exception {
        DBUtil.addRow("ComponentDetails", new String[]{"COMPONENT_NAME", "DETAIL_NAME", "DETAIL_VALUE"}, new Object[]{component, name, value});
    }

    @Test
    void upgradeGivesTheAgentsAndDistributionServersTheirComponents() throws Exception {
        // A temporary server home keeps meta-data files from other runs out of the checks.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        AgentDSNginxComponentsUpgrade component = new AgentDSNginxComponentsUpgrade();
        // nothing given to the agents yet: the stored details stand for them
        addDetail(AgentDSNginxComponentsUpgrade.COMPONENT, "componentVersion", "11.0,11.0,11.0,11.0,1.24,1.24");
        assertEquals("11.0,11.0,11.0,11.0,1.24,1.24", component.getCustomerComponentDetails().get("componentVersion"));

        HashMap<String, String> details = new HashMap<>();
        details.put("componentVersion", "11.1,11.2,11.3,11.4,1.25,1.26");
        // The upgrade is given componentChecksum, but it comes back under componentChecksumSHA256,
        // while componentChecksumMD5 keeps its key.
        details.put("componentChecksum", "a1,b2,c3,d4,e5");
        details.put("componentChecksumMD5", "m1,m2");
        details.put("componentCdnUrl", "http://localhost:8020/cdn");
        assertTrue(component.upgrade(details));

        HashMap<String, String> customer = component.getCustomerComponentDetails();
        assertEquals("11.1,11.2,11.3,11.4,1.25,1.26", customer.get("componentVersion"));
        assertEquals("a1,b2,c3,d4,e5", customer.get("componentChecksumSHA256"));
        assertEquals("m1,m2", customer.get("componentChecksumMD5"));
        assertEquals("http://localhost:8020/cdn", customer.get("componentCdnUrl"));
        String metaData = new String(Files.readAllBytes(new File(DCMetaDataUtil.getInstance().getClientDataDir(), "meta-data.xml").toPath()), StandardCharsets.UTF_8);
        // 11.3 is the third version in "11.1,11.2,11.3,11.4,1.25,1.26", written into the
        // meta-data.xml that has no customer.
        assertTrue(metaData.contains("NAME=\"linuxAgentVersion\" VALUE=\"11.3\""));
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        String masterMetaData = new String(Files.readAllBytes(new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "master-meta-data.xml").toPath()), StandardCharsets.UTF_8);
        // 1.26 is the sixth version, written into the master meta-data file of the default
        // customer.
        assertTrue(masterMetaData.contains("NAME=\"dsNginxCustomVersion\" VALUE=\"1.26\""));

        // the latest components this server knows
        addDetail("Agent", "agentVersion", "11.5");
        addDetail("Agent", "macAgentVersion", "11.6");
        addDetail("Agent", "linuxAgentVersion", "11.7");
        addDetail("Agent", "agentChecksum", "w");
        addDetail("Agent", "macAgentChecksum", "m");
        addDetail("DS", "masterAgentVersion", "11.8");
        addDetail("DS", "masterAgentChecksum", "d");
        addDetail("Nginx", "dsNginxVersion", "1.27");
        addDetail("Nginx", "dsNginxCustomVersion", "1.28");
        addDetail("Nginx", "dsNginxChecksum", "n");
        addDetail("Nginx", "dsNginxCustomChecksum", "c");
        HashMap<String, String> latest = component.getLatestComponentDetails();
        // The combined version follows the order agent, mac agent, linux agent, master agent,
        // Nginx, custom Nginx, which gives "11.5,11.6,11.7,11.8,1.27,1.28". The checksum list has
        // only five entries, because no linux checksum row is added.
        assertEquals("11.5,11.6,11.7,11.8,1.27,1.28", latest.get("componentVersion"));
        assertEquals("w,m,d,n,c", latest.get("componentChecksumSHA256"));
        // The latest CDN URL is the bare local address, not the "/cdn" URL that was given to the
        // upgrade.
        assertEquals("http://localhost:8020", latest.get("componentCdnUrl"));
    }
}

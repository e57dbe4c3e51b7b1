/*
 * Checks that the BitLocker meta-data API writes three files for customer 1: a domain file holding
 * the policy key, the master file holding the module's repository entry, and the customer file
 * holding settings added for all customers. Each add call is followed by its generate call before
 * the file is read.
 */
package com.adventnet.sym.server.blm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.dc.server.factory.BLMMetaDataApi;
import com.me.dc.server.factory.SoMApiFactoryProvider;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class BLMMetaDataApiImplTest {

    private static String read(String file) throws Exception {
        // Paths are resolved inside customer 1's client data directory, so "CORP/meta-data.xml" is
        // in the domain's subfolder.
        return new String(Files.readAllBytes(new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), file).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void bitLockerModuleGivesTheAgentsItsFilesThroughTheRegistry() throws Exception {
        // A temporary server home keeps files from earlier runs out of the checks.
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        BLMMetaDataApi api = SoMApiFactoryProvider.getBLMMetaDataApi();

        api.addOrUpdateMetaData("blm-policy", 1L, "CORP");
        api.generateMetaData(1L, "CORP", true);
        assertTrue(read("CORP/meta-data.xml").contains("KEY=\"blm-policy\""));

        api.addOrUpdateMasterRepository("BitLocker", "blm", "blm-meta.xml", 1, 1L);
        api.generateMasterMetaData(1L);
        assertTrue(read("master-meta-data.xml").contains("NAME=\"BitLocker\" DIR=\"blm\" FILE=\"blm-meta.xml\" TYPE=\"" + DCMetaDataUtil.DS_GLOBAL_DATA + "\""));

        api.addOrUpdateCustomerMetaForAllCustomers("blm-settings");
        api.generateCustomerMetaDataForAllCustomers();
        assertTrue(read("customer-meta-data.xml").contains("KEY=\"blm-settings\""));
    }
}

/*
 * Checks that target-based meta-data for configuration 1902 lists only collections whose config
 * data carries that id. Two deployed collections for customer 1 point at the same computer, one
 * with config id 1902 and one with 151. Only the first should appear in the generated file.
 */
package com.adventnet.sym.server.config;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import java.io.File;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;

class TargetBasedConfigHandlerTest {

    /**
     * Each row takes the id generated by an earlier add, read back from its result, so the rows
     * must be added in this order. The collection gets status 3, the same value a deployed
     * collection shows in the request handler test.
     */
    private static void deployedCollection(String name, int configId, Object resourceId) throws Exception {
        Object collectionId = add("Collection", "COLLECTION_NAME", name, "CONFIG_TYPE", "Computer", "PLATFORM_ID", 1).get("COLLECTION_ID");
        add("CollectionStatus", "COLLECTION_ID", collectionId, "STATUS", 3);
        add("CollnToCustomerRel", "COLLECTION_ID", collectionId, "CUSTOMER_ID", 1L);
        add("CollnToResources", "COLLECTION_ID", collectionId, "RESOURCE_ID", resourceId);
        Object configDataId = add("ConfigData", "CONFIG_ID", configId, "LABEL", name).get("CONFIG_DATA_ID");
        add("CfgDataToCollection", "CONFIG_DATA_ID", configDataId, "COLLECTION_ID", collectionId);
    }

    @Test
    void fileListsOnlyTheCollectionsOfItsConfigurationFile() throws Exception {
        System.setProperty("server.home", Files.createTempDirectory("server-home").toString());
        Object resourceId = add("Resource", "NAME", "sales-1", "DOMAIN_NETBIOS_NAME", "SALESTB", "RESOURCE_TYPE", 1, "CUSTOMER_ID", 1L).get("RESOURCE_ID");
        deployedCollection("Block games", 1902, resourceId);
        deployedCollection("Office patches", 151, resourceId);

        // The domain and config id decide the output path, SALESTB/collections-1902.xml, inside
        // customer 1's client data directory.
        TargetBasedConfigHandler.getInstance().generateTargetBasedCollectionMetaData(1L, 1902, "SALESTB", 1, 1, 1);
        String xml = new String(Files.readAllBytes(new File(DCMetaDataUtil.getInstance().getClientDataDir(1L), "SALESTB/collections-1902.xml").toPath()));
        assertTrue(xml.contains("Block games"));
        // Office patches shares the computer, customer and status, so its config id is the only
        // thing that keeps it out.
        assertFalse(xml.contains("Office patches"));
    }
}

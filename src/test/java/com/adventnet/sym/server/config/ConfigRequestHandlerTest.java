/*
 * Follows a computer configuration through the request handler: request 2 drafts it with a target
 * filter, 3 deploys it, and 6 removes it. Three computers are registered in two domains. The
 * target includes domain FINANCE and excludes fin-2, so only fin-1 remains. The collection's
 * status and targets are checked after each step.
 */
package com.adventnet.sym.server.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.agent.AgentStatusUpdator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class ConfigRequestHandlerTest {

    /**
     * The returned id is the resource id that the target checks compare against. Unlike the helper
     * in the agent test, no OS_PLATFORM is set here.
     */
    private static Long addComputer(String name, String domain) throws Exception {
        Properties props = new Properties();
        props.put("NAME", name);
        props.put("DOMAIN_NETBIOS_NAME", domain);
        props.put("CUSTOMER_ID", 1L);
        return AgentStatusUpdator.getInstance().updateResourceAndManagedComputer(null, props, "DC-SYSTEM-USER");
    }

    @Test
    void draftThenDeployTargetsTheDomainButTheExcludedComputer() throws Exception {
        Long kept = addComputer("fin-1", "FINANCE");
        Long excluded = addComputer("fin-2", "FINANCE");
        addComputer("hr-1", "HR");
        Properties props = new Properties();
        props.put("label", "Finance patches");
        props.put("configType", "Computer");
        props.put("customerId", 1L);
        props.put("userID", 1L);
        // There is one filter group with two components. hr-1 drops out because it is not in
        // FINANCE, and fin-2 drops out because the computer filter excludes it.
        props.put("targetData", "{\"filters\":[{\"components\":[{\"type\":\"DomainFilter\",\"exclude\":false,\"values\":[\"FINANCE\"]},"
                + "{\"type\":\"ComputerFilter\",\"exclude\":true,\"values\":[\"fin-2\"]}]}]}");

        Long collectionId = (Long) new ConfigRequestHandler().handleRequest(2, props).get("collectionId");
        // A drafted collection reports "Yet To Deploy" until request 3 is sent.
        assertEquals("Yet To Deploy", CollectionUtil.getConfigurationStatusDefn(collectionId));
        assertEquals(new HashSet<>(Arrays.asList(kept)), new HashSet<>(CollectionUtil.getTargetResourceIds(collectionId)));
        assertFalse(CollectionUtil.getTargetResourceIds(collectionId).contains(excluded));

        Properties deploy = new Properties();
        deploy.put("collectionId", collectionId);
        new ConfigRequestHandler().handleRequest(3, deploy);
        // After deployment the collection status is 3.
        assertEquals(3, CollectionUtil.getCollectionStatus(collectionId));

        // Request 6 takes the same collection id. Afterwards the collection is no longer alive and
        // has no targets.
        new ConfigRequestHandler().handleRequest(6, deploy);
        assertFalse(CollectionUtil.isCollectionAlive(collectionId));
        assertTrue(CollectionUtil.getTargetResourceIds(collectionId).isEmpty());
    }
}

/*
 * Checks network discovery from a properties file under a temp server home that maps each domain
 * to a comma-separated list of computer names. The asynchronous discovery task is expected to
 * record each domain as a resource of type 5 for the default customer and to list its computers. A
 * second test marks resource type 7 as running in the executor's task list and expects another run
 * of that type to be refused with error code 1012.
 */
package com.adventnet.sym.server.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NetworkResourceFinderApiImplTest {

    @BeforeAll
    static void network() throws Exception {
        File home = Files.createTempDirectory("server-home").toFile();
        System.setProperty("server.home", home.getPath());
        new File(home, "conf").mkdirs();
        // CORP lists pc1 and pc2 with a space after the comma; getComputers is expected to return
        // both names trimmed.
        Files.write(new File(home, "conf/network-browse.properties").toPath(), "CORP=pc1, pc2\nWORKGROUP=pc3\n".getBytes("UTF-8"));
    }

    @Test
    void discoveryTaskRecordsTheDomainsOfTheNetwork() throws Exception {
        NetworkResourceFinderApiImpl api = new NetworkResourceFinderApiImpl();
        api.executeTaskNow(new Hashtable());

        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        Long corpId = null;
        // Polls up to 100 times at 100 ms, about ten seconds, until CORP's resource exists and
        // isUpdateInProgress(111) is false.
        for (int i = 0; i < 100 && (corpId == null || api.isUpdateInProgress(111)); i++) {
            Thread.sleep(100);
            corpId = ResourceDataProvider.getResourceIdFromDB("CORP", "CORP", 5, customerId, null);
        }
        assertNotNull(corpId);
        assertNotNull(ResourceDataProvider.getResourceIdFromDB("WORKGROUP", "WORKGROUP", 5, customerId, null));
        assertFalse(api.isUpdateInProgress(111));
        assertEquals(Arrays.asList("pc1", "pc2"), api.getComputers("CORP"));
    }

    @Test
    void secondDiscoveryOfATypeIsRefusedWhileOneRuns() {
        // Marks type 7 as running; the finally block removes the mark so the type does not stay
        // blocked for later runs.
        NWDiscoveryTaskExecutor.addToTaskList(7, true);
        try {
            Hashtable attributes = new Hashtable();
            attributes.put("RESOURCE_TYPE", 7);
            SyMException refused = assertThrows(SyMException.class, () -> NWDiscoveryTaskExecutor.executeTaskNow(attributes));
            assertEquals(1012, refused.getErrorCode());
        } finally {
            NWDiscoveryTaskExecutor.removeFromTaskList(7);
        }
    }
}

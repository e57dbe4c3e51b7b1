/*
 * Checks that postProvisioningService keeps writing customer meta-data after one customer fails.
 * Two customers are created, each with an agent meta file. The first customer's client data folder
 * is blocked by a plain file. The second customer's customer-meta-data.xml must still appear.
 */
package com.me.dc.integration.mefw;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.manageengine.service.MEDynamicDBHandler;
import com.manageengine.service.MeAgentServerConstants;
import java.io.File;
import org.junit.jupiter.api.Test;

class MeAgentFrameworkImplTest {

    @Test
    void aCustomerWhoseMetaDataCannotBeWrittenDoesNotStopTheNext() throws Exception {
        for (long customerId = 9601L; customerId <= 9602L; customerId++) {
            add("CustomerInfo", "CUSTOMER_ID", customerId, "CUSTOMER_NAME", "customer" + customerId);
            // The tenant id returned for each customer names its client data folder, where an
            // empty agent meta file is created.
            File agentMeta = new File(MeAgentServerConstants.getFullClientDataDirByTargetId(MEDynamicDBHandler.getInstance().addOrUpdateTenantDetails(customerId)), MeAgentServerConstants.meFwAgentMetaFile);
            agentMeta.getParentFile().mkdirs();
            agentMeta.createNewFile();
        }
        // a file where the first customer's client data folder should be
        File blocked = new File(DCMetaDataUtil.getInstance().getClientDataDir(9601L));
        blocked.getParentFile().mkdirs();
        blocked.createNewFile();

        new MeAgentFrameworkImpl().postProvisioningService();

        assertTrue(new File(DCMetaDataUtil.getInstance().getClientDataDir(9602L), "customer-meta-data.xml").isFile());
    }
}

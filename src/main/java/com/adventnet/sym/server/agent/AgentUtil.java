package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;

/**
 * The customer's agents and distribution servers.
 */
public class AgentUtil {

    /** Writes the customer's domain and master meta data again, so its agents and distribution servers take the new components. */
    public void regenerateAgents(Long customerId) throws Exception {
        DCMetaDataUtil.getInstance().generateMetaData(customerId, true);
    }
}

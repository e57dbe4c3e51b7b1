/*
 * Regenerates agent metadata after an on-demand silent update of a component. For the
 * "SecurityAddon" component only, it first publishes application agent metadata and the tenant
 * application agent store. Every component then triggers regeneration of the metadata and of the
 * master metadata for all customers.
 */
package com.adventnet.sym.server.agent;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.manageengine.service.MEAgentHandler;
import com.manageengine.service.MEMetadataHandler;
import com.me.devicemanagement.onpremise.server.silentupdate.ondemand.SilentUpdateProductListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentSilentUpdateListenerImpl implements SilentUpdateProductListener {

    protected Logger logger = Logger.getLogger(AgentSilentUpdateListenerImpl.class.getName());

    @Override
    public void updateMasterMetadata(String compName) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            // The match ignores case; a null compName throws here, and the catch below logs it.
            if (compName.equalsIgnoreCase("SecurityAddon")) {
                MEMetadataHandler.getInstance().publishApplicationAgentMetadata();
                MEAgentHandler.getInstance().publishTenantApplicationAgentStore();
            }
            metaDataUtil.generateMetaData(false);
            metaDataUtil.generateMasterMetaDataForAllCustomers();
		} catch (Exception e) {
			// Any failure, including one midway through the publish or generate steps, is only
			// logged at WARNING, so later steps are skipped without notice.
			logger.log(Level.WARNING, "Exception while creating distribution server info directory ", e);
		}
    }

}

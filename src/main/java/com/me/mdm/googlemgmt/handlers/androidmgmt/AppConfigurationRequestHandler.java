package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.logging.Level;

/**
 * ManagedApplicationConfiguration, InstallApplicationConfiguration and RemoveApplicationConfiguration: the managed configurations of apps on the resources' policies.
 * Nothing here defines what this command changes in a device's policy, so the
 * handler does the part its caller shows: it reads the queue data and fetches the policies of the
 * resources (initializePolicyForResources), and logs which resources have one. No command status
 * is set, as the change is not sent.
 */
public class AppConfigurationRequestHandler extends ProcessRequestHandler {

	@Override
	public void processRequest(String queueDataStr) {
		try {
			BaseQueueData queueData = (BaseQueueData) getQueueDataFromStr(queueDataStr);
			initializePolicyForResources(queueData);
			logger.log(Level.WARNING, "AppConfigurationRequestHandler: {0} not sent; policies fetched for {1}, failed for {2}", new Object[]{queueData.getCommandName(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceToErrorReason()});
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception occurred in AppConfigurationRequestHandler - {0}", ex);
		}
	}

	@Override
	public Object getQueueDataFromStr(String queueDataStr) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		return mapper.readValue(queueDataStr, BaseQueueData.class);
	}
}

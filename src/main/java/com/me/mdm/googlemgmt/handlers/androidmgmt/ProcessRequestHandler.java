/*
 * Base for queue-message handlers that hold per-request state: the command response being built,
 * the fetched policies, and the resource-to-policy maps in both directions. Subclasses parse the
 * message and do the work. initializeCommandResponse must run before initializePolicyForResources
 * and postDataToCommandProcessor, because both use commandResponse. The fields make each instance
 * stateful for one request.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.mdm.agent.handlers.android.GoogleMgmtCommandProcessor;
import com.me.mdm.googlemgmt.Model.CommandProcessorModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Utils.DBUtil;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public abstract class ProcessRequestHandler
{
	Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");
	protected CommandProcessorModel commandResponse;
	protected PolicyResponse policyResponse = null;
	protected Map<Long, String> resourceToPolicyName;
	protected Map<String, Long> policyNameToResourceId;
 
	public abstract void processRequest(String queueDataStr);
	
	public abstract Object getQueueDataFromStr(String queueDataStr) throws Exception;

	public void initializeCommandResponse(JSONObject queueData) {
		// org.json optString returns "" for a missing key, which makes Long.valueOf throw
		// NumberFormatException.
		Long customerId = Long.valueOf(String.valueOf(queueData.optString("customerID")));
		this.commandResponse = new CommandProcessorModel();
		this.commandResponse.setCommandName(queueData.optString("commandName"));
		this.commandResponse.setCustomerID(customerId);
		
	}
	
	protected void initializePolicyForResources(BaseQueueData queueData) throws Exception {
		List<Long> resourceList = queueData.getResourceIds();
		this.resourceToPolicyName = new DBUtil().fetchPolicyIdsForDeviceList(resourceList, queueData.getCustomerID());
		// The inverse map needs distinct policy names across resources, or toMap throws.
		this.policyNameToResourceId = new ArrayList<Long>(resourceToPolicyName.keySet()).stream().collect(Collectors.toMap(data -> resourceToPolicyName.get(data), data -> data));
		// Success and failed both start as separate copies of the full resource list. getPolicy
		// then narrows them so that each resource ends up in one list or the other.
		this.commandResponse.setSuccessResourceIds(new ArrayList<>(resourceList)); 
		this.commandResponse.setFailedResourceIds(new ArrayList<>(resourceList));
		this.commandResponse.setFailedResourceToErrorReason(new HashMap<Long, String>());
		this.commandResponse.setCollectionIds(queueData.getCollectionIds());
		// The fetched policies are kept so subclasses can read and change them after this returns.
		this.policyResponse = new PolicyHandler().getPolicy(resourceToPolicyName, commandResponse.getFailedResourceToErrorReason(), commandResponse.getSuccessResourceIds(), commandResponse.getFailedResourceIds(), queueData.getCustomerID());
		logger.log(Level.INFO,"Initialized policy for resourceList {0}",new Object[] {new ObjectMapper().writeValueAsString(this.commandResponse)});
	}
	
	
	/**
	 * additionalData is set only when non-null, so passing null keeps whatever the response
	 * already held.
	 */
	protected void postDataToCommandProcessor(BaseQueueData queueData, Map additionalData) {
		if(additionalData!=null) {
			commandResponse.setAdditionalData(additionalData);
		}
		GoogleMgmtCommandProcessor commandProcessor = new GoogleMgmtCommandProcessor();
		commandProcessor.processResponse(commandResponse);
	}
	
	

}

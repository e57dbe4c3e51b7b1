/*
 * Sends policy creates, gets and updates to the Android Management API through one shared
 * BatchRequest. Each public method resets the batch, then queues one request per policy with a
 * PolicyCallback that fills a fresh PolicyResponse. It executes the batch whenever the batch
 * reaches the maximum size and flushes the rest at the end. Per-id errors come back in the
 * returned model, while an IOException from a batch execution ends the call.
 */
package com.me.mdm.googlemgmt.Service;

import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.services.androidmanagement.v1.AndroidManagement.Enterprises;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.BaseContext;
import com.me.mdm.googlemgmt.Constants.GoogleMgmtConstants;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyCreationCallbackModel;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

/**
 * Policies of the enterprise, in batches like the device and enrollment services: a policy is
 * created by a patch of its name, and fetched or updated by its id.
 */
public class GooglePolicyService {
	/**
	 * Shared by all three methods, so one instance must not run two of them at the same time.
	 */
	protected BatchRequest batchRequest = null;
	/**
	 * Counts batch executions only for the log; it restarts at 1 on each call.
	 */
	protected int batchCount;
	protected BaseContext baseContext;

	public GooglePolicyService(BaseContext context) {
		this.baseContext = context;
	}

	/** Each policy's name is its id (or its full name); the created policies come back with full names. */
	public PolicyCreationCallbackModel createPolicy(List<Policy> policies) throws IOException {
		initializeBatch();
		PolicyCreationCallbackModel createdPolicies = new PolicyCreationCallbackModel();
		PolicyResponse response = new PolicyResponse();
		for (Policy policy : policies) {
			// Keeps the part after the last slash, so enterprises/e1/policies/AMDPC_x and AMDPC_x
			// both give AMDPC_x, and the URI is rebuilt from that id.
			String policyID = policy.getName().substring(policy.getName().lastIndexOf('/') + 1);
			Enterprises.Policies.Patch patch = baseContext.googleManagement.enterprises().policies().patch(baseContext.uriBuilder.getPolicyIDURI(policyID), policy);
			// This PolicyResponse is not returned, so a failed creation shows only in the log and
			// as a missing entry in createdPolicies.
			patch.queue(batchRequest, baseContext.googleCallBacks.new PolicyCallback(response, policyID, createdPolicies));
			// Executes only when the batch is full; if the maximum were 50, then 120 policies
			// would run as 50 and 50 inside the loop and the last 20 in the flush below.
			executeBatch("Creating policies batch execution. ");
		}
		// Flushes the partial batch; nothing runs when nothing is queued, so an empty list makes
		// no call.
		executeBatch();
		return createdPolicies;
	}

	public PolicyResponse getPolicies(PolicyRequest policyRequest) throws IOException {
		initializeBatch();
		PolicyResponse response = new PolicyResponse();
		for (String policyID : policyRequest.getPolicyIDs()) {
			Enterprises.Policies.Get get = baseContext.googleManagement.enterprises().policies().get(baseContext.uriBuilder.getPolicyIDURI(policyID));
			get.queue(batchRequest, baseContext.googleCallBacks.new PolicyCallback(response, policyID, null));
			executeBatch("Getting policies batch execution. ");
		}
		executeBatch();
		return response;
	}

	/** Each policy is patched with the request's update mask; an empty mask replaces the whole policy. */
	public PolicyResponse updatePolicies(PolicyRequest policyRequest) throws IOException {
		initializeBatch();
		PolicyResponse response = new PolicyResponse();
		for (String policyID : policyRequest.getPolicyIDs()) {
			// The payload is the policy mapped to this id in the request.
			Enterprises.Policies.Patch patch = baseContext.googleManagement.enterprises().policies().patch(baseContext.uriBuilder.getPolicyIDURI(policyID), policyRequest.getPolicyIDToPolicy().get(policyID));
			// The one mask of the request applies to every policy in it.
			if (policyRequest.getUpdateMask() != null && !policyRequest.getUpdateMask().isEmpty()) {
				patch.setUpdateMask(policyRequest.getUpdateMask());
			}
			patch.queue(batchRequest, baseContext.googleCallBacks.new PolicyCallback(response, policyID, null));
			executeBatch("Updating policies batch execution. ");
		}
		executeBatch();
		return response;
	}

	public void initializeBatch() {
		this.batchRequest = this.baseContext.googleManagement.batch();
		// Replaces any batch left over from an earlier call.
		this.batchCount = 1;
	}

	public void executeBatch() throws IOException {
		if (this.batchRequest.size() > 0) {
			this.baseContext.logger.log(Level.INFO, "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}

	public void executeBatch(String message) throws IOException {
		// Equality is enough because one request is queued per loop step and the batch is replaced
		// after each execution, so its size never goes past the maximum.
		if (this.batchRequest.size() == GoogleMgmtConstants.MAX_RESOURCES_PER_BATCH.intValue()) {
			this.baseContext.logger.log(Level.INFO, message + "Batch size: {0} Batch Count: {1}", new Object[] { Integer.valueOf(this.batchRequest.size()), Integer.valueOf(this.batchCount++) });
			this.batchRequest.execute();
			this.batchRequest = this.baseContext.googleManagement.batch();
		}
	}
}

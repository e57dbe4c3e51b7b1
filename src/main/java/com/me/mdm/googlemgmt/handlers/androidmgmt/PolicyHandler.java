/*
 * Reads and updates Android Management policies for device resources, keeping caller-owned success
 * lists, failure lists and error-reason maps in step with the API outcome. getPolicy first drops
 * resources that have no policy name, then fetches the rest. updatePolicy substitutes per-device
 * dynamic variables into the policies and pushes them with an update mask. Both methods change the
 * passed collections in place. API failures come back keyed by policy ID and are mapped back to
 * resource IDs through resourceToPolicyName.
 */
package com.me.mdm.googlemgmt.handlers.androidmgmt;

import com.adventnet.sym.server.mdm.command.DynamicVariableHandler;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.google.api.services.androidmanagement.v1.model.Policy;
import com.me.mdm.googlemgmt.AndroidMgmtRequestProcessor;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyRequest;
import com.me.mdm.googlemgmt.Model.androidmgmt.PolicyResponse;
import com.me.mdm.googlemgmt.Utils.DBUtil;
import com.me.mdm.server.customgroup.MDMCustomGroupUtil;
import com.me.mdm.server.factory.MDMApiFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class PolicyHandler {

	Logger logger = Logger.getLogger("MDMGoogleMgmtLogger");

	public PolicyResponse getPolicy(Map<Long, String> resourceToPolicyName, Map<Long, String> failedResourceToErrorReason, List<Long> successList,
			List<Long> failedList,Long customerID) throws Exception {

		// Only resources with a known policy name stay successful, e.g. success [1,2,3] with names
		// {1:"p1",3:"p3"} becomes [1,3].
		successList.retainAll(resourceToPolicyName.keySet());
		// When failedList starts as the full resource list, this leaves just the resources without
		// a policy, e.g. [1,2,3] minus [1,3] gives [2].
		failedList.removeAll(successList);  

		Map<Long, String> tempResourceToFailure = new HashMap<>();
		// Collectors.toMap throws on duplicate keys, so failedList must not repeat a resource ID;
		// each of these resources gets the same fixed reason.
		tempResourceToFailure = failedList.stream().collect(Collectors.toMap(map -> map, map -> (new String("PolicyID not available for resource"))));
		failedResourceToErrorReason.putAll(tempResourceToFailure);

		PolicyRequest policyRequest = new PolicyRequest();
		policyRequest.setPolicyIDs(new ArrayList<String>(resourceToPolicyName.values()));

		PolicyResponse policyResponse = new AndroidMgmtRequestProcessor(customerID).getPolicies(policyRequest);

		// Second pass over the API result: if p3 fails, resource 3 moves from success to failed,
		// giving success [1] and failed [2,3].
		tempResourceToFailure = constructFailureResourceFromPolicyResponse(policyResponse, resourceToPolicyName);

		failedList.addAll(tempResourceToFailure.keySet());  
		successList.removeAll(tempResourceToFailure.keySet());
		failedResourceToErrorReason.putAll(tempResourceToFailure);

		return policyResponse; 
	}

	public PolicyResponse updatePolicy(Map<Long, String> resourceToPolicyName, Map<Long, String> failedResourceToErrorReason, List<Long> successList, List<Long> failedList, Map<String, Policy> policyIDToPolicy, Set<String> updateMask, Long customerId) throws Exception {

		// This must run before the request is built, because it replaces Policy objects inside
		// policyIDToPolicy, which is also the caller's map. Its errors are only logged, so the
		// update goes ahead with any policies it did not rewrite.
		replaceDynamicVariables(successList, resourceToPolicyName, policyIDToPolicy, customerId);

		PolicyRequest policyRequest = new PolicyRequest();
		policyRequest.setPolicyIDs(new ArrayList<String>(policyIDToPolicy.keySet()));
		policyRequest.setPolicyIDToPolicy(policyIDToPolicy);
		// The mask is the comma-joined field names from getUpdateMask.
		policyRequest.setUpdateMask(getUpdateMask(updateMask)); 

		PolicyResponse policyResponse = new AndroidMgmtRequestProcessor(customerId).updatePolicies(policyRequest);

		Map<Long, String> tempResourceToFailure = new HashMap<>();
		tempResourceToFailure = constructFailureResourceFromPolicyResponse(policyResponse, resourceToPolicyName);

		failedList.addAll(tempResourceToFailure.keySet());  
		successList.removeAll(tempResourceToFailure.keySet());

		// Modified time is recorded only for resources still in successList after the API failures
		// are removed.
		new DBUtil().updatePolicyModifiedTime(successList);
		failedResourceToErrorReason.putAll(tempResourceToFailure);

		return policyResponse;
	}


	/**
	 * Returns an empty map when the API reports no failures, so the callers' lists are left
	 * unchanged. Each policy name must belong to one resource, since inverting with toMap throws
	 * on a repeated name.
	 */
	private Map<Long, String> constructFailureResourceFromPolicyResponse(PolicyResponse policyResponse, Map<Long, String> resourceToPolicyName) {
		Map<Long, String> tempResourceToError = new HashMap<>();
		Map<String, String> failedPolicyIDToRemarks = policyResponse.getFailedPolicyIDToErrorReason();
		if(!failedPolicyIDToRemarks.isEmpty()) {
			Map<String,Long> policyNameToResourceId = new ArrayList<Long>(resourceToPolicyName.keySet()).stream().collect(Collectors.toMap(data -> resourceToPolicyName.get(data), data -> data));
			tempResourceToError = new ArrayList<String>(failedPolicyIDToRemarks.keySet()).stream().collect(Collectors.toMap(data -> policyNameToResourceId.get(data), data -> failedPolicyIDToRemarks.get(data)));
		}
		return tempResourceToError;
		
							
	}
	
	/**
	 * For each resource with device details, adds ORGANIZATION_NAME and GROUPNAME (when the
	 * resource is grouped) to its device-info map. It then substitutes variables into that
	 * resource's policy and stores the result under the same policy ID. Resources sharing one
	 * policy ID work on the already rewritten policy. Any exception is logged and stops the loop,
	 * so the remaining policies keep their original form.
	 */
	private void replaceDynamicVariables(List<Long> resourceIds, Map<Long, String> resourceToPolicyName, Map<String, Policy> policyIDToPolicy, Long customerId) {
		
		try {
			HashMap<Long,HashMap> resToDeviceInfo = ManagedDeviceHandler.getInstance().getManagedDeviceDetails(resourceIds, customerId);
			
			if (resToDeviceInfo != null) {
				Map<Long,String> resourceToAssociatedGroups = MDMCustomGroupUtil.getInstance().getGroupNamesWithResourceID(customerId);
				String companyName = MDMApiFactoryProvider.getMDMUtilAPI().getOrgName(customerId);
				for (Long resourceId: resToDeviceInfo.keySet()) {
					HashMap deviceInfo = resToDeviceInfo.get(resourceId);
					deviceInfo.put("ORGANIZATION_NAME",companyName);
					if (resourceToAssociatedGroups.containsKey(resourceId)) {
						deviceInfo.put("GROUPNAME",resourceToAssociatedGroups.get(resourceId));	
					}
					String policyId = resourceToPolicyName.get(resourceId);
					Policy resourcePolicy = policyIDToPolicy.get(policyId);
					if (resourcePolicy != null) {
						// Working on the policy's string form lets variables anywhere in it be
						// replaced; the text is parsed back into a Policy through the policy's own
						// JSON factory.
						String resourcePolicyStr = DynamicVariableHandler.replaceDynamicVariables(resourcePolicy.toString(), (String)deviceInfo.get("UDID"), deviceInfo);
						resourcePolicy = resourcePolicy.getFactory().fromString(resourcePolicyStr, Policy.class);
						policyIDToPolicy.put(policyId, resourcePolicy);
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Exception occurred in replaceDynamicVariables {0}",ex); 
		}
	}

	/**
	 * Joins the names with a trailing comma in set iteration order, e.g. {"a","b"} gives "a,b,";
	 * an empty set gives "".
	 */
	public String getUpdateMask(Set<String> keySet) {
		StringBuilder builder = new StringBuilder();
		for(String s:keySet) {
			builder.append(s+",");
		}
		return builder.toString();
	}

}

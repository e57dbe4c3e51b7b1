/*
 * When a device becomes managed, it is attached to every app update policy that the customer's
 * network-level lookup returns, and then a policy association job is queued for it. The policy
 * details become a properties bag in the form the profile association handler reads. That bag maps
 * each profile ID to its collection ID, and each profile ID to the user who last modified it.
 * Queueing happens only after the association call returns without an exception. A failure in
 * either step is logged and not rethrown to the caller.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.config.ProfileUtil;
import com.adventnet.sym.server.mdm.core.DeviceEvent;
import com.adventnet.sym.server.mdm.core.ManagedDeviceListener;
import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.me.mdm.server.apps.appupdatepolicy.queue.AppUpdatePolicyQueueProducer;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AppUpdatePolicyNetworkListener extends ManagedDeviceListener {

	private static Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

	// Profile type of app update policies
	protected Integer getProfileType() {
		// This method is protected, so a subclass can return another type. The value selects the
		// profile command that deviceManaged puts into the properties.
		return 12;
	}

	@Override
	public void deviceManaged(DeviceEvent userEvent) {
		// The event's single resource is wrapped as a one-element list because both the
		// association properties and the queue producer take a resource list.
		List resourceList = Collections.singletonList(userEvent.resourceID);
		Long customerID = userEvent.customerID;
		// The map goes from profile ID to a JSON object carrying at least COLLECTION_ID and
		// LAST_MODIFIED_BY. An empty map means nothing is associated or queued.
		Map profileDetails = AppUpdatePolicyDBHandler.getInstance().getUpdateCollectionAtNetworkLevel(customerID);
		HashMap profileCollectionMap = new HashMap();
		HashMap profileProperties = new HashMap();
		Properties properties = new Properties();
		properties.put("isAppConfig", false);
		properties.put("commandName", ProfileUtil.getInstance().getProfileCommand(this.getProfileType(), 1));
		properties.put("customerId", customerID);
		properties.put("profileOrigin", false);
		properties.put("isAppUpdatePolicyConfig", true);
		properties.put("isGroup", false);
		// 120: device resource type
		properties.put("profileOriginInt", 120);
		properties.put("resourceList", resourceList);
		// The managed user lookup runs before the empty check, so it happens even when no policy
		// applies to the customer.
		properties.put("loggedOnUser", (Long) ManagedUserHandler.getInstance().getManagedUserDetailsForDevice(userEvent.resourceID).get("MANAGED_USER_ID"));
		if(!profileDetails.isEmpty()) {
			for(Object profileId : profileDetails.keySet()) {
				JSONObject profileDetail = (JSONObject) profileDetails.get(profileId);
				// Example: profiles 5 and 7 with collections 50 and 70 give profileCollectionMap
				// {5=50, 7=70}. Each profile also gets its own associatedByUser entry in
				// profileProperties.
				profileCollectionMap.put((Long)profileId, profileDetail.get("COLLECTION_ID"));
				HashMap<String, Long> userDetail = new HashMap<String, Long>();
				userDetail.put("associatedByUser", (Long) profileDetail.get("LAST_MODIFIED_BY"));
				profileProperties.put((Long)profileId, userDetail);
			}
			properties.put("profileCollectionMap", profileCollectionMap);
			properties.put("profileProperties", profileProperties);
			try {
				ProfileAssociateHandler.getInstance().associateCollectionForResource(properties);
				// Profile IDs come from the HashMap key set, so their order in the queue data is
				// not fixed.
				List<Long> profileIds = new ArrayList<Long>(profileCollectionMap.keySet());
				logger.log(Level.INFO, "Successfully associated resource {0} to the polices {1}",new Object[]{resourceList,profileCollectionMap});
				logger.log(Level.INFO, "Invoking policy association Queue");
				// This line is reached only when associateCollectionForResource did not throw. The
				// resource type passed matches the profileOriginInt set in the properties.
				AppUpdatePolicyQueueProducer.getInstance().producePolicyAssociationQueueData(profileIds, resourceList, customerID, 120);
				logger.log(Level.INFO, "Successfully associated the device to polices and consumed the Queue-PolicyAssociation");
			} catch (Exception E) {
				logger.log(Level.SEVERE, "Exception Stack Trace",E);
				logger.log(Level.SEVERE,"Exception in associating newly added to device to all device associated polices,ProfileCollectionMap {0} ,resourceList{1} ",new Object[]{profileCollectionMap,resourceList});
			}
		}
	}

}

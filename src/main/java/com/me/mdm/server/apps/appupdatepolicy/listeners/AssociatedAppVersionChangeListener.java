/*
 * Expands a set of users, groups or devices to every level it reaches and refreshes the approved
 * app version status of the given apps at each level. Users bring in their managed devices. Groups
 * bring in their member users, those users' devices, and the devices that are direct group
 * members. Each non-empty level goes to the rule engine for its resource type, and the
 * conflict-resolved buckets are then written with a fixed status code per bucket. The sets touched
 * are returned by type so callers can skip resources already handled. One shared instance is
 * created lazily on the first getInstance call.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.adventnet.sym.server.mdm.core.ManagedUserHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.me.mdm.server.apps.appupdatepolicy.core.AppUpdatesToResourceHandler;
import com.me.mdm.server.apps.appupdatepolicy.ruleengine.BaseAppUpdatePolicyRuleEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssociatedAppVersionChangeListener  {
	private static AssociatedAppVersionChangeListener associatedAppVersionChangeListener = null;
	private Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

	public static AssociatedAppVersionChangeListener getInstance() {
		if (associatedAppVersionChangeListener == null) {
			associatedAppVersionChangeListener = new AssociatedAppVersionChangeListener();
		}
		return associatedAppVersionChangeListener;
	}

	/**
	 * This convenience overload passes a null platform and a null portal flag to the handler
	 * lookups.
	 */
	public Map<Integer, Collection<Long>> invokeAssociatedAppVersionStatusChangeListener(int resourceType, Collection<Long> resourceIds, Collection<Long> appIds) throws Exception {
		return invokeAssociatedAppVersionStatusChangeListener(resourceType, resourceIds, appIds, null, null);
	}

	public Map<Integer, Collection<Long>> invokeAssociatedAppVersionStatusChangeListener(int resourceType, Collection<Long> resourceIds, Collection<Long> appIds, Integer platform, Boolean isPurchasedFromPortal) throws Exception {
		logger.log(Level.INFO, "invokeAssociatedAppVersionStatusChangeListener called for resourceType {0} resourceIds {1} apps {2}", new Object[] { resourceType, resourceIds, appIds });
		// Sets are used so that a device reached both through a member user and as a direct group
		// member is processed once. Example: group G with user U owning device D, where D is also
		// in G, gives groupList {G}, userList {U}, deviceList {D}.
		Set userList = new HashSet();
		Set groupList = new HashSet();
		Set deviceList = new HashSet();

		// Resource types: 2 = user, 101 = group, 120 = device
		switch (resourceType) {
		case 2:
			userList.addAll(resourceIds);
			deviceList.addAll(ManagedUserHandler.getInstance().getManagedDevicesListForManagedUsers(new ArrayList(resourceIds)));
			break;
		case 101:
			groupList.addAll(resourceIds);
			userList.addAll(MDMGroupHandler.getMemberIdListForGroups(new ArrayList(resourceIds), 2));
			deviceList.addAll(ManagedUserHandler.getInstance().getManagedDevicesListForManagedUsers(new ArrayList(userList)));
			deviceList.addAll(MDMGroupHandler.getMemberIdListForGroups(new ArrayList(resourceIds), 120));
			break;
		case 120:
			deviceList.addAll(resourceIds);
			break;
		// Any other resource type leaves all three sets empty. No status is then updated, and the
		// result holds three empty sets.
		default:
			break;
		}

		HashMap<String, HashMap<Long, List<Long>>> groupConflictResolvedMap;
		HashMap<String, HashMap<Long, List<Long>>> userConflictResolvedMap;
		HashMap<String, HashMap<Long, List<Long>>> deviceConflictResolvedMap;

		// Levels run in the order group, user, device. Each level resolves policy conflicts for
		// the given apps against its own resources only.
		if (!groupList.isEmpty()) {
			groupConflictResolvedMap = BaseAppUpdatePolicyRuleEngine.getInstance(101).resolvePolicyConflicts(appIds, groupList);
			// Each bucket from the rule engine is written with its own status: ManualDistribution
			// 6, PolicyNotAssociated 1, Scheduled 2, Anytime 5. The user and device levels use the
			// same mapping.
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(101),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(groupConflictResolvedMap.get("ManualDistribution"), 6);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(101),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(groupConflictResolvedMap.get("PolicyNotAssociated"), 1);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(101),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(groupConflictResolvedMap.get("Scheduled"), 2);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(101),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(groupConflictResolvedMap.get("Anytime"), 5);
		}

		if (!userList.isEmpty()) {
			userConflictResolvedMap = BaseAppUpdatePolicyRuleEngine.getInstance(2).resolvePolicyConflicts(appIds, userList);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(2),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(userConflictResolvedMap.get("ManualDistribution"), 6);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(2),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(userConflictResolvedMap.get("PolicyNotAssociated"), 1);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(2),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(userConflictResolvedMap.get("Scheduled"), 2);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(2),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(userConflictResolvedMap.get("Anytime"), 5);
		}

		if (!deviceList.isEmpty()) {
			deviceConflictResolvedMap = BaseAppUpdatePolicyRuleEngine.getInstance(120).resolvePolicyConflicts(appIds, deviceList);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(120),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(deviceConflictResolvedMap.get("ManualDistribution"), 6);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(120),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(deviceConflictResolvedMap.get("PolicyNotAssociated"), 1);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(120),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(deviceConflictResolvedMap.get("Scheduled"), 2);
			AppUpdatesToResourceHandler.getInstance(Integer.valueOf(120),platform,isPurchasedFromPortal).updateApprovedAppVersionStatus(deviceConflictResolvedMap.get("Anytime"), 5);
		}
		// All three keys are always present, even for empty sets. The values are the sets built
		// above, so a caller that changes them changes these same sets.
		Map<Integer, Collection<Long>> processedList = new HashMap();
		processedList.put(101, groupList);
		processedList.put(2, userList);
		processedList.put(120, deviceList);

		logger.log(Level.INFO, "Associated App version change Processed List:{0}", new Object[] { processedList });
		return processedList;
	}
}

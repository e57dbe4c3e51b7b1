/*
 * Refreshes approved app version statuses for the given apps from the top down: groups first, then
 * users, then devices. This order avoids repeating users and devices already reached through a
 * group or a user. Each stage asks the handler which resources of its type have updates for the
 * apps, optionally narrowed by the label IDs. It then removes those covered by an earlier stage
 * before processing the rest.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.me.mdm.server.apps.appupdatepolicy.core.AppUpdatesToResourceHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseAppUpdateListener {
	protected Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

	protected void invokeAppUpdateListener(Optional<Collection<Long>> optional, List<Long> appIdList) {
		logger.log(Level.INFO, "Invoke app update listener called for app Ids {0} labelIds {1}",
				new Object[] { appIdList, optional });
		try {
			// Resource types: 101 = group, 2 = user, 120 = device
			Collection<Long> associatedGroupSet = AppUpdatesToResourceHandler.getInstance(101).
					getResourcesWhichHasUpdatesForGivenApp(appIdList, optional);
			Map<Integer, Collection<Long>> groupProcessedList = AssociatedAppVersionChangeListener.getInstance()
					.invokeAssociatedAppVersionStatusChangeListener(101,
							associatedGroupSet, appIdList);

			Collection<Long> associatedUserSet = AppUpdatesToResourceHandler.getInstance(2).
					getResourcesWhichHasUpdatesForGivenApp(appIdList, optional);
			// get user and device list from group, remove it from the associated user set
			// and device set
			Collection<Long> alreadyProcessedUserList = groupProcessedList.get(2);
			// removeAll changes the collection returned by the handler in place, so that
			// collection must be modifiable. Example: if group G includes user U, U drops out here
			// even when U also has updates directly.
			associatedUserSet.removeAll(alreadyProcessedUserList);
			Map<Integer, Collection<Long>> userProcessedList = AssociatedAppVersionChangeListener.getInstance()
					.invokeAssociatedAppVersionStatusChangeListener(2,
							associatedUserSet, appIdList);

			Collection<Long> associatedDeviceSet = AppUpdatesToResourceHandler.getInstance(120).
					getResourcesWhichHasUpdatesForGivenApp(appIdList, optional);
			Collection<Long> alreadyProcessedDeviceList = groupProcessedList
					.get(120);
			// This adds into the device set held in the group stage's result, merging devices
			// reached through groups and through users before the subtraction.
			alreadyProcessedDeviceList.addAll(userProcessedList.get(120));
			associatedDeviceSet.removeAll(alreadyProcessedDeviceList);
			AssociatedAppVersionChangeListener.getInstance().invokeAssociatedAppVersionStatusChangeListener(
					120, associatedDeviceSet, appIdList);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, "Exception in BaseAppUpdateListener", exception);
		}
	}
}

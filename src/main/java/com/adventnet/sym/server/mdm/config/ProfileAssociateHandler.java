/*
 * Records which profile collection each device or group now has and queues the matching command
 * for devices. associateCollectionForResource upserts a RecentProfileForResource row per device
 * and profile and appends a ResourceToProfileHistory row. It then queues one command per
 * collection for the whole device list and, after every collection, wakes the devices by platform.
 * associateCollectionForGroup upserts RecentProfileForGroup rows and, unless told not to, expands
 * the groups to their devices and runs the device path on a cloned parameter set.
 * removeCollectionCommandsForSameProfile collects a profile's collections from ProfileToCollection
 * and withdraws the named command for them. Each public method logs its exceptions and does not
 * rethrow them.
 */
package com.adventnet.sym.server.mdm.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.command.DeviceCommand;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.adventnet.sym.server.util.DBUtil;

/**
 * Distributes profiles to devices: the profile's collection becomes the device's recent one
 * (RecentProfileForResource, with a ResourceToProfileHistory row), its command
 * ("<commandName>;Collection=<collection id>") waits for the device, and the device is woken.
 */
public class ProfileAssociateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMConfigLogger");
    /**
     * Created on the first getInstance call and reused by every later caller.
     */
    private static ProfileAssociateHandler profileAssociateHandler;

    public static ProfileAssociateHandler getInstance() {
        if (profileAssociateHandler == null) {
            profileAssociateHandler = new ProfileAssociateHandler();
        }
        return profileAssociateHandler;
    }

    /**
     * Associates each collection of profileCollectionMap (profile id to collection id) with the
     * devices of resourceList for the customer, on behalf of loggedOnUser (or the associatedByUser
     * of the profile's profileProperties), through the command commandName.
     */
    public void associateCollectionForResource(Properties associationParams) {
        // These reads sit outside the try, so a value of the wrong type throws ClassCastException
        // to the caller; a missing map or list instead fails inside the try and is only logged.
        Map<Long, Long> profileCollectionMap = (Map<Long, Long>) associationParams.get("profileCollectionMap");
        List<Long> resourceList = (List<Long>) associationParams.get("resourceList");
        Long userId = (Long) associationParams.get("loggedOnUser");
        // Without a command name, an app configuration (isAppConfig) installs as an application, others as a profile.
        String commandName = associationParams.get("commandName") != null ? (String) associationParams.get("commandName")
                : Boolean.TRUE.equals(associationParams.get("isAppConfig")) ? "InstallApplication" : "InstallProfile";
        try {
            for (Map.Entry<Long, Long> profileCollection : profileCollectionMap.entrySet()) {
                Long profileId = profileCollection.getKey();
                Long collectionId = profileCollection.getValue();
                // profileProperties maps each profile id to its own settings map; a missing outer
                // map and a missing entry both give null here.
                Map profileProperties = associationParams.get("profileProperties") == null ? null : ((Map<Long, Map>) associationParams.get("profileProperties")).get(profileId);
                // For example, associatedByUser 7 records 7 as ASSOCIATED_BY; with no such entry
                // the logged-on user is recorded.
                Long associatedBy = profileProperties != null && profileProperties.get("associatedByUser") != null ? (Long) profileProperties.get("associatedByUser") : userId;
                for (Long resourceId : resourceList) {
                    DataObject recentDO = DataAccess.get("RecentProfileForResource", new Criteria(Column.getColumn("RecentProfileForResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("RecentProfileForResource", "PROFILE_ID"), profileId, QueryConstants.EQUAL)));
                    // Reusing the found row means a second association of the same device and
                    // profile overwrites COLLECTION_ID instead of adding a row, so the table holds
                    // the latest collection per pair.
                    Row recent = recentDO.isEmpty() ? new Row("RecentProfileForResource") : recentDO.getRow("RecentProfileForResource");
                    recent.set("RESOURCE_ID", resourceId);
                    recent.set("PROFILE_ID", profileId);
                    recent.set("COLLECTION_ID", collectionId);
                    DBUtil.addOrUpdateRow(recentDO, recent);
                    // A fresh history row is appended on every call, so repeated associations of
                    // the same pair accumulate history rows.
                    Row history = new Row("ResourceToProfileHistory");
                    history.set("RESOURCE_ID", resourceId);
                    history.set("PROFILE_ID", profileId);
                    history.set("COLLECTION_ID", collectionId);
                    history.set("ASSOCIATED_BY", associatedBy);
                    DataObject historyDO = new WritableDataObject();
                    historyDO.addRow(history);
                    DataAccess.add(historyDO);
                }
                // The command is keyed by name and collection, e.g.
                // "InstallProfile;Collection=42", so each collection gets its own command.
                DeviceCommand command = DeviceCommandRepository.getInstance().getDeviceCommandForUUID(commandName + ";Collection=" + collectionId);
                command.commandType = commandName;
                // The id returned by addCommand is assigned to every device of resourceList at
                // once, not per device.
                DeviceCommandRepository.getInstance().assignCommandToDevices(DeviceCommandRepository.getInstance().addCommand(command), resourceList, 1);
            }
            // Waking after the loop notifies each device once per call, however many collections
            // were associated.
            wakeUpDevices(resourceList);
            // The log names the logged-on user even when a profile's associatedByUser was recorded
            // instead.
            LOGGER.log(Level.INFO, "Collections {0} associated to {1} by {2}", new Object[]{profileCollectionMap, resourceList, userId});
        } catch (Exception ex) {
            // Rows and commands written before a failure stay in place; the remaining collections
            // and the wake-up are skipped.
            LOGGER.log(Level.SEVERE, "Exception while associating collections " + profileCollectionMap + " to " + resourceList, ex);
        }
    }

    /**
     * Associates each collection of profileCollectionMap with the groups of resourceList (their
     * RecentProfileForGroup rows, by the associatedByUser of the profile's profileProperties or
     * loggedOnUser), then, unless associateToDevice is false, with the groups' devices.
     */
    public void associateCollectionForGroup(Properties associationParams) {
        Map<Long, Long> profileCollectionMap = (Map<Long, Long>) associationParams.get("profileCollectionMap");
        List<Long> groupList = (List<Long>) associationParams.get("resourceList");
        Long userId = (Long) associationParams.get("loggedOnUser");
        try {
            for (Map.Entry<Long, Long> profileCollection : profileCollectionMap.entrySet()) {
                // Same per-profile lookup as on the device path, keyed by the profile id.
                Map profileProperties = associationParams.get("profileProperties") == null ? null : ((Map<Long, Map>) associationParams.get("profileProperties")).get(profileCollection.getKey());
                Long associatedBy = profileProperties != null && profileProperties.get("associatedByUser") != null ? (Long) profileProperties.get("associatedByUser") : userId;
                for (Long groupId : groupList) {
                    DataObject recentDO = DataAccess.get("RecentProfileForGroup", new Criteria(Column.getColumn("RecentProfileForGroup", "GROUP_ID"), groupId, QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("RecentProfileForGroup", "PROFILE_ID"), profileCollection.getKey(), QueryConstants.EQUAL)));
                    Row recent = recentDO.isEmpty() ? new Row("RecentProfileForGroup") : recentDO.getRow("RecentProfileForGroup");
                    recent.set("GROUP_ID", groupId);
                    recent.set("PROFILE_ID", profileCollection.getKey());
                    recent.set("COLLECTION_ID", profileCollection.getValue());
                    // Unlike the device row, the group row itself stores ASSOCIATED_BY.
                    recent.set("ASSOCIATED_BY", associatedBy);
                    DBUtil.addOrUpdateRow(recentDO, recent);
                }
            }
            LOGGER.log(Level.INFO, "Collections {0} associated to groups {1}", new Object[]{profileCollectionMap, groupList});
            // A missing associateToDevice counts as true; only an explicit Boolean.FALSE skips the
            // device pass.
            if (!Boolean.FALSE.equals(associationParams.get("associateToDevice"))) {
                List<Long> devices = com.adventnet.sym.server.mdm.group.MDMGroupHandler.getInstance().getDeviceListFromResourceList(groupList);
                if (!devices.isEmpty()) {
                    // Cloning keeps the caller's resourceList of groups intact; the clone is
                    // shallow, so profileCollectionMap, profileProperties and commandName are
                    // shared with the device pass.
                    Properties deviceParams = (Properties) associationParams.clone();
                    deviceParams.put("resourceList", devices);
                    associateCollectionForResource(deviceParams);
                }
            }
        } catch (Exception ex) {
            // A failure in the device pass is caught there and logged, so this handler sees only
            // failures while writing group rows or listing devices.
            LOGGER.log(Level.SEVERE, "Exception while associating collections " + profileCollectionMap + " to groups " + groupList, ex);
        }
    }

    /** One event log entry of the profile's association to the resources (named by resourceType, e.g. "Group"), with the profile's name and the resource count as the remark's arguments. */
    public void addProfileActionEventLogEntry(long customerId, List resourceList, long profileId, String remarks, int eventId, String userName, String resourceType, Long eventTime) {
        try {
            DataObject profileDO = DataAccess.get("Profile", new Criteria(Column.getColumn("Profile", "PROFILE_ID"), profileId, QueryConstants.EQUAL));
            // A missing profile falls back to its id as text so the event is still written.
            String profileName = profileDO.isEmpty() ? String.valueOf(profileId) : (String) profileDO.getFirstValue("Profile", "PROFILE_NAME");
            // The remark arguments are joined by "@@@"; profile "Wi-Fi" with three resources gives
            // "Wi-Fi@@@3".
            com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil.getInstance().addEvent(eventId, userName, resourceType, remarks, profileName + "@@@" + resourceList.size(), false, customerId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while logging the association of profile " + profileId, ex);
        }
    }

    /** Apple devices through Apple's push service, Android devices through their agent's push. */
    private void wakeUpDevices(List<Long> resourceList) {
        // The platform codes 1 and 2 are passed unchanged to SendNotification for the same lists.
        List<Long> appleDevices = new ArrayList<>(ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceList, 1));
        List<Long> androidDevices = new ArrayList<>(ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resourceList, 2));
        if (!appleDevices.isEmpty()) {
            NotificationHandler.getInstance().SendNotification(appleDevices, 1);
        }
        if (!androidDevices.isEmpty()) {
            NotificationHandler.getInstance().SendNotification(androidDevices, 2);
        }
    }

    /**
     * The commandName commands of the profiles' collections no longer wait for the devices:
     * resources is the devices (a List) or each collection's devices (a Map); with
     * onlyEarlierCollections the profile's current collection keeps its command, and only those of
     * its other (earlier) collections (ProfileToCollection) go.
     */
    public void removeCollectionCommandsForSameProfile(Object resources, Map<Long, Long> profileCollectionMap, boolean onlyEarlierCollections, String commandName) {
        // With no profiles there is nothing to remove, so the method returns before any lookup.
        if (profileCollectionMap == null) {
            return;
        }
        try {
            for (Map.Entry<Long, Long> profileCollection : profileCollectionMap.entrySet()) {
                // A Map is keyed by collection id (the entry's value), not profile id; a
                // collection without devices there is skipped.
                List devices = resources instanceof Map ? (List) ((Map) resources).get(profileCollection.getValue()) : (List) resources;
                if (devices == null || devices.isEmpty()) {
                    continue;
                }
                List collections = new ArrayList();
                // Reads every collection the profile has ever had, in row order.
                java.util.Iterator rows = DataAccess.get("ProfileToCollection", new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileCollection.getKey(), QueryConstants.EQUAL)).getRows("ProfileToCollection");
                while (rows.hasNext()) {
                    collections.add(((Row) rows.next()).get("COLLECTION_ID"));
                }
                // For a profile with collections 10, 11 and 12 and current 12: with
                // onlyEarlierCollections the list becomes {10, 11}; without it, it stays {10, 11,
                // 12}, with 12 appended if ProfileToCollection lacks it.
                if (onlyEarlierCollections) {
                    collections.remove(profileCollection.getValue());
                } else if (!collections.contains(profileCollection.getValue())) {
                    collections.add(profileCollection.getValue());
                }
                // A profile whose only collection is its current one leaves an empty list under
                // onlyEarlierCollections, and no removal is called.
                if (!collections.isEmpty()) {
                    new com.adventnet.sym.server.mdm.config.task.CollectionCommandHandler().removeInstallProfileCommandFromDevice(devices, collections, commandName);
                }
            }
        } catch (Exception ex) {
            // The try wraps the whole loop, so a failure for one profile stops the removal for the
            // profiles after it.
            LOGGER.log(Level.SEVERE, "Exception while removing the " + commandName + " commands of profiles " + profileCollectionMap, ex);
        }
    }
}

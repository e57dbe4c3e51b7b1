/*
 * Queues device commands for Android native-agent devices when profiles, apps, app configurations,
 * blacklists, data usage profiles, announcements and schedule configurations are distributed or
 * removed. Most task methods follow the same path. They read resources, collections and maps from
 * the CollectionCommandTaskData they receive, and clear pending commands of the same profile when
 * a profile map is present. They then write a per-collection status on the affected devices,
 * assign the collection's commands to them, and send one push notification through
 * NotificationHandler. The blacklist methods split devices into profile-owner devices and the
 * rest. They use the private query helper at the end to find remaining devices that hold a
 * blacklisted app in a work container. The class keeps no fields of its own, so state moves only
 * through the task data and the handler singletons.
 */
package com.adventnet.sym.server.mdm.config.task.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.android.AndroidAppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.config.task.AndroidCollectionCommandTask;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandHandler;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandTaskData;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.announcement.handler.AndroidAnnouncementCommandTaskHandler;
import com.me.mdm.server.apps.blacklist.DeviceBlacklistHandler;
import com.me.mdm.server.config.MDMConfigUtil;
import com.me.mdm.server.datausage.DataUsageUtil;
import com.me.mdm.server.notification.NotificationHandler;
import com.me.mdm.server.profiles.MDMCollectionNotApplicableHandler;
import com.me.mdm.server.profiles.MDMConfigNotApplicableHandler;
import com.me.mdm.server.profiles.android.AndroidConfigToDevicePolicyHandler;
import com.me.mdm.server.seqcommands.SeqCmdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Native-agent form of the Android collection command task. Each override takes one
 * CollectionCommandTaskData and declares throws Exception, so an exception from any handler call
 * ends that method before the steps after it, including the notification that most methods send
 * last.
 */
public class NativeAgentCollectionCommandTask extends AndroidCollectionCommandTask {

    /**
     * Only collections listed under scope key 0 of the collectionIdsBasedOnScope property are
     * processed; this replaces the task's own collection list. Collections under key 3 are marked
     * status 8 with a platform-not-supported remark. For each processed collection, devices
     * rejected by the config-level and collection-level not-applicable listeners are dropped
     * before the status update and command assignment. Restriction configs are then associated,
     * and the whole resource list is notified, including devices dropped as not applicable.
     */
    @Override
	public void installProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Install Profile sub task initiated in AndroidNativeAgentCollectionCommandTask: {0}",collectionCommandTaskData);
        List resourceList=collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap=collectionCommandTaskData.getProfileCollectionMap();
        List collectionList=collectionCommandTaskData.getCollectionList();
        Long customerId = collectionCommandTaskData.getCustomerId();

        // The task properties are expected to hold this map, because getOrDefault is called on it
        // directly below. Its keys are scope codes and its values are lists of collection IDs.
        Map<Integer,List<Long>> collectionIdsBasedOnScope = (Map)collectionCommandTaskData.getTaskProperties().get("collectionIdsBasedOnScope");

        List<Long> notApplicableCollnIds = collectionIdsBasedOnScope.getOrDefault(3, new ArrayList<>());
        if (!notApplicableCollnIds.isEmpty()) {
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(collectionCommandTaskData.getResourceList(), notApplicableCollnIds, 8, "dc.mdm.devicemgmt.not_supported_profile_platform");
        }

        // A collection missing from key 0 gets no command here even if the task lists it. With no
        // key-0 entry the loop does nothing, but restriction association and the notification
        // still run.
        collectionList = collectionIdsBasedOnScope.getOrDefault(0, new ArrayList<>());

        int collResConstant=18;//only for collections which are in waiting for fetch device info, we need to send creation command
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        // This runs before the loop, so the commands removed here cannot include the ones assigned
        // below. Earlier sequential-profile versions are cleared in the same step.
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList,profileCollectionMap,true, "InstallProfile");
            SeqCmdUtils.getInstance().removeEarlierVersionSeqProfileCommand(resourceList, profileCollectionMap);
        }

        // LinkedHashMap keeps collections in processing order when the map is handed to
        // associateRestrictionConfig. A collection whose config IDs are null is still stored, with
        // a null value.
        Map<Long, List> collnToConfigIds= new LinkedHashMap<>();
        for(int j=0;j<collectionList.size();j++){
            Long collectionID = (Long) collectionList.get(j);
            Long profileId=collectionCommandTaskData.getProfileIdForCollection(collectionID);
            List configIds= MDMConfigUtil.getConfigIds(collectionID);
            collnToConfigIds.put(collectionID, configIds);

            // A fresh copy is made for each collection, so dropping not-applicable devices for one
            // collection does not shrink the list used for the next.
            List collectionResourceList = new ArrayList(resourceList);

            // When configIds is null, both not-applicable checks are skipped and every resource
            // gets the status and command. Example: resources [r1,r2,r3], the config listeners
            // return [r2] and the collection listener returns [r3], so only r1 gets status 18 and
            // the command.
            if(configIds!=null){
                //Invoke not applicable listeners identify the not applicable devices and remove them
                List naList= MDMConfigNotApplicableHandler.getInstance(profileId, collectionID).invokeConfigNotApplicationListeners(configIds, new ArrayList(resourceList),collectionCommandTaskData.getCustomerId());
                collectionResourceList.removeAll(naList);
                profileDistributionLog.log(Level.INFO,"Marked following devices {0} for collection {1} as not applicable",new Object[]{naList,collectionList.get(j)});
                // The collection-level check runs against the full resource list, not the already
                // filtered copy, so a device can appear in both lists. removeAll tolerates that.
                List collectionNAList=new MDMCollectionNotApplicableHandler(collectionID).invokeCollectionNotApplicableListener(configIds, resourceList,collectionCommandTaskData.getCustomerId());//check devices not applicable at collection level
                collectionResourceList.removeAll(collectionNAList);
                profileDistributionLog.log(Level.INFO,"Marked following devices {0} for collection List{1} as not applicable",new Object[]{collectionNAList,collectionList.get(j)});
            }
            // This method writes status only for devices still applicable; it writes none here for
            // the dropped ones.
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(collectionResourceList,collectionID,collResConstant,remark);

            // Commands are looked up by this one collection and the task's command name, then
            // attached only to the filtered devices.
            List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionID), collectionCommandTaskData.getCommandName());
            DeviceCommandRepository.getInstance().assignCommandToDevices(commandList,collectionResourceList);
        }
        // This runs once after the loop with the full resource list and the collection-to-config
        // map built above. The value 186 is passed through unchanged.
        AndroidConfigToDevicePolicyHandler androidConfigToDevicePolicyHandler = new AndroidConfigToDevicePolicyHandler(186, customerId);
        androidConfigToDevicePolicyHandler.associateRestrictionConfig(resourceList, collnToConfigIds, customerId);
        NotificationHandler.getInstance().SendNotification(resourceList,  2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"****** Install Profile sub task completed in AndroidNativeAgentCollectionCommandTask ******");
    }

    /**
     * Removes profile collections from the devices each collection applies to, as given by the
     * collection-to-applicable-resource map. For each collection it clears any pending install
     * command for that collection, writes status 18, assigns the removal command and gathers the
     * devices. Restriction configs are then dissociated, and the gathered devices are notified
     * once.
     */
    @Override
	public void uninstallProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Uninstall Profile sub task initiated in AndroidNativeAgentCollectionCommandTask: {0}",collectionCommandTaskData);
        collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap=collectionCommandTaskData.getProfileCollectionMap();
        List collectionList=collectionCommandTaskData.getCollectionList();
        Long customerId = collectionCommandTaskData.getCustomerId();
        HashMap<Long,List> collectionToApplicableRes = collectionCommandTaskData.getCollectionToApplicableResource();
        // Pending same-profile commands are cleared only when both maps hold entries. This call
        // passes false where the install path passes true.
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collectionToApplicableRes!=null && !collectionToApplicableRes.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collectionToApplicableRes,profileCollectionMap,false, "InstallProfile");
        }

        int collResConstant=18;//only for collections which are in waiting for fetch device info, we need to send creation command
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        // A set is used so a device applicable to several collections is notified only once.
        Set finalResourceSetToSendNotification = new HashSet();
        Map<Long,List> collnToConfigIds= new HashMap<>();
        for(int j=0;j<collectionList.size();j++) {
            Long collectionId = (Long) collectionList.get(j);
            List configIds= MDMConfigUtil.getConfigIds(collectionId);
            collnToConfigIds.put(collectionId, configIds);

            // Each collection in collectionList is expected to have an entry in the
            // applicable-resource map, because its list is copied here. The copy keeps the map's
            // own list apart from the calls below.
            List clonedResourceList = new ArrayList(collectionToApplicableRes.get(collectionId));

            // Order matters: the pending install command for this collection is cleared before the
            // removal command is assigned to the same devices.
            new CollectionCommandHandler().removeInstallProfileCommandFromDevice(clonedResourceList, Arrays.asList(collectionId), "InstallProfile");
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,collectionId,collResConstant,remark);

            List commandList = DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionId), collectionCommandTaskData.getCommandName());
            DeviceCommandRepository.getInstance().assignCommandToDevices(commandList,clonedResourceList);
            finalResourceSetToSendNotification.addAll(clonedResourceList);
        }
        // This runs once after the loop. It gets both the collection-to-config map and the
        // applicable-resource map, so dissociation follows the same per-collection device sets.
        AndroidConfigToDevicePolicyHandler androidConfigToDevicePolicyHandler = new AndroidConfigToDevicePolicyHandler(186, customerId);
        androidConfigToDevicePolicyHandler.dissociateRestrictionConfig(collnToConfigIds, customerId,collectionToApplicableRes);

        List finalResourceListToSendNotification = new ArrayList(finalResourceSetToSendNotification);
        NotificationHandler.getInstance().SendNotification(finalResourceListToSendNotification,2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"************** Uninstall profile sub task completed in AndroidNativeAgentCollectionCommandTask *************");
    }

    /**
     * Unlike the profile methods, this writes no per-collection status and assigns no collection
     * commands. App assignment is delegated to AndroidAppLicenseMgmtHandler with the task
     * properties. Afterward, app catalog sync, app configuration and app permission policy
     * commands are queued for the whole resource list, and those devices are notified.
     */
    @Override
	public void installApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Install App sub task initiated in AndroidNativeAgentCollectionCommandTask: {0}",collectionCommandTaskData);
        List resourceList=collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap= collectionCommandTaskData.getProfileCollectionMap();
        Map<Long,List> collectionToApplicableRes = collectionCommandTaskData.getCollectionToApplicableResource();

        // Pending app-removal commands for the same profiles are cleared for all resources without
        // a guard on the map. Pending install commands are cleared only when both maps hold
        // entries.
        ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollectionMap, false, "RemoveApplication");
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collectionToApplicableRes!=null && !collectionToApplicableRes.isEmpty()){
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collectionToApplicableRes, profileCollectionMap, true, "InstallApplication");
        }

        Properties properties=collectionCommandTaskData.getTaskProperties();
        profileDistributionLog.log(Level.INFO, "[Android Native Agent] Initiating Assign app for devices for {0}",properties);
       new AndroidAppLicenseMgmtHandler().assignAppForDevices(properties);
        profileDistributionLog.log(Level.INFO, "[Android Native Agent] Assign app for devices completed");

        // The three follow-up commands are queued after assignAppForDevices returns, for every
        // resource in the task rather than per collection.
        DeviceCommandRepository cmdRepo = DeviceCommandRepository.getInstance();
        cmdRepo.addAndroidSyncAppCatalogCmd(resourceList);
        cmdRepo.addApplicationConfigurationCommand(resourceList);
        cmdRepo.addAppPermissionPolicyCommand(resourceList);

        NotificationHandler.getInstance().SendNotification(resourceList,  2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"****** Install App sub task completed in AndroidNativeAgentCollectionCommandTask **********");
    }

    /**
     * uninstallApps runs first on the whole task data. Pending install commands for the same
     * profiles are then cleared, and handleDirectAppRemoval returns, per collection, the devices
     * it handled itself. Those devices are left out of the status update and command assignment.
     * The remaining devices of each collection get status 18 and the removal command, and an app
     * catalog sync goes to the full resource list.
     */
    @Override
	public void uninstallApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Uninstall App sub task initiated in AndroidNativeAgentCollectionCommandTask :{0}",collectionCommandTaskData);
        collectionCommandTaskData.getCustomerId();
        List collectionList=collectionCommandTaskData.getCollectionList();
        List resourceList=collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap= collectionCommandTaskData.getProfileCollectionMap();
        HashMap<Long,List> collectionToApplicableRes = collectionCommandTaskData.getCollectionToApplicableResource();
        AndroidAppLicenseMgmtHandler androidAppLicenseMgmtHandler = new AndroidAppLicenseMgmtHandler();
        androidAppLicenseMgmtHandler.uninstallApps(collectionCommandTaskData);

        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collectionToApplicableRes!=null && !collectionToApplicableRes.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collectionToApplicableRes, profileCollectionMap, false, "InstallApplication");
        }
        // The returned map is expected to be non-null, because containsKey is called on it for
        // every collection. Example: collection c1 applies to [d1,d2,d3] and its direct-removal
        // entry is [d2], so only d1 and d3 get status 18 and the removal command.
        HashMap<Long,List> directRemovalList = androidAppLicenseMgmtHandler.handleDirectAppRemoval(collectionCommandTaskData);

        int collResConstant=18;
        Set finalResourceSetToSendNotification =new HashSet();
        for(int j=0;j<collectionList.size();j++) {
            // The applicable list is copied so the removeAll below leaves the map's list
            // untouched.
            List clonedResourceList = new ArrayList(collectionToApplicableRes.get((Long)collectionList.get(j)));
            if(directRemovalList.containsKey((Long)collectionList.get(j))){
                clonedResourceList.removeAll(directRemovalList.get((Long)collectionList.get(j)));
            }
            // This overload takes no remark, unlike the profile paths, which pass the
            // waiting-for-device-info remark.
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,(Long)collectionList.get(j),collResConstant);

            List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionList.get(j)), collectionCommandTaskData.getCommandName());
            DeviceCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);
            finalResourceSetToSendNotification.addAll(clonedResourceList);
        }
        List finalResourceListToSendNotification = new ArrayList(finalResourceSetToSendNotification);
        // Catalog sync goes to every resource in the task, including directly removed devices.
        // Those devices are notified only if another collection put them in the notification set.
        DeviceCommandRepository.getInstance().addAndroidSyncAppCatalogCmd(resourceList);
        NotificationHandler.getInstance().SendNotification(finalResourceListToSendNotification,2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"****** Uninstall App sub task completed in AndroidNativeAgentCollectionCommandTask");
    }

	/**
	 * Status 18 with remark "--" is first written for every resource and collection through the
	 * DataObject-based update. Profile-owner devices then get only the container variant of the
	 * blacklist command. The other devices get the device variant, and also the container variant
	 * if they hold a blacklisted app of these collections in a work container.
	 */
	@Override
	public void blackListApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
		profileDistributionLog.log(Level.INFO,"****** Blacklist App sub task initiated in AndroidNativeAgentCollectionCommandTask: {0}",collectionCommandTaskData);
		List resourceList=collectionCommandTaskData.getResourceList();
		List collectionList=collectionCommandTaskData.getCollectionList();
		int collResConstant=18;
		Long commandID=null;

		MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoResDO(resourceList,collectionList,collResConstant,"--",Boolean.FALSE);

		// Profile-owner devices get two blacklist status updates, with code pairs (8,0) and then
		// (1,1), and a chunked command assignment. They are then removed from resourceList so the
		// device branch below skips them.
		List profileOwnerList = ManagedDeviceHandler.getInstance().getProfileOwnerList(resourceList);
		if (profileOwnerList != null && !profileOwnerList.isEmpty()) {
			commandID = DeviceCommandRepository.getInstance().addCommand("BlacklistAppInContainer");
			new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(profileOwnerList, collectionList, 8, 0);
			new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(profileOwnerList, collectionList, 1, 1);
			DeviceCommandRepository.getInstance().assignCommandToDevicesInChunck(profileOwnerList, commandID);
			NotificationHandler.getInstance().SendNotification(profileOwnerList, 2, NotificationHandler.BAL_PRIORITY);
			resourceList.removeAll(profileOwnerList);
		}

		// After the removal above, this list holds only the non-profile-owner devices. An empty
		// list skips the device command, the container lookup and the second notification.
		if (resourceList != null && !resourceList.isEmpty()) {
			commandID = DeviceCommandRepository.getInstance().addCommand("BlacklistAppInDevice");
			DeviceCommandRepository.getInstance().assignCommandToDevicesInChunck(resourceList, commandID);

			// The container command goes through plain assignment rather than chunked assignment,
			// with a (1,1) status update. Example: remaining devices [d1,d2] where only d2 holds a
			// blacklisted app in its work container, so both get the device command and d2 also
			// gets the container command.
			List containerResList = getResourceListWithWorkContainerForBlacklist(resourceList, collectionList);
			if(containerResList.size()!=0) {
				commandID = DeviceCommandRepository.getInstance().addCommand("BlacklistAppInContainer");
				new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(containerResList, collectionList,1, 1);
				DeviceCommandRepository.getInstance().assignCommandToDevices(commandID, containerResList);
			}
			// Each remaining device is notified once, after both of its commands are assigned.
			NotificationHandler.getInstance().SendNotification(resourceList, 2, NotificationHandler.BAL_PRIORITY);
		}
	}

	/**
	 * Follows the same split as blackListApp but with the removal commands. Code 6 takes the place
	 * of 1 in the blacklist status updates, and the first status write uses the map-taking
	 * updateStatusForCollntoRes overload instead of the DataObject-based one. The
	 * mergedCollnToAppRes map from the task properties is passed to every status update.
	 */
	@Override
	public void removeBlacklisting(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
		profileDistributionLog.log(Level.INFO,"****** remove Blacklist App sub task initiated in AndroidNativeAgentCollectionCommandTask : {0}",collectionCommandTaskData);
		List resourceList=collectionCommandTaskData.getResourceList();
		List collectionList=collectionCommandTaskData.getCollectionList();
		int collResConstant=18;
		Long commandID=null;
		// The property value is cast to HashMap. The cast itself lets a missing value through as
		// null.
		HashMap collnToRes=(HashMap)collectionCommandTaskData.getTaskProperties().get("mergedCollnToAppRes");
		MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList,collectionList,collResConstant,"--",collnToRes);


		// Profile-owner devices get status pairs (8,0) then (6,1) and the chunked container
		// removal command. They are then taken out of resourceList so they do not also get the
		// device removal command.
		List profileOwnerList = ManagedDeviceHandler.getInstance().getProfileOwnerList(resourceList);
		if (profileOwnerList != null && !profileOwnerList.isEmpty()) {
			commandID = DeviceCommandRepository.getInstance().addCommand("RemoveBlacklistAppInContainer");
			new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(profileOwnerList, collectionList, 8, 0, collnToRes);
			new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(profileOwnerList, collectionList, 6, 1, collnToRes);
			DeviceCommandRepository.getInstance().assignCommandToDevicesInChunck(profileOwnerList, commandID);
			NotificationHandler.getInstance().SendNotification(profileOwnerList, 2, NotificationHandler.BAL_PRIORITY);
			resourceList.removeAll(profileOwnerList);
		}

		if (resourceList != null && !resourceList.isEmpty()) {
			commandID = DeviceCommandRepository.getInstance().addCommand("RemoveBlacklistAppInDevice");
			DeviceCommandRepository.getInstance().assignCommandToDevicesInChunck(resourceList, commandID);

			// The same lookup as in blackListApp finds devices that still hold a blacklisted app
			// in the work container. Only those get the container removal command on top of the
			// device one.
			List containerResList = getResourceListWithWorkContainerForBlacklist(resourceList, collectionList);
			if(containerResList.size()!=0) {
				commandID = DeviceCommandRepository.getInstance().addCommand("RemoveBlacklistAppInContainer");
				new DeviceBlacklistHandler().updateResourcetoBlacklistAppStatus(containerResList, collectionList, 6, 1, collnToRes);
				DeviceCommandRepository.getInstance().assignCommandToDevices(commandID, containerResList);
			}
			NotificationHandler.getInstance().SendNotification(resourceList, 2, NotificationHandler.BAL_PRIORITY);
		}
	}

    /**
     * Installs a data usage profile only on devices that are both in the task's resource list and
     * applicable to the collection. Profile-owner devices are excluded and get status 8 with a
     * supervised-devices remark instead. Data usage is then recomputed for the first collection
     * over the devices that got the command.
     */
    @Override
    public void installDataUsageProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Install Data Profile sub task (Android) initiated : {0}", collectionCommandTaskData);
        List resourceList=collectionCommandTaskData.getResourceList();
        List notApplicableList= new ArrayList(resourceList); // profile sent to PO devices is not applicable
        List poList=ManagedDeviceHandler.getInstance().getProfileOwnerList(resourceList);
        // After retainAll, notApplicableList holds just the profile-owner devices among the
        // resources. Working on a copy leaves resourceList itself intact.
        notApplicableList.retainAll(poList);

        Map<Long, Long> profileCollectionMap= collectionCommandTaskData.getProfileCollectionMap();
        Map<Long,List> collnToApplicableResource= collectionCommandTaskData.getCollectionToApplicableResource();
        List collectionList=collectionCommandTaskData.getCollectionList();

        int collResConstant=18;//only for collections which are in waiting for fetch device info, we need to send creation command
        Set finalNotitifcationSet= new HashSet();
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collnToApplicableResource, profileCollectionMap,true, "InstallDataProfile");
        }
        for (int j=0;j<collectionList.size();j++){
            // Example: resources [A,B,C], profile owners [B], collection applicable to [A,B,D].
            // The clone becomes [A,B] after retainAll, the not-applicable list for the collection
            // is [B], so only A gets status 18 and the command. B gets status 8.
            List clonedResourceList = new ArrayList(collnToApplicableResource.get(collectionList.get(j)));
            // have to send only to devices in resourcelist
            clonedResourceList.retainAll(resourceList);

            List notApplicableCollnResourceList = new ArrayList(collnToApplicableResource.get(collectionList.get(j)));
            notApplicableCollnResourceList.retainAll(notApplicableList);
            clonedResourceList.removeAll(notApplicableCollnResourceList);

            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,(Long)collectionList.get(j),collResConstant,remark);
            List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionList.get(j)), collectionCommandTaskData.getCommandName());
            finalNotitifcationSet.addAll(clonedResourceList);
            DeviceCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);

            // The not-applicable list is limited to this collection's applicable devices, so a
            // profile-owner device outside this collection gets no status here.
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(notApplicableCollnResourceList,(Long)collectionList.get(j),8,"mdm.tem_policy_supported_supervised_devices_android");

        }
        profileDistributionLog.log(Level.INFO, "Final set of devices for which TEM policy is applicable are {0}", new Object[]{finalNotitifcationSet});
        NotificationHandler.getInstance().SendNotification(new ArrayList(finalNotitifcationSet), 2, NotificationHandler.BAL_PRIORITY);
       // Only the first collection's ID is passed, and the collection list is expected to be
       // non-empty. The devices passed are the union across all collections.
       new DataUsageUtil().reComputeDataUsage((Long)collectionList.get(0),new ArrayList(finalNotitifcationSet));
        profileDistributionLog.log(Level.INFO,"****** Install Data Profile sub task completed ******");
    }
    /**
     * Removes data usage profiles from devices that are in both the resource list and each
     * collection's applicable set. Pending install commands are cleared before the removal command
     * is assigned, and the union of those devices is notified once.
     */
    @Override
    public void removeDataUsageProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Uninstall Data Profile sub task (Android) initiated : {0}", collectionCommandTaskData);
        List resourceList = collectionCommandTaskData.getResourceList();
        Map<Long,Long> profileCollectionMap=collectionCommandTaskData.getProfileCollectionMap();
        List collectionList = collectionCommandTaskData.getCollectionList();
        HashMap<Long,List> collectionToApplicableRes = collectionCommandTaskData.getCollectionToApplicableResource();
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collectionToApplicableRes!=null && !collectionToApplicableRes.isEmpty()) {
            // The "RemoveDataProfile" command type is passed with false, so pending same-profile
            // commands are cleared only when both maps hold entries.
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collectionToApplicableRes,profileCollectionMap,false, "RemoveDataProfile");
        }
        int collResConstant=18;
        Set finalResourceListToSendNotification = new HashSet();
        for(int j=0;j<collectionList.size();j++) {
            List clonedResourceList = new ArrayList(collectionToApplicableRes.get((Long)collectionList.get(j)));
            clonedResourceList.retainAll(resourceList);
            // The pending install command is cleared for all of the task's collections, not only
            // the current one, on each pass of the loop.
            new CollectionCommandHandler().removeInstallProfileCommandFromDevice(clonedResourceList, collectionList, "InstallDataProfile");
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,(Long)collectionList.get(j),collResConstant);

            List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionList.get(j)),collectionCommandTaskData.getCommandName());
            DeviceCommandRepository.getInstance().assignCommandToDevices(commandList, clonedResourceList);

            finalResourceListToSendNotification.addAll(clonedResourceList);
            // Pending sequential install-profile commands are removed using the whole resource and
            // collection lists, not this collection's devices.
            SeqCmdUtils.getInstance().removeSeqInstallProfileCmd(resourceList,collectionList);
        }
        NotificationHandler.getInstance().SendNotification(new ArrayList(finalResourceListToSendNotification),2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"************** Uninstall Data profile sub task completed *************");
    }

    /**
     * Each collection's applicable devices get status 18 with the waiting-for-device-info remark.
     * Commands are then gathered for all collections in one lookup and assigned to the union of
     * those devices, followed by one notification.
     */
    @Override
	public void installAppConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Install App Config sub task initiated in AndroidNativeAgentCollectionCommandTask : {0}",collectionCommandTaskData);
        collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap= collectionCommandTaskData.getProfileCollectionMap();
        Map<Long,List> collnToApplicableResource= collectionCommandTaskData.getCollectionToApplicableResource();
        List collectionList= collectionCommandTaskData.getCollectionList();
        int collResConstant=18;
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";

        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collnToApplicableResource!=null && !collnToApplicableResource.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collnToApplicableResource,profileCollectionMap,true, "InstallApplicationConfiguration");
        }
        Set finalResourceSetToSendNotification =new HashSet();
        for(int i=0;i<collectionList.size();i++) {
            // The map's list is copied before use. Each collection is expected to have an entry
            // here.
            List clonedResourceList = new ArrayList(collnToApplicableResource.get(collectionList.get(i)));
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,(Long)collectionList.get(i),collResConstant,remark);
            finalResourceSetToSendNotification.addAll(clonedResourceList);
        }
        List finalResourceListToSendNotification = new ArrayList(finalResourceSetToSendNotification);
        // The lookup spans every collection at once, and the combined commands go to the whole
        // union. A device applicable to one collection therefore also receives the other
        // collections' commands.
        List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, collectionCommandTaskData.getCommandName());
        DeviceCommandRepository.getInstance().assignCommandToDevices(commandList,finalResourceListToSendNotification);
        NotificationHandler.getInstance().SendNotification(finalResourceListToSendNotification, 2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"****** Install App Config sub task completed in AndroidNativeAgentCollectionCommandTask ******");
    }

    /**
     * Mirrors installAppConfiguration for removal. Each collection's applicable devices get status
     * 18 and have the pending install command cleared. All collections' removal commands then go
     * to the union of those devices.
     */
    @Override
	public void removeAppConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Remove app config sub task initiated in AndroidNativeAgentCollectionCommandTask: {0}",collectionCommandTaskData);
        collectionCommandTaskData.getResourceList();
        Map<Long,Long> profileCollectionMap=collectionCommandTaskData.getProfileCollectionMap();
        List collectionList=collectionCommandTaskData.getCollectionList();
        Map<Long,List> collnToApplicableResource=collectionCommandTaskData.getCollectionToApplicableResource();
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collnToApplicableResource !=null && !collnToApplicableResource.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collnToApplicableResource, profileCollectionMap,false, "RemoveApplicationConfiguration");
        }
        int collResConstant=18;//only for collections which are in waiting for fetch device info, we need to send creation command
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        Set finalResourceSetToSendNotification =new HashSet();
        for(int i=0;i<collectionList.size();i++) {
            // This is the map's own list, not a copy. Status is written before the pending install
            // command is cleared, the reverse of the order in uninstallProfile.
            List clonedResourceList = collnToApplicableResource.get(collectionList.get(i));
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList,(Long) collectionList.get(i),collResConstant,remark);
            new CollectionCommandHandler().removeInstallProfileCommandFromDevice(clonedResourceList, Arrays.asList(collectionList.get(i)), "InstallApplicationConfiguration");
            finalResourceSetToSendNotification.addAll(clonedResourceList);
        }
        List finalResourceListToSendNotification = new ArrayList(finalResourceSetToSendNotification);
        // As in the install path, the removal commands of every collection are assigned to the
        // full union of devices.
        List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, collectionCommandTaskData.getCommandName());
        DeviceCommandRepository.getInstance().assignCommandToDevices(commandList,finalResourceListToSendNotification);
        NotificationHandler.getInstance().SendNotification(finalResourceListToSendNotification,2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"************** Remove app config sub task completed in AndroidNativeAgentCollectionCommandTask *************");
    }

    /**
     * Delegates everything; none of the clearing, status, command or notification steps used by
     * the other methods run here.
     */
    @Override
    public void installAnnouncement(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        new AndroidAnnouncementCommandTaskHandler().executeInstallCommandForDevice(collectionCommandTaskData);
    }

    /**
     * Applies schedule configurations to the whole resource list with no applicability filtering.
     * Every resource gets status 18 for every collection, then the commands of all collections,
     * then a notification.
     */
    @Override
	public void installScheduleConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"Installing schedule configuration for the commandTaskData in AndroidNativeAgentCollectionCommandTask",collectionCommandTaskData);
        List resourceList=collectionCommandTaskData.getResourceList();
        Map<Long, Long> profileCollectionMap= collectionCommandTaskData.getProfileCollectionMap();
        List collectionList= collectionCommandTaskData.getCollectionList();
        int collResConstant=18;
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(resourceList, profileCollectionMap, true, "InstallScheduleConfiguration");
        }
        for(int j=0;j<collectionList.size();j++){
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList,(Long)collectionList.get(j),collResConstant,remark);
        }
        List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, collectionCommandTaskData.getCommandName());
        DeviceCommandRepository.getInstance().assignCommandToDevices(commandList, resourceList);
        NotificationHandler.getInstance().SendNotification(resourceList, 2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"Installing schedule components is complete in AndroidNativeAgentCollectionCommandTask");
    }

    /**
     * Pending same-profile commands are cleared per the applicable-resource map. Status,
     * install-command clearing, the removal command and the notification all use the full resource
     * list.
     */
    @Override
	public void removeScheduleConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO,"****** Remove ScheduleConfig in AndroidNativeAgentCollectionCommandTask *******  {0}",collectionCommandTaskData);
        List resourceList=collectionCommandTaskData.getResourceList();
        Map<Long,Long> profileCollectionMap=collectionCommandTaskData.getProfileCollectionMap();
        List collectionList=collectionCommandTaskData.getCollectionList();
        Map<Long,List> collnToApplicableResource=collectionCommandTaskData.getCollectionToApplicableResource();
        if(profileCollectionMap!=null && !profileCollectionMap.isEmpty() && collnToApplicableResource !=null && !collnToApplicableResource.isEmpty()) {
            ProfileAssociateHandler.getInstance().removeCollectionCommandsForSameProfile(collnToApplicableResource, profileCollectionMap,false, "RemoveScheduleConfiguration");
        }
        int collResConstant=18;//only for collections which are in waiting for fetch device info, we need to send creation command
        String remark= "mdm.profile.distribution.waitingfordeviceinfo";
        for(int i=0;i<collectionList.size();i++) {
            // This is an alias for resourceList, not a copy, so each pass works on the same list.
            List clonedResourceList = resourceList;
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(clonedResourceList, (Long) collectionList.get(i), collResConstant, remark);
            new CollectionCommandHandler().removeInstallProfileCommandFromDevice(clonedResourceList, Arrays.asList(collectionList.get(i)), "InstallScheduleConfiguration");
        }
        List commandList=DeviceCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, collectionCommandTaskData.getCommandName());
        DeviceCommandRepository.getInstance().assignCommandToDevices(commandList,resourceList);
        NotificationHandler.getInstance().SendNotification(resourceList,2, NotificationHandler.BAL_PRIORITY);
        profileDistributionLog.log(Level.INFO,"************** Remove Schedule Config in AndroidNativeAgentCollectionCommandTask *************");
    }
	/*
	Returns the resources from the received resourceList which have a blacklisted app of the given
	collections installed in the work container (scope 1)
	 */
	private List getResourceListWithWorkContainerForBlacklist(List resourceList, List collectionList) {
		// IDs are collected in row order, each kept once.
		List reslist = new ArrayList();
		// The two inner joins link blacklist entries to app groups and then to installed-app rows,
		// so each result row is one installed app belonging to a blacklisted group.
		SelectQuery selectQuery = new SelectQueryImpl(new Table("BlacklistAppToCollection"));
		selectQuery.addJoin(new Join("BlacklistAppToCollection", "MdAppToGroupRel", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("MdAppToGroupRel", "MdInstalledAppResourceRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));

		Criteria scopeCriteria = new Criteria(Column.getColumn("MdInstalledAppResourceRel", "SCOPE"), 1, QueryConstants.EQUAL);
		Criteria collectionCriteria = new Criteria(Column.getColumn("BlacklistAppToCollection", "COLLECTION_ID"), collectionList.toArray(), QueryConstants.IN);
		Criteria resCriteria = new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
		// All three criteria are ANDed, restricting rows to the given collections, the given
		// resources and scope value 1.
		selectQuery.setCriteria(collectionCriteria.and(scopeCriteria).and(resCriteria));

		selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"));
		selectQuery.addSelectColumn(Column.getColumn("MdInstalledAppResourceRel", "SCOPE"));
		try{
			DataObject dataObject = MDMUtil.getPersistence().get(selectQuery);
			// Only RESOURCE_ID is read from the installed-app rows. APP_ID and SCOPE are selected
			// but not used in this loop.
			Iterator iterator = dataObject.getRows("MdInstalledAppResourceRel");
			while(iterator.hasNext()){
				Row row = (Row)iterator.next();
				Long resID = (Long)row.get("RESOURCE_ID");
				// A device with several matching apps yields several rows, so the contains check
				// keeps each ID once.
				if(!reslist.contains(resID)){
					reslist.add(resID);
				}
			}
		}catch (DataAccessException e) {
			profileDistributionLog.log(Level.WARNING,"unable to add blacklist command for container",e);
		}
		return reslist;
	}


}

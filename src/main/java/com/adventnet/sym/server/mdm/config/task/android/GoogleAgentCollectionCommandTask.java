/*
 * Dispatches each Android collection sub-task to the path that handles it. Profile install and
 * removal build a BaseQueueData holding collection ids, resource ids, a command name and the
 * customer id, and post it through QueueHandler. App installs get their queue payload from
 * GoogleAgentAppLicenseMgmtHandler. App uninstall and app configuration are handed entirely to
 * that handler. Blacklisting, announcements and schedule configuration only log, while data usage
 * profiles are marked with status 8. Every method creates new handler and queue objects, and this
 * class keeps no fields of its own.
 */
package com.adventnet.sym.server.mdm.config.task.android;

import com.adventnet.sym.server.mdm.apps.android.GoogleAgentAppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.adventnet.sym.server.mdm.config.task.AndroidCollectionCommandTask;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandTaskData;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.AppQueueData;
import com.me.mdm.googlemgmt.queue.model.BaseQueueData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GoogleAgentCollectionCommandTask extends AndroidCollectionCommandTask {

    @Override
    public void installProfile(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Install Profile sub task initiated in GoogleAgentCollectionCommandTask: {0}", task);
        // The task properties must hold "collectionIdsBasedOnScope", read through an unchecked raw
        // Map cast; if it is absent, the getOrDefault call below throws NullPointerException. Only
        // keys 0 and 3 are read, and collections under any other key are neither updated nor
        // queued.
        Map<Integer, List<Long>> collectionIdsBasedOnScope = (Map) task.getTaskProperties().get("collectionIdsBasedOnScope");
        List<Long> notApplicableCollnIds = collectionIdsBasedOnScope.getOrDefault(0, new ArrayList<>());
        if(!notApplicableCollnIds.isEmpty()) {
            // Collections under key 0 get status 8 with the unsupported-platform remark for every
            // resource in the task's resource list.
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(task.getResourceList(), notApplicableCollnIds, 8, "dc.mdm.devicemgmt.not_supported_profile_platform");
        }
        List<Long> applicableCollnIds = collectionIdsBasedOnScope.getOrDefault(3, new ArrayList<>());
        if(!applicableCollnIds.isEmpty()) {
            // Resources are looked up for the first applicable collection only and reused for all
            // of them. For example, collections [11, 12] with 11 mapped to [5, 6] queue both
            // collections for resources 5 and 6. If collection 11 has no entry, a null resource
            // list is set.
            List<Long> applicableResources = task.getCollectionToApplicableResource().get(applicableCollnIds.get(0));
            BaseQueueData apiQueueData = new BaseQueueData();
            apiQueueData.setCollectionIds(applicableCollnIds);
            apiQueueData.setResourceIds(applicableResources);
            apiQueueData.setCommandName("InstallProfile");
            apiQueueData.setCustomerID(task.getCustomerId());
            // A single queue message covers all applicable collections at once.
            new QueueHandler().postDataToQueue(apiQueueData);
        }
    }

    @Override
    public void uninstallProfile(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Uninstall Profile sub task initiated in AndroidGoogleAgentCollectionCommandTask: {0}", task);
        BaseQueueData apiQueueData = new BaseQueueData();
        // Unlike install, removal applies no scope split and sends the task's full collection and
        // resource lists.
        apiQueueData.setCollectionIds(task.getCollectionList());
        apiQueueData.setResourceIds(task.getResourceList());
        apiQueueData.setCommandName("RemoveProfile");
        apiQueueData.setCustomerID(task.getCustomerId());
        new QueueHandler().postDataToQueue(apiQueueData);
    }

    @Override
    public void installApp(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Install App sub task initiated in GoogleAgentCollectionCommandTask: {0}", task);
        // The handler builds the whole payload from the task properties, and it is posted
        // unchanged, so its content is decided there.
        AppQueueData appQueueData = new GoogleAgentAppLicenseMgmtHandler().handleInstallApplication(task.getTaskProperties());
        new QueueHandler().postDataToQueue(appQueueData);
        profileDistributionLog.log(Level.INFO, "****** Install App sub task completed in GoogleAgentCollectionCommandTask **********");
    }

    @Override
    public void uninstallApp(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Uninstall App sub task initiated in GoogleAgentCollectionCommandTask :{0}", task);
        GoogleAgentAppLicenseMgmtHandler googleAgentAppLicenseMgmtHandler = new GoogleAgentAppLicenseMgmtHandler();
        // The handler carries out the uninstall itself, and nothing is posted to the queue from
        // this method.
        googleAgentAppLicenseMgmtHandler.uninstallApps(task);
        profileDistributionLog.log(Level.INFO, "****** Uninstall App sub task completed in GoogleAgentCollectionCommandTask **********");
    }

    @Override
    public void blackListApp(CollectionCommandTaskData task) throws Exception {
        // Only a log line is written, and no collection status is changed.
        profileDistributionLog.log(Level.INFO, "No command Is added for resource as it is not agent delegated");
    }
    
    @Override
    public void removeBlacklisting(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "No command Is added for resource as it is not agent delegated");
    }
    
    @Override
    public void installDataUsageProfile(CollectionCommandTaskData task) throws Exception {
        //NA
        List resourceList = task.getResourceList();
        List collectionList = task.getCollectionList();
        // Every resource and collection pair gets status 8 with the remark "--". Status 8 is also
        // the code used above for unsupported profiles.
        MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList, collectionList, 8, "--");        
    }

    @Override
    public void removeDataUsageProfile(CollectionCommandTaskData task) throws Exception {
        //NA
        List resourceList = task.getResourceList();
        List collectionList = task.getCollectionList();
        // This uses the same handling as the data usage install, so removal also ends in status 8.
        MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList, collectionList, 8, "--");        
    }
    
    @Override
    public void installAppConfiguration(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Install App Config sub task initiated in GoogleAgentCollectionCommandTask : {0}", task);
        GoogleAgentAppLicenseMgmtHandler googleAgentAppLicenseMgmtHandler = new GoogleAgentAppLicenseMgmtHandler();
        // The handler receives only the task properties and not the resource list taken from the
        // task.
        googleAgentAppLicenseMgmtHandler.assignInstallAppConfiguration(task.getTaskProperties());
        profileDistributionLog.log(Level.INFO, "****** Install App Config sub task completed in GoogleAgentCollectionCommandTask ******");
    }

    @Override
    public void removeAppConfiguration(CollectionCommandTaskData task) throws Exception {
        profileDistributionLog.log(Level.INFO, "****** Remove app config sub task initiated in GoogleAgentCollectionCommandTask: {0}", task);
        new GoogleAgentAppLicenseMgmtHandler().removeAppConfiguration(task.getTaskProperties());
        profileDistributionLog.log(Level.INFO, "****** Remove App Config sub task completed in GoogleAgentCollectionCommandTask ******");
    }

    @Override
    public void installAnnouncement(CollectionCommandTaskData task) throws Exception {
        // Only logs, and no command or status update is produced.
        profileDistributionLog.log(Level.INFO, "No command Is added for resource as it is not agent delegated");
    }

    @Override
    public void installScheduleConfiguration(CollectionCommandTaskData task) throws Exception {
        // Only logs, matching the removal below.
        profileDistributionLog.log(Level.INFO, "No command Is added for resource as it is not agent delegated");
    }

    @Override
    public void removeScheduleConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception {
        profileDistributionLog.log(Level.INFO, "No command Is added for resource as it is not agent delegated");
    }
}

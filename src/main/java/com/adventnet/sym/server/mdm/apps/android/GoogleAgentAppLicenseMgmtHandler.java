package com.adventnet.sym.server.mdm.apps.android;

import com.adventnet.sym.server.mdm.apps.AppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandTaskData;
import com.me.mdm.googlemgmt.queue.QueueHandler;
import com.me.mdm.googlemgmt.queue.model.AppQueueData;

import java.util.Properties;

/**
 * The apps of collections on devices the Google agent manages: the commands go through the
 * Google management queue (QueueHandler), whose handlers change the devices' policies.
 */
public class GoogleAgentAppLicenseMgmtHandler extends AppLicenseMgmtHandler {

    /** The queue data installing the task's collections on its devices. */
    public AppQueueData handleInstallApplication(Properties properties) {
        return queueData(new CollectionCommandTaskData(properties), "InstallApplication");
    }

    public void uninstallApps(CollectionCommandTaskData taskData) {
        new QueueHandler().postDataToQueue(queueData(taskData, "RemoveApplication"));
    }

    public void assignInstallAppConfiguration(Properties properties) {
        new QueueHandler().postDataToQueue(queueData(new CollectionCommandTaskData(properties), "InstallApplicationConfiguration"));
    }

    public void removeAppConfiguration(Properties properties) {
        new QueueHandler().postDataToQueue(queueData(new CollectionCommandTaskData(properties), "RemoveApplicationConfiguration"));
    }

    private static AppQueueData queueData(CollectionCommandTaskData taskData, String commandName) {
        AppQueueData queueData = new AppQueueData();
        queueData.setCollectionIds(taskData.getCollectionList());
        queueData.setResourceIds(taskData.getResourceList());
        queueData.setCommandName(commandName);
        queueData.setCustomerID(taskData.getCustomerId());
        return queueData;
    }
}

package com.me.mdm.server.announcement.handler;

import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandTaskData;
import com.me.mdm.server.notification.NotificationHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends the announcements of the task's collections to the Android MDM agents: each waits for
 * its device info (18), its command ("<commandName>;Collection=<id>") waits for the device, and
 * the devices are woken.
 */
public class AndroidAnnouncementCommandTaskHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");

    public void executeInstallCommandForDevice(CollectionCommandTaskData taskData) throws Exception {
        List resourceList = taskData.getResourceList();
        List collectionList = taskData.getCollectionList();
        MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList, collectionList, 18, "mdm.profile.distribution.waitingfordeviceinfo");
        DeviceCommandRepository.getInstance().assignCommandToDevices(DeviceCommandRepository.getInstance().getCollectionIdsCommandList(collectionList, taskData.getCommandName()), resourceList);
        NotificationHandler.getInstance().SendNotification(resourceList, 2, NotificationHandler.BAL_PRIORITY);
        LOGGER.log(Level.INFO, "Announcements {0} sent to {1}", new Object[]{collectionList, resourceList});
    }
}

/*
 * Runs one collection sub task for Android agents when the scheduler calls executeTask with a
 * task's properties. Those properties are wrapped in a CollectionCommandTaskData, and its
 * commandName picks which abstract method a subclass must carry out. Four of the names
 * ("InstallProfile", "RemoveProfile", "InstallApplication", "RemoveApplication") are the ones
 * ProfileUtil.getProfileCommand returns. Every failure, including an unknown or missing command,
 * is logged here and is not passed back to the scheduler.
 */
package com.adventnet.sym.server.mdm.config.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The collection sub tasks of an Android agent, run by class name through the scheduler: the
 * task's commandName (the command the devices get) chooses the sub task.
 */
public abstract class AndroidCollectionCommandTask implements SchedulerExecutionInterface {

    protected Logger profileDistributionLog = Logger.getLogger("MDMProfileDistributionLog");

    /**
     * Each abstract method below gets the same task data object that executeTask built. It may
     * throw, because executeTask catches and logs anything thrown.
     */
    public abstract void installProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void uninstallProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void installApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void uninstallApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void blackListApp(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void removeBlacklisting(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void installDataUsageProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void removeDataUsageProfile(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void installAppConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void removeAppConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void installAnnouncement(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void installScheduleConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    public abstract void removeScheduleConfiguration(CollectionCommandTaskData collectionCommandTaskData) throws Exception;

    @Override
    public void executeTask(Properties taskProps) {
        // The wrapper only reads from the task's Properties when asked, so each getter call sees
        // the map as it is at that moment.
        CollectionCommandTaskData taskData = new CollectionCommandTaskData(taskProps);
        try {
            // A null commandName makes the String switch throw a NullPointerException. It is
            // caught by the catch below and logged as a failed sub task.
            switch (taskData.getCommandName()) {
                case "InstallProfile": installProfile(taskData); break;
                case "RemoveProfile": uninstallProfile(taskData); break;
                case "InstallApplication": installApp(taskData); break;
                case "RemoveApplication": uninstallApp(taskData); break;
                case "BlacklistAppInDevice": blackListApp(taskData); break;
                case "RemoveBlacklistAppInDevice": removeBlacklisting(taskData); break;
                case "InstallDataProfile": installDataUsageProfile(taskData); break;
                case "RemoveDataProfile": removeDataUsageProfile(taskData); break;
                case "InstallApplicationConfiguration": installAppConfiguration(taskData); break;
                case "RemoveApplicationConfiguration": removeAppConfiguration(taskData); break;
                // "Announcement" has no remove counterpart here, so only installAnnouncement is
                // ever reached for announcements.
                case "Announcement": installAnnouncement(taskData); break;
                case "InstallScheduleConfiguration": installScheduleConfiguration(taskData); break;
                case "RemoveScheduleConfiguration": removeScheduleConfiguration(taskData); break;
                // An unmatched command name calls no subclass method; it only leaves a warning
                // that names the command.
                default: profileDistributionLog.log(Level.WARNING, "No collection sub task for command {0}", taskData.getCommandName());
            }
        } catch (Exception ex) {
            // The exception is logged with the command name and swallowed, so the scheduler sees
            // executeTask return normally whether or not the sub task worked.
            profileDistributionLog.log(Level.SEVERE, "Exception in the collection sub task " + taskData.getCommandName(), ex);
        }
    }
}

package com.adventnet.sym.server.mdm.command;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.DeviceDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The commands waiting for devices: each command once in MdCommands (by its UUID), and each
 * device it waits for in MdCommandsToDevice, in a command repository (1 the MDM agent's, 6 the
 * Google agent's ...).
 */
public class DeviceCommandRepository {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static DeviceCommandRepository deviceCommandRepository;

    public static DeviceCommandRepository getInstance() {
        if (deviceCommandRepository == null) {
            deviceCommandRepository = new DeviceCommandRepository();
        }
        return deviceCommandRepository;
    }

    /** The id of the command with this UUID, added first if it is not there yet. */
    public Long addCommand(DeviceCommand deviceCommand) throws Exception {
        DataObject commandDO = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), deviceCommand.commandUUID, QueryConstants.EQUAL));
        if (!commandDO.isEmpty()) {
            return (Long) commandDO.getFirstValue("MdCommands", "COMMAND_ID");
        }
        Row row = new Row("MdCommands");
        row.set("COMMAND_UUID", deviceCommand.commandUUID);
        row.set("COMMAND_TYPE", deviceCommand.commandType);
        commandDO = new WritableDataObject();
        commandDO.addRow(row);
        DataAccess.add(commandDO);
        return (Long) row.get("COMMAND_ID");
    }

    /** Queues the command for each device in the repository; a device that has it queued keeps one. */
    public void assignCommandToDevices(Long commandId, List resourceList, int commandRepositoryType) throws Exception {
        Criteria queued = new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN));
        DataObject queuedDO = DataAccess.get("MdCommandsToDevice", queued);
        DataObject newDO = new WritableDataObject();
        for (Object resourceId : resourceList) {
            if (queuedDO.getRow("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)) == null) {
                Row row = new Row("MdCommandsToDevice");
                row.set("RESOURCE_ID", resourceId);
                row.set("COMMAND_ID", commandId);
                row.set("COMMAND_REPOSITORY_TYPE", commandRepositoryType);
                row.set("ADDED_AT", System.currentTimeMillis());
                newDO.addRow(row);
            }
        }
        if (!newDO.isEmpty()) {
            DataAccess.add(newDO);
        }
        LOGGER.log(Level.INFO, "Command {0} queued in repository {1} for {2}", new Object[]{commandId, commandRepositoryType, resourceList});
    }

    private void addCommandToDevices(String commandName, List resourceList, int commandRepositoryType) {
        try {
            DeviceCommand deviceCommand = new DeviceCommand();
            deviceCommand.commandUUID = commandName;
            deviceCommand.commandType = commandName;
            deviceCommand.commandStr = "--";
            assignCommandToDevices(addCommand(deviceCommand), resourceList, commandRepositoryType);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while adding command " + commandName, ex);
        }
    }

    public void addSyncPrivacySettingsCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("SyncPrivacySettings", resourceList, commandRepositoryType);
    }

    public void addSyncDownloadSettingsCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("SyncDownloadSettings", resourceList, commandRepositoryType);
    }

    public void addSecurityInfoCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("SecurityInfo", resourceList, commandRepositoryType);
    }

    public void addAnnouncementSyncCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("SyncAnnouncement", resourceList, commandRepositoryType);
    }

    public void addContentSyncCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("SyncDocuments", resourceList, commandRepositoryType);
    }

    public void addTermsSyncCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("TermsOfUse", resourceList, commandRepositoryType);
    }

    public void addBatteryConfigurationCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("BATTERY_CONFIGURATION", resourceList, commandRepositoryType);
    }

    public void addLocationConfigurationCommand(List resourceList, int commandRepositoryType) {
        addCommandToDevices("LocationConfiguration", resourceList, commandRepositoryType);
    }

    /** The Android agents fetch their settings again. */
    public void addSyncAgentSettingsCommandForAndroid(List resourceList) {
        addCommandToDevices("SyncAgentSettings", resourceList, 1);
    }

    public void addContainerScanCommand(DeviceDetails deviceDetails) {
        addCommandToDevices("AssetScanContainer", Collections.singletonList(deviceDetails.resourceId), 1);
    }

    public void addRestrictionCommandToDevice(DeviceDetails deviceDetails) {
        addCommandToDevices("Restrictions", Collections.singletonList(deviceDetails.resourceId), 1);
    }

    public void addCertificateCommandToDevice(DeviceDetails deviceDetails) {
        addCommandToDevices("CertificateList", Collections.singletonList(deviceDetails.resourceId), 1);
    }

    /** Queues the command for the device in the MDM agent's repository. */
    public void assignCommandToDevice(String commandName, Long resourceId) {
        addCommandToDevices(commandName, Collections.singletonList(resourceId), 1);
    }

    public void addSecurityCommand(List resourceList, String commandName, int commandRepositoryType) {
        addCommandToDevices(commandName, resourceList, commandRepositoryType);
    }

    /** The command with this UUID, built as it is sent. */
    public DeviceCommand getDeviceCommandForUUID(String commandUUID) {
        DeviceCommand deviceCommand = new DeviceCommand();
        deviceCommand.commandUUID = commandUUID;
        deviceCommand.commandType = commandUUID;
        deviceCommand.commandStr = "--";
        return deviceCommand;
    }

    /** The ids of the commands, in the order of the list. */
    public List addCommands(List deviceCommandList) throws Exception {
        List commandIdList = new ArrayList();
        for (Object deviceCommand : deviceCommandList) {
            commandIdList.add(addCommand((DeviceCommand) deviceCommand));
        }
        return commandIdList;
    }

    /**
     * Queues the commands, in the order of the list, for a device known by its UDID (an enrolling
     * device has no resource yet): MdCommandsToUDID.
     */
    public void assignCommandsToDevice(List commandIdList, String udid) throws Exception {
        DataObject dataObject = new WritableDataObject();
        int order = 0;
        for (Object commandId : commandIdList) {
            Row row = new Row("MdCommandsToUDID");
            row.set("UDID", udid);
            row.set("COMMAND_ID", commandId);
            row.set("COMMAND_ORDER", order++);
            row.set("ADDED_AT", System.currentTimeMillis());
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);
        LOGGER.log(Level.INFO, "Commands {0} queued for device {1}", new Object[]{commandIdList, udid});
    }

    /** Drops every command waiting for the device, by resource and by UDID. */
    public void removeAllCommandsForResource(Long resourceId, String udid) throws Exception {
        if (resourceId != null) {
            DataAccess.delete("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL));
        }
        DataAccess.delete("MdCommandsToUDID", new Criteria(Column.getColumn("MdCommandsToUDID", "UDID"), udid, QueryConstants.EQUAL));
    }

    /** The id of the command with this UUID, null when there is none. */
    public Long getCommandID(String commandUUID) {
        try {
            DataObject commandDO = DataAccess.get("MdCommands", new Criteria(Column.getColumn("MdCommands", "COMMAND_UUID"), commandUUID, QueryConstants.EQUAL));
            return commandDO.isEmpty() ? null : (Long) commandDO.getFirstValue("MdCommands", "COMMAND_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the id of command " + commandUUID, ex);
            return null;
        }
    }

    /** The command no longer waits for the device, neither in the repository nor by UDID. */
    public void clearCommandFromDevice(String udid, Long resourceId, String commandUUID, int commandRepositoryType) throws Exception {
        Long commandId = getCommandID(commandUUID);
        if (commandId == null) {
            return;
        }
        DataAccess.delete("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandId, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_REPOSITORY_TYPE"), commandRepositoryType, QueryConstants.EQUAL)));
        DataAccess.delete("MdCommandsToUDID", new Criteria(Column.getColumn("MdCommandsToUDID", "UDID"), udid, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("MdCommandsToUDID", "COMMAND_ID"), commandId, QueryConstants.EQUAL)));
    }

    /** Whether any command still waits for the device of the UDID. */
    public boolean hasDeviceCommandInCacheOrRepo(String udid) throws Exception {
        if (!DataAccess.get("MdCommandsToUDID", new Criteria(Column.getColumn("MdCommandsToUDID", "UDID"), udid, QueryConstants.EQUAL)).isEmpty()) {
            return true;
        }
        DataObject deviceDO = DataAccess.get("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL));
        return !deviceDO.isEmpty() && !DataAccess.get("MdCommandsToDevice", new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"),
                deviceDO.getFirstValue("ManagedDevice", "RESOURCE_ID"), QueryConstants.EQUAL)).isEmpty();
    }

    /** Queues the Shared iPad settings command for the devices. */
    public void addSharedIPadConfiguration(List<Long> resourceList) {
        addCommandToDevices(CommandConstants.MultiUserCommands.SHARED_DEVICE_CONFIGURATION, resourceList, 1);
    }

    /** Queues the default configuration of the MDM agent app for the devices. */
    public void addMDMDefaultAppConfiguration(List<Long> resourceList) {
        addCommandToDevices("MDMDefaultApplicationConfiguration", resourceList, 1);
    }

    /** The id of the command with this UUID, added first if it is not there yet. */
    public Long addCommand(String commandUUID) throws Exception {
        return addCommand(getDeviceCommandForUUID(commandUUID));
    }

    /** The ids of the collections' commands ("<commandName>;Collection=<collection id>"), in the order of the collections. */
    public List getCollectionIdsCommandList(List collectionIds, String commandName) throws Exception {
        List commandIdList = new ArrayList();
        for (Object collectionId : collectionIds) {
            DeviceCommand command = getDeviceCommandForUUID(commandName + ";Collection=" + collectionId);
            command.commandType = commandName;
            commandIdList.add(addCommand(command));
        }
        return commandIdList;
    }

    /** Queues each command for the devices in the MDM agent's repository. */
    public void assignCommandToDevices(List commandIdList, List resourceList) throws Exception {
        for (Object commandId : commandIdList) {
            assignCommandToDevices((Long) commandId, resourceList);
        }
    }

    public void assignCommandToDevices(Long commandId, List resourceList) throws Exception {
        if (resourceList != null && !resourceList.isEmpty()) {
            assignCommandToDevices(commandId, resourceList, 1);
        }
    }

    /** As assignCommandToDevices, a chunk of at most 500 devices at a time. */
    public void assignCommandToDevicesInChunck(List resourceList, Long commandId) throws Exception {
        for (List chunk : com.adventnet.sym.server.mdm.util.MDMUtil.getInstance().splitListIntoSubLists(resourceList, 500)) {
            assignCommandToDevices(commandId, chunk);
        }
    }

    public void addAndroidSyncAppCatalogCmd(List resourceList) {
        addCommandToDevices(CommandConstants.SYNC_APP_CATALOG, resourceList, 1);
    }

    public void addApplicationConfigurationCommand(List resourceList) {
        addCommandToDevices(CommandConstants.MANAGED_APP_CONFIGURATION, resourceList, 1);
    }

    public void addAppPermissionPolicyCommand(List resourceList) {
        addCommandToDevices(CommandConstants.APP_PERMISSION_POLICY, resourceList, 1);
    }
}

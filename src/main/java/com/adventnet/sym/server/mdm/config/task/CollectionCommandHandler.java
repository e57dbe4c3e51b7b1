/*
 * Withdraws pending device commands for collections by turning each collection id into a command
 * key, looking up its command id, and deleting the matching MdCommandsToDevice rows for the given
 * devices.
 */
package com.adventnet.sym.server.mdm.config.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.List;

/**
 * The commands of collections waiting for devices ("<command>;Collection=<collection id>").
 */
public class CollectionCommandHandler {

    /** The collections' commandName commands no longer wait for the devices. */
    public void removeInstallProfileCommandFromDevice(List resourceList, List collectionList, String commandName) throws Exception {
        List commandIds = new java.util.ArrayList();
        for (Object collectionId : collectionList) {
            // For example, commandName "InstallProfile" and collection 10 give the key
            // "InstallProfile;Collection=10". Collections with no command under that key are
            // skipped.
            Long commandId = DeviceCommandRepository.getInstance().getCommandID(commandName + ";Collection=" + collectionId);
            if (commandId != null) {
                commandIds.add(commandId);
            }
        }
        // With no devices or no known commands nothing is deleted. This also keeps an empty IN
        // list out of the query.
        if (resourceList == null || resourceList.isEmpty() || commandIds.isEmpty()) {
            return;
        }
        // Only rows that match both a found command and a listed device are deleted, so other
        // devices keep the same command.
        MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdCommandsToDevice", "COMMAND_ID"), commandIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("MdCommandsToDevice", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN)));
    }
}

/*
 * Queue payload for device-level commands. It adds target UDIDs, a wipe reason, a reset passcode
 * and per-device Android Management Command objects to the common fields of BaseQueueData.
 * QueueHandler serializes it through its getters when posting.
 */
package com.me.mdm.googlemgmt.queue.model;

import com.google.api.services.androidmanagement.v1.model.Command;

import java.util.List;
import java.util.Map;

public class InventoryQueueData extends BaseQueueData {
    private List<String> udids;
    private String wipeReason;
    private String resetPasscode;
    private Map<String, Command> commandsToDevice;

    public Map<String, Command> getCommandsToDevice() {
        return commandsToDevice;
    }

    public void setCommandsToDevice(Map<String, Command> commandsToDevice) {
        this.commandsToDevice = commandsToDevice;
    }

    public List<String> getUdids() {
        return udids;
    }

    public String getResetPasscode() {
        return resetPasscode;
    }

    public void setResetPasscode(String resetPasscode) {
        this.resetPasscode = resetPasscode;
    }
    
    public String getWipeReason() {
        return wipeReason;
    }

    public void setWipeReason(String wipeReason) {
        this.wipeReason = wipeReason;
    }

    public void setUdids(List<String> udids) {
        this.udids = udids;
    }
    /**
     * Sets only the inherited common fields; the fields declared here stay null until their
     * setters are called.
     */
    public void initInventoryProcessorQueue(List<Long> resourceIds, String commandName, Long customerID, Long userID) {
        setResourceIds(resourceIds);
        setCommandName(commandName);
        setCustomerID(customerID);
        setUserID(userID);
    }
}

package com.me.mdm.googlemgmt.queue.model;

import java.util.List;

/**
 * One command for the Google management queue: QueueHandler serialises it with Jackson through its
 * getters (resourceIds, collectionIds, commandName, customerID, userID), and each handler reads it
 * back from that JSON.
 */
public class BaseQueueData {
    private List<Long> resourceIds;
    private List<Long> collectionIds;
    private String commandName;
    private Long customerID;
    private Long userID;

    public List<Long> getResourceIds() {
        return resourceIds;
    }

    public void setResourceIds(List<Long> resourceIds) {
        this.resourceIds = resourceIds;
    }

    public List<Long> getCollectionIds() {
        return collectionIds;
    }

    public void setCollectionIds(List<Long> collectionIds) {
        this.collectionIds = collectionIds;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }
}

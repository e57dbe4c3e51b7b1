/*
 * A plain holder with no logic: every field starts null, setters store the given reference and
 * getters return it as is, so a list or map read back is the same object that was set.
 */
package com.me.mdm.googlemgmt.Model;

import java.util.List;
import java.util.Map;

/**
 * Result of one queued Android Management command for the command processor: the command and
 * customer, and either the API's answer (object) or the resources it succeeded and failed for,
 * with each failure's reason.
 */
public class CommandProcessorModel {
    private String commandName;
    private Long customerID;
    /**
     * Typed as Object, so readers must cast to whatever the setter stored.
     */
    private Object object;
    /**
     * Unlike the batch result models, this list is not created here and stays null until set.
     */
    private List<Long> successResourceIds;
    private List<Long> failedResourceIds;
    /**
     * Keyed by numeric resource id, while the batch models key their failures by the service's
     * string ids.
     */
    private Map<Long, String> failedResourceToErrorReason;
    private List<Long> collectionIds;
    /**
     * A raw Map: no key or value types are checked.
     */
    private Map additionalData;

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

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public List<Long> getSuccessResourceIds() {
        return successResourceIds;
    }

    public void setSuccessResourceIds(List<Long> successResourceIds) {
        this.successResourceIds = successResourceIds;
    }

    public List<Long> getFailedResourceIds() {
        return failedResourceIds;
    }

    public void setFailedResourceIds(List<Long> failedResourceIds) {
        this.failedResourceIds = failedResourceIds;
    }

    public Map<Long, String> getFailedResourceToErrorReason() {
        return failedResourceToErrorReason;
    }

    public void setFailedResourceToErrorReason(Map<Long, String> failedResourceToErrorReason) {
        this.failedResourceToErrorReason = failedResourceToErrorReason;
    }

    public List<Long> getCollectionIds() {
        return collectionIds;
    }

    public void setCollectionIds(List<Long> collectionIds) {
        this.collectionIds = collectionIds;
    }

    public Map getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Map additionalData) {
        this.additionalData = additionalData;
    }
}

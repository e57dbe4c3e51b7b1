package com.adventnet.sym.server.mdm.config.task;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * What one collection sub task works on, read from the task's properties: commandName,
 * resourceList, collectionList, customerId, profileCollectionMap (profile id to collection id)
 * and collectionToApplicableResource (collection id to its devices).
 */
public class CollectionCommandTaskData {

    private final Properties taskProperties;

    public CollectionCommandTaskData(Properties taskProperties) {
        this.taskProperties = taskProperties;
    }

    public Properties getTaskProperties() {
        return taskProperties;
    }

    public String getCommandName() {
        return (String) taskProperties.get("commandName");
    }

    public List getResourceList() {
        return (List) taskProperties.get("resourceList");
    }

    public List getCollectionList() {
        return (List) taskProperties.get("collectionList");
    }

    public Long getCustomerId() {
        return (Long) taskProperties.get("customerId");
    }

    public Map<Long, Long> getProfileCollectionMap() {
        return (Map<Long, Long>) taskProperties.get("profileCollectionMap");
    }

    public HashMap<Long, List> getCollectionToApplicableResource() {
        return (HashMap<Long, List>) taskProperties.get("collectionToApplicableResource");
    }

    /** The profile whose collection this is, null when the task names none. */
    public Long getProfileIdForCollection(Long collectionId) {
        Map<Long, Long> profileCollectionMap = getProfileCollectionMap();
        if (profileCollectionMap != null) {
            for (Map.Entry<Long, Long> entry : profileCollectionMap.entrySet()) {
                if (collectionId.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return taskProperties.toString();
    }
}

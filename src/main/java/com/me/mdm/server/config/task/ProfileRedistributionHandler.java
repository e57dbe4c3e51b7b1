/*
 * Pushes profile or app associations to devices, sending one association request per grouped entry
 * and stopping once a set number of distinct collections has been handled. A listener builds the
 * list of DeviceProfileProperties and hands it, with a command name, to the public constructor.
 * Each entry holds a profile, collection, associating user, customer and a set of device resource
 * IDs. Optional settings go through the setters or the chainable methods before execute() is
 * called. execute() turns each entry into a Properties bag and passes it to
 * ProfileAssociateHandler.
 */
package com.me.mdm.server.config.task;

import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfileRedistributionHandler {

    private static Logger LOGGER = Logger.getLogger("MDMProfileDistributionLog");
    private String featureParam;
    /**
     * Maximum number of distinct collections that execute() will process in one run; it defaults
     * to 5.
     */
    private int collectionLimit = 5;
    private  String commandName;
    /**
     * Entries are processed in list order. The collection limit counts a collection again whenever
     * it differs from the preceding entry's collection, so entries of one collection should sit
     * next to each other.
     */
    private List<DeviceProfileProperties> deviceProfileProperties = new ArrayList<>();
    private boolean isAppConfig=false;

    private ProfileRedistributionHandler(){}
    public ProfileRedistributionHandler(List<DeviceProfileProperties> deviceProfileProperties, String commandName){
        this.commandName = commandName;
        this.deviceProfileProperties = deviceProfileProperties;
    }


    public void setAppConfig(boolean appConfig) {
        isAppConfig = appConfig;
    }
    public void setCollectionLimit(int collectionLimit) {
        this.collectionLimit = collectionLimit;
    }
    public void setFeatureParam(String featureParam) {
        this.featureParam = featureParam;
    }
    public String getFeatureParam() {
        return featureParam;
    }
    public int getCollectionLimit() {
        return collectionLimit;
    }
    public String getCommandName() {
        return commandName;
    }
    public Boolean isAppConfig() {
        return isAppConfig;
    }

    /**
     * Chainable counterparts of the setters; they return this so options can be set in one
     * expression before execute().
     */
    public ProfileRedistributionHandler collectionLimit(int collectionLimit) {
        this.collectionLimit = collectionLimit;
        return this;
    }
    public ProfileRedistributionHandler featureParam(String featureParam) {
        this.featureParam = featureParam;
        return this;
    }
    public ProfileRedistributionHandler commandName(String commandName) {
        this.commandName = commandName;
        return this;
    }
    public ProfileRedistributionHandler appConfig(Boolean isAppConfig) {
        this.isAppConfig = isAppConfig;
        return this;
    }

    public void execute() {
        // An enabled feature param suppresses the redistribution
        if ((MDMUtil.isStringEmpty(featureParam) || !MDMFeatureParamsHandler.getInstance().isFeatureEnabled(featureParam))) {
            int numberOfCollection = 0;
            Long collectionId = null;
            for (DeviceProfileProperties deviceProfileProperty : deviceProfileProperties) {
                // Fresh maps are created per entry, so each association request covers exactly one
                // profile and only this entry's devices.
                HashMap<Long, Long> finalProfileCollectionMap = new HashMap<>();
                HashMap<Long, HashMap> finalProfileProperties = new HashMap<>();
                // A new list holding the entry's devices, so the request does not share the
                // entry's own set.
                List<Long> finalResourceIds = new ArrayList<>(deviceProfileProperty.resourceIds);

                //create redistribution req for devices
                finalProfileCollectionMap.put(deviceProfileProperty.profileId, deviceProfileProperty.collectionId);
                finalProfileProperties.put(deviceProfileProperty.profileId, new HashMap() {{
                    put("associatedByUser", deviceProfileProperty.associatedUserId);
                    put("associatedByUserName", deviceProfileProperty.associatedUserName);
                }});
                Properties properties = new Properties();
                properties.put("resourceList", finalResourceIds);
                properties.put("commandName", commandName);
                properties.put("profileCollectionMap", finalProfileCollectionMap);
                properties.put("isAppConfig", isAppConfig);
                properties.put("customerId", deviceProfileProperty.customerId);
                properties.put("profileProperties", finalProfileProperties);
                properties.put("disableEventLog", true);
                properties.put("isSilentInstall", deviceProfileProperty.isSilentInstall);

                LOGGER.log(Level.INFO, "Associating profile from listener for resource:{0} & properties:{1}",new Object[]{finalResourceIds, properties.toString()});
                ProfileAssociateHandler.getInstance().associateCollectionForResource(properties);

                // The count rises only when the collection changes from the previous entry, and
                // the break comes after that entry has already been associated. Example with limit
                // 2 and entries for collections A, A, B, C: A counts 1, the second A adds nothing,
                // B counts 2 and is sent, then the loop stops, so C is never sent.
                if (!Objects.equals(collectionId, deviceProfileProperty.collectionId)) {
                    numberOfCollection++;
                    //next collection
                    collectionId = deviceProfileProperty.collectionId;
                    if(numberOfCollection >= collectionLimit) {
                        LOGGER.log(Level.INFO, "Collection Limit reached for today {0}", System.currentTimeMillis());
                        break;
                    }

                }
            }
        }
    }

    /**
     * One association unit: a profile and collection sent to a set of devices on behalf of one
     * user and customer. The set drops duplicate resource IDs, so adding a device that is already
     * present changes nothing.
     */
    public static class DeviceProfileProperties {
        private Long profileId;
        private Long collectionId;
        private Set<Long> resourceIds;
        private Long associatedUserId;
        private String associatedUserName;
        private Long customerId;
        private boolean isSilentInstall=false;

        private DeviceProfileProperties(){}

        public DeviceProfileProperties( Long profileId, Long collectionId, Long resourceId, Long associatedUserId, String associatedUserName, Long customerId) {
            this.profileId = profileId;
            this.collectionId = collectionId;
            this.resourceIds = new HashSet<>();
            this.resourceIds.add(resourceId);
            this.associatedUserId = associatedUserId;
            this.associatedUserName = associatedUserName;
            this.customerId = customerId;
        }

        public DeviceProfileProperties silentInstall(boolean isSilentInstall) {
            this.isSilentInstall = isSilentInstall;
            return this;
        }

        public void addResourceId(Long resourceId) {
            this.resourceIds.add(resourceId);
        }

        /**
         * Two entries are equal when collection, associating user, customer and silent-install
         * flag match; profile ID and devices are ignored. This lets contains and indexOf find the
         * existing entry that a new row's device should join.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            DeviceProfileProperties that = (DeviceProfileProperties) o;
             return Objects.equals(collectionId, that.collectionId) &&
                   Objects.equals(associatedUserId, that.associatedUserId) &&
                   Objects.equals(customerId, that.customerId) &&
                   Objects.equals(isSilentInstall, that.isSilentInstall);
        }

        /**
         * Returns the equal entry already in the list, or this object when none is found, so
         * callers can merge a device into the stored entry.
         */
        public DeviceProfileProperties getObjectInList(List<DeviceProfileProperties> list){
            int index=list.indexOf(this);
            return index != -1 ? list.get(index) : this;
        }
    }
}

/*
 * Bean for a test group's JSON form: the ids of its collection, task, custom group, platform and
 * template, its status and times, which OS updates, tp severities and applications it includes,
 * automatic approval, notification settings and download failure counts. The nested Update and
 * NotificationSettings types hold the per-update severities and the mail and push recipients.
 * isValid checks the required inputs and hands the notification part to
 * NotificationSettings.isValid, which in turn reads PushNotificationSettings; both checks are
 * marked @JsonIgnore so they are not written out as a valid property.
 */
package com.me.dc.patch.api.v1.model.deployment;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.me.dc.patch.api.v1.model.settings.PushNotificationSettings;

import java.util.List;
import java.util.Map;

/**
 * A test group: a custom group of computers that gets new patches first (a collection with its
 * automatic deployment task), the updates it takes, its automatic approval and its notifications,
 * as the test group API reads and writes it.
 */
public class TestGroup {

    /**
     * A primitive long, so it reads 0 until set; unlike taskID it cannot be null.
     */
    private long collectionID;
    /**
     * Boxed, so null when no task id has been set.
     */
    private Long taskID;
    private String customGroupName;
    /**
     * Required by isValid, together with platformID and templateID.
     */
    private Long customGroupResID;
    private String description;
    /**
     * Boxed, so a missing value reads null and fails isValid.
     */
    private Integer platformID;
    private Long templateID;
    /**
     * Primitive, so 0 when never set.
     */
    private int collnStatus;
    /**
     * Times are held as strings; this class does no parsing or formatting of them.
     */
    private String createdTime;
    private String modifiedTime;
    /**
     * Not checked by isValid; may stay null.
     */
    private Integer deployPatchesAfter;
    /**
     * driver, bios and definitionUpdates are primitives, false until set, and isValid ignores
     * them.
     */
    private boolean driver;
    private boolean bios;
    private boolean definitionUpdates;
    /**
     * Each Update carries its own severity list; isValid needs this list present but accepts it
     * empty.
     */
    private List<Update> osUpdates;
    /**
     * Must be non-null for isValid; an empty list is allowed.
     */
    private List<Integer> tpSeverities;
    /**
     * Both include app type fields must be non-null for isValid, while osApplications and
     * tpApplications are never checked.
     */
    private Integer includeOSAppType;
    private Integer includeTPAppType;
    private List<Integer> osApplications;
    private List<Integer> tpApplications;
    private Map<Integer, String> applicationNames;
    private NotificationSettings notificationSettings;
    /**
     * When true, approvePatchesAfter must be non-null and at least 0; when false, isValid ignores
     * approvePatchesAfter.
     */
    private boolean enableAutomaticApproval;
    /**
     * Example: with approval on, 0 passes, -1 fails and null fails; with approval off, even -1
     * passes.
     */
    private Integer approvePatchesAfter;
    /**
     * Plain strings for display; this class neither checks nor computes them.
     */
    private String nextApprovalScheduledTime;
    private String approvalCriteriaDescription;
    /**
     * These six counts are primitives and read 0 until a setter is called; isValid ignores them.
     */
    private int downloadFailedFilesCount;
    private int downloadFailedPatchesCount;
    private int downloadFailedDepPatchesCount;
    private int downloadFailedDepPkgsCount;
    private int notApprovedPatchesCount;
    private int recentlyApprovedCount;

    public long getCollectionID() {
        return collectionID;
    }

    public void setCollectionID(long collectionID) {
        this.collectionID = collectionID;
    }

    public Long getTaskID() {
        return taskID;
    }

    public void setTaskID(Long taskID) {
        this.taskID = taskID;
    }

    public String getCustomGroupName() {
        return customGroupName;
    }

    public void setCustomGroupName(String customGroupName) {
        this.customGroupName = customGroupName;
    }

    public Long getCustomGroupResID() {
        return customGroupResID;
    }

    public void setCustomGroupResID(Long customGroupResID) {
        this.customGroupResID = customGroupResID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getPlatformID() {
        return platformID;
    }

    public void setPlatformID(Integer platformID) {
        this.platformID = platformID;
    }

    public Long getTemplateID() {
        return templateID;
    }

    public void setTemplateID(Long templateID) {
        this.templateID = templateID;
    }

    public int getCollnStatus() {
        return collnStatus;
    }

    public void setCollnStatus(int collnStatus) {
        this.collnStatus = collnStatus;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public Integer getDeployPatchesAfter() {
        return deployPatchesAfter;
    }

    public void setDeployPatchesAfter(Integer deployPatchesAfter) {
        this.deployPatchesAfter = deployPatchesAfter;
    }

    public boolean isDriver() {
        return driver;
    }

    public void setDriver(boolean driver) {
        this.driver = driver;
    }

    public boolean isBios() {
        return bios;
    }

    public void setBios(boolean bios) {
        this.bios = bios;
    }

    public boolean isDefinitionUpdates() {
        return definitionUpdates;
    }

    public void setDefinitionUpdates(boolean definitionUpdates) {
        this.definitionUpdates = definitionUpdates;
    }

    public List<Update> getOsUpdates() {
        return osUpdates;
    }

    public void setOsUpdates(List<Update> osUpdates) {
        this.osUpdates = osUpdates;
    }

    public List<Integer> getTpSeverities() {
        return tpSeverities;
    }

    public void setTpSeverities(List<Integer> tpSeverities) {
        this.tpSeverities = tpSeverities;
    }

    public Integer getIncludeOSAppType() {
        return includeOSAppType;
    }

    public void setIncludeOSAppType(Integer includeOSAppType) {
        this.includeOSAppType = includeOSAppType;
    }

    public Integer getIncludeTPAppType() {
        return includeTPAppType;
    }

    public void setIncludeTPAppType(Integer includeTPAppType) {
        this.includeTPAppType = includeTPAppType;
    }

    public List<Integer> getOsApplications() {
        return osApplications;
    }

    public void setOsApplications(List<Integer> osApplications) {
        this.osApplications = osApplications;
    }

    public List<Integer> getTpApplications() {
        return tpApplications;
    }

    public void setTpApplications(List<Integer> tpApplications) {
        this.tpApplications = tpApplications;
    }

    public Map<Integer, String> getApplicationNames() {
        return applicationNames;
    }

    public void setApplicationNames(Map<Integer, String> applicationNames) {
        this.applicationNames = applicationNames;
    }

    public NotificationSettings getNotificationSettings() {
        return notificationSettings;
    }

    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notificationSettings = notificationSettings;
    }

    public boolean isEnableAutomaticApproval() {
        return enableAutomaticApproval;
    }

    public void setEnableAutomaticApproval(Boolean enableAutomaticApproval) {
        this.enableAutomaticApproval = enableAutomaticApproval;
    }

    public Integer getApprovePatchesAfter() {
        return approvePatchesAfter;
    }

    /**
     * Stored as given; the non-negative rule applies only inside isValid.
     */
    public void setApprovePatchesAfter(Integer approvePatchesAfter) {
        this.approvePatchesAfter = approvePatchesAfter;
    }

    public String getNextApprovalScheduledTime() {
        return nextApprovalScheduledTime;
    }

    public void setNextApprovalScheduledTime(String nextApprovalScheduledTime) {
        this.nextApprovalScheduledTime = nextApprovalScheduledTime;
    }

    public String getApprovalCriteriaDescription() {
        return approvalCriteriaDescription;
    }

    public void setApprovalCriteriaDescription(String approvalCriteriaDescription) {
        this.approvalCriteriaDescription = approvalCriteriaDescription;
    }

    public int getDownloadFailedFilesCount() {
        return downloadFailedFilesCount;
    }

    public void setDownloadFailedFilesCount(int downloadFailedFilesCount) {
        this.downloadFailedFilesCount = downloadFailedFilesCount;
    }

    public int getDownloadFailedPatchesCount() {
        return downloadFailedPatchesCount;
    }

    public void setDownloadFailedPatchesCount(int downloadFailedPatchesCount) {
        this.downloadFailedPatchesCount = downloadFailedPatchesCount;
    }

    public int getDownloadFailedDepPatchesCount() {
        return downloadFailedDepPatchesCount;
    }

    public void setDownloadFailedDepPatchesCount(int downloadFailedDepPatchesCount) {
        this.downloadFailedDepPatchesCount = downloadFailedDepPatchesCount;
    }

    public int getDownloadFailedDepPkgsCount() {
        return downloadFailedDepPkgsCount;
    }

    public void setDownloadFailedDepPkgsCount(int downloadFailedDepPkgsCount) {
        this.downloadFailedDepPkgsCount = downloadFailedDepPkgsCount;
    }

    public int getNotApprovedPatchesCount() {
        return notApprovedPatchesCount;
    }

    public void setNotApprovedPatchesCount(int notApprovedPatchesCount) {
        this.notApprovedPatchesCount = notApprovedPatchesCount;
    }

    public int getRecentlyApprovedCount() {
        return recentlyApprovedCount;
    }

    public void setRecentlyApprovedCount(int recentlyApprovedCount) {
        this.recentlyApprovedCount = recentlyApprovedCount;
    }

    /** A group, platform and deployment policy are chosen, the update and application choices are given and the notifications are valid. */
    @JsonIgnore
    public boolean isValid() {
        // The && chain stops at the first failure, so notificationSettings.isValid() runs only
        // after notificationSettings is known to be non-null; for example, every required field
        // set, notifications disabled and approval off gives true even with empty lists.
        return customGroupResID != null && platformID != null && templateID != null && osUpdates != null && tpSeverities != null
                && includeOSAppType != null && includeTPAppType != null && notificationSettings != null && notificationSettings.isValid()
                && (!enableAutomaticApproval || (approvePatchesAfter != null && approvePatchesAfter >= 0));
    }

    /** An operating system update type with the severities chosen for it. */
    public static class Update {

        /**
         * Primitive id, 0 until set; the enclosing class's isValid never looks inside Update
         * objects.
         */
        private int id;
        private String name;
        /**
         * Severities chosen for this update type; nothing in this class checks them.
         */
        private List<Integer> severities;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Integer> getSeverities() {
            return severities;
        }

        public void setSeverities(List<Integer> severities) {
            this.severities = severities;
        }
    }

    /** E-mail and push notifications of the group's deployments. */
    public static class NotificationSettings {

        /**
         * Primitive, so notifications are off unless set to true.
         */
        private boolean enabled;
        private List<String> emailAddressList;
        /**
         * Checked only when notifications are enabled; its own enabled flag decides whether
         * userList matters.
         */
        private PushNotificationSettings pushNotificationSettings;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public List<String> getEmailAddressList() {
            return emailAddressList;
        }

        public void setEmailAddressList(List<String> emailAddressList) {
            this.emailAddressList = emailAddressList;
        }

        public PushNotificationSettings getPushNotificationSettings() {
            return pushNotificationSettings;
        }

        public void setPushNotificationSettings(PushNotificationSettings pushNotificationSettings) {
            this.pushNotificationSettings = pushNotificationSettings;
        }
        /** Enabled notifications need at least one e-mail address, each with an @, and the push settings. */
        @JsonIgnore
        public boolean isValid() {
            // When disabled, the settings are valid whatever the address list and push settings
            // hold, even null.
            if (!enabled) {
                return true;
            }
            // An empty address list fails as well as a null one, and push settings must be present
            // even if push itself is off.
            if (emailAddressList == null || emailAddressList.isEmpty() || pushNotificationSettings == null) {
                return false;
            }
            for (String address : emailAddressList) {
                // indexOf('@') < 1 rejects both a missing @ (index -1) and a leading one (index
                // 0): "a@b" passes, "@b" and "ab" fail, and a null entry fails before indexOf is
                // called.
                if (address == null || address.indexOf('@') < 1) {
                    return false;
                }
            }
            // With push off this is true; with push on it needs a non-null user list, but an empty
            // list passes. PushNotificationSettings starts with an empty list, so null only comes
            // from setUserList(null).
            return !pushNotificationSettings.isEnabled() || pushNotificationSettings.getUserList() != null;
        }
    }
}

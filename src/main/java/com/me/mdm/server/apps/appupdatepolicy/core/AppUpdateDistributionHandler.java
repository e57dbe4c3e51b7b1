/*
 * Distributes pending app updates for one customer by turning prefetched group, device and
 * app-group DataObjects into collection associations. executeAppUpdateDistribution reads those
 * DataObjects from the properties, splits the packages into AFW and non-AFW, and handles each app
 * group in turn. For each one it narrows groups and devices to those still needing the update and
 * maps them to their approved collections. It then calls ProfileAssociateHandler to push silently
 * or distribute through the catalog. Private helpers pull distinct ID columns out of DataObjects,
 * and others build queries for failed app updates and per-resource deployment configs. The only
 * shared state is the lazily built singleton and the logger.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.AppInstallationStatusHandler;
import com.adventnet.sym.server.mdm.apps.MDMAppMgmtHandler;
import com.adventnet.sym.server.mdm.config.ProfileAssociateHandler;
import com.adventnet.sym.server.mdm.group.MDMGroupHandler;
import com.adventnet.sym.server.mdm.util.JSONUtil;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;
import com.me.mdm.server.deployment.policy.AppDeploymentPolicyImpl;
import com.me.mdm.server.factory.MDMApiFactoryProvider;
import com.me.mdm.server.util.MDMFeatureParamsHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppUpdateDistributionHandler {

        /**
         * Single shared instance, created on the first getInstance call and returned by every
         * later call.
         */
        private static AppUpdateDistributionHandler appUpdateDistributionHandler = null;
        private static Logger logger = Logger.getLogger("MDMAppUpdateMgmtLogger");

        public static AppUpdateDistributionHandler getInstance() {
            if (appUpdateDistributionHandler == null) {
                appUpdateDistributionHandler = new AppUpdateDistributionHandler();
            }
            return appUpdateDistributionHandler;
        }

    /**
     * @param distributionProperties properties required for (anytime/scheduled) distribution
     * @param customerID customer id of the customer
     * @throws Exception
     */
    public void executeAppUpdateDistribution(Properties distributionProperties, Long customerID) throws Exception {
        // Every exception thrown inside is caught and logged at the end, so callers never see it
        // despite the throws clause. A failure on one app group also ends processing of all
        // remaining app groups.
        try {
            logger.log(Level.INFO, "Distribution Properties:{0} for customer {1}", new Object[]{distributionProperties.get("anytimeDistribution"), customerID});

            Properties properties = null;
            List<Long> totalGroupList;
            //Prefetching group list
            totalGroupList = fetchGroupList((DataObject) distributionProperties.get("groupDO"));
            logger.log(Level.INFO, "Fetched group list from distributionProperties: {0}", new Object[]{totalGroupList});
            //Prefetching resources list
            List<Long> totalResourceList = fetchResourceList((DataObject) distributionProperties.get("resourceDO"));
            logger.log(Level.INFO, "Fetched resource list from distributionProperties: {0}", new Object[]{totalResourceList});
            //Prefetching app group list
            DataObject appGroupDO = (DataObject) distributionProperties.get("appGroupDO");
            List<Long> totalAppGroupList = fetchAppGroupIDList(appGroupDO);
            String anytimeDistribution = (String) distributionProperties.get("anytimeDistribution");
            // Only the exact string "true" selects anytime distribution; any other value keeps the
            // scheduled mode set below.
            boolean anytime = anytimeDistribution.equals("true");
            //splitting afw apps
            Map splitApps = AppUpdatePolicyDBHandler.getInstance().splitAFWAppsFromGivenApps(fetchPackageIDList(appGroupDO));
            List<Long> nonAFWApps = (List<Long>) splitApps.get("NON_AFW_APPS");
            List<Long> AFWApps = (List<Long>) splitApps.get("AFWApps");
            logger.log(Level.INFO, "Fetched app list from distributionProperties: {0},non Afw Apps :{1},Afw Apps :{2}", new Object[]{totalAppGroupList, nonAFWApps, AFWApps});
            //Fetching profiles to Applications associations
            HashMap<Long, Long> packageProfileMap = AppUpdatePolicyDBHandler.getInstance().getPackageProfileMap(totalAppGroupList);
            // Each app group ID here comes from an MdPackageToAppGroup row in appGroupDO, so the
            // row lookup on the next line finds a match.
            for (Long appGroupID : totalAppGroupList) {
                Row mdPackageRow = appGroupDO.getRow("MdPackageToAppGroup", new Criteria(new Column("MdPackageToAppGroup", "APP_GROUP_ID"), (Object) appGroupID, QueryConstants.EQUAL));
                Long packageId = (Long) mdPackageRow.get("PACKAGE_ID");
                Long profileId = packageProfileMap.get(packageId);
                Row mdPackageUserRow = appGroupDO.getRow("MdPackage", new Criteria(new Column("MdPackage", "PACKAGE_ID"), (Object) packageId, QueryConstants.EQUAL));
                // The user who added the package, taken from PACKAGE_ADDED_BY, becomes the
                // logged-on user recorded for the association.
                Row userRow = appGroupDO.getRow("AaaUser", new Criteria(new Column("AaaUser", "USER_ID"), mdPackageUserRow.get("PACKAGE_ADDED_BY"), QueryConstants.EQUAL));
                Long userID = (Long) userRow.get("USER_ID");
                String userName = (String) userRow.get("FIRST_NAME");
                // Built fresh for each app group and cloned again per collection below, so
                // collection-specific keys never carry over to another collection or app group.
                properties = new Properties();
                properties.put("packageId", packageId);
                properties.put("appGroupId", appGroupID);
                properties.put("customerId", customerID);
                boolean isAFW = AFWApps.contains(packageId);
                if(isAFW){
                    // Only AFW packages get associateToDevice set to false; for other packages the
                    // key is left absent.
                    properties.put("associateToDevice", false);
                }
                properties.put("isAppConfig", true);
                properties.put("profileId", profileId);
                properties.put("isSchedule", true);
                if (anytime) {
                    properties.put("isSchedule", false);
                }
                properties.put("loggedOnUserName", userName);
                properties.put("loggedOnUser", userID);
                properties.put("profileOrigin", true);
                // The slot window is copied only when both its start and end are present; a lone
                // start or end is ignored.
                if (distributionProperties.containsKey("slotStartTime") && distributionProperties.containsKey("slotEndTime")) {
                    properties.put("slotStartTime", distributionProperties.get("slotStartTime"));
                    properties.put("slotEndTime", distributionProperties.get("slotEndTime"));
                }
                ArrayList<Long> groupList = null;
                // Work happens only if at least one of the two prefetched lists has entries.
                // Example: groups [] and devices [D1] still enters this block, and only the device
                // path can produce associations.
                if (((!totalGroupList.isEmpty() && totalGroupList.size() != 0) && totalGroupList != null) || ((!totalResourceList.isEmpty() && totalResourceList.size() != 0) && totalResourceList != null)) {
                    if ((!totalGroupList.isEmpty() && totalGroupList.size() > 0) && totalGroupList != null) {

                        // Passes the groups as a JSON array string together with the anytime flag,
                        // and gets back only the groups still waiting for this app group's update.
                        groupList = (ArrayList<Long>) MDMAppMgmtHandler.getInstance().getYetToUpdateCG(appGroupID, JSONUtil.getInstance().convertListToJSONArray(totalGroupList).toString(), anytime);
                        logger.log(Level.INFO, "Yet To Update resource group list:{0}", groupList);
                    }
                    // Starts empty instead of null, so the removeAll and emptiness checks below
                    // work when no devices were prefetched.
                    ArrayList<Long> resourceList = new ArrayList<>();
                    if ((!totalResourceList.isEmpty() && totalResourceList.size() > 0) && totalResourceList != null) {
                        resourceList = (ArrayList<Long>) MDMAppMgmtHandler.getInstance().getYetToUpdateDevices(appGroupID, JSONUtil.getInstance().convertListToJSONArray(totalResourceList).toString(), anytime);
                        logger.log(Level.INFO, "Yet To Update resource  list:{0}", resourceList);
                    }
                    AppUpdateToCGHandler appUpdateToCGHandler = new AppUpdateToCGHandler();
                    AppUpdatesToDeviceHandler appUpdatesToDeviceHandler = new AppUpdatesToDeviceHandler();

                    // removing devices that are part of the groups from resources list.
                    List<Long> groupResourceList = null;
                    // Devices that belong to a yet-to-update group are dropped from the direct
                    // device list, so they are handled only through the group path. Example: group
                    // G1 holds D1 and D2, and resourceList [D1, D3] becomes [D3].
                    if ((groupList != null && !groupList.isEmpty()) && groupList.size() > 0) {
                        // Passes a copy, so groupList keeps its contents for the
                        // approved-collection lookup below no matter what the helper does with its
                        // argument.
                        List<Long> fetchDeviceFromGroupList = (List<Long>) groupList.clone();
                        groupResourceList = MDMGroupHandler.getInstance().getDeviceListFromResourceList(fetchDeviceFromGroupList);
                        resourceList.removeAll(groupResourceList);
                    }

                    Map<Long, List<Long>> appCollnToGroups = new HashMap<>(); //grouplist after fetching approved collection.
                    if (groupList != null && !groupList.isEmpty()) {
                        // Maps each approved collection ID to the yet-to-update groups that have
                        // that collection approved.
                        appCollnToGroups = appUpdateToCGHandler.getApprovedCollectionForResource(appGroupID, groupList);
                        logger.log(Level.INFO, "Group list after fetching approved collection {0}", new Object[]{appCollnToGroups});
                    }

                    Map<Long, List<Long>> appCollnToDevice = new HashMap<>(); //distribution list after fetching approved collection
                    if (resourceList != null && !resourceList.isEmpty() && resourceList.size() != 0) {
                        // For AFW apps the device path runs only when either feature flag is on.
                        // Otherwise appCollnToDevice stays empty and the device loop below does
                        // nothing for this app group.
                        if (isAFW && !(MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableAppUpdatePolicyForAFWCatalogApps") || MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("EnableAppUpdatePolicyForAFWCatalogAppsGlobally"))) {
                            logger.log(Level.INFO, "AFW catalog apps feature param not enabled to initialize device list appGrpId -> {0}", new Object[]{appGroupID});
                        }else{
                            appCollnToDevice = appUpdatesToDeviceHandler.getApprovedCollectionForResource(appGroupID, resourceList);
                            logger.log(Level.INFO, "Device list after fetching approved collection {0}", new Object[]{appCollnToDevice});
                        }

                    }

                    // Now the group list contains the approved apps and Devices list with approved apps
                    AppInstallationStatusHandler appInstallationStatusHandler = new AppInstallationStatusHandler();
                    AppDeploymentPolicyImpl appDeploymentPolicy = new AppDeploymentPolicyImpl();
                    // For each approved collection reached through groups, three associations
                    // follow in order. First the groups with silent-install deployment get a
                    // silent push. Next come the chosen devices inside the catalog groups. Last
                    // the catalog groups themselves get a non-silent association.
                    for (Long collectionId : appCollnToGroups.keySet()) {
                        logger.log(Level.INFO, "Initiating app Update for app Group Id:{0} and package ID:{1} via group", new Object[]{appGroupID, packageId});
                        List<Long> resourceGroupList = appDeploymentPolicy.getSilentInstallDeployedResources(appCollnToGroups.get(collectionId), profileId, null);
                        // This is the list stored in appCollnToGroups, not a copy. Removing the
                        // silent groups therefore also shrinks the map entry that the groupList
                        // property and the device loop below read.
                        List<Long> catalogDistributeList = appCollnToGroups.get(collectionId);
                        catalogDistributeList.removeAll(resourceGroupList);

                        // The clone keeps per-collection keys such as collectionId and
                        // resourceList out of the base properties; Properties.clone copies the
                        // table but shares its values.
                        Properties approvedAppToGroupProperties = (Properties) properties.clone();
                        approvedAppToGroupProperties.put("groupList", appCollnToGroups.get(collectionId));
                        approvedAppToGroupProperties.put("collectionId", collectionId);
                        HashMap profileToCollectionMap = new HashMap<>();
                        profileToCollectionMap.put(profileId, collectionId);
                        approvedAppToGroupProperties.put("isNotify", false);
                        approvedAppToGroupProperties.put("profileCollectionMap", profileToCollectionMap);
                        approvedAppToGroupProperties.put("isSilentInstall", true);
                        approvedAppToGroupProperties.put("resourceList", resourceGroupList);

                        // Silently push the app via group to the silent install deployed groups
                        if (!resourceGroupList.isEmpty() && resourceGroupList != null && resourceGroupList.size() != 0) {
                            logger.log(Level.INFO, "Associate collection for resource Group called from app update distribution handler");
                            ProfileAssociateHandler.getInstance().associateCollectionForGroup(approvedAppToGroupProperties);
                        }
                        // For the devices of the catalog distribute groups
                        List<Long> appAssociateResList;
                        appAssociateResList = new ArrayList<>();
                        // Expands the remaining catalog groups into their member devices.
                        List<Long> catalogResList = MDMGroupHandler.getInstance().getDeviceListFromResourceList(catalogDistributeList);
                        // In case of AFW catalog apps.
                        if (isAFW && (MDMFeatureParamsHandler.getInstance().isFeatureEnabled("EnableAppUpdatePolicyForAFWCatalogApps") || MDMApiFactoryProvider.getMDMUtilAPI().isFeatureAllowedForUser("EnableAppUpdatePolicyForAFWCatalogAppsGlobally"))) {
                            //fetching devices without already installed app in catalog
                            List catalogInstalledDevices = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, catalogResList);
                            catalogResList.removeAll(catalogInstalledDevices);
                            appAssociateResList = catalogResList;
                            approvedAppToGroupProperties.put("isSilentInstall", false);
                        } else if (!isAFW) { // In case of non-AFW apps
                            appAssociateResList = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, catalogResList); //Devices having App.
                            appAssociateResList.removeAll(MDMGroupHandler.getInstance().getDeviceListFromResourceList(resourceGroupList)); // To exclude the silently pushed devices
                            approvedAppToGroupProperties.put("isSilentInstall", true);
                        }
                        approvedAppToGroupProperties.put("resourceList", appAssociateResList);
                        if (!appAssociateResList.isEmpty() && appAssociateResList.size() > 0) {
                            logger.log(Level.INFO, "Associate collection for already installed devices-Group called from app update distribution handler. resList size {0}", appAssociateResList.size());
                            ProfileAssociateHandler.getInstance().associateCollectionForResource(approvedAppToGroupProperties);
                        }
                        // The same properties object is reused, so isSilentInstall and
                        // resourceList are reset before the catalog-group association.
                        approvedAppToGroupProperties.put("isSilentInstall", false);
                        approvedAppToGroupProperties.put("resourceList", catalogDistributeList);

                        if (!catalogDistributeList.isEmpty() && catalogDistributeList != null && catalogDistributeList.size()>0) {
                            logger.log(Level.INFO, "Associate collection for catalog distribute Group called from app update distribution handler");
                            ProfileAssociateHandler.getInstance().associateCollectionForGroup(approvedAppToGroupProperties);
                        }
                    }


                    // Push the updates to devices without group and already approved apps
                    List<Long> appInstalledDevices = appInstallationStatusHandler.getAppInstalledDevices(appGroupID, totalResourceList); //Devices Having App for all.
                    for (Long collectionId : appCollnToDevice.keySet()) {
                        logger.log(Level.INFO, "Initiating app Update for app Group Id:{0} and package ID:{1} via device", new Object[]{appGroupID, packageId});
                        // The copy keeps retainAll from shrinking the shared list. Example:
                        // installed [D1, D3, D5] and collection devices [D3, D4] leave [D3].
                        List<Long> alreadyInstalledDevices = new ArrayList<>(appInstalledDevices);
                        alreadyInstalledDevices.retainAll(appCollnToDevice.get(collectionId));
                        List<Long> resourceDeviceList = appDeploymentPolicy.getSilentInstallDeployedResources(appCollnToDevice.get(collectionId), profileId, null); //Devices to be silently installed
                        // Again the map's own list, so the removals below change
                        // appCollnToDevice's entry as well.
                        List<Long> catalogDistributeList = appCollnToDevice.get(collectionId);
                        // Devices silently installed below (non-AFW apps) are not distributed via catalog
                        if (!isAFW) {
                            catalogDistributeList.removeAll(resourceDeviceList);
                        }
                        // When the same collection is also distributed via groups
                        if (appCollnToGroups.get(collectionId) != null) {
                            List<Long> resourceGroupList = appDeploymentPolicy.getSilentInstallDeployedResources(appCollnToGroups.get(collectionId), profileId, null);
                            List<Long> silentlyInstalledResourcesInGroup = MDMGroupHandler.getInstance().getDeviceListFromResourceList(resourceGroupList);
                            //For catalog resources
                            // This is for the devices to be silently installed
                            catalogDistributeList.removeAll(resourceDeviceList);

                            // This is for the devices with installed app
                            catalogDistributeList.removeAll(alreadyInstalledDevices);


                            // To remove the devices silently pushed from group.
                            resourceDeviceList.removeAll(silentlyInstalledResourcesInGroup);
                            alreadyInstalledDevices.removeAll(silentlyInstalledResourcesInGroup);

                        }
                        Properties approvedAppToResourceProperties = (Properties) properties.clone();
                        approvedAppToResourceProperties.put("collectionId", collectionId);
                        HashMap profileToCollectionMap = new HashMap<>();
                        profileToCollectionMap.put(profileId, collectionId);
                        approvedAppToResourceProperties.put("isNotify", false);
                        approvedAppToResourceProperties.put("profileCollectionMap", profileToCollectionMap);
                        approvedAppToResourceProperties.put("isSilentInstall", true);
                        approvedAppToResourceProperties.put("isNotify", false);
                        // The set removes duplicates when a device is both silent-install deployed
                        // and already has the app installed. Example: [D3, D4] plus [D3] gives
                        // {D3, D4}. For AFW apps it stays empty, so no silent push happens.
                        HashSet finalResource = new HashSet<>();
                        // Adding resource list - silently pushing only for non-AFW apps.
                        if(!isAFW){
                            finalResource.addAll(resourceDeviceList);
                            finalResource.addAll(alreadyInstalledDevices);
                        }

                        approvedAppToResourceProperties.put("resourceList", new ArrayList<>(finalResource));

                        // Silently push the app via resource to the silent install deployed and already installed devices
                        if (!finalResource.isEmpty() && finalResource != null && finalResource.size() > 0) {
                            logger.log(Level.INFO, "Associate collection for resource called from app update distribution handler");
                            ProfileAssociateHandler.getInstance().associateCollectionForResource(approvedAppToResourceProperties);
                        }

                        // For the devices with catalog distribution status
                        approvedAppToResourceProperties.remove("deviceMap");
                        approvedAppToResourceProperties.put("isSilentInstall", false);
                        List<Long> approvedCollnResourceList = catalogDistributeList;
                        // Devices that already have the app are removed, so catalog distribution
                        // reaches only devices without it. For non-AFW apps those devices were
                        // included in the silent push above.
                        approvedCollnResourceList.removeAll(alreadyInstalledDevices); // Devices without already installed apps from approved collection
                        approvedAppToResourceProperties.put("resourceList", approvedCollnResourceList);
                        if (!approvedCollnResourceList.isEmpty() && approvedCollnResourceList != null && approvedCollnResourceList.size() > 0) {
                            logger.log(Level.INFO, "Associate collection for  catalog distribute resource called from app update distribution handler");
                            ProfileAssociateHandler.getInstance().associateCollectionForResource(approvedAppToResourceProperties);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Logs at SEVERE and returns normally, so the caller cannot tell a partial run from a
            // complete one.
            logger.log(Level.SEVERE, "Exception in App Update Distribution Handler", ex);
        }
    }

    /**
     * Collects the distinct GROUP_ID values of the RecentProfileForGroup rows through a set, so
     * duplicates collapse. An empty DataObject yields an empty list.
     */
    private List<Long> fetchGroupList(DataObject groupDO) throws DataAccessException {
        List<Long> totalGroupList = new ArrayList<>();
        if (!groupDO.isEmpty()) {
            totalGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(groupDO.getRows("RecentProfileForGroup"), "GROUP_ID"));
        }
        return totalGroupList;
    }

    /**
     * Collects the distinct RESOURCE_ID values of the RecentProfileForResource rows; an empty
     * DataObject yields an empty list.
     */
    private List<Long> fetchResourceList(DataObject resourceDO) throws DataAccessException {
        List<Long> totalResourceList = new ArrayList<>();
        if (!resourceDO.isEmpty()) {
            totalResourceList.addAll(MDMDBUtil.getColumnValuesAsSet(resourceDO.getRows("RecentProfileForResource"), "RESOURCE_ID"));
        }
        return totalResourceList;
    }

    /**
     * Filters MdAppCatalogToGroup rows to the given resource IDs with an IN criteria and returns
     * their distinct APP_GROUP_ID values. The row iterator is built before the emptiness check,
     * which only decides whether it is read.
     */
    private List<Long> fetchAppGroupIDListToGroup(DataObject appGroupDO, List<Long> resourceList) throws DataAccessException {
        List<Long> totalAppGroupList = new ArrayList<>();
        Criteria resourceCriteria=new Criteria(Column.getColumn("MdAppCatalogToGroup", "RESOURCE_ID"), resourceList.toArray(),QueryConstants.IN);
        Iterator appGroupIterator=appGroupDO.getRows("MdAppCatalogToGroup",resourceCriteria);
        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupIterator, "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }

    /**
     * Same as the group variant, but reads MdAppCatalogToResource rows for the given devices.
     */
    private List<Long> fetchAppGroupIDListToDevice(DataObject appGroupDO, List<Long> resourceList) throws DataAccessException {
        List<Long> totalAppGroupList = new ArrayList<>();
        Criteria resourceCriteria=new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceList.toArray(),QueryConstants.IN);
        Iterator appGroupIterator=appGroupDO.getRows("MdAppCatalogToResource",resourceCriteria);
        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupIterator, "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }

    /**
     * Distinct PACKAGE_ID values from MdPackageToAppGroup. They feed the AFW split, which is
     * checked later against each app group's package ID.
     */
    private List<Long> fetchPackageIDList(DataObject appGroupDO) throws DataAccessException {
        List<Long> totalPackageList = new ArrayList<>();
        if (!appGroupDO.isEmpty()) {
            totalPackageList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupDO.getRows("MdPackageToAppGroup"), "PACKAGE_ID"));
        }
        return totalPackageList;
    }

    /**
     * Takes the policy ID from the first AutoAppUpdatePackageConfig row. When the DataObject is
     * empty the ID stays null and is still passed on to the query. Returns the failed app group
     * IDs as a set.
     */
    private HashSet fetchUnsuccessfulAppsInPreviousSchedule(DataObject scheduledDO, List<Long> resourceList) throws DataAccessException {
        HashSet<Long> unsuccessfulAppList = new HashSet<>();
        Long appUpdatePolicyID = null;
        if (!scheduledDO.isEmpty()) {
            Row appUpdatePolicyRow = scheduledDO.getFirstRow("AutoAppUpdatePackageConfig");
            appUpdatePolicyID = (Long) appUpdatePolicyRow.get("APP_UPDATE_CONF_ID");
        }
        logger.log(Level.INFO, "Going to fetch failed apps for the policy {0}", new Object[]{appUpdatePolicyID});
        unsuccessfulAppList.addAll(fetchUnsuccessfulApps(appUpdatePolicyID, resourceList));
        return unsuccessfulAppList;
    }

    /**
     * First narrows the query in the database to the policy, rows where no update is available,
     * and the given devices. A second in-memory filter then keeps the rows with
     * APPROVED_VERSION_STATUS 3 or 4 whose published app differs from the approved one or whose
     * installed app differs from the published one. Example: status 3, published 10, approved 10,
     * installed 9 is kept because installed differs from published.
     */
    private List<Long> fetchUnsuccessfulApps(Long appUpdatePolicyID, List<Long> resourceList) throws DataAccessException {
        List<Long> unsuccessfulAppList = new ArrayList<>();

        SelectQuery failedAppQuery = getSelectQueryForUnsuccessfulAppsToDevice();
        Criteria appUpdatePolicyCriteria = new Criteria(Column.getColumn("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID"), appUpdatePolicyID, QueryConstants.EQUAL);
        Criteria isUpdateNotAvailableResourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"), Boolean.FALSE, QueryConstants.EQUAL);
        Criteria resourceCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);

        failedAppQuery.setCriteria(appUpdatePolicyCriteria.and(isUpdateNotAvailableResourceCriteria).and(resourceCriteria));

        DataObject failedAppDO = MDMUtil.getPersistence().get(failedAppQuery);
        if (!failedAppDO.isEmpty()) {
            Criteria installedAndFailedAppsCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "INSTALLED_APP_ID"), Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"), QueryConstants.NOT_EQUAL);
            Criteria catalogAndFailedAppsCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"), Column.getColumn("MdAppCatalogToResource", "APPROVED_APP_ID"), QueryConstants.NOT_EQUAL);
            Criteria updateDistributedCriteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "APPROVED_VERSION_STATUS"), new Integer[]{3, 4}, QueryConstants.IN);
            Criteria DOCriteria = updateDistributedCriteria.and(catalogAndFailedAppsCriteria.or(installedAndFailedAppsCriteria));

            Iterator failedAppsIterator = failedAppDO.getRows("MdAppCatalogToResource", DOCriteria);
            unsuccessfulAppList.addAll(MDMDBUtil.getColumnValuesAsSet(failedAppsIterator, "APP_GROUP_ID"));
        }
        logger.log(Level.INFO, "Failed apps fetched are {0}", new Object[]{unsuccessfulAppList});
        return unsuccessfulAppList;
    }

    /**
     * Chains inner joins from the update package list to app groups on PACKAGE_ID, then to
     * per-device catalog rows on APP_GROUP_ID, then to their extension rows on RESOURCE_ID and
     * APP_GROUP_ID. A package appears only when every link in that chain has a row. No criteria
     * are set here, since the caller adds them.
     */
    private SelectQuery getSelectQueryForUnsuccessfulAppsToDevice() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AutoAppUpdatePackageList"));
        selectQuery.addJoin(new Join("AutoAppUpdatePackageList", "MdPackageToAppGroup", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdPackageToAppGroup", "MdAppCatalogToResource", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addJoin(new Join("MdAppCatalogToResource", "MdAppCatalogToResourceExtn", new String[]{"RESOURCE_ID", "APP_GROUP_ID"}, new String[]{"RESOURCE_ID", "APP_GROUP_ID"}, Join.INNER_JOIN));
        selectQuery.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "PUBLISHED_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "INSTALLED_APP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "APP_GROUP_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "RESOURCE_ID"));
        selectQuery.addSelectColumn(Column.getColumn("MdAppCatalogToResourceExtn", "IS_UPDATE_AVAILABLE"));
        return selectQuery;
    }

    /**
     * Loads the deployment config rows of the given resources and inner-joins each to the
     * AppDeploymentPolicy whose DEPLOYMENT_POLICY_ID equals its DEPLOYMENT_CONFIG_ID. Configs
     * without a matching policy are left out.
     */
    private DataObject getDeploymentConfigOfApp(List resourceList) throws DataAccessException {
        SelectQuery depolymentSelectQuery=new SelectQueryImpl(Table.getTable("MDMResourceToDeploymentConfigs"));
        Criteria resourceCriteria=new Criteria(new Column("MDMResourceToDeploymentConfigs", "RESOURCE_ID"),resourceList.toArray(),QueryConstants.IN);
        depolymentSelectQuery.addJoin(new Join("MDMResourceToDeploymentConfigs","AppDeploymentPolicy",new String[]{"DEPLOYMENT_CONFIG_ID"},new String[]{"DEPLOYMENT_POLICY_ID"},Join.INNER_JOIN));
        depolymentSelectQuery.setCriteria(resourceCriteria);
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "RESOURCE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "PROFILE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "CONFIG_SOURCE_ID"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("MDMResourceToDeploymentConfigs", "DEPLOYMENT_CONFIG_SOURCE"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "FORCE_APP_INSTALL"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "EMAIL_NOTIFY_END_USER"));
        depolymentSelectQuery.addSelectColumn(Column.getColumn("AppDeploymentPolicy", "DEPLOYMENT_POLICY_ID"));
        DataObject deploymentConfigDO = MDMUtil.getPersistence().get(depolymentSelectQuery);
        return deploymentConfigDO;
    }

    /**
     * Distinct APP_GROUP_ID values from MdPackageToAppGroup; this list drives the per-app-group
     * loop of the distribution.
     */
    private List<Long> fetchAppGroupIDList(DataObject appGroupDO) throws DataAccessException {
        List<Long> totalAppGroupList = new ArrayList<>();
        if (!appGroupDO.isEmpty()) {
            totalAppGroupList.addAll(MDMDBUtil.getColumnValuesAsSet(appGroupDO.getRows("MdPackageToAppGroup"), "APP_GROUP_ID"));
        }
        return totalAppGroupList;
    }


}

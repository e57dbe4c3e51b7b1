/*
 * Reads app update policy data: which packages the policies and their versions name, which apps
 * are managed Google Play, which policies are associated to all of a customer's devices, which app
 * profile distributes a package, and which packages some policy of a customer names.
 * getPackageConfigQuery is the shared base; it joins a collection's configuration to its app rows,
 * and the callers add the columns they need. Each lookup runs one query, except
 * getSetOfAppsInGivenPolicies, which may run two. Results are returned as plain lists, sets and
 * maps.
 */
package com.me.mdm.server.apps.appupdatepolicy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.mdm.server.apps.appupdatepolicy.model.AppUpdatePolicyNetworkListenerModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * App update policies: profiles of PROFILE_TYPE 12 whose collections hold an
 * AutoAppUpdatePackageConfig and its apps (AutoAppUpdatePackageList), and where they are
 * associated (RecentProfileForCustomer: all devices of the customer).
 */
public class AppUpdatePolicyDBHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    /**
     * Created lazily and shared; the handler keeps no state.
     */
    private static AppUpdatePolicyDBHandler appUpdatePolicyDBHandler = null;

    public static AppUpdatePolicyDBHandler getInstance() {
        if (appUpdatePolicyDBHandler == null) {
            appUpdatePolicyDBHandler = new AppUpdatePolicyDBHandler();
        }
        return appUpdatePolicyDBHandler;
    }

    /** The packages of the policies (profile ids), as their latest collections name them. */
    public Collection<Long> getSetOfAppsInGivenPolicies(Collection<Long> profileIds) throws Exception {
        Set<Long> packageIds = new LinkedHashSet<>();
        // null or empty input returns an empty set without querying.
        if (profileIds == null || profileIds.isEmpty()) {
            return packageIds;
        }
        Map<Long, Long> latestCollections = new HashMap<>();
        SelectQuery collections = new SelectQueryImpl(Table.getTable("ProfileToCollection"));
        collections.setCriteria(new Criteria(Column.getColumn("ProfileToCollection", "PROFILE_ID"), profileIds.toArray(), QueryConstants.IN));
        collections.addSelectColumn(Column.getColumn("ProfileToCollection", "PROFILE_ID"));
        collections.addSelectColumn(Column.getColumn("ProfileToCollection", "COLLECTION_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(collections);
        while (dataSet.next()) {
            // A profile has one row per version, and merge with Math::max keeps the largest
            // COLLECTION_ID as the latest; rows (P, 40) and (P, 55) leave 55.
            latestCollections.merge((Long) dataSet.getValue("PROFILE_ID"), (Long) dataSet.getValue("COLLECTION_ID"), Math::max);
        }
        // If no profile matched, getPackagesOfCollections gets an empty collection and returns
        // without querying.
        packageIds.addAll(getPackagesOfCollections(latestCollections.values()));
        return packageIds;
    }

    /** The packages the policy versions (collections) name. */
    public List<Long> getPackagesOfCollections(Collection<Long> collectionIds) throws Exception {
        List<Long> packageIds = new ArrayList<>();
        // Empty input returns without querying.
        if (collectionIds.isEmpty()) {
            return packageIds;
        }
        SelectQuery query = getPackageConfigQuery(collectionIds);
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            Long packageId = (Long) dataSet.getValue("PACKAGE_ID");
            // The contains check keeps each package once, in first-seen order.
            if (!packageIds.contains(packageId)) {
                packageIds.add(packageId);
            }
        }
        return packageIds;
    }

    /** The policy versions' (collections') configurations joined to their apps; the caller adds the columns it reads. */
    public SelectQuery getPackageConfigQuery(Collection<Long> collectionIds) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("AutoAppUpdatePackageConfig"));
        // With an inner join, a configuration with no app rows yields nothing, and each row is one
        // pair of configuration and app.
        query.addJoin(new Join("AutoAppUpdatePackageConfig", "AutoAppUpdatePackageList", new String[]{"APP_UPDATE_CONF_ID"}, new String[]{"APP_UPDATE_CONF_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("AutoAppUpdatePackageConfig", "COLLECTION_ID"), collectionIds.toArray(), QueryConstants.IN));
        return query;
    }

    /**
     * The apps split into those of managed Google Play (Android apps bought through the store's
     * portal), "AFWApps", and the others, "NON_AFW_APPS".
     */
    public Map<String, List<Long>> splitAFWAppsFromGivenApps(Collection<Long> packageIds) throws Exception {
        List<Long> afwApps = new ArrayList<>();
        List<Long> nonAfwApps = new ArrayList<>();
        // null or empty input skips the query but still returns both keys with empty lists.
        if (packageIds != null && !packageIds.isEmpty()) {
            SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackage"));
            // The left join keeps packages with no MdPackageToAppGroup row; their
            // IS_PURCHASED_FROM_PORTAL is null, so they count as non-AFW.
            query.addJoin(new Join("MdPackage", "MdPackageToAppGroup", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.LEFT_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("MdPackage", "PACKAGE_ID"), packageIds.toArray(), QueryConstants.IN));
            query.addSelectColumn(Column.getColumn("MdPackage", "PACKAGE_ID"));
            query.addSelectColumn(Column.getColumn("MdPackage", "PLATFORM_TYPE"));
            query.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            while (dataSet.next()) {
                Long packageId = (Long) dataSet.getValue("PACKAGE_ID");
                // A package is AFW only when PLATFORM_TYPE is 2 and the portal flag is TRUE;
                // equals on the boxed constants makes a null or differently typed value count as
                // false.
                boolean afw = Integer.valueOf(2).equals(dataSet.getValue("PLATFORM_TYPE")) && Boolean.TRUE.equals(dataSet.getValue("IS_PURCHASED_FROM_PORTAL"));
                List<Long> list = afw ? afwApps : nonAfwApps;
                // When a package has several app group rows, it is still kept once per list.
                if (!list.contains(packageId)) {
                    list.add(packageId);
                }
            }
        }
        Map<String, List<Long>> split = new HashMap<>();
        split.put("AFWApps", afwApps);
        split.put("NON_AFW_APPS", nonAfwApps);
        return split;
    }

    /** The policies associated to all devices of the customer: models of profile, collection and the user who associated it. */
    public List<AppUpdatePolicyNetworkListenerModel> getNetworkAssociatedCollections(Long customerId) throws Exception {
        List<AppUpdatePolicyNetworkListenerModel> models = new ArrayList<>();
        // Shares getNetworkPolicyQuery with getUpdateCollectionAtNetworkLevel; this method reads
        // ASSOCIATED_BY as the assigned user and throws any failure to the caller.
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(getNetworkPolicyQuery(customerId));
        while (dataSet.next()) {
            models.add(new AppUpdatePolicyNetworkListenerModel((Long) dataSet.getValue("PROFILE_ID"), (Long) dataSet.getValue("COLLECTION_ID"), (Long) dataSet.getValue("ASSOCIATED_BY")));
        }
        return models;
    }

    /** Profile id to {COLLECTION_ID, LAST_MODIFIED_BY} of the policies associated to all devices of the customer. */
    public Map getUpdateCollectionAtNetworkLevel(Long customerId) {
        // The LinkedHashMap keeps row order; a profile with several rows keeps the details of its
        // last row.
        Map profileDetails = new LinkedHashMap();
        try {
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(getNetworkPolicyQuery(customerId));
            while (dataSet.next()) {
                JSONObject detail = new JSONObject();
                detail.put("COLLECTION_ID", dataSet.getValue("COLLECTION_ID"));
                detail.put("LAST_MODIFIED_BY", dataSet.getValue("LAST_MODIFIED_BY"));
                profileDetails.put(dataSet.getValue("PROFILE_ID"), detail);
            }
        } catch (Exception ex) {
            // The exception is logged and rethrown unchecked, so callers need not declare
            // Exception but still see the failure.
            LOGGER.log(Level.SEVERE, "Exception while getting the policies of all devices of customer " + customerId, ex);
            throw new RuntimeException("Exception while getting the policies of all devices of customer " + customerId, ex);
        }
        return profileDetails;
    }

    private SelectQuery getNetworkPolicyQuery(Long customerId) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("RecentProfileForCustomer"));
        query.addJoin(new Join("RecentProfileForCustomer", "Profile", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        // Keeps only app update policies (PROFILE_TYPE 12) of this customer and excludes profiles
        // flagged as moved to trash.
        query.setCriteria(new Criteria(Column.getColumn("RecentProfileForCustomer", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Profile", "PROFILE_TYPE"), 12, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Profile", "IS_MOVED_TO_TRASH"), Boolean.TRUE, QueryConstants.NOT_EQUAL)));
        query.addSelectColumn(Column.getColumn("RecentProfileForCustomer", "PROFILE_ID"));
        query.addSelectColumn(Column.getColumn("RecentProfileForCustomer", "COLLECTION_ID"));
        query.addSelectColumn(Column.getColumn("RecentProfileForCustomer", "ASSOCIATED_BY"));
        // LAST_MODIFIED_BY comes from Profile; the other three columns come from the association
        // row.
        query.addSelectColumn(Column.getColumn("Profile", "LAST_MODIFIED_BY"));
        return query;
    }

    /** Package id to the app profile that distributes it (package, its app, the app's collection, the collection's profile). */
    public HashMap<Long, Long> getPackageProfileMap(List<Long> appGroupIds) throws Exception {
        HashMap<Long, Long> packageProfileMap = new HashMap<>();
        // Empty input returns an empty map without querying.
        if (appGroupIds.isEmpty()) {
            return packageProfileMap;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackageToAppGroup"));
        query.addJoin(new Join("MdPackageToAppGroup", "MdPackageToAppData", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("MdPackageToAppData", "MdAppToCollection", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        // The inner joins chain package, app data, the app's collection and the collection's
        // profile; a package missing any link is left out.
        query.addJoin(new Join("MdAppToCollection", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("MdPackageToAppGroup", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"));
        query.addSelectColumn(Column.getColumn("ProfileToCollection", "PROFILE_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            // When a package reaches several profiles, put keeps the last one read.
            packageProfileMap.put((Long) dataSet.getValue("PACKAGE_ID"), (Long) dataSet.getValue("PROFILE_ID"));
        }
        return packageProfileMap;
    }

    /** Those of the packages that an app update policy of the customer names. */
    public List<Long> validateAppsWithUpdatePolicy(List<Long> packageIds, Long customerId) throws Exception {
        List<Long> valid = new ArrayList<>();
        if (packageIds.isEmpty()) {
            return valid;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("AutoAppUpdatePackageList"));
        // Joining AutoAppUpdatePackageConfig means only packages listed in some policy
        // configuration can match.
        query.addJoin(new Join("AutoAppUpdatePackageList", "AutoAppUpdatePackageConfig", new String[]{"APP_UPDATE_CONF_ID"}, new String[]{"APP_UPDATE_CONF_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("AutoAppUpdatePackageConfig", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        // ProfileToCustomerRel limits the matches to policies of this customer.
        query.addJoin(new Join("ProfileToCollection", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"), packageIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            Long packageId = (Long) dataSet.getValue("PACKAGE_ID");
            // A package is kept once even when several policies name it, and the result follows
            // row order rather than input order.
            if (!valid.contains(packageId)) {
                valid.add(packageId);
            }
        }
        return valid;
    }
}

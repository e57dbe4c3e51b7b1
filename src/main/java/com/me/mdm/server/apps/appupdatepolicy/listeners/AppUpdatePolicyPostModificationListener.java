/*
 * Reacts to a policy's modification by gathering the packages named in both the new and the old
 * collection, splitting them into managed Google Play apps and other apps, and passing each
 * non-empty pair of resource list and app list to AppUpdatePolicyPostAssociationListener. The
 * resources are the groups (101), users (2) and devices (120) the policy is associated to, read by
 * getAssociatedIds from the recent-profile tables. Because both versions are read, apps found only
 * in the old version are refreshed as well as apps added. Any exception is logged and swallowed,
 * so the caller never sees a failure.
 */
package com.me.mdm.server.apps.appupdatepolicy.listeners;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.me.mdm.server.apps.appupdatepolicy.util.AppUpdatePolicyDBHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs after an app update policy is modified (its new version, the new collection, replaces the
 * old one): the groups, users and devices the policy is associated to get the approved-version
 * status of the apps of both versions refreshed, as after an association.
 */
public class AppUpdatePolicyPostModificationListener {

    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    /**
     * Created lazily and shared; the listener keeps no per-call state.
     */
    private static AppUpdatePolicyPostModificationListener listener = null;

    public static AppUpdatePolicyPostModificationListener getInstance() {
        if (listener == null) {
            listener = new AppUpdatePolicyPostModificationListener();
        }
        return listener;
    }

    /**
     * userName and loggedOnUser are only logged, while customerId is passed through to the
     * association listener.
     */
    public void invokePostPolicyModificationListener(Long customerId, Long newCollectionId, Long oldCollectionId, Long profileId, String userName, Long loggedOnUser) {
        LOGGER.log(Level.INFO, "Policy {0} modified by {1} ({2}): collection {3} replaces {4}", new Object[]{profileId, userName, loggedOnUser, newCollectionId, oldCollectionId});
        try {
            // Both versions are read in one query, so an app kept across the modification appears
            // once, and the set keeps the first-seen order.
            Set<Long> packageIds = new LinkedHashSet<>(AppUpdatePolicyDBHandler.getInstance().getPackagesOfCollections(Arrays.asList(newCollectionId, oldCollectionId)));
            // If neither version names any app there is nothing to refresh, and the resource
            // lookups are skipped.
            if (packageIds.isEmpty()) {
                return;
            }
            // splitAFWAppsFromGivenApps always puts both keys, so the get calls below never yield
            // null.
            Map<String, List<Long>> split = AppUpdatePolicyDBHandler.getInstance().splitAFWAppsFromGivenApps(packageIds);
            Map<Integer, List<Long>> resourcesOfType = new HashMap<>();
            // Groups come from RecentProfileForGroup with no type join; users and devices share
            // RecentProfileForResource, so the type filter is what separates them.
            resourcesOfType.put(101, getAssociatedIds("RecentProfileForGroup", "GROUP_ID", profileId, null));
            resourcesOfType.put(2, getAssociatedIds("RecentProfileForResource", "RESOURCE_ID", profileId, 2));
            resourcesOfType.put(120, getAssociatedIds("RecentProfileForResource", "RESOURCE_ID", profileId, 120));
            for (Map.Entry<Integer, List<Long>> resources : resourcesOfType.entrySet()) {
                // A resource type with no associations is skipped, so the association listener is
                // never called with an empty resource list.
                if (resources.getValue().isEmpty()) {
                    continue;
                }
                if (!split.get("AFWApps").isEmpty()) {
                    // Managed Google Play apps go to the listener obtained with getInstance(2,
                    // true) and the others to the default instance; both calls get the same
                    // resource ids and type.
                    AppUpdatePolicyPostAssociationListener.getInstance(2, true).invokePostAppUpdatePolicyAssociationListener(resources.getValue(), split.get("AFWApps"), resources.getKey(), customerId);
                }
                if (!split.get("NON_AFW_APPS").isEmpty()) {
                    AppUpdatePolicyPostAssociationListener.getInstance().invokePostAppUpdatePolicyAssociationListener(resources.getValue(), split.get("NON_AFW_APPS"), resources.getKey(), customerId);
                }
            }
        } catch (Exception ex) {
            // An exception partway through the loop leaves the resource types already handled
            // refreshed and the rest not.
            LOGGER.log(Level.SEVERE, "Exception in invokePostPolicyModificationListener", ex);
        }
    }

    /** The resources (of the resource type, when one is given) the policy is associated to. */
    private List<Long> getAssociatedIds(String table, String idColumn, Long profileId, Integer resourceType) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(table));
        Criteria criteria = new Criteria(Column.getColumn(table, "PROFILE_ID"), profileId, QueryConstants.EQUAL);
        if (resourceType != null) {
            // With a type given, the id column is joined to Resource.RESOURCE_ID and filtered on
            // it; type 2, for example, keeps only the user rows of RecentProfileForResource.
            query.addJoin(new Join(table, "Resource", new String[]{idColumn}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            criteria = criteria.and(new Criteria(Column.getColumn("Resource", "RESOURCE_TYPE"), resourceType, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(table, idColumn));
        List<Long> ids = new ArrayList<>();
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            // Ids are read as Long and added as the rows come, with no duplicate check.
            ids.add((Long) dataSet.getValue(idColumn));
        }
        return ids;
    }
}

/*
 * Each handler holds only one catalog table name and runs every query against it, so the three
 * resource types share all logic. An app group's latest app is its largest APP_ID in
 * MdPackageToAppData. The update check compares that id with PUBLISHED_APP_ID. The approval step
 * writes it, or the published id, into APPROVED_APP_ID. getApprovedCollectionForResource then maps
 * approved ids to their newest collection.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.AppsUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The apps in the catalog of one type of resource (101 groups: MdAppCatalogToGroup, 2 users:
 * MdAppCatalogToUser, 120 devices: MdAppCatalogToResource): which have a newer version than the
 * one published to them (the app group's latest app in MdPackageToAppData), and the version the
 * app update policies approve for them with its status (1 no policy, 2 scheduled, 5 anytime,
 * 6 manual distribution). Scheduled and anytime approve the latest version; no policy and manual
 * keep the published one.
 */
public class AppUpdatesToResourceHandler {

    protected static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    /**
     * Set once by the constructor, it picks the table for every query and row this handler reads
     * or writes.
     */
    protected final String catalogTable;

    /**
     * Protected, so instances come from getInstance or a subclass constructor.
     */
    protected AppUpdatesToResourceHandler(String catalogTable) {
        this.catalogTable = catalogTable;
    }

    /**
     * Returns a new handler on each call. Any type other than 101 or 120, unknown values included,
     * falls through to the user catalog.
     */
    public static AppUpdatesToResourceHandler getInstance(int resourceType) {
        if (resourceType == 101) {
            return new AppUpdateToCGHandler();
        }
        if (resourceType == 120) {
            return new AppUpdatesToDeviceHandler();
        }
        return new AppUpdatesToResourceHandler("MdAppCatalogToUser");
    }

    /** The same handlers for every platform: the catalog holds store and portal apps alike. */
    public static AppUpdatesToResourceHandler getInstance(Integer resourceType, Integer platform, Boolean isPurchasedFromPortal) {
        // platform and isPurchasedFromPortal are not used. resourceType must not be null, because
        // unboxing it would throw.
        return getInstance(resourceType.intValue());
    }

    /** App group id to its latest app id. */
    protected Map<Long, Long> getLatestAppIds(Collection<Long> appGroupIds) throws Exception {
        Map<Long, Long> latest = new HashMap<>();
        // An empty input returns an empty map without running a query.
        if (appGroupIds.isEmpty()) {
            return latest;
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdPackageToAppData"));
        query.setCriteria(new Criteria(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_GROUP_ID"));
        query.addSelectColumn(Column.getColumn("MdPackageToAppData", "APP_ID"));
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            // The largest APP_ID of each group is taken as its latest. For example, group 3 with
            // apps 10, 14 and 12 maps to 14.
            latest.merge((Long) dataSet.getValue("APP_GROUP_ID"), (Long) dataSet.getValue("APP_ID"), Math::max);
        }
        return latest;
    }

    /** The resources with a version of the apps (package ids) newer than the published one, of the release labels when some are given. */
    public Collection<Long> getResourcesWhichHasUpdatesForGivenApp(List<Long> packageIds, Optional<Collection<Long>> labelIds) throws Exception {
        // A set, so a resource with several outdated apps is listed once.
        Set<Long> resources = new HashSet<>();
        List<Long> appGroupIds = AppsUtil.getInstance().getAppGroupIdsFromPackageIds(packageIds);
        if (appGroupIds.isEmpty()) {
            return resources;
        }
        Map<Long, Long> latest = getLatestAppIds(appGroupIds);
        Criteria criteria = new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN);
        // An empty Optional means every release label counts.
        if (labelIds.isPresent()) {
            criteria = criteria.and(new Criteria(Column.getColumn(catalogTable, "RELEASE_LABEL_ID"), labelIds.get().toArray(), QueryConstants.IN));
        }
        DataObject catalog = DataAccess.get(catalogTable, criteria);
        for (Iterator<Row> rows = catalog.getRows(catalogTable); rows.hasNext(); ) {
            Row row = rows.next();
            Long latestApp = latest.get((Long) row.get("APP_GROUP_ID"));
            // Counts a resource when its published app differs from the latest. With latest 14,
            // published 12 is counted, and so is a null published id, but 14 is not. A group with
            // no app data is skipped.
            if (latestApp != null && !latestApp.equals(row.get("PUBLISHED_APP_ID"))) {
                resources.add((Long) row.get("RESOURCE_ID"));
            }
        }
        return resources;
    }

    /** Sets the approved version and its status of each resource's apps (resource id to package ids). */
    public void updateApprovedAppVersionStatus(HashMap<Long, List<Long>> resourceToApps, int status) throws Exception {
        // A null or empty map returns without any query or log line.
        if (resourceToApps == null || resourceToApps.isEmpty()) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : resourceToApps.entrySet()) {
            // A resource whose packages map to no app group is skipped.
            List<Long> appGroupIds = AppsUtil.getInstance().getAppGroupIdsFromPackageIds(entry.getValue());
            if (appGroupIds.isEmpty()) {
                continue;
            }
            Map<Long, Long> latest = getLatestAppIds(appGroupIds);
            DataObject catalog = DataAccess.get(catalogTable, new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), entry.getKey(), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN)));
            // The rows are copied out first, so the updates below go through the DataObject after
            // its iterator is finished.
            List<Row> rows = new ArrayList<>();
            catalog.getRows(catalogTable).forEachRemaining(rows::add);
            for (Row row : rows) {
                row.set("APPROVED_VERSION_STATUS", status);
                // Statuses 2 and 5 approve the latest app, and every other status keeps the
                // published one. For example, status 2 with latest 14 stores 14, and status 6 with
                // published 12 stores 12. A group missing from latest stores null.
                row.set("APPROVED_APP_ID", status == 2 || status == 5 ? latest.get((Long) row.get("APP_GROUP_ID")) : row.get("PUBLISHED_APP_ID"));
                catalog.updateRow(row);
            }
            // Skips the write when the resource has no catalog row for these apps.
            if (!rows.isEmpty()) {
                DataAccess.update(catalog);
            }
        }
        LOGGER.log(Level.INFO, "Approved version status {0} set in {1} for {2}", new Object[]{status, catalogTable, resourceToApps});
    }

    /** Collection of the approved app (the latest collection holding it) to the resources it is approved for. */
    public Map<Long, List<Long>> getApprovedCollectionForResource(Long appGroupId, List<Long> resourceIds) throws Exception {
        Map<Long, List<Long>> collectionToResources = new HashMap<>();
        // A null or empty resource list returns an empty map without a query.
        if (resourceIds == null || resourceIds.isEmpty()) {
            return collectionToResources;
        }
        DataObject catalog = DataAccess.get(catalogTable, new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN)));
        // Caches each approved app's newest collection, so each app is looked up once however many
        // resources share it.
        Map<Long, Long> collectionOfApp = new HashMap<>();
        for (Iterator<Row> rows = catalog.getRows(catalogTable); rows.hasNext(); ) {
            Row row = rows.next();
            Long approvedApp = (Long) row.get("APPROVED_APP_ID");
            // Resources with no approved app are left out of the result.
            if (approvedApp == null) {
                continue;
            }
            if (!collectionOfApp.containsKey(approvedApp)) {
                DataObject appCollections = DataAccess.get("MdAppToCollection", new Criteria(Column.getColumn("MdAppToCollection", "APP_ID"), approvedApp, QueryConstants.EQUAL));
                Long latestCollection = null;
                for (Iterator<Row> collections = appCollections.getRows("MdAppToCollection"); collections.hasNext(); ) {
                    Long collectionId = (Long) collections.next().get("COLLECTION_ID");
                    // The newest collection is the largest id. For example, 200 and 230 give 230.
                    latestCollection = latestCollection == null ? collectionId : Math.max(latestCollection, collectionId);
                }
                // Null is cached for an app with no collection, so its resources are skipped
                // without a second lookup.
                collectionOfApp.put(approvedApp, latestCollection);
            }
            Long collectionId = collectionOfApp.get(approvedApp);
            if (collectionId != null) {
                // Groups the resources under their collection, keeping the order the catalog rows
                // came in.
                collectionToResources.computeIfAbsent(collectionId, k -> new ArrayList<>()).add((Long) row.get("RESOURCE_ID"));
            }
        }
        return collectionToResources;
    }
}

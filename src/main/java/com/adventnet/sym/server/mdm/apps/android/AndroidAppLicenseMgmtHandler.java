/*
 * Carries out app distribution for Android agent devices from a collection command task. Assigning
 * writes or updates a catalog row for each app group and device, sets the collection status and
 * queues the command. Uninstalling deletes those catalog rows, and direct removal marks as removed
 * the devices that have none of the collection's apps installed. The task's collection-to-devices
 * map, when it has an entry for the collection, takes the place of the task's device list. The
 * collection's apps come from getAppGroups, which all three operations share.
 */
package com.adventnet.sym.server.mdm.apps.android;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.apps.AppLicenseMgmtHandler;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.adventnet.sym.server.mdm.config.task.CollectionCommandTaskData;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The apps of collections on the Android MDM agents' devices: each app is published in the
 * device's app catalog (MdAppCatalogToResource, its app group from MdAppToGroupRel) and its
 * install command waits for the device.
 */
public class AndroidAppLicenseMgmtHandler extends AppLicenseMgmtHandler {

    /**
     * For each collection of the task (its devices from collectionToApplicableResource, else the
     * task's devices): the apps enter the devices' catalogs, the collection waits for the device
     * info (18) and its command ("<commandName>;Collection=<id>") is queued.
     */
    public void assignAppForDevices(Properties properties) throws Exception {
        CollectionCommandTaskData taskData = new CollectionCommandTaskData(properties);
        Map<Long, List> collnToRes = taskData.getCollectionToApplicableResource();
        for (Object collection : taskData.getCollectionList()) {
            Long collectionId = (Long) collection;
            // Makes the same choice as devices(): the collection's own list when the map has one,
            // otherwise the task-wide list.
            List devices = collnToRes != null && collnToRes.get(collectionId) != null ? collnToRes.get(collectionId) : taskData.getResourceList();
            for (Row app : getAppGroups(collectionId)) {
                for (Object resourceId : devices) {
                    // Looks up the catalog row for this device and app group. Whether it exists
                    // decides between insert and update below.
                    Criteria criteria = new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), app.get("APP_GROUP_ID"), QueryConstants.EQUAL));
                    DataObject catalogDO = MDMUtil.getPersistence().get("MdAppCatalogToResource", criteria);
                    // A new Row is built only when none exists. Either way the same fields are
                    // set, so assigning again rewrites PUBLISHED_APP_ID with the collection's
                    // current app.
                    Row row = catalogDO.isEmpty() ? new Row("MdAppCatalogToResource") : catalogDO.getRow("MdAppCatalogToResource");
                    row.set("RESOURCE_ID", resourceId);
                    row.set("APP_GROUP_ID", app.get("APP_GROUP_ID"));
                    row.set("PUBLISHED_APP_ID", app.get("APP_ID"));
                    // Checks for emptiness again to choose add or update. Each device and app
                    // group pair is read and written on its own, so 3 devices and 2 apps mean 6
                    // reads and 6 writes.
                    if (catalogDO.isEmpty()) {
                        catalogDO.addRow(row);
                        MDMUtil.getPersistence().add(catalogDO);
                    } else {
                        catalogDO.updateRow(row);
                        MDMUtil.getPersistence().update(catalogDO);
                    }
                }
            }
            // Runs after every catalog row of the collection is written and before the command is
            // queued.
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(devices, collectionId, 18, "mdm.profile.distribution.waitingfordeviceinfo");
            // Builds the command list for this one collection under the task's command name and
            // gives it to the devices whose catalogs were just filled.
            DeviceCommandRepository.getInstance().assignCommandToDevices(DeviceCommandRepository.getInstance().getCollectionIdsCommandList(Arrays.asList(collectionId), taskData.getCommandName()), devices);
        }
        LOGGER.log(Level.INFO, "Apps of {0} assigned", taskData.getCollectionList());
    }

    /** The collections' apps leave the app catalogs of their devices. */
    public void uninstallApps(CollectionCommandTaskData taskData) throws Exception {
        // Unlike assignAppForDevices, this sets no status and queues no command; it only deletes
        // catalog rows.
        for (Object collection : taskData.getCollectionList()) {
            List devices = devices(taskData, (Long) collection);
            for (Row app : getAppGroups((Long) collection)) {
                // With no devices the delete is skipped, so an IN criteria with no values is never
                // issued.
                if (!devices.isEmpty()) {
                    MDMUtil.getPersistence().delete(new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), app.get("APP_GROUP_ID"), QueryConstants.EQUAL)
                            .and(new Criteria(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"), devices.toArray(), QueryConstants.IN)));
                }
            }
        }
    }

    /**
     * The devices of each collection that have none of its apps installed
     * (MdInstalledAppResourceRel): nothing is to be removed from them, so the collection is
     * removed (6) from them at once. Collection id to those devices.
     */
    public HashMap<Long, List> handleDirectAppRemoval(CollectionCommandTaskData taskData) throws Exception {
        HashMap<Long, List> directRemoval = new HashMap<>();
        for (Object collection : taskData.getCollectionList()) {
            Long collectionId = (Long) collection;
            // Copied because devices() hands back the task's own list without copying it, and the
            // removals below must not change that list.
            List devices = new ArrayList(devices(taskData, collectionId));
            List appIds = new ArrayList();
            for (Row app : getAppGroups(collectionId)) {
                appIds.add(app.get("APP_ID"));
            }
            // With no apps or no devices the query is skipped and every device stays in the list.
            // A collection without apps therefore hands all of its devices to direct removal.
            if (!appIds.isEmpty() && !devices.isEmpty()) {
                Iterator installed = MDMUtil.getPersistence().get("MdInstalledAppResourceRel", new Criteria(Column.getColumn("MdInstalledAppResourceRel", "APP_ID"), appIds.toArray(), QueryConstants.IN)
                        .and(new Criteria(Column.getColumn("MdInstalledAppResourceRel", "RESOURCE_ID"), devices.toArray(), QueryConstants.IN))).getRows("MdInstalledAppResourceRel");
                while (installed.hasNext()) {
                    // The row value is an Object, so List.remove(Object) removes by equality, not
                    // by index. For example, devices [7, 8, 9] with installed rows for 8 leave [7,
                    // 9].
                    devices.remove(((Row) installed.next()).get("RESOURCE_ID"));
                }
            }
            // Only collections with at least one device left get status 6 and a map entry. A
            // collection whose devices all still hold one of its apps has no key in the result.
            if (!devices.isEmpty()) {
                MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(devices, collectionId, 6, "--");
                directRemoval.put(collectionId, devices);
            }
        }
        return directRemoval;
    }

    /**
     * Returns the map's list or the task's list as given, without making a copy.
     */
    private static List devices(CollectionCommandTaskData taskData, Long collectionId) {
        Map<Long, List> collnToRes = taskData.getCollectionToApplicableResource();
        return collnToRes != null && collnToRes.get(collectionId) != null ? collnToRes.get(collectionId) : taskData.getResourceList();
    }

    /** The collection's apps (MdAppToCollection) with their app groups (MdAppToGroupRel): rows with APP_ID and APP_GROUP_ID. */
    private static List<Row> getAppGroups(Long collectionId) throws Exception {
        // The inner join drops any app that has no MdAppToGroupRel row. Unlike the public methods'
        // own checks, exceptions from this query propagate to the caller.
        SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppToCollection"));
        query.addJoin(new Join("MdAppToCollection", "MdAppToGroupRel", new String[]{"APP_ID"}, new String[]{"APP_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("MdAppToCollection", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
        query.addSelectColumn(Column.getColumn("MdAppToGroupRel", "*"));
        List<Row> apps = new ArrayList<>();
        // Reads only the MdAppToGroupRel rows of the result, whose selected columns include APP_ID
        // and APP_GROUP_ID.
        Iterator rows = MDMUtil.getPersistence().get(query).getRows("MdAppToGroupRel");
        while (rows.hasNext()) {
            apps.add((Row) rows.next());
        }
        return apps;
    }
}

/*
 * Helper queries over the app tables, served by a lazily created shared instance. They translate
 * between package ids and app group ids through MdPackageToAppGroup, name packages, group managed
 * devices by app group, and find the customers left to the common app sync schedule. Each method
 * catches its own exceptions, logs them and returns whatever it has built, so a failure shows up
 * as a partial or empty result.
 */
package com.adventnet.sym.server.mdm.apps;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DMDataSetWrapper;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Apps of the customers: packages (MdPackage) and their app groups (MdPackageToAppGroup), and the
 * devices that have an app in their catalog (MdAppCatalogToResource).
 */
public class AppsUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");
    private static AppsUtil appsUtil = null;

    public static AppsUtil getInstance() {
        if (appsUtil == null) {
            appsUtil = new AppsUtil();
        }
        return appsUtil;
    }

    /**
     * Both id translations use this method. It selects the rows whose givenColumn is in values and
     * collects the distinct wantedColumn values in first-seen order. For example, package ids [10,
     * 11] that both map to group 5 give [5]. A null list throws inside the try and yields an empty
     * result.
     */
    private List<Long> getPackageToAppGroupValues(String givenColumn, List<Long> values, String wantedColumn) {
        List<Long> result = new ArrayList<>();
        try {
            DataObject dataObject = DataAccess.get("MdPackageToAppGroup", new Criteria(Column.getColumn("MdPackageToAppGroup", givenColumn), values.toArray(), QueryConstants.IN));
            for (Iterator<Row> rows = dataObject.getRows("MdPackageToAppGroup"); rows.hasNext(); ) {
                Long value = (Long) rows.next().get(wantedColumn);
                if (!result.contains(value)) {
                    result.add(value);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading " + wantedColumn + " of " + givenColumn + " " + values, ex);
        }
        return result;
    }

    /**
     * The two translations differ only in which column is matched and which column is read.
     */
    public List<Long> getAppGroupIdsFromPackageIds(List<Long> packageIds) {
        return getPackageToAppGroupValues("PACKAGE_ID", packageIds, "APP_GROUP_ID");
    }

    public List<Long> getPackageIdsFromAppGroupIds(List<Long> appGroupIds) {
        return getPackageToAppGroupValues("APP_GROUP_ID", appGroupIds, "PACKAGE_ID");
    }

    /** Package id to package name. */
    public Map<Long, String> getAppsNameFromPackageIds(List packageIds) {
        // Packages missing from MdPackage are absent from the map. A null list is caught and gives
        // an empty map.
        Map<Long, String> names = new HashMap<>();
        try {
            DataObject packages = DataAccess.get("MdPackage", new Criteria(Column.getColumn("MdPackage", "PACKAGE_ID"), packageIds.toArray(), QueryConstants.IN));
            for (Iterator<Row> rows = packages.getRows("MdPackage"); rows.hasNext(); ) {
                Row row = rows.next();
                names.put((Long) row.get("PACKAGE_ID"), (String) row.get("PACKAGE_NAME"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reading the names of packages " + packageIds, ex);
        }
        return names;
    }

    /** App group id to the managed devices of the customer and platform that have the app in their catalog. */
    public HashMap<Long, List> getDevicesAssociatedWithApps(List<Long> appGroupIds, Long customerId, int platformType) {
        HashMap<Long, List> devices = new HashMap<>();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppCatalogToResource"));
            // These inner joins require a ManagedDevice row and a Resource row for the device.
            // Resource supplies CUSTOMER_ID, and MANAGED_STATUS must equal 2.
            query.addJoin(new Join("MdAppCatalogToResource", "ManagedDevice", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.setCriteria(new Criteria(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("ManagedDevice", "PLATFORM_TYPE"), platformType, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), 2, QueryConstants.EQUAL)));
            query.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "APP_GROUP_ID"));
            query.addSelectColumn(Column.getColumn("MdAppCatalogToResource", "RESOURCE_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            while (dataSet.next()) {
                // computeIfAbsent starts a list the first time an app group appears. App groups
                // with no matching device are absent from the map rather than mapped to an empty
                // list.
                devices.computeIfAbsent((Long) dataSet.getValue("APP_GROUP_ID"), k -> new ArrayList()).add(dataSet.getValue("RESOURCE_ID"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting the devices of apps " + appGroupIds, ex);
        }
        return devices;
    }

    /**
     * Customers whose store apps are synced by the common schedule: those without an app update
     * sync schedule of their own (a SchedulerClasses row of AppUpdateSyncScheduledTask for the customer).
     */
    public List<Long> getCustomersWithoutCustomAppsScheduler() {
        // Starts from every customer id in the database and removes those that have their own
        // schedule. The ids are copied into an ArrayList because the list from Arrays.asList has a
        // fixed size and its remove would throw.
        List<Long> customers = new ArrayList<>(Arrays.asList(CustomerInfoUtil.getInstance().getCustomerIdsFromDB()));
        try {
            DataObject schedules = DataAccess.get("SchedulerClasses", new Criteria(Column.getColumn("SchedulerClasses", "CLASS_NAME"), "com.me.mdm.server.apps.ios.AppUpdateSyncScheduledTask", QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("SchedulerClasses", "CUSTOMER_ID"), null, QueryConstants.NOT_EQUAL)));
            for (Iterator<Row> rows = schedules.getRows("SchedulerClasses"); rows.hasNext(); ) {
                // The row value is passed as an Object, so List.remove(Object) removes the
                // customer id by equality rather than by index.
                customers.remove(rows.next().get("CUSTOMER_ID"));
            }
        } catch (Exception ex) {
            // On failure the whole customer list is returned, which treats every customer as on
            // the common schedule.
            LOGGER.log(Level.SEVERE, "Exception while getting the customers with their own app sync schedule", ex);
        }
        return customers;
    }
}

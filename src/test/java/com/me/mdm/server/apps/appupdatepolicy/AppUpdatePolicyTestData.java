/*
 * Seeds rows for the app update policy tests and reads back generated ids with id. It builds apps
 * that have two versions, managed devices, and app update policies listing packages. catalogRow
 * returns a per-device, per-app-group row. recentCollection returns the collection id of a
 * resource-profile row, or null when there is none. Every package, resource and policy created
 * here belongs to CUSTOMER.
 */
package com.me.mdm.server.apps.appupdatepolicy;

import static com.me.dconpremise.start.TestRows.add;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/** Rows of apps, devices, groups and app update policies for the tests of this package. */
public final class AppUpdatePolicyTestData {

    /**
     * Tests compare customer columns of logged rows against this value.
     */
    public static final Long CUSTOMER = 1L;

    /**
     * Private so the class is used only through its static members.
     */
    private AppUpdatePolicyTestData() {
    }

    /**
     * Casts to Long, so a column holding another type throws ClassCastException.
     */
    public static Long id(Row row, String column) {
        return (Long) row.get(column);
    }

    /** An app (package) with two versions: app ids app and app + 1, each in its own collection (collection and collection + 1) of the app profile; returns {package, app group, app profile}. */
    public static Long[] app(String name, int platform, boolean fromPortal, long app, long collection) throws Exception {
        // Each app gets its own user named admin-<name>, recorded as PACKAGE_ADDED_BY.
        Long user = id(add("AaaUser", "FIRST_NAME", "admin-" + name), "USER_ID");
        Long packageId = id(add("MdPackage", "PACKAGE_NAME", name, "PLATFORM_TYPE", platform, "PACKAGE_ADDED_BY", user, "CUSTOMER_ID", CUSTOMER), "PACKAGE_ID");
        Long appGroup = id(add("MdAppGroupDetails", "CUSTOMER_ID", CUSTOMER), "APP_GROUP_ID");
        add("MdPackageToAppGroup", "PACKAGE_ID", packageId, "APP_GROUP_ID", appGroup, "PACKAGE_TYPE", 0, "IS_PURCHASED_FROM_PORTAL", fromPortal);
        Long profile = id(add("Profile", "PROFILE_NAME", name, "PROFILE_TYPE", 2, "PLATFORM_TYPE", platform), "PROFILE_ID");
        // Two passes: app 100 with collection 200 gives APP_IDs 100 and 101 in collections 200 and
        // 201, all under one package, group and profile. Ids passed to separate calls must
        // therefore differ by at least 2.
        for (long version = 0; version < 2; version++) {
            add("MdPackageToAppData", "PACKAGE_ID", packageId, "APP_ID", app + version, "APP_GROUP_ID", appGroup, "SUPPORTED_DEVICES", 3);
            add("ProfileToCollection", "PROFILE_ID", profile, "COLLECTION_ID", collection + version);
            add("MdAppToCollection", "COLLECTION_ID", collection + version, "APP_ID", app + version);
        }
        return new Long[]{packageId, appGroup, profile};
    }

    public static Long device(String name, int platform) throws Exception {
        // The name also serves as the device's UDID.
        Long device = id(add("Resource", "NAME", name, "RESOURCE_TYPE", 120, "CUSTOMER_ID", CUSTOMER), "RESOURCE_ID");
        add("ManagedDevice", "RESOURCE_ID", device, "UDID", name, "PLATFORM_TYPE", platform, "MANAGED_STATUS", 2);
        return device;
    }

    /** An app update policy (version collection) naming the packages, with the distribution type (0 manual, 1 anytime, 2 scheduled). */
    public static Long policy(String name, long collection, int distributionType, Long... packageIds) throws Exception {
        Long policy = id(add("Profile", "PROFILE_NAME", name, "PROFILE_TYPE", 12, "PLATFORM_TYPE", 1, "LAST_MODIFIED_BY", 5L), "PROFILE_ID");
        add("ProfileToCollection", "PROFILE_ID", policy, "COLLECTION_ID", collection);
        add("ProfileToCustomerRel", "PROFILE_ID", policy, "CUSTOMER_ID", CUSTOMER);
        // POLICY_TYPE is fixed, and only the distribution type varies between policies.
        Long conf = id(add("AutoAppUpdatePackageConfig", "COLLECTION_ID", collection, "POLICY_TYPE", 2, "DISTRIBUTION_TYPE", distributionType), "APP_UPDATE_CONF_ID");
        // One list row per package; with no package ids, the configuration lists none.
        for (Long packageId : packageIds) {
            add("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID", conf, "PACKAGE_ID", packageId);
        }
        return policy;
    }

    public static Row catalogRow(String table, Long resource, Long appGroup) throws Exception {
        // Matches both RESOURCE_ID and APP_GROUP_ID and keeps the first matching row.
        return DataAccess.get(table, new Criteria(Column.getColumn(table, "RESOURCE_ID"), resource, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(table, "APP_GROUP_ID"), appGroup, QueryConstants.EQUAL))).getFirstRow(table);
    }

    public static Long recentCollection(String table, String idColumn, Long resource, Long profile) throws Exception {
        // idColumn lets each table name its resource column; if several rows match, the first
        // row's collection is returned.
        DataObject recent = DataAccess.get(table, new Criteria(Column.getColumn(table, idColumn), resource, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn(table, "PROFILE_ID"), profile, QueryConstants.EQUAL)));
        return recent.isEmpty() ? null : (Long) recent.getFirstValue(table, "COLLECTION_ID");
    }
}

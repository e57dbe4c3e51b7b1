/*
 * Queries two catalogs, groups and devices, through one builder: getAnytimeResources is told the
 * catalog, the row table and the id column. It turns the resources whose status is 5 into
 * in-memory association rows. It then loads the package, app-group and adding-user rows for the
 * packages. Everything goes into one Properties bag, flagged anytimeDistribution, and is passed
 * on. Any failure is logged and swallowed, so callers never see an exception.
 */
package com.me.mdm.server.apps.appupdatepolicy.core;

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
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.mdm.apps.AppsUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Distributes at once the updates that an app update policy lets go out any time: the groups and
 * devices of the customer whose approved version of the apps has status 5 (anytime) are handed,
 * with the apps, to AppUpdateDistributionHandler.
 */
public class AnytimeAppUpdateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");

    /** For the packages of the customer; only for the given resources (groups or devices) when they are given. */
    public void executeAnytimeDistribution(List<Long> packageIds, Long customerId, List<Long> resourceIds) {
        // Every exception below ends in the log at the catch, and the caller gets no signal.
        try {
            List<Long> appGroupIds = AppsUtil.getInstance().getAppGroupIdsFromPackageIds(packageIds);
            // Packages with no app group stop the work before any catalog query.
            if (appGroupIds.isEmpty()) {
                return;
            }
            // The same resourceIds list filters both the group and the device catalog.
            DataObject groupDO = getAnytimeResources("MdAppCatalogToGroup", "RecentProfileForGroup", "GROUP_ID", appGroupIds, customerId, resourceIds);
            DataObject resourceDO = getAnytimeResources("MdAppCatalogToResource", "RecentProfileForResource", "RESOURCE_ID", appGroupIds, customerId, resourceIds);
            // Returns only when both are empty. If just one is empty, distribution still runs with
            // an empty DataObject in its place.
            if (groupDO.isEmpty() && resourceDO.isEmpty()) {
                LOGGER.log(Level.INFO, "No resource takes updates of {0} any time", packageIds);
                return;
            }
            SelectQuery appQuery = new SelectQueryImpl(Table.getTable("MdPackageToAppGroup"));
            appQuery.addJoin(new Join("MdPackageToAppGroup", "MdPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            // The inner join to AaaUser drops any package whose PACKAGE_ADDED_BY matches no user
            // row.
            appQuery.addJoin(new Join("MdPackage", "AaaUser", new String[]{"PACKAGE_ADDED_BY"}, new String[]{"USER_ID"}, Join.INNER_JOIN));
            appQuery.setCriteria(new Criteria(Column.getColumn("MdPackageToAppGroup", "PACKAGE_ID"), packageIds.toArray(), QueryConstants.IN)
                    .and(new Criteria(Column.getColumn("MdPackage", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
            appQuery.addSelectColumn(Column.getColumn("MdPackageToAppGroup", "*"));
            appQuery.addSelectColumn(Column.getColumn("MdPackage", "*"));
            appQuery.addSelectColumn(Column.getColumn("AaaUser", "*"));
            // The keys groupDO, resourceDO, appGroupDO and anytimeDistribution are what the
            // distribution handler receives. The flag is the string "true", not a Boolean.
            Properties distributionProperties = new Properties();
            distributionProperties.put("groupDO", groupDO);
            distributionProperties.put("resourceDO", resourceDO);
            distributionProperties.put("appGroupDO", DataAccess.get(appQuery));
            distributionProperties.put("anytimeDistribution", "true");
            AppUpdateDistributionHandler.getInstance().executeAppUpdateDistribution(distributionProperties, customerId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in anytime distribution of " + packageIds, ex);
        }
    }

    /** Rows of the association table (its id column only) for the resources of the customer whose approved version of the apps goes out any time. */
    private DataObject getAnytimeResources(String catalogTable, String associationTable, String idColumn, List<Long> appGroupIds, Long customerId, List<Long> resourceIds) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable(catalogTable));
        query.addJoin(new Join(catalogTable, "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(Column.getColumn(catalogTable, "APP_GROUP_ID"), appGroupIds.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn(catalogTable, "APPROVED_VERSION_STATUS"), 5, QueryConstants.EQUAL))
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        // When resourceIds is null, this filter is skipped and every matching resource of the
        // customer counts.
        if (resourceIds != null) {
            criteria = criteria.and(new Criteria(Column.getColumn(catalogTable, "RESOURCE_ID"), resourceIds.toArray(), QueryConstants.IN));
        }
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(catalogTable, "RESOURCE_ID"));
        // The rows are built only in memory, never persisted, and carry just the id. A resource
        // with several matching apps gives several rows with the same id. For example, device 42
        // approved for two apps yields two RecentProfileForResource rows with RESOURCE_ID 42.
        DataObject associations = new WritableDataObject();
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            Row row = new Row(associationTable);
            // Group and device catalogs both name their column RESOURCE_ID, and the value is
            // copied into GROUP_ID or RESOURCE_ID as idColumn says.
            row.set(idColumn, dataSet.getValue("RESOURCE_ID"));
            associations.addRow(row);
        }
        return associations;
    }
}

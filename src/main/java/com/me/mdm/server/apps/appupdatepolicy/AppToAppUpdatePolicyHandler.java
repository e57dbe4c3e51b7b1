/*
 * Runs one joined query that ties each update-policy config to its collection and, through the
 * profile, to the customer, then reduces the rows to one config per profile and writes package
 * rows into each chosen config's list. All reads finish before any write. Each config gets at most
 * one DataAccess.add, and only when it has something new. A package id already in a config's list
 * is skipped, so repeating a call with the same ids adds nothing more.
 */
package com.me.mdm.server.apps.appupdatepolicy;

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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds apps to the app update policies that take them: the latest version (collection) of each
 * policy of the customer whose POLICY_TYPE is one of those given (1: every app of the customer)
 * gets the new packages in its AutoAppUpdatePackageList.
 */
public class AppToAppUpdatePolicyHandler {

    /**
     * Every log line of the update-policy flow goes to this one named logger.
     */
    private static final Logger LOGGER = Logger.getLogger("MDMAppUpdateMgmtLogger");
    private static AppToAppUpdatePolicyHandler handler = null;

    /**
     * Builds the instance on first use and returns it from then on. The handler keeps no fields,
     * so each call works only on its arguments.
     */
    public static AppToAppUpdatePolicyHandler getInstance() {
        if (handler == null) {
            handler = new AppToAppUpdatePolicyHandler();
        }
        return handler;
    }

    /**
     * packageIds are the packages to add, and policyTypes are the POLICY_TYPE values to match.
     * Only the customer's own profiles are touched.
     */
    public void addNewAppToConfiguredPolicies(List<Long> packageIds, List<Long> policyTypes, Long customerId) throws Exception {
        // POLICY_TYPE is matched as Integer, so each Long is narrowed first. For example, 1L
        // becomes 1 before it goes into the IN list.
        List<Integer> types = new ArrayList<>();
        for (Long policyType : policyTypes) {
            types.add(policyType.intValue());
        }
        SelectQuery query = new SelectQueryImpl(Table.getTable("AutoAppUpdatePackageConfig"));
        // The two inner joins reach the customer through collection then profile, so a config
        // whose collection or profile has no such row is left out.
        query.addJoin(new Join("AutoAppUpdatePackageConfig", "ProfileToCollection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addJoin(new Join("ProfileToCollection", "ProfileToCustomerRel", new String[]{"PROFILE_ID"}, new String[]{"PROFILE_ID"}, Join.INNER_JOIN));
        query.setCriteria(new Criteria(Column.getColumn("AutoAppUpdatePackageConfig", "POLICY_TYPE"), types.toArray(), QueryConstants.IN)
                .and(new Criteria(Column.getColumn("ProfileToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        query.addSelectColumn(Column.getColumn("AutoAppUpdatePackageConfig", "APP_UPDATE_CONF_ID"));
        query.addSelectColumn(Column.getColumn("ProfileToCollection", "PROFILE_ID"));
        query.addSelectColumn(Column.getColumn("ProfileToCollection", "COLLECTION_ID"));
        // Maps profile id to a pair of values: the highest collection id seen so far, and that
        // collection's APP_UPDATE_CONF_ID.
        java.util.Map<Long, Long[]> latestOfProfile = new java.util.HashMap<>();
        DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
        while (dataSet.next()) {
            Long profileId = (Long) dataSet.getValue("PROFILE_ID");
            Long collectionId = (Long) dataSet.getValue("COLLECTION_ID");
            Long[] latest = latestOfProfile.get(profileId);
            // Keeps the newest collection of each profile. For example, rows (profile 7,
            // collection 100, conf 40) and (7, 105, 41) leave {105, 41}. Because the test is a
            // strict <, an equal id keeps the first row.
            if (latest == null || latest[0] < collectionId) {
                latestOfProfile.put(profileId, new Long[]{collectionId, (Long) dataSet.getValue("APP_UPDATE_CONF_ID")});
            }
        }
        for (Long[] latest : latestOfProfile.values()) {
            // Loads the config's current list once, so each package below is checked in memory.
            DataObject packageList = DataAccess.get("AutoAppUpdatePackageList", new Criteria(Column.getColumn("AutoAppUpdatePackageList", "APP_UPDATE_CONF_ID"), latest[1], QueryConstants.EQUAL));
            DataObject added = new WritableDataObject();
            for (Long packageId : packageIds) {
                // A package is added only when the config's stored list lacks it.
                if (packageList.getRow("AutoAppUpdatePackageList", new Criteria(Column.getColumn("AutoAppUpdatePackageList", "PACKAGE_ID"), packageId, QueryConstants.EQUAL)) == null) {
                    Row row = new Row("AutoAppUpdatePackageList");
                    row.set("APP_UPDATE_CONF_ID", latest[1]);
                    row.set("PACKAGE_ID", packageId);
                    added.addRow(row);
                }
            }
            // Writes nothing for a config whose list already held every package.
            if (!added.isEmpty()) {
                DataAccess.add(added);
            }
        }
        // The last number counts the profiles whose newest config was checked, not the rows added.
        LOGGER.log(Level.INFO, "Packages {0} added to the policies of types {1} of customer {2}: {3}", new Object[]{packageIds, policyTypes, customerId, latestOfProfile.size()});
    }
}

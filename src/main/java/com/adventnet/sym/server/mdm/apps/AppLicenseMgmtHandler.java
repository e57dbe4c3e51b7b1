/*
 * Lists the App Store ids of licensed store apps. It joins the license details to the packages of
 * each app group and to their app data, then filters by license type, platform 1 and a non-null
 * store id, and optionally by customer and purchase source. Subclasses reach this shared query
 * through the protected method, while the public method asks for license type 2 across all
 * customers.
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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * How the apps are licensed (MdAppLicenseDetails: LICENSE_TYPE 1 Apps and Books, 2 redemption codes).
 */
public class AppLicenseMgmtHandler {

    protected static final Logger LOGGER = Logger.getLogger("MDMAppMgmtLogger");

    /** The App Store ids of the store apps (platform 1, latest version first seen) of the app groups of the license type, of the customer when one is given. */
    protected List getStoreIdsOfLicenseType(int licenseType, Long customerId, Boolean purchasedFromPortal) {
        List storeIds = new ArrayList();
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("MdAppLicenseDetails"));
            query.addJoin(new Join("MdAppLicenseDetails", "MdPackageToAppGroup", new String[]{"APP_GROUP_ID"}, new String[]{"APP_GROUP_ID"}, Join.INNER_JOIN));
            query.addJoin(new Join("MdPackageToAppGroup", "MdPackage", new String[]{"PACKAGE_ID"}, new String[]{"PACKAGE_ID"}, Join.INNER_JOIN));
            // This join matches on both PACKAGE_ID and APP_GROUP_ID, so only the app data of that
            // package within that group supplies store ids.
            query.addJoin(new Join("MdPackageToAppGroup", "MdPackageToAppData", new String[]{"PACKAGE_ID", "APP_GROUP_ID"}, new String[]{"PACKAGE_ID", "APP_GROUP_ID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(Column.getColumn("MdAppLicenseDetails", "LICENSE_TYPE"), licenseType, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("MdPackage", "PLATFORM_TYPE"), 1, QueryConstants.EQUAL))
                    .and(new Criteria(Column.getColumn("MdPackageToAppData", "STORE_ID"), null, QueryConstants.NOT_EQUAL));
            // A null customerId or purchasedFromPortal drops that filter rather than matching
            // null. This is how the redemption-code lookup covers every customer and both purchase
            // sources.
            if (customerId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("MdPackage", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            }
            if (purchasedFromPortal != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("MdPackageToAppGroup", "IS_PURCHASED_FROM_PORTAL"), purchasedFromPortal, QueryConstants.EQUAL));
            }
            query.setCriteria(criteria);
            // Only STORE_ID is selected. A package with several license or app data rows therefore
            // repeats its id, and the contains check below removes the duplicates.
            query.addSelectColumn(Column.getColumn("MdPackageToAppData", "STORE_ID"));
            DMDataSetWrapper dataSet = DMDataSetWrapper.executeQuery(query);
            while (dataSet.next()) {
                Object storeId = dataSet.getValue("STORE_ID");
                // Keeps ids in the order they first appear. The contains check is a linear scan of
                // the list built so far.
                if (!storeIds.contains(storeId)) {
                    storeIds.add(storeId);
                }
            }
        } catch (Exception ex) {
            // After an exception, the ids gathered before it are returned, so callers cannot tell
            // a failed query from a short result.
            LOGGER.log(Level.SEVERE, "Exception while getting the store ids of license type " + licenseType, ex);
        }
        return storeIds;
    }

    /** The App Store ids of the iOS apps distributed with redemption codes. */
    public List getIOSRedemptionCodeAppsStoreIDs() {
        // Type 2 is the redemption-code license; the two nulls remove the customer and purchase
        // filters.
        return getStoreIdsOfLicenseType(2, null, null);
    }
}

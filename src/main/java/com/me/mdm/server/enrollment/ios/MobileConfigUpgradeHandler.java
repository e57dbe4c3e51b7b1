/*
 * Answers whether a device has a pending profile upgrade request and ends it, matching rows by
 * UDID only.
 */
package com.me.mdm.server.enrollment.ios;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Devices asked to install an upgraded MDM profile (MobileConfigUpgradeRequest, by UDID); a
 * request ends with the device's next TokenUpdate.
 */
public class MobileConfigUpgradeHandler {

    private static MobileConfigUpgradeHandler mobileConfigUpgradeHandler;

    public static MobileConfigUpgradeHandler getInstance() {
        if (mobileConfigUpgradeHandler == null) {
            mobileConfigUpgradeHandler = new MobileConfigUpgradeHandler();
        }
        return mobileConfigUpgradeHandler;
    }

    public boolean hasMobileConfigUpgradeRequest(String udid) throws Exception {
        // Any matching row counts as a pending request, whatever else the row holds.
        return !MDMUtil.getPersistence().get("MobileConfigUpgradeRequest", udidCriteria(udid)).isEmpty();
    }

    public void removeMobileConfigUpgradeRequest(String udid) throws Exception {
        // The criteria names its table, so this deletes every MobileConfigUpgradeRequest row with
        // the UDID, and none when no row matches.
        MDMUtil.getPersistence().delete(udidCriteria(udid));
    }

    private static Criteria udidCriteria(String udid) {
        return new Criteria(Column.getColumn("MobileConfigUpgradeRequest", "UDID"), udid, QueryConstants.EQUAL);
    }
}

/*
 * Counts logins flagged for a mobile app by reading the MobileAppAPILoginExtn rows whose app
 * column is true; the Android and iOS methods differ only in the column they pass.
 */
package com.me.devicemanagement.framework.server.mobapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

/**
 * The logins that use the mobile apps (MobileAppAPILoginExtn: IOS_APP, ANDROID_APP).
 */
public class MobileAppUtil {
    private static MobileAppUtil mobileAppUtil = null;

    public static MobileAppUtil getInstance() {
        if (mobileAppUtil == null) {
            mobileAppUtil = new MobileAppUtil();
        }
        return mobileAppUtil;
    }

    public int getAndroidMobileAppLogInUsersCount() throws Exception {
        return getLogInUsersCount("ANDROID_APP");
    }

    public int getiOSMobileAppLogInUsersCount() throws Exception {
        return getLogInUsersCount("IOS_APP");
    }

    /**
     * appColumn names the boolean column to test; database errors are not caught and reach the
     * caller.
     */
    private int getLogInUsersCount(String appColumn) throws Exception {
        DataObject dataObject = DataAccess.get("MobileAppAPILoginExtn", new Criteria(Column.getColumn("MobileAppAPILoginExtn", appColumn), Boolean.TRUE, QueryConstants.EQUAL));
        return dataObject.size("MobileAppAPILoginExtn");
    }
}

package com.me.dc.softwaredeployment.core;

import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;

import java.sql.Timestamp;
import java.util.List;

/**
 * Conversions shared by the self-service portal usage report: the queue processor stores launch
 * times as timestamps and durations in hours, and the cleanup scheduler compares against a
 * timestamp.
 */
public class SSPUsageReportUtils {

    /**
     * ACTION_TYPE of a self-service portal install; only installs add to the saved cost and time.
     */
    public static final long installAction = 1L;

    /** Rows the dashboard graphs show: remote offices, and most installing users or packages. */
    public static final int defaultRemoteOfficeGraphLimit = 10;
    public static final int defaultMostInstallationGraphLimit = 10;

    public Timestamp longToTimestamp(long timeInMillis) {
        return new Timestamp(timeInMillis);
    }

    public double secondsToHours(long seconds) {
        return seconds / 3600.0;
    }

    /** True when every given remote office (id) is the customer's and managed by the technician. */
    public boolean isRemoteOfficeUnderUser(List<String> remoteOfficeIds, Long customerID, Long loginID) {
        if (remoteOfficeIds == null) {
            return true;
        }
        try {
            for (String remoteOfficeId : remoteOfficeIds) {
                Long branchOfficeId = Long.parseLong(remoteOfficeId.trim());
                Criteria criteria = new Criteria(Column.getColumn("BranchOfficeDetails", "BRANCH_OFFICE_ID"), branchOfficeId, QueryConstants.EQUAL)
                        .and(new Criteria(Column.getColumn("BranchOfficeDetails", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
                if (BranchOfficeUtil.getBranchOfficeDO(criteria).isEmpty() || !DCCoreUserHandler.isUserManagingRemoteOffice(loginID, branchOfficeId)) {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}

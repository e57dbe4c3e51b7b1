package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The licence as the server sees it, handed on to the framework's LicenseProvider. No licence
 * key is installed, so there is no licensee and the evaluation limits apply.
 */
public class DCLicenseHandler {
    private static Logger logger = Logger.getLogger(DCLicenseHandler.class.getName());
    private static DCLicenseHandler dcLicenseHandler = null;

    public static synchronized DCLicenseHandler getInstance() {
        if (dcLicenseHandler == null) {
            dcLicenseHandler = new DCLicenseHandler();
        }
        return dcLicenseHandler;
    }

    public String getProductType() {
        return LicenseProvider.getInstance().getProductType();
    }

    public String getProductExpiryDate() {
        return LicenseProvider.getInstance().getProductExpiryDate();
    }

    public boolean isServerPropertyPresent() {
        return LicenseProvider.getInstance().isServerPropertyPresent();
    }

    /** The number of computers the licence allows. */
    public String getNoOfComutersManaged() {
        return LicenseProvider.getInstance().getNoOfComutersManaged();
    }

    /** Servers licensed apart from computers; null when the licence does not count them apart. */
    public String getNoOfServersLicense() {
        return null;
    }

    /** The number of technicians the licence allows. */
    public String getNoOfTechnicians() {
        return String.valueOf(LicenseProvider.EVALUATION_USERS);
    }

    /** The licensee's company; there is none without a licence key. */
    public String getCompanyName() {
        return null;
    }

    /** The licensee's name; there is none without a licence key. */
    public String getUserName() {
        return null;
    }

    /** True when that many computers use up the computers the licence allows. */
    public boolean isTotalMachineLicenseReached(int computerCount) {
        return computerCount >= Integer.parseInt(getNoOfComutersManaged());
    }

    /** The schedulers of a licensed task group (SchedulerGroupMember). */
    public static List getSchedulerList(String taskGroupName) {
        List schedulers = new ArrayList();
        try {
            for (Iterator it = DataAccess.get("SchedulerGroupMember", new Criteria(Column.getColumn("SchedulerGroupMember", "GROUP_NAME"), taskGroupName, QueryConstants.EQUAL)).getRows("SchedulerGroupMember"); it.hasNext();) {
                schedulers.add(((Row) it.next()).get("SCHEDULER_NAME"));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while getting schedulers of " + taskGroupName, ex);
        }
        return schedulers;
    }
}

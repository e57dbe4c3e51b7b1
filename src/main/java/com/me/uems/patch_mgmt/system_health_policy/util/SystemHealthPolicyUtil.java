/*
 * Reads a customer's advanced system-health settings and included third-party applications by
 * CUSTOMER_ID, and seeds the settings row for a customer that has none. The instance is created
 * lazily under the class lock.
 */
package com.me.uems.patch_mgmt.system_health_policy.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The advanced system health settings of a customer (AdvSysHealthSettings: exclude third-party
 * patches, count only the chosen third-party applications, count only approved patches) and the
 * chosen applications (IncludedTPAppForHealthCalc).
 */
public class SystemHealthPolicyUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static SystemHealthPolicyUtil instance = null;

    public static synchronized SystemHealthPolicyUtil getInstance() {
        if (instance == null) {
            instance = new SystemHealthPolicyUtil();
        }
        return instance;
    }

    public DataObject getHealthAdvDO(Long customerId) throws Exception {
        return DataAccess.get("AdvSysHealthSettings", new Criteria(Column.getColumn("AdvSysHealthSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    }

    public DataObject getInclTPAppDO(Long customerId) throws Exception {
        return DataAccess.get("IncludedTPAppForHealthCalc", new Criteria(Column.getColumn("IncludedTPAppForHealthCalc", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
    }

    /** A new customer starts with all patches counted. */
    public void addAdvSystemHealthSettingsToDB(Long customerId) {
        try {
            DataObject settingsDO = getHealthAdvDO(customerId);
            // Seeds only when no row exists, so repeated calls keep a customer's saved choices;
            // all three flags start false.
            if (settingsDO.isEmpty()) {
                Row row = new Row("AdvSysHealthSettings");
                row.set("CUSTOMER_ID", customerId);
                row.set("IS_EXCLUDE_TP", false);
                row.set("IS_INCLUDE_TP_CONFIGURED", false);
                row.set("IS_INCL_ONLY_APPROVED_PATCH", false);
                settingsDO.addRow(row);
                // DataAccess.add inserts the new row. Errors are logged, and the customer is then
                // left without a row.
                DataAccess.add(settingsDO);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while adding system health settings of customer " + customerId, e);
        }
    }
}

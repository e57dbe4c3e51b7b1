package com.me.dc.softwaredeployment.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The cost of an hour of help-desk work that a self-service portal install saves, per customer
 * (SSPRoiCostSettings); a customer without a row saves nothing.
 */
public class RoiCostSSPSettings {
    private static Logger logger = Logger.getLogger("SSPDataPopulatorLogger");

    public long getRoiForCustomer(long customerId) {
        try {
            DataObject dataObject = SyMUtil.getPersistence().get("SSPRoiCostSettings",
                    new Criteria(Column.getColumn("SSPRoiCostSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
            if (!dataObject.isEmpty()) {
                return (Long) dataObject.getFirstValue("SSPRoiCostSettings", "ROI_COST_PER_HOUR");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting the ROI cost for customer " + customerId, ex);
        }
        return 0L;
    }
}

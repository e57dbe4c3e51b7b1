package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Approval of new computers per customer: whether devices wait for approval (SoMApprovalSettings)
 * and the criteria that approve them (SoMApprovalCriteria).
 */
public class SoMApprovalUtil {

    private static Logger logger = Logger.getLogger(SoMApprovalUtil.class.getName());
    private static SoMApprovalUtil somApprovalUtil = null;

    public static synchronized SoMApprovalUtil getInstance() {
        if (somApprovalUtil == null) {
            somApprovalUtil = new SoMApprovalUtil();
        }
        return somApprovalUtil;
    }

    /** The customer's approval settings; empty when none are associated (or on a read failure). */
    public DataObject getApprovalSettingsDO(Long customerId) {
        try {
            return DataAccess.get("SoMApprovalSettings", new Criteria(Column.getColumn("SoMApprovalSettings", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while reading the approval settings of customer " + customerId, ex);
            return new WritableDataObject();
        }
    }

    /** Associates approval settings with the customer; devicesForApproval is "true" or "false". */
    public void associateApprovalSettings(Long customerId, String devicesForApproval) {
        try {
            Row row = new Row("SoMApprovalSettings");
            row.set("CUSTOMER_ID", customerId);
            row.set("DEVICES_FOR_APPROVAL", Boolean.valueOf(devicesForApproval));
            DataObject settingsDO = new WritableDataObject();
            settingsDO.addRow(row);
            DataAccess.add(settingsDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while associating approval settings with customer " + customerId, ex);
        }
    }

    /** Adds a DNS name criterion for the server's own DNS domain, so its computers are approved. */
    public void prefillDnsNameCriteria(Long customerId) {
        try {
            String hostName = InetAddress.getLocalHost().getCanonicalHostName();
            int dot = hostName.indexOf('.');
            if (dot < 0 || dot == hostName.length() - 1 || Character.isDigit(hostName.charAt(dot + 1))) {
                logger.log(Level.INFO, "The server''s name {0} has no DNS domain to prefill", hostName);
                return;
            }
            Row row = new Row("SoMApprovalCriteria");
            row.set("CUSTOMER_ID", customerId);
            row.set("CRITERIA_TYPE", "DNS_NAME");
            row.set("CRITERIA_VALUE", "*" + hostName.substring(dot));
            DataObject criteriaDO = new WritableDataObject();
            criteriaDO.addRow(row);
            DataAccess.add(criteriaDO);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while prefilling the DNS name criteria of customer " + customerId, ex);
        }
    }
}

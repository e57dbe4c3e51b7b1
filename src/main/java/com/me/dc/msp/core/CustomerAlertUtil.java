package com.me.dc.msp.core;

import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.alerts.DCAlertsConvertor;
import com.me.dc.server.license.DCLicenseImplMSP;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.mdm.server.alerts.MDMAlertMailGeneratorUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The alerts of an MSP's customers: the computer alerts mailed to the customer (the mail template
 * of the alert type), and the alert raised when a customer manages all the computers allotted to it.
 */
public class CustomerAlertUtil {
    private static Logger logger = Logger.getLogger("MSPLogger");
    public static final Long COMPUTER_ALLOTMENT_REACHED = 103L;

    /** Mails the alert (Alerts row) about a computer, with the computer's name and domain. */
    public void sendComputerAlert(Long alertId) {
        try {
            Row alert = DBUtil.getRowFromDB("Alerts", "ALERT_ID", alertId);
            if (alert == null) {
                logger.log(Level.WARNING, "No alert {0}", alertId);
                return;
            }
            Long resourceId = (Long) alert.get("RESOURCE_ID");
            Properties alertProps = new Properties();
            alertProps.put("$remarks$", String.valueOf(alert.get("REMARKS")));
            alertProps.put("$remarks_args$", String.valueOf(alert.get("REMARKS_ARGS")));
            Properties eventVariables = DCAlertsConvertor.newInstance().convertAlertsToEventVariables(resourceId, alertProps);
            Long customerId = resourceId == null ? null : (Long) DBUtil.getValueFromDB("Resource", "RESOURCE_ID", resourceId, "CUSTOMER_ID");
            new MDMAlertMailGeneratorUtil(logger).sendMail((Long) alert.get("ALERT_TYPE"), "Computer", customerId, eventVariables);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while sending computer alert " + alertId, e);
        }
    }

    /** After a computer of the customer became managed directly: the allotment alert when it is reached. */
    public void validateDirectlyManagedComputer(Long customerID, Long resourceID) {
        checkAllotment(customerID, resourceID);
    }

    public void validateLicenseAlert(Long customerID) {
        checkAllotment(customerID, null);
    }

    private void checkAllotment(Long customerID, Long resourceID) {
        try {
            int managed = CustomerInfoUtil.getInstance().getManagedComputersCount(customerID, null);
            if (new DCLicenseImplMSP().isComputerLicenseReached(managed, customerID)) {
                AlertsUtil.getInstance().addAlert(COMPUTER_ALLOTMENT_REACHED, "dc.msp.customer.computer_allotment_reached",
                        CustomerInfoUtil.getInstance().getCustomerName(customerID), resourceID, null);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking the computers allotted to customer " + customerID, e);
        }
    }
}

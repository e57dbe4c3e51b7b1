package com.adventnet.sym.server.mdm.enroll;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What enrollment of devices needs set up first.
 */
public class MDMEnrollmentUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static MDMEnrollmentUtil mdmEnrollmentUtil;

    public static MDMEnrollmentUtil getInstance() {
        if (mdmEnrollmentUtil == null) {
            mdmEnrollmentUtil = new MDMEnrollmentUtil();
        }
        return mdmEnrollmentUtil;
    }

    /** Whether an Apple push certificate is uploaded (APNSCertificateDetails). */
    public boolean isAPNsConfigured() {
        try {
            return !MDMUtil.getPersistence().get("APNSCertificateDetails", (Criteria) null).isEmpty();
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the APNs certificate", ex);
            return false;
        }
    }

    /** Whether the address devices outside the network reach the server by is set (NATSettings). */
    public boolean isNATConfigured() {
        try {
            DataObject natDO = MDMUtil.getPersistence().get("NATSettings", (Criteria) null);
            return !natDO.isEmpty() && !MDMUtil.isStringEmpty((String) natDO.getFirstValue("NATSettings", "NAT_ADDRESS"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while checking the NAT settings", ex);
            return false;
        }
    }

    /**
     * Whether no more devices may be managed: always without an MDM licence; else when the
     * managed devices reach the licence's count (server-wide, whatever the customer).
     */
    public boolean isLicenseLimitReached(Long customerId) {
        com.me.devicemanagement.framework.server.license.MDMLicenseAPI mdmLicenseAPI = com.me.devicemanagement.framework.server.license.LicenseProvider.getInstance().getMDMLicenseAPI();
        if (mdmLicenseAPI == null) {
            return true;
        }
        try {
            return com.adventnet.sym.server.mdm.core.ManagedDeviceHandler.getInstance().getManagedDeviceCount() >= Integer.parseInt(mdmLicenseAPI.getNoOfMobileDevicesManaged());
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.WARNING, "The licence's device count is not a number: {0}", mdmLicenseAPI.getNoOfMobileDevicesManaged());
            return true;
        }
    }
}

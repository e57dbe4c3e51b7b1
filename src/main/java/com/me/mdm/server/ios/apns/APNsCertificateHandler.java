/*
 * Reports whether the stored Apple push certificate has expired, reading its expiry date afresh on
 * each call.
 */
package com.me.mdm.server.ios.apns;

import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's Apple push certificate (APNSCertificateDetails).
 */
public class APNsCertificateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMLogger");
    private static APNsCertificateHandler apnsCertificateHandler;

    public static APNsCertificateHandler getInstance() {
        if (apnsCertificateHandler == null) {
            apnsCertificateHandler = new APNsCertificateHandler();
        }
        return apnsCertificateHandler;
    }

    /** Whether the uploaded certificate is past its expiry date (none uploaded: not expired). */
    public boolean isApnsExpired() {
        try {
            // A null criteria reads the whole table; getFirstValue then takes the expiry of its
            // first row.
            DataObject certificateDO = MDMUtil.getPersistence().get("APNSCertificateDetails", (com.adventnet.ds.query.Criteria) null);
            Long expiry = certificateDO.isEmpty() ? null : (Long) certificateDO.getFirstValue("APNSCertificateDetails", "EXPIRY_DATE");
            // EXPIRY_DATE is compared with the current time in milliseconds; a row with no expiry
            // counts as not expired.
            return expiry != null && expiry < System.currentTimeMillis();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking the APNs certificate's expiry", ex);
            // A failed read also reports not expired, so callers cannot tell it apart from a valid
            // certificate.
            return false;
        }
    }
}

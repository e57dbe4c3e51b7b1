package com.me.mdm.server.license;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.MDMLicenseAPI;

/**
 * The server's MDM licence.
 */
public class MDMLicenseImpl {

    /** The edition of the MDM licence, the product's edition when no MDM licence is installed. */
    public String getCurrentProductEdition() {
        MDMLicenseAPI mdmLicenseAPI = LicenseProvider.getInstance().getMDMLicenseAPI();
        return mdmLicenseAPI != null ? mdmLicenseAPI.getMDMLiceseEditionType() : LicenseProvider.getInstance().getProductType();
    }
}

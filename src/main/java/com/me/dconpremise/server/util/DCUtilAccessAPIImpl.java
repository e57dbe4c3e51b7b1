package com.me.dconpremise.server.util;

import com.adventnet.sym.server.util.DCUtilAccessAPI;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Map;
import java.util.Properties;

/**
 * DCUtilAccessAPI of the on-premise server.
 */
public class DCUtilAccessAPIImpl implements DCUtilAccessAPI {

    /**
     * The facts of this installation sent as form data with each repository download (install
     * id, licence and product type, language, build number).
     */
    public Properties getTrackingProps() {
        Properties trackingProps = new Properties();
        for (Map.Entry<String, String> entry : SyMUtil.getProductLoaderProperties().entrySet()) {
            if (entry.getValue() != null) {
                trackingProps.setProperty(entry.getKey(), entry.getValue());
            }
        }
        return trackingProps;
    }

    /** The on-premise server manages its own licence, so its licence tabs are shown. */
    public boolean isLicenseTabsApplicable() {
        return true;
    }

    /** Offers are shown until a registered licence is installed. */
    public boolean isTabApplicableToDisplay() {
        return !LicenseProvider.getGeneralLicenseAPI().isRegisteredLicense();
    }
}

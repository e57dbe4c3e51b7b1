package com.me.devicemanagement.onpremise.server.metrack;

import java.util.Locale;
import java.util.Properties;

/**
 * The installation details of this server for the usage tracking upload; products add their own.
 */
public class MEInstallationDetails {

    /** The country the server's operating system is set to. */
    public Properties getInstallationDetails() {
        Properties installationDetails = new Properties();
        installationDetails.setProperty("OS_Country", Locale.getDefault().getCountry());
        return installationDetails;
    }
}

package com.me.mdm.onpremise.server.util;

import com.me.dc.integration.mdm.utils.ModernMgmtEnrollmentUtils;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.mdm.server.factory.MDMUtilAPI;

import java.io.File;

/**
 * The MDM helpers of an on-premise server, where a feature is switched on for the users by the
 * server parameter (SystemParams) of its name set to true.
 */
public class MDMOnPremiseUtilAPIImpl implements MDMUtilAPI {

    @Override
    public boolean isFeatureAllowedForUser(String featureName) {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter(featureName));
    }

    /** On premise the organization is the customer. */
    @Override
    public String getOrgName(Long customerId) {
        return CustomerInfoUtil.getInstance().getCustomerNameFromID(customerId);
    }

    /** On premise the data lies in the installation folder: mdm/customer-data/folderName. */
    @Override
    public String getCustomerDataBasePath(String folderName) {
        return SyMUtil.getInstallationDir() + File.separator + "mdm" + File.separator + "customer-data" + File.separator + folderName;
    }

    /** On premise devices reach the server by its NAT settings' address and HTTPS port. */
    @Override
    public String getServerURLOnTomcatPortForClientAuthSetup() throws Exception {
        String natUrl = com.adventnet.sym.webclient.reports.SYMReportUtil.getServerNATURL();
        if (natUrl == null) {
            throw new Exception("NAT settings not configured");
        }
        return natUrl;
    }

    /** No on-premise MDM REST class is named here: none. */
    @Override
    public java.util.Set<Class<?>> getmdmAPIJerseyControllers() {
        return new java.util.HashSet<>();
    }

    /** Once automatic modern management enrollment is on for Windows or Mac computers (MDMEnrollmentSettings). */
    @Override
    public boolean isModernMgmtCapable() {
        return ModernMgmtEnrollmentUtils.isWindowsAutomaticEnrollmentEnabled() || ModernMgmtEnrollmentUtils.isMacAutomaticEnrollmentEnabled();
    }
}

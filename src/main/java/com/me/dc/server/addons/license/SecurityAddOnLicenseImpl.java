package com.me.dc.server.addons.license;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.addons.SecurityAddOnFreeEditionHandler;
import com.me.dc.server.addons.SecurityAddonHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.license.SecurityAddonLicenseAPI;
import com.me.ems.framework.featureflags.SecurityAddOnFlags;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * The security add-on's licence as the installation's licence gives it: its type (F free, T
 * trial, R registered), the computers and servers it covers (none unless licensed), and the
 * free edition's computers.
 */
public class SecurityAddOnLicenseImpl implements SecurityAddonLicenseAPI {
    public String getLicenseType() {
        return SecurityAddOnFlags.getInstance().getLicenseType();
    }

    /** The computers the security licence covers ("unlimited" or a number); 0 when none is licensed. */
    public String getNoOfComputersManaged() {
        String count = LicenseProvider.getInstance().securityWorkstationComponent();
        if (count == null) {
            count = LicenseProvider.getInstance().getSecurityEndpointsCount();
        }
        return count == null ? "0" : count;
    }

    /** The servers the security licence covers; null when it names none. */
    public Object getServersEndpointCount() {
        return LicenseProvider.getInstance().securityServerComponent();
    }

    /** The date of a licence date written as year, month and day with the separator between them. */
    public Date formatDate(String date, String separator) {
        String[] parts = date.trim().split(separator);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return calendar.getTime();
    }

    /** The free edition's computers ({"device_ids": [...]}) replace the add-on's managed computers. */
    public boolean isClearedDetailsForFreeEdition(JSONObject request) throws Exception {
        return SecurityAddOnFreeEditionHandler.getInstance().updateFreeEditionComputerDetailsForSecurityAddOn(request.getJSONArray("device_ids"));
    }

    /** Records that the free edition's computers have been chosen. */
    public void setFreeEditionConfiguredStatus() {
        SyMUtil.updateSyMParameter("SECURITY_FREE_EDITION_CONFIGURED", "true");
    }

    /** The add-on manages as many resources as its licence covers. */
    public boolean isSecurityLicenseLimitReached() {
        String licensed = getNoOfComputersManaged();
        return !licensed.equalsIgnoreCase("unlimited") && new SecurityAddonHandler().getSecurityManagedResourceList().size() >= Integer.parseInt(licensed);
    }

    /** More computers are managed than the licence covers. */
    public boolean isComputerLicenseLimitExceed(int managedDeviceCount) {
        String licensed = getNoOfComputersManaged();
        return !licensed.equalsIgnoreCase("unlimited") && managedDeviceCount > Integer.parseInt(licensed);
    }

    @Override
    public boolean isSecurityAddonUIApplicable() {
        return SecurityAddOnFlags.getInstance().isSecurityAddonUIApplicable();
    }

    /** A trial file is kept while the add-on trial is to be offered and no security licence is installed. */
    @Override
    public boolean isTrialConfFileApplicable() {
        return "Yes".equalsIgnoreCase(SyMUtil.getSyMParameter("ENABLE_ADDON_TRIAL")) && !SecurityAddOnFlags.getInstance().isSecurityAddonModulesLicensed();
    }
}

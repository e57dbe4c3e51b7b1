/*
 * Decides whether a set of devices can move from the free edition of the security add-on to
 * licensed management, and reports the outcome as a status string. A lazily created, shared
 * SecurityAddOnLicenseImpl supplies the counts and limit checks. SecurityAddonHandler supplies
 * device counts and the action log, and SecurityAddOnFreeEditionHandler performs the status
 * update. The steps run in a fixed order: size check, clearing of the free-edition details,
 * recording that free computers are defined, limit checks, then the update.
 */
package com.me.dc.server.addons.license;

import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.server.addons.SecurityAddOnFreeEditionHandler;
import com.me.dc.server.addons.SecurityAddonHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityLicenseFacade {
    private static SecurityAddOnLicenseImpl licenseImpl = null;

    /**
     * Created on first use and then shared by every facade instance and every call.
     */
    public static SecurityAddOnLicenseImpl getSecurityLicenseImpl() {
        if (licenseImpl == null) {
            licenseImpl = new SecurityAddOnLicenseImpl();
        }
        return licenseImpl;
    }

    public String movedToLicensed(JSONArray resIDs) throws JSONException {
        SecurityAddOnLicenseImpl securityLicenseImpl = getSecurityLicenseImpl();
        SecurityAddonHandler addonHandler = new SecurityAddonHandler();
        String msg = "failure";
        try {
            JSONObject request = new JSONObject();
            request.put("device_ids", resIDs);
            // The request may not hold more IDs than the free-edition computer count. For example,
            // 5 IDs against a count of 3 returns "free computers exceeds its count - 3". If the
            // count cannot be parsed as an integer, the exception yields "failure".
            if (resIDs.length() <= Integer.valueOf(securityLicenseImpl.getNoOfComputersManaged())) {
                boolean freeEditionDetailCleared = securityLicenseImpl.isClearedDetailsForFreeEdition(request);
                // If clearing fails, msg stays "failure", and neither the parameter nor any limit
                // check is touched.
                if (freeEditionDetailCleared) {
                    // This is written before the limit checks, so it stays set even when a limit
                    // message is returned.
                    SyMUtil.updateSyMParameter("security_free_edition_computer_defined", "true");
                    securityLicenseImpl.setFreeEditionConfiguredStatus();
                    // The installed add-on computers plus the managed servers make up the count
                    // checked against the computer license limit.
                    int managedDeviceCount = addonHandler.getAddOnInstalledComputersCount() + addonHandler.getManagedServersCount();
                    if (resIDs != null) {
                        // The overall security license limit is checked before the computer limit,
                        // so "license_limit_reached" takes precedence.
                        if (securityLicenseImpl.isSecurityLicenseLimitReached()) {
                            msg = "license_limit_reached";
                        } else if (securityLicenseImpl.isComputerLicenseLimitExceed(managedDeviceCount)) {
                            msg = "additional_license_needed";
                        } else {
                            boolean successfullyRemoved = SecurityAddOnFreeEditionHandler.getInstance().addOrUpdateManagedStatus(resIDs);
                            if (successfullyRemoved) {
                                msg = "success";
                            } else {
                                msg = "failure";
                            }
                        }
                    }
                }
            } else {
                msg = "free computers exceeds its count - " + securityLicenseImpl.getNoOfComputersManaged();
            }
        } catch (Exception exp) {
            msg = "failure";
        }
        // An action-log entry is written only on full success.
        if (msg.equalsIgnoreCase("success")) {
            addonHandler.addActionLogEntry(31003);
        }
        return msg;
    }

}

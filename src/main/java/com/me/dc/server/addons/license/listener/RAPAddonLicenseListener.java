package com.me.dc.server.addons.license.listener;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.dc.tools.common.api.v1.util.RAPAddonUtil;
import com.me.devicemanagement.framework.server.license.LicenseEvent;
import com.me.devicemanagement.framework.server.license.LicenseListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Follows a licence change on the patch editions: records whether the licence holds the Remote
 * Access Plus add-on and turns its schedules on or off.
 */
public class RAPAddonLicenseListener implements LicenseListener {
    private static final Logger LOGGER = Logger.getLogger(RAPAddonLicenseListener.class.getName());

    @Override
    public void licenseChanged(LicenseEvent licenseEvent) {
        try {
            RAPAddonUtil rapAddonUtil = RAPAddonUtil.getInstance();
            boolean isRAPEnabled = rapAddonUtil.isRAPAddonEnabled();
            CustomerInfoUtil.setIsRAPEnabledProperty(isRAPEnabled ? "true" : "false");
            rapAddonUtil.enableOrDisableRAPScheduler(isRAPEnabled);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while following the licence change for the RAP add-on", ex);
        }
    }
}

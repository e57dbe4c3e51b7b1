package com.adventnet.sym.server.mdm.apps.vpp;

import com.adventnet.sym.server.mdm.apps.AppLicenseMgmtHandler;

import java.util.List;

/**
 * Apps licensed through Apple's Apps and Books (MdAppLicenseDetails LICENSE_TYPE 1).
 */
public class VPPAppMgmtHandler extends AppLicenseMgmtHandler {

    private static VPPAppMgmtHandler vppAppMgmtHandler = null;

    public static VPPAppMgmtHandler getInstance() {
        if (vppAppMgmtHandler == null) {
            vppAppMgmtHandler = new VPPAppMgmtHandler();
        }
        return vppAppMgmtHandler;
    }

    /** The App Store ids of the customer's Apps and Books apps that were not bought through the store's portal. */
    public List getVPPAppsNotPurchasedFromPortal(Long customerId) {
        return getStoreIdsOfLicenseType(1, customerId, Boolean.FALSE);
    }
}

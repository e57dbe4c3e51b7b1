package com.me.dc.core.featureflags;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.license.LicenseProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Which patch features the licence edition allows. The Professional edition lacks the enterprise
 * features (download window, test groups, BIOS credentials, quick updates, anti-virus definitions,
 * and the Mac AD, Oracle and Pardus patching); the patch-only and vulnerability-only products in
 * the Professional edition refuse the requests marked for them.
 */
public class PatchFeatureFlags {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static PatchFeatureFlags instance = null;

    public static synchronized PatchFeatureFlags getInstance() {
        if (instance == null) {
            instance = new PatchFeatureFlags();
        }
        return instance;
    }

    private boolean isProfessionalEdition() {
        try {
            return LicenseProvider.getInstance().isProfessionalEdition();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the licence edition", e);
            return true;
        }
    }

    public boolean denyRequestForVMPProfessionalEdition() {
        return CustomerInfoUtil.isVMPProduct() && isProfessionalEdition();
    }

    public boolean denyRequestForPMPProfessionalEdition() {
        return CustomerInfoUtil.isPMPOrPatchEdition() && isProfessionalEdition();
    }

    public boolean downloadWindowNotForMSP() {
        return CustomerInfoUtil.getInstance().isMSP();
    }

    public boolean isDownloadWindowAllowed() {
        return !isProfessionalEdition();
    }

    public boolean isTestGroupAllowed() {
        return !isProfessionalEdition();
    }

    public boolean isBIOSCredentialAllowed() {
        return !isProfessionalEdition();
    }

    public boolean isQuickUpdateAllowed() {
        return !isProfessionalEdition();
    }

    public boolean isAntiVirusAllowed() {
        return !isProfessionalEdition();
    }

    public boolean isAVDefMsgAllowed() {
        return isAntiVirusAllowed();
    }

    public boolean isMacADMsgNotAllowed() {
        return isProfessionalEdition();
    }

    public boolean isOracleFeatureMsgNotAllowed() {
        return isProfessionalEdition();
    }

    public boolean isPardusFeatureMsgNotAllowed() {
        return isProfessionalEdition();
    }
}

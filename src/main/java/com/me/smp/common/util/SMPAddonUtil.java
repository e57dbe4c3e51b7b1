package com.me.smp.common.util;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.addons.AddOnConstants;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The security add-ons' files that distribution servers replicate.
 */
public class SMPAddonUtil {
    private static final Logger LOGGER = Logger.getLogger("SecurityAddonLogger");
    private static SMPAddonUtil smpAddonUtil = null;

    public static synchronized SMPAddonUtil getInstance() {
        if (smpAddonUtil == null) {
            smpAddonUtil = new SMPAddonUtil();
        }
        return smpAddonUtil;
    }

    /**
     * Lists the customer's add-on meta file in its master repository ("Addons-Status") and
     * regenerates the master meta data that distribution servers read. False on failure.
     */
    public boolean updatedDSMetaDataFiles(Long customerId) {
        try {
            DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
            metaDataUtil.addOrUpdateMasterRepository("Addons-Status", metaDataUtil.getClientDataDirRelative() + File.separator + customerId,
                    AddOnConstants.meta_FILE, DCMetaDataUtil.DS_GLOBAL_DATA, customerId);
            metaDataUtil.generateMasterMetaData(customerId);
            return true;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating the distribution server meta data of customer " + customerId, ex);
            return false;
        }
    }
}

package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The collection status of devices whose SCEP request fails.
 */
public class DynamicScepRemarks {

    private static final Logger LOGGER = Logger.getLogger("MdmCertificateIntegLogger");

    /** Marks the collection failed (status 8) on the devices, with the reason's remark. */
    public static void updateFailureRemarks(List resourceList, Long collectionId, PasswordRequestStatus status) {
        try {
            MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceList, collectionId, 8, status.remarks);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating SCEP failure of collection " + collectionId, ex);
        }
    }
}

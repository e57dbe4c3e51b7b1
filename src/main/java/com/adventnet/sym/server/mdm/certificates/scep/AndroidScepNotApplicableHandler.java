/*
 * Decides which devices in a collection cannot receive its SCEP certificates. First the resources
 * are narrowed to Android devices. Then, for each SCEP config in the collection, the server is
 * looked up, and a server URL that does not start with "https" makes all those Android devices not
 * applicable. Non-Android resources are never returned, and the status step records the
 * HTTP-not-allowed remark for the listed resources.
 */
package com.adventnet.sym.server.mdm.certificates.scep;

import com.adventnet.sym.server.mdm.certificates.scepserver.ScepServer;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.mdm.server.profiles.MDMCollectionNotApplicableListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidScepNotApplicableHandler implements MDMCollectionNotApplicableListener {

    Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

    @Override
    public List<Long> getNotApplicableDeviceList(List resources, Long collectionId, List configIds, long customerId) {
        List<Long> notApplicableResources = new ArrayList<>();
        try {
            // 2 is the Android platform type
            Set<Long> androidResources = ManagedDeviceHandler.filterDevicesBasedOnGivenPlatform(resources, 2);
            // Returning early skips the certificate and server lookups when there is no Android
            // device in the batch.
            if(androidResources.isEmpty()) {
                return new ArrayList<>();
            }

            Set<Long> identityCerts = IdentityCertificateDBHandler.getIdentityCertsBelongingToCollection(collectionId);
            Set<Long> scepIds = IdentityCertificateDBHandler.filterScepIds(identityCerts);

            // The Android set is added once for each plain-HTTP server, so 3 Android devices and 2
            // such servers give a list of 6 entries.
            for (Long scepId : scepIds) {
                ScepServer server = DynamicScepServer.getScepServerForScepId(scepId);
                if (server != null && !server.getServerUrl().startsWith("https")) {
                    notApplicableResources.addAll(androidResources);
                }
            }
        } catch (Exception e) {
            // On any failure, the devices collected so far are dropped and an empty list is
            // returned, so no device is marked not applicable.
            String exMessage = "Exception while getting scep ids for the collection: " + collectionId;
            logger.log(Level.SEVERE,exMessage,e);
            return new ArrayList<>();
        }
        return notApplicableResources;
    }

    @Override
    public void setNotApplicableStatus(List resourceList, Long collectionId) {
        // Each listed resource gets the HTTP_FOR_ANDROID_NOT_ALLOWED remark for this collection
        // through DynamicScepRemarks.
        DynamicScepRemarks.updateFailureRemarks(resourceList,collectionId,PasswordRequestStatus.HTTP_FOR_ANDROID_NOT_ALLOWED);
    }
}

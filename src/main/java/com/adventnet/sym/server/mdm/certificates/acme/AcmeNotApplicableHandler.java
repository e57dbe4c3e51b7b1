/*
 * Plugs ACME certificates into the collection not-applicable checks. During the check it generates
 * client identifiers for the given resources for every ACME certificate in the collection, and it
 * never marks a device as not applicable. When a status must be set, the resources are given a
 * failure status with an unexpected-error remark.
 */
package com.adventnet.sym.server.mdm.certificates.acme;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.server.mdm.certificates.scep.IdentityCertificateDBHandler;
import com.adventnet.sym.server.mdm.config.MDMCollectionStatusUpdate;
import com.me.mdm.server.profiles.MDMCollectionNotApplicableListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AcmeNotApplicableHandler implements MDMCollectionNotApplicableListener {

	Logger logger = Logger.getLogger("MdmCertificateIntegLogger");

	@Override
	public List<Long> getNotApplicableDeviceList(List resourceList, Long collectionId, List configIds, long customerID) {
		try {
			// Any exception during lookup or generation is logged and swallowed, so the caller
			// still gets the empty list.
			Set<Long> certIds = IdentityCertificateDBHandler.getIdentityCertsBelongingToCollection(collectionId);
			// 7 is the ACME certificate type
			Set<Long> scepIds = IdentityCertificateDBHandler.filterParticularCertificateIds(certIds, 7);
			if (!scepIds.isEmpty()) {
				// Each ACME certificate gets identifiers for the whole resource list passed in,
				// whatever the platform of each resource.
				for (Long scepId : scepIds) {
					AcmeClientIdentifierGenerator.generateClientIdentifiers(scepId, customerID, resourceList);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE,e,() -> "Exception while generating identifier for ACME " + collectionId);
		}
		// Only client identifiers are generated here; no device is marked not applicable
		return new ArrayList<>();
	}

	@Override
	public void setNotApplicableStatus(List resourceIDList, Long collnId) {
		try {
			// Records status code 8 for every resource in the list against the collection; a
			// DataAccessException here is only logged.
			MDMCollectionStatusUpdate.getInstance().updateStatusForCollntoRes(resourceIDList, collnId, 8, "mdm.scep.unexpected_error");
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, e, () -> "Exception while updating the failure status for collection");
		}
	}

}

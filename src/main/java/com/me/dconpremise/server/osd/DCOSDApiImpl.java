/*
 * Implements DCOSDApi with no state of its own. Each method other than
 * getClientCertificateConstants passes its call straight to a singleton helper obtained through
 * getInstance(). Remote-office and replication calls go to OSDRemoteOfficeUtil, and domain and
 * credential checks go to DCOSDUtil or OSDUtil. Share lookups go to OSDShareRepository, PXE media
 * to OSDPEMediaUtil and deployment lookups to OSDDeploymentUtil. Client certificate storage goes
 * to OSDClientCertificateUtil and MAC address invalidation to OSDLicenseUtil. The only value
 * computed here is the fixed mapping in getClientCertificateConstants from constant names to
 * request key strings.
 */
package com.me.dconpremise.server.osd;

import com.me.dc.server.factory.DCOSDApi;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.osd.server.admin.OSDShareRepository;
import com.me.osd.server.license.OSDLicenseUtil;
import com.me.osd.server.util.DCOSDUtil;
import com.me.osd.server.util.DuplicateLicenseRemovalUtil;
import com.me.osd.server.util.OSDDeploymentUtil;
import com.me.osd.server.util.OSDPEMediaUtil;
import com.me.osd.server.util.OSDRemoteOfficeUtil;
import com.me.osd.server.util.OSDUtil;
import com.me.osd.server.util.OSDWebClientUtil;
import com.me.osdonpremise.server.certificate.client.OSDClientCertificateUtil;

import java.util.List;

import org.json.JSONObject;

public class DCOSDApiImpl implements DCOSDApi {
	
	@Override
	public void addOrModifyRemoteOffice( Long roID, Long customerID ,Object roDetails, boolean isModified, boolean isOSDEnabled, Long userID) throws Exception {
		  // roDetails is handed on as its toString() text, so a null roDetails throws
		  // NullPointerException here before the helper runs.
		  OSDRemoteOfficeUtil.getInstance().addRemoteOfficeMappingForOSD(roID,customerID ,roDetails.toString(), isModified, isOSDEnabled, userID);
	}
	
	public void modifyReplicationPolicy(Long policyID) throws Exception {
		OSDRemoteOfficeUtil.getInstance().invokeReplicationPolicyModification(policyID);
	}
	
	public boolean isDomainUsedInOSD (Long domainID, String domainName, Long customerID) throws Exception{
		return DCOSDUtil.getInstance().isDomainUsedInOSD(domainID, domainName, customerID);
	}
	
	@Override
	public int credentialStatusInOSD(Long credentialID) throws Exception {
		return DCOSDUtil.getInstance().credentialStatusInOSD(credentialID);
	}
	
	public List getExistingShareNames(Long branchID, List shareNames, Integer shareType ) throws Exception{
	  return OSDShareRepository.getInstance().getExistingShareNames(branchID, shareNames, shareType);
	}
	
	public String[] getDisallowedShareNames() throws Exception{
		return OSDShareRepository.getInstance().getNotAllowedShareNames();
	}
	
	@Override
	public void addOrUpdateOSDServerInfo(Long customerID) throws Exception{
		OSDUtil.getInstance().dcServerInfoModified(customerID);
		}
	
   @Override
   public boolean isSecureCommunicationEnabledInOSD() throws Exception{
	  return OSDUtil.getInstance().getSecureCommunicationStatus(); 
    }
   
   public void deleteRemoteOffice( Long remoteOfficeID ) throws Exception {
		OSDRemoteOfficeUtil.getInstance().deleteRemoteOffice(remoteOfficeID);
	}
   
   @Override
   public JSONObject getOSDDetailsROForModify( Long remoteOfficeID ){
	   return OSDWebClientUtil.getInstance().getOSDRODetailsForModify(remoteOfficeID);
   	}

	@Override
	public Long addOSDBootResource(String macAddress, Long timestamp, Long remoteOfficeID, Long customerID) throws Exception {
		// The MAC address and timestamp are passed through unchanged; getOsdDeploymentID below
		// looks up a deployment from the same pair of values.
		return OSDUtil.getInstance().addOSDBootResource(macAddress, timestamp, remoteOfficeID, customerID);
	}
	
	public List getExistingPXEMedia() {
	
		return OSDPEMediaUtil.getInstance().getCreatedPXEMediaIDList();
	}
	
	public boolean deleteDomain(String domainName, Long customerID) {
	   
		return OSDUtil.getInstance().removeDomainFromOSD(domainName, customerID);
	    }
	@Override
	public boolean isClientCertificateIssued(Long osdResourceID, Long deploymentID) throws Exception {
	    return OSDClientCertificateUtil.getInstance().isCertificateIssued(osdResourceID, deploymentID);
	}
	
	
	@Override
	public String getIssuedClientCertificate(Long osdResourceID, Long deploymentID)  {
	   return OSDClientCertificateUtil.getInstance().getIssuedCertificate(osdResourceID, deploymentID);
	}
	
	
	@Override
    public void addOrUpdateClientCertificateDetails(Long osdResourceID, Long deploymentID, String csr, String certificate) throws Exception {
	    OSDClientCertificateUtil.getInstance().addOrUpdateCertificateDetails(osdResourceID, deploymentID, csr, certificate);
	}
	
    @Override
    public void updateClientCertificateSerialNumber(Long osdResourceID, Long deploymentID, String clientCertString) {
	    OSDClientCertificateUtil.getInstance().updateSerialNumberForOSD(osdResourceID, deploymentID, clientCertString);
	}
    
	/**
	 * Maps a constant name to the request key string used for it, for example "OSD_RESOURCE_ID"
	 * gives "osdResourceID". Any name not listed leaves returnVal null, and that null is returned.
	 * A null constantParam makes the String switch throw NullPointerException.
	 */
	@Override
	public String getClientCertificateConstants(String constantParam) {
		String returnVal = null;
		switch(constantParam) {
		case "IS_REQUEST_FROM_OSD":
			returnVal = "isRequestFromOSD";
			break;
		case "OSD_RESOURCE_ID":
			returnVal = "osdResourceID";
			break;
		case "OSD_DEPLOYMENT_ID":
			returnVal = "osdDeploymentID";
			break;
		case "OSD_MAC_ADDRESS":
			returnVal = "macAddress";
			break;
		case "OSD_TIMESTAMP":
			returnVal = "timestamp";
			break;
		}
		return returnVal;
	}
	
	@Override
	public Long getOsdResourceID(String computerName, String domainName, Long customerID) throws Exception {
	   
	    return OSDUtil.getInstance().getOSDResourceID(computerName, domainName, customerID);
	}
	
	
	@Override
	public Long getOsdDeploymentID(String macAddress, Long timestamp) throws Exception {
        // The helper takes the timestamp first and the MAC address second, the reverse of this
        // method's order. The two further arguments are explicit nulls, cast so their parameter
        // types are fixed for overload resolution.
        return OSDDeploymentUtil.getInstance().getDeploymentID(timestamp, macAddress, (Long)null, (String)null);
      }
	
	@Override
	public Long addOSDResource(String computerName, String domainName, Long remoteOfficeID, Long customerID) throws Exception {
	    // A fixed 0 is passed as the fourth argument, between the remote office ID and the
	    // customer ID.
	    return OSDUtil.getInstance().addOSDResource(computerName,domainName,remoteOfficeID,0,customerID);
	}
	
    public List getAssociatedRemoteOffices(Long policyId) {
        return OSDRemoteOfficeUtil.getInstance().getPolicyAssociatedRemoteOffices(policyId);
	}
    @Override
    public void invalidateMacAddressIds(List<String> macAddressIDs,boolean inverse,Integer machineType) throws Exception {
        // inverse and machineType are passed through unchanged, so their effect is decided by
        // OSDLicenseUtil.
        OSDLicenseUtil.getInstance().invalidateMacAddressIds(macAddressIDs, inverse,machineType);
     }
    
    @Override
    public void handleComputersManagedEvent(SoMEvent[] somEventArr) {
    	// Runs the duplicate-license check with the fixed label "Agent Installation Event" on
    	// every call, whatever events somEventArr holds.
    	DuplicateLicenseRemovalUtil.getInstance().checkAndRemoveDuplicateLicenses("Agent Installation Event");
    }
	@Override
	public void regenerateOSDROConfig() {
		OSDRemoteOfficeUtil.getInstance().regenerateROConfigJSON();
	}
	
	@Override
	public void updateOSDCommunicationMETrack(boolean isOSD, int moduleID, int errorCode, long osdResourceID, long branchOfficeID, long customerID) throws Exception {
		OSDUtil.getInstance().updateCommunicationMETrack(isOSD, moduleID, errorCode, osdResourceID, branchOfficeID, customerID);
	}
	
	@Override
	public void updateTCEnabledOrEnforcedStatus() {
		OSDUtil.getInstance().updateTCEnabledOrEnforcedStatus();
	}
}

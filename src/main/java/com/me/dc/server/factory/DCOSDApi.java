/*
 * Declares the operations an OSD implementation must supply on top of SoMOSDApi, covering remote
 * office setup, boot and deployment resource records, client certificates and communication
 * tracking. Resources are identified by Long ids, and the certificate methods take a
 * managedServerId and serverId pair. No state or call order is fixed here.
 */
package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.List;

import org.json.JSONObject;

public interface DCOSDApi extends SoMOSDApi {

	void addOrModifyRemoteOffice(Long accId, Long remoteOfficeId, Object remoteOfficeDetails, boolean isModifyRequest, boolean usernameExists, Long loggedOnUserId) throws Exception;

	int credentialStatusInOSD(Long resourceId) throws Exception;
	
	void addOrUpdateOSDServerInfo(Long bootResourceId) throws Exception;

	boolean isSecureCommunicationEnabledInOSD() throws Exception;

	JSONObject getOSDDetailsROForModify(Long osdDeploymentId);

	Long addOSDBootResource(String osdBootResourceName, Long resourceId, Long serverId, Long managedServerId) throws Exception;

	boolean isClientCertificateIssued(Long managedServerId, Long serverId) throws Exception;

	String getIssuedClientCertificate(Long managedServerId, Long serverId);

	void addOrUpdateClientCertificateDetails(Long managedServerId, Long serverId, String deviceName, String filePath) throws Exception;
	
	/**
	 * The serial number is passed as a decimal string, not as a number or hex text.
	 */
	void updateClientCertificateSerialNumber(Long managedServerId, Long serverId, String serialNumberInDecimal);

	String getClientCertificateConstants(String key);

	Long getOsdResourceID(String resourceName, String resourceType, Long managedServerId) throws Exception;

	Long getOsdDeploymentID(String deploymentName, Long resourceId) throws Exception;

	Long addOSDResource(String resourceName, String resourceType, Long parentId, Long parentResourceId) throws Exception;

	/**
	 * managedServerId is an Integer here, while the other methods take it as a Long, so callers
	 * may need to convert.
	 */
	void invalidateMacAddressIds(List<String> resourceNameList, boolean isCancel, Integer managedServerId) throws Exception;

	void regenerateOSDROConfig();

	void updateOSDCommunicationMETrack(boolean skipCertificateValidation, int osdCommCertEnabled, int osdCoummAvailableIntervals, long communicationTrackStartTime, long communicationEndTime, long communicationTimeToEstablish) throws Exception;

	void updateTCEnabledOrEnforcedStatus();
	
	/**
	 * Takes the events as an array, so one call can handle a batch of them.
	 */
	void handleComputersManagedEvent(SoMEvent event[]);

}

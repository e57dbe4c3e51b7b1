/*
 * JAX-RS resource under the nat path that reads NAT settings, reports whether NAT is configured
 * and saves new NAT settings through a NATSettingsService it creates itself. A save runs two
 * service checks before writing. The attempt is recorded in a security one-line log entry with the
 * user's domain and auth type, the submitted NAT values and a SUCCESS or FAILURE remark.
 */
package com.me.dc.server.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.api.v1.service.NATSettingsService;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;

import java.util.Map;
import java.util.logging.Level;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("nat")
public class NATSettingsController {

	private NATSettingsService natSettings;

	public NATSettingsController() {
		natSettings = new NATSettingsService();
	}

	/**
	 * Injected by the JAX-RS runtime; saveNatDetails casts its principal to DCUser to fill the log
	 * entry.
	 */
	@Context
	SecurityContext securityContext;

	@Path("/settings")
	@GET
	@Produces("application/natSettingsDetails.v1+json")
	public Map getNATDetails() throws DCAPIException {
		return natSettings.getNATSettings();
	}

	@Path("/settings")
	@PUT
	@RolesAllowed({"Common_Write", "Integ_Full"})
	@Consumes("application/natSettingsParameters.v1+json")
	@Produces("application/natSettingsSaveStatus.v1+json")
	public Response saveNatDetails(Map natDetails) throws DCAPIException {
		// 202 ACCEPTED is the status both service checks return on success, so it is used as the
		// pass value below.
		int accepted = Response.Status.ACCEPTED.getStatusCode();
		// A missing natAddress makes toString throw NullPointerException before any check runs or
		// anything is logged.
		String natAddress = natDetails.get("natAddress").toString();
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();

		JSONObject logData = new JSONObject();
		logData.put("DOMAIN_NAME", dcUser.getDomainName());
		logData.put("AUTH_TYPE", dcUser.getAuthType());
		logData.put("NAT_ADDRESS", natAddress);
		logData.put("NAT_CHAT_PORT", natDetails.get("natChatPort"));
		logData.put("NAT_HTTPS_PORT", natDetails.get("natHttpsPort"));
		logData.put("NAT_NS_PORT", natDetails.get("natNsPort"));
		logData.put("NAT_RDS_HTTPS_PORT", natDetails.get("natRdsHttpsPort"));

		// The address-update check runs before the secondary-server check. Each throws
		// DCAPIException on failure, which leaves this method without writing a log entry.
		// When the caller sends isUpdateSafe as true, only the address-update check is skipped.
		boolean isUpdateSafe = natDetails.get("isUpdateSafe") != null && Boolean.parseBoolean(natDetails.get("isUpdateSafe").toString());
		int natSafeStatus = isUpdateSafe ? accepted : natSettings.isNATUpdateSafe(natAddress, natDetails).getStatus();
		int secStatus = natSettings.isSecondaryMatchWithNAT(natAddress).getStatus();

		// Each check either returns 202 or throws, so the fallback after this block runs only if a
		// check returns some other status.
		if (secStatus == accepted && natSafeStatus == accepted){
			try {
				Response response =  natSettings.saveNATSettings(natDetails);
				logData.put("REMARK", "SUCCESS");
				return response; 
			}
			catch (DCAPIException ex) {
				logData.put("REMARK", "FAILURE");
				throw ex;
			}
			finally {
				// Runs on both the success path and the DCAPIException path, after REMARK is set,
				// so each save that reaches the service is logged once.
				SecurityOneLineLogger.log("Server", "Save_NAT_details", logData, Level.INFO);
			}
		}
		logData.put("REMARK", "FAILURE");
		SecurityOneLineLogger.log("Server", "Save_NAT_details", logData, Level.INFO);
		// Reported as 405 METHOD_NOT_ALLOWED with the NAT save error code.
		throw new DCAPIException(Response.Status.METHOD_NOT_ALLOWED, DCAPIErrorCodes.NAT_SAVE_ERROR, "dc.admin.server.nat.save_details_failed");
	}

	@Path("/configuration")
	@GET
	@Produces("application/natConfigCheck.v1+json")
	public Map isNATConfigured() {
		return natSettings.isNATConfigured();
	}
}

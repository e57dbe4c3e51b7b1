/*
 * Service layer for the NAT endpoints that maps the API's camel-case keys to and from the
 * upper-case keys that NATHandler uses. Reads copy selected entries from the handler's form map.
 * Saves validate four NAT port numbers, store them with the address, and then notify NAT change
 * listeners. The two safety checks return 202 ACCEPTED when they pass and throw DCAPIException
 * with a specific code otherwise, which is what the controller compares. Unexpected exceptions are
 * logged and rethrown as DCAPIException, while natPortsMap logs and returns a partial map instead.
 */
package com.me.dc.server.api.v1.service;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.server.core.NATSettingsUtil;
import com.me.devicemanagement.framework.webclient.settings.SettingsUtil;
import com.me.devicemanagement.onpremise.server.settings.nat.NATHandler;
import com.me.devicemanagement.onpremise.server.settings.nat.NATObject;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class NATSettingsService {
	private static Logger logger = Logger.getLogger(NATSettingsService.class.getName());

	public Map getNATSettings() throws DCAPIException {
		HashMap migrationDetails = new HashMap();
		HashMap returnMap = new HashMap();
		try {
			// The map returned by the handler, not the empty one passed in, is read below; any key
			// the handler does not set comes back as a null value in the response.
			migrationDetails = NATHandler.getInstance().setNATvaluesInForm(migrationDetails);
			
			returnMap.put("natRdsHttpsPort", migrationDetails.get("NAT_RDS_HTTPS_PORT"));
			returnMap.put("chatPort", migrationDetails.get("CHAT_PORT"));
			returnMap.put("nsPort", migrationDetails.get("NS_PORT"));
			returnMap.put("serverAddress", migrationDetails.get("SERVER_ADDRESS"));
			returnMap.put("rdsPort", migrationDetails.get("RDS_PORT"));
			returnMap.put("httpsPort", migrationDetails.get("HTTPS_PORT"));
			returnMap.put("natChatPort", migrationDetails.get("NAT_CHAT_PORT"));
			returnMap.put("natHttpsPort", migrationDetails.get("NAT_HTTPS_PORT"));
			returnMap.put("natAddress", migrationDetails.get("NAT_ADDRESS"));
			returnMap.put("natNsPort", migrationDetails.get("NAT_NS_PORT"));
			return returnMap;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting the NAT details.", e);
			// Any failure here, including a null map from the handler, is logged and reported with
			// the get-details error code.
			throw new DCAPIException(DCAPIErrorCodes.NAT_GET_DETAILS_ERROR, "dc.admin.server.nat.get_details_failed");
		}
	}
	
	public Response saveNATSettings(Map migrationDetails) throws DCAPIException {
		HashMap processMap = new HashMap();
		HashMap returnMap = new HashMap();
		try {
			// The casts need Integer values: a missing port unboxes null and a Long or String
			// fails the cast, and both end as the generic save error with 400.
			int natRdsHttpsPort = (int)migrationDetails.get("natRdsHttpsPort");
			int natChatPort = (int)migrationDetails.get("natChatPort");
			int natHttpsPort = (int)migrationDetails.get("natHttpsPort");
			int natNsPort = (int)migrationDetails.get("natNsPort");
			// Ports are validated in this order and the first invalid one is named in the error,
			// e.g. a valid natRdsHttpsPort with a bad natChatPort reports natChatPort.
			if(!NATSettingsUtil.checkPortNoValidity(natRdsHttpsPort)) {
				throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.NAT_PORT_INVALID, "dc.admin.server.nat.port.invalid","natRdsHttpsPort");
			}
			if(!NATSettingsUtil.checkPortNoValidity(natChatPort)) {
				throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.NAT_PORT_INVALID, "dc.admin.server.nat.port.invalid", "natChatPort");
			}
			if(!NATSettingsUtil.checkPortNoValidity(natHttpsPort)) {
				throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.NAT_PORT_INVALID, "dc.admin.server.nat.port.invalid", "natHttpsPort");
			}
			if(!NATSettingsUtil.checkPortNoValidity(natNsPort)) {
				throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.NAT_PORT_INVALID, "dc.admin.server.nat.port.invalid", "natNsPort");
			}
			processMap.put("NAT_RDS_HTTPS_PORT", natRdsHttpsPort);
			processMap.put("NAT_CHAT_PORT", natChatPort);
			processMap.put("NAT_HTTPS_PORT", natHttpsPort);
			processMap.put("NAT_NS_PORT", natNsPort);
			// The address is passed on as received and is not validated here.
			processMap.put("NAT_ADDRESS", migrationDetails.get("natAddress"));
			
			NATObject natObj = NATHandler.getInstance().saveNATSettingsForSDP(processMap);
			// The status text the handler sets on save goes back to the client under status in a
			// 201 response.
			String status = natObj.statusOnSavingNATdetails;
			// Listeners are notified only after the save call returns without an exception.
			NATHandler.getInstance().invokeNATChangedListeners(natObj);
			returnMap.put("status", status);
		}
		catch (DCAPIException ex) {
			logger.log(Level.WARNING, "Exception while saving the nat details..", ex);
			throw ex;
		} 
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception while saving the nat details..", e);
			throw new DCAPIException(Response.Status.BAD_REQUEST,DCAPIErrorCodes.NAT_SAVE_ERROR,"dc.admin.server.nat.save_details_failed");
		}
		return Response.status(Response.Status.CREATED).entity(returnMap).build();
	}
	
	/**
	 * The first parameter holds the NAT address, not a map; the ports in natDetails are converted
	 * by natPortsMap before the handler decides.
	 */
	public Response isNATUpdateSafe(String migrationDetails, Map natDetails) throws DCAPIException {
		try {
			NATObject object = new NATObject();
			object.givenNATAddress = migrationDetails;
			
			object.natPorts = natPortsMap(natDetails);
			String status = NATHandler.getInstance().checkIsNATUpdateSafe(object);
			
			// update_safe passes and update_not_safe gives NAT_HANDLER_NOT_SAFE; any other status
			// is treated as an SSL host name mismatch and passed along as the message argument,
			// while a null status ends as the internal error.
			if (!status.equals("update_safe")) {
				if (status.equals("update_not_safe")) {
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.NAT_HANDLER_NOT_SAFE, "dc.admin.server.nat.not_safe");
				} else {
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.NAT_HOSTNAME_MISMATCH, "dc.admin.server.nat.SSL_hostname_mismatch", status);
				}
			}
		} catch(DCAPIException ex) {
			logger.log(Level.WARNING, "Exception while Nat Update Safe check details.", ex);
			throw ex;
		}catch (Exception e) {
			logger.log(Level.WARNING, "Exception while Nat Update Safe check details.", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
		}
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
	
	
	public Response isSecondaryMatchWithNAT(String natAddress)throws DCAPIException{
		try {
			NATObject object1 = new NATObject();
			object1.givenNATAddress= natAddress;
			
			// The address is compared with the secondary only when the handler reports the
			// secondary as public; otherwise the check passes with 202.
			boolean isSecondaryPublic = NATHandler.getInstance().isSecondaryPublic();
			if(isSecondaryPublic) {
				boolean isSecondaryNotMatching = NATHandler.getInstance().isSecondaryIPMismatchWithNatAddress(object1.givenNATAddress);
				if(isSecondaryNotMatching) {
					throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.NAT_HANDLER_MISMATCH, "dc.admin.server.nat.handler_mismatch");
				}
			}
		} catch(DCAPIException ex) {
			logger.log(Level.WARNING, "Exception while Nat seconder check details.", ex);
			throw ex;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while Nat seconder check details.", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
		}
		return Response.status(Response.Status.ACCEPTED).build();
	}
	
	public Map isNATConfigured() {
		Map natConfigurationDetails = new HashMap();
		natConfigurationDetails.put("isNATConfigured", SettingsUtil.isNATConfigured());
		return natConfigurationDetails;
	}
	
	public HashMap natPortsMap(Map natDetails) {
		HashMap processMap = new HashMap();
		
		try {
			
			// A null or empty request falls back to the saved settings from getNATSettings, whose
			// camel-case keys match the ones read below.
			if(natDetails == null || natDetails.size() <= 0) {
				natDetails = getNATSettings();
			}
			
			// Entries are added in this order, and a missing or non-Integer port stops the rest,
			// e.g. a missing natChatPort leaves only NAT_RDS_HTTPS_PORT in the returned map.
			processMap.put("NAT_RDS_HTTPS_PORT", ((Integer)natDetails.get("natRdsHttpsPort")).intValue());
			processMap.put("NAT_CHAT_PORT", ((Integer)natDetails.get("natChatPort")).intValue());
			processMap.put("NAT_HTTPS_PORT", ((Integer)natDetails.get("natHttpsPort")).intValue());
			processMap.put("NAT_NS_PORT", ((Integer)natDetails.get("natNsPort")).intValue());			

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting Nat Ports details.", e);
		}
		
		return processMap;
	}
}

/*
 * Exposes REST endpoints under "fos" and hands each request to one FosServerSettingsService, which
 * ApiFactoryProvider supplies once and a static field holds for all instances. Most endpoints
 * return the service result unchanged. The save-settings and edit-mail endpoints also read the
 * caller's User from the security context and build a JSON record. They set REMARK to SUCCESS or
 * FAILURE and write the record through SecurityOneLineLogger in a finally block, so each call that
 * reaches the try is logged once.
 */
package com.me.ems.onpremise.server.api.v1.controller;

import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.api.annotations.ComponentPPMDependency;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.server.api.v1.service.FosServerSettingsService;

import java.util.Map;
import java.util.logging.Level;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

@Path("fos")
public class FosServerSettingsController {

	/**
	 * Set when the class loads, so every request uses this same service object.
	 */
	private static FosServerSettingsService fosService=ApiFactoryProvider.getFosServiceClass();
	@Context
	SecurityContext securityContext;
	@GET
	@Produces("application/fosEnabledDetails.v1+json")
	@ComponentPPMDependency
	public Map fosEnabledDetails() throws APIException {  
		return fosService.getFosEnabledDetails();
	}

	@POST
	@Produces("application/fosSettingSavedStatus.v1+json")
	@Consumes("application/SaveFosServerSetting.v1+json")
	public Response saveFosServerSettings(@Context SecurityContext securityContext,Map fosConfDetails) throws APIException
	{
		// This uses the securityContext parameter, not the injected field. The cast assumes the
		// authenticated principal is a User.
		User user=(User)securityContext.getUserPrincipal();
		String loginName=user.getName();
		JSONObject logData = new JSONObject();

		// The log record copies the server IPs from the request map as sent. A missing key puts a
		// null value under its log key.
		logData.put("DOMAIN_NAME",user.getDomainName());
		logData.put("AUTH_TYPE",user.getAuthType());	
		logData.put("PRIMARY_IP",fosConfDetails.get("primaryServerIP"));	
		logData.put("SECONDARY_IP",fosConfDetails.get("secondaryServerIP"));	
		logData.put("PUBLIC_IB",fosConfDetails.get("publicIP"));	
		// REMARK is set before finally runs on success or APIException. Any other exception
		// reaches the log with no REMARK.
		try{
			Response rsp = fosService.saveFosServerSettings(loginName, fosConfDetails);
			logData.put("REMARK","SUCCESS");
			return rsp;
		}catch(APIException ex){
			logData.put("REMARK","FAILURE");
			throw ex;
		}
		finally{
			SecurityOneLineLogger.log("Server", "Save_FOSSettings", logData,Level.INFO);
		}
	}		  

	@GET
	@Path("requisites")
	@Produces("application/fosPreCheckRequisites.v1+json")
	public Map checkPreRequisites() {  
		return fosService.checkPreRequisites();
	}    

	@DELETE
	@Consumes("application/revertFosSettings.v1+json")
	public Response revertServerSettings() throws APIException
	{
		return fosService.revertFosServerSettings();
	}   

	@GET
	@Path("slavestatus")
	@Produces("application/fosSlaveDetails.v1+json")
	public Map getSlaveHealthAndReachability() {
		return fosService.getSlaveHealthAndReachability();
	}    

	@GET
	@Path("reachability")
	@Produces("application/fosAllComponentReachability.v1+json")
	public Map fosReachability() throws APIException 
	{
		return fosService.fosReachability();
	}       
	@PUT
	@Path("mail") 
	@Produces("application/editedFosMailDetails.v1+json")
	@Consumes("application/editFosMailSettings.v1+json")
	public Response editFosMailSettings(Map editSettings) throws APIException
	{
		// The mail ID is the only value passed to the service. A non-string value fails this cast
		// before any log record is built.
		String mailID= (String) editSettings.get("mailID");
		User user=(User)this.securityContext.getUserPrincipal();
		JSONObject logData = new JSONObject();


		logData.put("DOMAIN_NAME",user.getDomainName());
		logData.put("AUTH_TYPE",user.getAuthType());
		try{
			Response rsp = fosService.editFosMailSettings(mailID);
			logData.put("REMARK","SUCCESS");
			return rsp;
		}catch(APIException ex){
			logData.put("REMARK","FAILURE");
			throw ex;
		}
		finally{
			SecurityOneLineLogger.log("Server", "Email_Updation_in_FOS", logData,Level.INFO);
		}

	}   
	@GET
	@Path("batchdownload")
	@Produces("application/octet-stream")
	public Response downloadSeconderBatchFile() throws APIException
	{
		return fosService.downloadSeconderBatchFile();
	}

	@GET
	@Path("license")
	@Produces("application/fosLicenseInfo.v1+json")
	public Map fosTrialLicenseInfo() {
		return fosService.fosTrialLicenseInfo();
	}
	@POST
	@Path("enabletrial")
	@Produces("application/fosTrialEnabledStatus.v1+json")
	@Consumes("application/enableFosTrial.v1+json")
	public Response enableFosTrailLicense(@Context SecurityContext securityContext) throws APIException
	{
		// Only the user name is passed on to enable the trial.
		User user=(User)securityContext.getUserPrincipal();
		String userName=user.getName();
		return fosService.enableFOSTrial(userName);
	}

}

/*
 * Exposes REST endpoints under "database" for remote database access: a permission check, a status
 * lookup, saving an allowed computer name, a password reset and a revoke by id. Each controller
 * instance creates its own RemoteDBAccessService and delegates the work to it. The write endpoints
 * build a JSON record of the caller's domain, auth type and a SUCCESS or FAILURE REMARK, and log
 * it through SecurityOneLineLogger.
 */
package com.me.ems.onpremise.server.api.v1.controller;

import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.onpremise.webclient.admin.RemoteDBAccessUtil;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.server.api.v1.service.RemoteDBAccessService;

import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.json.simple.JSONObject;

/**
 * Placed on the class, this role requirement covers every endpoint below.
 */
@RolesAllowed("Common_Write")
@Path("database")
public class RemoteDBAccessController {

	RemoteDBAccessService remoteDBAccessService = new RemoteDBAccessService();
	@Context
	SecurityContext securityContext;

	@POST
	@Path("securityAuthentication")
	@Consumes("application/getUserAuthPermission.v1+json")
	@Produces("application/userAuthPermission.v1+json")
	public Response getLoginUserPermission(Map userInfo) throws APIException{

		User user=(User)this.securityContext.getUserPrincipal();
		String loginName=user.getName();
		String domainName=user.getDomainName();
		return remoteDBAccessService.getLoginUserPermission(loginName, domainName, userInfo);

	}

	@GET
	@Path("remote-db")
	@Produces("application/getRemoteDBUserStatus.v1+json")
	public Hashtable getRemoteDBUserInfo() throws APIException{
		return remoteDBAccessService.getRemoteDBUserDetails();
	}

	@POST
	@Path("remote-db")
	@Consumes("application/saveRemoteComputerName.v1+json")
	@Produces("application/saveRemoteComputerNameStatus.v1+json")
	public Response saveRemoteComputerName(Map computerInfo) throws APIException {
		JSONObject logData = new JSONObject();
		Hashtable savedStatus = new Hashtable();

		User user=(User)this.securityContext.getUserPrincipal();
		String pwd = "password";
		String userName = user.getName();
		Long userID = user.getUserID();
		String computerName = (String) computerInfo.get("remoteDBComputerName");
		// The check runs on the trimmed name and ignores case, so " ALL " is rejected with
		// REMOTEDB008.
		if(computerName.trim().equalsIgnoreCase("all")) {
			throw new APIException("REMOTEDB008");
		}
		// remote access cannot be granted to the local machine itself
		else if(computerName.trim().equalsIgnoreCase("localhost") || computerName.trim().equals("127.0.0.1")) {
			throw new APIException("REMOTEDB009");
		}
		String newPassword = (String) computerInfo.get("password");
		logData.put("DOMAIN_NAME",user.getDomainName());
		logData.put("AUTH_TYPE",user.getAuthType());
		// REMARK starts as SUCCESS and only the failure paths overwrite it.
		logData.put("REMARK","SUCCESS");
		logData.put("COMPUTER_NAME",computerName);
		// If the request carries a "password" key, the password is reset first and the computer
		// name saved next. Both result maps merge into savedStatus, and the later map wins on a
		// duplicate key.
		if(computerInfo.containsKey(pwd)) {
			savedStatus.putAll(remoteDBAccessService.resetRemoteDBAccessPassword(userName, newPassword));
			savedStatus.putAll(remoteDBAccessService.saveRemoteComputerName( userName, userID,  computerName));
		}
		else {
			try {
				String dbusername = RemoteDBAccessUtil.getRemoteDBUserName();
				String password = RemoteDBAccessUtil.getRemoteDBPassword();
				// With no new password sent, the stored password must be non-null, non-empty and
				// differ from the database user name. Otherwise the call fails with REMOTEDB005,
				// and the failure is logged here before the throw.
				if(password==null || password.isEmpty() || password.equals(dbusername)) {
					logData.put("REMARK","FAILURE");
					SecurityOneLineLogger.log("Server", "Save_remoteDBAccess", logData,Level.INFO);
					throw new APIException("REMOTEDB005");
				}
				// This replaces the empty map with the service's result instead of merging into
				// it.
				savedStatus = remoteDBAccessService.saveRemoteComputerName(userName, userID, computerName);
				logData.put("SAVED_STATUS",savedStatus);
			} catch (APIException e) {
				// The REMARK check skips a second log entry when the failure was already logged
				// above. An APIException from the save call is logged here.
				if(!"FAILURE".equals(logData.get("REMARK"))) {
					logData.put("REMARK","FAILURE");
					SecurityOneLineLogger.log("Server", "Save_remoteDBAccess", logData,Level.INFO);
				}
				throw e;
			} catch (Exception e) {
				logData.put("REMARK","FAILURE");
				SecurityOneLineLogger.log("Server", "Save_remoteDBAccess", logData,Level.INFO);
				throw new APIException(e);
			}
		}
		// This success entry is written only when no exception was thrown on either branch.
		SecurityOneLineLogger.log("Server", "Save_remoteDBaccess", logData,Level.INFO);
		// Replies 201 Created with the collected status map as the body.
		return Response.status(Response.Status.CREATED).
				entity(savedStatus).
				build();
	}

	@PUT
	@Path("remote-db")
	@Consumes("application/resetPassword.v1+json")
	@Produces("application/resetPasswordStatus.v1+json")
	public Hashtable resetRemoteDBAccessPassword(Map computerInfo) throws APIException{

		User user=(User)this.securityContext.getUserPrincipal();
		String userName = user.getName();

		String newPassword = (String) computerInfo.get("password");

		JSONObject logData = new JSONObject();
		logData.put("DOMAIN_NAME",user.getDomainName());
		logData.put("AUTH_TYPE",user.getAuthType());

		// REMARK is set on success or APIException before the finally block logs the record.
		try{
			Hashtable hs = remoteDBAccessService.resetRemoteDBAccessPassword(userName, newPassword);
			logData.put("REMARK","SUCCESS");
			return hs;
		}catch(APIException ex){
			logData.put("REMARK","FAILURE");
			throw ex;
		}
		finally{
			SecurityOneLineLogger.log("Server", "PwdUpd_in_remoteDB", logData,Level.INFO);
		}

	}

	@DELETE
	@Path("remote-db/{id}")
	@Consumes("application/revokeRemoteDBAccess.v1+json")
	@Produces("application/revokeRemoteDBAccessStatus.v1+json")
	public Hashtable revokeRemoteDBAccess(@Context ContainerRequestContext containerRequestContext, @PathParam("id") String computer_id) throws APIException {

		// The user comes from the request context passed to this method, not from the injected
		// field.
		User user=(User) containerRequestContext.getSecurityContext().getUserPrincipal();
		String userName = user.getName();
		JSONObject logData = new JSONObject();
		logData.put("DOMAIN_NAME",user.getDomainName());
		logData.put("AUTH_TYPE",user.getAuthType());
		// The path id is logged as received, whether or not the revoke succeeds.
		logData.put("COMPUTER_ID",computer_id);

		try{
			Hashtable hs = remoteDBAccessService.revokeRemoteDBAccess(userName, computer_id);
			logData.put("REMARK","SUCCESS");
			return hs;
		}catch(APIException ex){
			logData.put("REMARK","FAILURE");
			throw ex;
		}
		finally{
			SecurityOneLineLogger.log("Server", "Revoke_remoteDBAccess", logData,Level.INFO);
		}
	}
}

/*
 * Serves the security/breachNotification REST resource: a POST accepts notification data as a map
 * in a versioned JSON media type, and a GET returns the stored details. Both hand the work to the
 * service that ApiFactoryProvider returns and send back its map as the response.
 */
package com.me.ems.framework.security.breachnotification.api.v1.controller;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.ems.framework.common.api.annotations.RestrictMatched;
import com.me.ems.framework.common.api.utils.APIException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("security")
public class BreachNotificationController {	
	
	@POST
	@Consumes("application/breachNotificationData.v1+json")
	@Produces("application/breachNotificationDetails.v1+json")
	@RestrictMatched("Probe")
	@Path("breachNotification")
	public Map setNotificationDetails(final Map notificationData, @Context final HttpServletRequest request) throws APIException {
		// The request object is passed along with the body map, so the service receives both.
		return ApiFactoryProvider.getBreachNotificationService().setNotificationDetails(notificationData, request);
	}
	
	@GET
	@Produces("application/breachNotificationDetails.v1+json")
	@Path("breachNotification")
	public Map getNotificationDetails() throws APIException {
		return ApiFactoryProvider.getBreachNotificationService().getNotificationDetails();
	}
	
}

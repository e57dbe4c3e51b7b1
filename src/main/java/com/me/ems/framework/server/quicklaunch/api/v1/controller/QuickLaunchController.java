/*
 * Serves a GET endpoint at quickLaunch that returns quick-launch links for the calling user as a
 * list of maps, in a versioned JSON media type. The user comes from the injected security context
 * and is passed to the service instance the controller holds.
 */
package com.me.ems.framework.server.quicklaunch.api.v1.controller;

import com.me.ems.framework.common.api.annotations.AllowEntityFilter;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.server.quicklaunch.api.v1.service.QuickLaunchService;
import com.me.ems.framework.uac.api.v1.model.User;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.SecurityContext;

@Path ("quickLaunch")
public class QuickLaunchController {

  private QuickLaunchService service = new QuickLaunchService();

  @Context
  SecurityContext securityContext;
  
  @GET
  @AllowEntityFilter
  @Produces ("application/quickLaunchResponse.v1+json")
  public List<Map<String,Object>> getQuickLaunchLinks() throws APIException {
    // The principal is cast to User, so the security layer must supply a User principal; any other
    // type causes a ClassCastException.
    User user = (User) securityContext.getUserPrincipal();
    return service.getQuickLaunchLinks(user);
  }
}

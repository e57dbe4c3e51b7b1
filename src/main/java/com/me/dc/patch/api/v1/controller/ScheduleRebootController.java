package com.me.dc.patch.api.v1.controller;

import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.ScheduleRebootService;

import java.util.HashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * Reboot scheduling, registered by PatchJerseyControllers: the target data of the selected
 * computers. Takes the caller from the request and hands off to ScheduleRebootService.
 */
@Path("patch/scheduleReboot")
public class ScheduleRebootController {

    ScheduleRebootService scheduleRebootService = new ScheduleRebootService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @POST
    @Path("targets")
    @Consumes({"application/json"})
    @Produces({"application/rebootTargets.v1+json"})
    public HashMap targetsForResource(HashMap resourceMap, @Context ContainerRequestContext requestContext) {
        return scheduleRebootService.targetsForResource(patchRequestUtils.getUser(requestContext), resourceMap);
    }
}

package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.dc.patch.api.v1.service.PatchSyncService;

import java.util.HashMap;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

/**
 * Patch database sync on demand, registered by PatchJerseyControllers: takes the caller from the
 * request and hands off to PatchSyncService.
 */
@Path("patch/sync")
public class PatchSyncController {

    PatchSyncService patchSyncService = new PatchSyncService();

    PatchRequestUtils patchRequestUtils = new PatchRequestUtils();

    @POST
    @Path("updateDB")
    @Produces({"application/updateDB.v1+json"})
    public HashMap updateDB(@Context ContainerRequestContext requestContext) throws DCAPIException {
        return patchSyncService.updateDB(patchRequestUtils.getUserName(requestContext));
    }
}

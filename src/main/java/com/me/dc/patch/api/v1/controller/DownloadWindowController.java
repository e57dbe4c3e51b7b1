/*
 * Serves the patch download window settings at patch/downloadWindow through one
 * PatchSettingsService. It reads and saves DownloadSettings, reports whether a window is
 * configured, and returns the result of initiateDownload. The three GET handlers share one path
 * and differ only in their @Produces media types, so the client's Accept header selects which one
 * runs.
 */
package com.me.dc.patch.api.v1.controller;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.patch.api.annotations.IsDownloadWindowAllowed;
import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.v1.model.settings.cleanupSettings.DownloadSettings;
import com.me.dc.patch.api.v1.service.PatchSettingsService;

import java.util.HashMap;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("patch/downloadWindow")
public class DownloadWindowController {

	private PatchSettingsService patchSettingsService = new PatchSettingsService();
	/**
	 * Built once per controller instance and reused whenever a save is refused under the MSP
	 * feature flag.
	 */
	final Response ACCESS_DENIED =  DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED,"dc.rest.authentication.unauthorized");
	
	@GET
	@IsDownloadWindowAllowed
	@Produces("application/downloadSettings.v1+json")
	public DownloadSettings getDownloadWindow() throws DCAPIException{
		return patchSettingsService.getDownloadSettings();
	}
	
	@PUT
	@NotDemoMode
	@IsDownloadWindowAllowed
	@Consumes("application/downloadSettings.v1+json")
	public void saveDownloadWindow(DownloadSettings downloadSettings, @Context ContainerRequestContext containerRequestContext) throws DCAPIException{
		PatchFeatureFlags flags = new PatchFeatureFlags();
		// When downloadWindowNotForMSP is on, the request is aborted with the unauthorized
		// response and the settings are left unchanged.
		if(flags.downloadWindowNotForMSP()) {
			containerRequestContext.abortWith(ACCESS_DENIED);
			return;
		}
		patchSettingsService.setDownloadSettings(downloadSettings);
	}
	
	@GET
	@IsDownloadWindowAllowed
	@Produces("application/downloadWindowEnabled.v1+json")
	public HashMap isDownloadWindowEnabled() throws DCAPIException{
		HashMap map = new HashMap();
		// Booleans are returned as strings, e.g. isWindowConfigured maps to "true";
		// initiateDownload below does the same.
		map.put("isWindowConfigured", String.valueOf(patchSettingsService.isDownloadWindowEnabled()));
		return map;
	}

	@GET
	@IsDownloadWindowAllowed
	@Produces("application/initiateDownload.v1+json")
	public HashMap initiateDownload() throws DCAPIException{
		HashMap map = new HashMap();
		map.put("initiateDownload", String.valueOf(patchSettingsService.initiateDownload()));
		return map;
	}
}

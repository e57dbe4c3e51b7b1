/*
 * Exposes REST endpoints under patch/offlinemeta that hand work to the LinuxOfflineMetaUtil
 * singleton. The two GET calls return its banner-applicability and download-status maps unchanged.
 * The POST call starts a download for the requesting user and reports the outcome as one status
 * string.
 */
package com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.api.v1.controller;

import com.me.dc.patch.api.annotations.NotDemoMode;
import com.me.dc.patch.api.v1.service.PatchRequestUtils;
import com.me.uems.patch_mgmt.downloads.onpremises.offlinemeta.utils.LinuxOfflineMetaUtil;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Context;

@Path("patch/offlinemeta")
public class LinuxOfflineMetaController {
	PatchRequestUtils patchRequestUtils= new PatchRequestUtils();
	@GET
	@Path("/isBannerApplicable")
	@Produces("application/showOfflineMetaBanner.v1+json")
	public Map isBannerApplicable(@Context ContainerRequestContext requestContext)
	{
		return  LinuxOfflineMetaUtil.getInstance().isBannerApplicable();
	}

	@GET
	@Path("/status")
	@Produces("application/getAllOfflinemetaDownloadStatus.v1+json")
	public Map<Object, Object> getOfflineMetaDownloadStatus(@Context ContainerRequestContext requestContext){
		return LinuxOfflineMetaUtil.getInstance().getOfflineMetaDownloadStatus();
	}

	@POST
	@Path("/initiateDownload")
	@Produces("application/offlineMetaStatus.v1+json")
	@NotDemoMode
	public HashMap<String,String> initiateDownload(@Context ContainerRequestContext requestContext){
		HashMap<String,String> map = new HashMap<>();
		// "status" is preset to "Failed" so that an exception while resolving the user or starting
		// the task leaves that value in the response. The exception itself is only printed.
		map.put("status","Failed");
		try{
			String userName = patchRequestUtils.getUserName(requestContext);
			boolean syncStatus = LinuxOfflineMetaUtil.getInstance().invokeLinuxOfflineMetaTask(userName);
			// A false result means the util declined to start a new run, and that is reported as
			// "Download already in progress" rather than as a failure.
			map.put("status",syncStatus ? "Success" : "Download already in progress");
		}catch (Exception e){
			e.printStackTrace();
		}
		return map;
	}
}

/*
 * Serves internal patch-management settings actions. Each public method reads or writes named
 * parameters through PatchUtil, PatchSummaryUtil or related helpers, sometimes mirroring the value
 * into DC metadata, the org cache or the DownloadManager, and most return an
 * InternalSettingsResponse holding a status string and an I18N message key. Several methods write
 * an audit entry through SecurityOneLineLogger under "Patch Management"/"Internal Settings", and
 * the others log to the shared actionLogger. No instance state is kept, so calls need no
 * particular order. getEnabledFeatures reads back keys that disableRoadMap, enableBIOSForAPD,
 * hideSecurityFeeds and addMetaParams write.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchResourceSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.api.utils.I18N;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;
import com.me.dc.patch.api.v1.model.settings.InternalSettingsResponse;
import com.me.dc.patch.util.PatchUtils;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.ecp.deployment_policy.util.DeploymentLogUtil;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.patch_database_settings.util.PatchDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PatchInternalService {

	/**
	 * Shared diagnostic logger for parameter changes and caught exceptions, kept apart from the
	 * one-line audit log.
	 */
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

	/**
	 * In this API already enabled feature list will be send to UI part.
	 */

	public List<String> getEnabledFeatures() {
		// Collects the key and, at the end, the reported feature list, so the audit entry records
		// exactly what was sent back.
		HashMap<String, String> logData = new HashMap<>();
		logData.put("key", "enabledFeatures");
		String status = null;
		List<String> enabledFeatures = new ArrayList<>();

		// The SAS checks hide the DS and FP direct download, network devices, superseded extension
		// and BIOS password entries on SAS, even when the stored value is "true".
		if (!CustomerInfoUtil.isSAS()) {
			status = PatchUtil.getPatchDBParameter("DirectDownloadEnabled", "false");
			// Matching ignores case, so a stored "TRUE" also counts, and the default "false"
			// treats an unset key as off.
			if (status.equalsIgnoreCase("true")) {
				enabledFeatures.add(I18N.getMsg("dc.patch.internal.ds_direct_download"));
			}

		}
		if (!CustomerInfoUtil.isSAS()) {
			status = PatchUtil.getPatchDBParameter("FPDirectDownload", "false");
			if (status.equalsIgnoreCase("true")) {
				enabledFeatures.add(I18N.getMsg("dc.patch.internal.fp_direct_download"));
			}
		}
		status = PatchUtil.getPatchDBParameter("disableRoadMap", "false");
		if (status.equalsIgnoreCase("true")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.disable_roadmap"));
		}

		status = PatchUtil.getPatchDBParameter("ENABLE_BIOS_FOR_APD", "false");
		if (status.equalsIgnoreCase("true")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.enable_BIOS_APD_success"));
		}

		status = PatchUtil.getPatchDBParameter("Hide_Security_Feeds", "false");
		if (status.equalsIgnoreCase("true")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.hide_security_feed"));
		}
		if (!CustomerInfoUtil.isSAS()) {
			status = PatchUtil.getPatchDBParameter("NetworkDevicesEnabled", "false");
			if (status.equalsIgnoreCase("true")) {
				enabledFeatures.add(I18N.getMsg("vmp.nwd.title"));
			}
			// This is not a stored parameter: the boolean is turned into a string so the same
			// check can be reused, and the message is formatted with the current superseded month
			// count.
			status = String.valueOf(PatchDBHandler.isSupersededPatchesExtensionSupported());
			if (status.equalsIgnoreCase("true")) {
				enabledFeatures.add(I18N.getMsg("dc.patch.internal.superseded_patches_extended_months", PatchDBHandler.getSupersededMonths()));
			}
		}

		status = PatchUtil.getPatchDBParameter("CNSupportServer", "false");
		if (status.equalsIgnoreCase("true")) {
			// Unlike the other entries, this one is the raw key name and not a localized message.
			enabledFeatures.add("CNSupportServer");
		}

		// This flag and BIOSPasswordProtectionSettings are inverted: they default to "true" and
		// are listed only when explicitly "false", so the entry reports a default that has been
		// turned off.
		status = PatchUtil.getPatchDBParameter("NewGZipFlow", "true");
		if (status.equalsIgnoreCase("false")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.newgzip_disabled"));
		}

		status = PatchUtil.getPatchDBParameter("DisableDSLogSwitch", "false");
		if (status.equalsIgnoreCase("true")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.ds_log_switch_enabled"));
		}

		if (!CustomerInfoUtil.isSAS()) {
			status = PatchUtil.getPatchDBParameter("BIOSPasswordProtectionSettings", "true");
			if (status.equalsIgnoreCase("false")) {
				enabledFeatures.add(I18N.getMsg("dc.patch.internal.bios_password_protection_disabled"));
			}
		}

		status = PatchUtil.getPatchDBParameter("diff_scan_fail_schedule_enabled", "false");
		if (status.equalsIgnoreCase("true")) {
			enabledFeatures.add(I18N.getMsg("dc.patch.internal.diff_scan_fail_flow"));
		}

		// If only disableRoadMap and CNSupportServer are "true", for example, remarks becomes a
		// two-element list string ending in "CNSupportServer".
		logData.put("remarks", enabledFeatures.toString());
		SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
		return enabledFeatures;
	}

	public InternalSettingsResponse updateScanSettings(Map<String, String> map) {
		// Missing keys default to "true", and only the exact lowercase "true" maps to "1", so
		// {enableDiff:"false"} calls updateDiffSettings("0", "1") and "TRUE" also gives "0".
		String enableDiff = map.getOrDefault("enableDiff", "true");
		String enableOneTimeFullScan = map.getOrDefault("enableOneTimeFullScan", "true");
		PatchSummaryUtil.updateDiffSettings(enableDiff.equals("true") ? "1" : "0", enableOneTimeFullScan.equals("true") ? "1" : "0");
		HashMap<String, String> logData = new HashMap<>();
		// The whole request map is copied into the audit entry, and the response is always success
		// because nothing here reports a failure.
		logData.putAll(map);
		logData.put("remarks", "Patch Scan Settings has been updated");
		SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
		return new InternalSettingsResponse("success", "dc.patch.internal.patch_scan_settings_updated");
	}

	public InternalSettingsResponse addMetaParams(Map<String, String> map) {
		HashMap<String, String> logData = new HashMap<>();
		logData.putAll(map);
		try {
			// Fails into the error path when no customer id is available
			CustomerInfoUtil.getInstance().getCustomerId().longValue();
			// From here on any exception reaches the catch, which returns failure, and the finally
			// still writes the audit entry.
			DCMetaDataUtil metaDataUtil = DCMetaDataUtil.getInstance();
			String handleKey = map.get("addParam");
			String handleValue = map.get("option");
			actionLogger.log(Level.INFO, "addMetaParams for key = " + handleKey);
			actionLogger.log(Level.INFO, "addMetaParams for value = " + handleValue);
			// A missing option becomes "0", and throughout this method "0" means enable: metadata
			// gets "Enabled" and the patch DB parameter gets "true", while any other value
			// disables.
			handleValue = handleValue == null ? "0" : handleValue;

			if (handleKey != null) {
				// The key checks are independent ifs, so at most one matches, and an unrecognized
				// key changes nothing here but still regenerates metadata and returns success.
				if (handleKey.equals("PatchNowMiniWindow")) {
					metaDataUtil.addOrUpdateMetaDataParam("PatchNowMiniWindow",
							handleValue.equals("0") ? "Enabled" : "Disabled", true);
					PatchUtil.getInstance().setPatchDBParam("PatchNowMiniWindow",
							handleValue.equals("0") ? "true" : "false");
				}

				if (handleKey.equals("AdvancePostponeOption")) {
					metaDataUtil.addOrUpdateMetaDataParam("AdvancePostponeOption",
							handleValue.equals("0") ? "Enabled" : "Disabled", true);
					PatchUtil.getInstance().setPatchDBParam("AdvancePostponeOption",
							handleValue.equals("0") ? "true" : "false");
				}
				if (handleKey.equals("CNSupportServer")) {
					DownloadManager.getInstance();
					// proxy type 3: no connection to internet
					if (DownloadManager.proxyType == 3) {
						throw new Exception("CNSupportServer param not supported for proxy type no connection to internet");
					} else if (SyMUtil.isSummaryServer()) {
						throw new Exception("CNSupportServer param not supported for summary server");
					} else if (SyMUtil.isProbeServer()) {
						throw new Exception("CNSupportServer param not supported for probe server");
					} else if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
						throw new Exception("CNSupportServer param not supported for cloud server");
					}
					PatchUtil.getInstance().setPatchDBParam("CNSupportServer",
							handleValue.equals("0") ? "true" : "false");
					// CNSupportServer is not written to metadata; instead the org boolean cache is
					// set to match the DB value, true when option is "0".
					CacheAccess.getBooleanImpl().OrgCache.key("CNSupportServer").set(handleValue.equals("0"));
				}
				if (handleKey.equals("Patch_Direct_Download_DC")) {
					metaDataUtil.addOrUpdateMetaDataParam("Patch_Direct_Download_DC",
							handleValue.equals("0") ? "Enabled" : "Disabled", true);
					PatchUtil.getInstance().setPatchDBParam("Patch_Direct_Download_DC",
							handleValue.equals("0") ? "true" : "false");
				}
				if (handleKey.equals("Patch_Direct_Download_DS")) {
					metaDataUtil.addOrUpdateMetaDataParam("Patch_Direct_Download_DS",
							handleValue.equals("0") ? "Enabled" : "Disabled", true);
					PatchUtil.getInstance().setPatchDBParam("Patch_Direct_Download_DS",
							handleValue.equals("0") ? "true" : "false");
				}

				// Metadata is regenerated after every non-null key, including unrecognized ones.
				metaDataUtil.generateMetaData(true);
				actionLogger.log(Level.INFO, "addMetaParams finished");
				logData.put("remarks", "Meta Data Params updated successfully");
				return new InternalSettingsResponse("success", "dc.patch.internal.patch_add_meta_params");
			} else {
				actionLogger.log(Level.INFO, "addMetaParams No Param Value available");
				logData.put("remarks", "addMetaParams No Param Value available");
				return new InternalSettingsResponse("failure", "dc.patch.internal.patch_add_meta_params");
			}
		} catch (final Exception e) {
			logData.put("remarks", "An internal error occurred");
			actionLogger.log(Level.SEVERE, "Exception while adding meta data params ", e);
			return new InternalSettingsResponse("failure", "dc.patch.internal.patch_add_meta_params");
		} finally {
			// Running in finally, this writes the audit entry on every path, with remarks set by
			// whichever branch ran.
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
		}
	}

	public InternalSettingsResponse generatePatchReports() {
		// Asks for a full summary under the system user name; the method reports success once
		// updatePatchStatus returns, without checking any result.
		PatchReportHandler reportHandler = new PatchReportHandler();
		Properties prop = new Properties();
		prop.put("userName", "DC-SYSTEM-USER");
		prop.put("IS_FULL_SUMMARY", "true");
		reportHandler.updatePatchStatus(prop);
		HashMap<String, String> logData = new HashMap<>();
		logData.put("remarks", "Full summary generation has been initiated");
		SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
		return new InternalSettingsResponse("success", "dc.patch.internal.full_summary_initiated");
	}

	public InternalSettingsResponse disableRoadMap() {
		HashMap<String, String> logData = new HashMap<>();
		logData.put("key", "disableRoadMap");
		PatchUtil patchUtil = PatchUtil.getInstance();
		// Toggles the value: only a stored "false" (ignoring case) becomes "true", and any other
		// stored value, such as "true" or something unexpected, is reset to "false".
		if (PatchUtil.getPatchDBParameter("disableRoadMap", "false").equalsIgnoreCase("false")) {
			patchUtil.setPatchDBParam("disableRoadMap", "true");
			// This branch stores a message key as remarks, while the else branch stores plain
			// text.
			logData.put("remarks", "dc.patch.internal.disable_roadmap_enabled");
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
			return new InternalSettingsResponse("success", "dc.patch.internal.disable_roadmap_enabled");
		} else {
			patchUtil.setPatchDBParam("disableRoadMap", "false");
			logData.put("remarks", "RoadMap Link has been enabled");
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
			return new InternalSettingsResponse("success", "dc.patch.internal.disable_roadmap_disabled");
		}
	}

	public InternalSettingsResponse enableBIOSForAPD(Map<String, String> map) {
		HashMap<String, String> logData = new HashMap<>();
		PatchUtil patchUtil = PatchUtil.getInstance();
		// Comparison ignores case, so "True" enables; both PatchDBDetails and the patch DB
		// parameter are written with the same value.
		if ("true".equalsIgnoreCase(map.get("enable"))) {
			PatchSummaryUtil.addOrUpdatePatchDBDetails("ENABLE_BIOS_FOR_APD", String.valueOf(Boolean.TRUE));
			patchUtil.setPatchDBParam("ENABLE_BIOS_FOR_APD", "true");
			logData.put("remarks", "BIOS enabled for APD successfully");
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
			return new InternalSettingsResponse("success", "dc.patch.internal.enable_BIOS_APD_success");

		} else if ("false".equalsIgnoreCase(map.get("enable"))) {
			PatchSummaryUtil.addOrUpdatePatchDBDetails("ENABLE_BIOS_FOR_APD", String.valueOf(Boolean.FALSE));
			patchUtil.setPatchDBParam("ENABLE_BIOS_FOR_APD", "false");
			logData.put("remarks", "BIOS disable for APD successfully");
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
			return new InternalSettingsResponse("success", "dc.patch.internal.disable_BIOS_APD_success");
		} else {
			// Any other or missing value still sets the parameter to "false", leaves
			// PatchDBDetails as it is, and returns "fail".
			patchUtil.setPatchDBParam("ENABLE_BIOS_FOR_APD", "false");
			logData.put("remarks", "BIOS disable/enable action failed");
			SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
			return new InternalSettingsResponse("fail", "dc.patch.internal.BIOS_APD_fail");
		}
	}

	public InternalSettingsResponse hideSecurityFeeds(Boolean status, Long customerId) throws Exception {
		HashMap<String, String> logData = new HashMap<>();
		logData.put("key", "hideSecurityFeeds");
		// The current login's user name is used as the owner of the event log entry.
		String owner = DMUserHandler.getUserName(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
		// Writes only when the stored value differs from "true"/"false" (ignoring case), but the
		// event and audit entries are recorded either way; a null status throws here.
		if (!PatchUtil.getPatchDBParameter("Hide_Security_Feeds", "false").equalsIgnoreCase(status.toString())) {
			PatchUtil.getInstance().setPatchDBParam("Hide_Security_Feeds", status.toString());
		}
		String remarks = status ? "Latest Security News has been hidden" : "Latest Security News has been displayed";
		logData.put("remarks", remarks);
		// Records a hide or show event for the given customer, using the same message key that the
		// response carries.
		DCEventLogUtil.getInstance().addEvent(123, owner, null,
				status ? "dc.patch.internal.hide_security_feed" : "dc.patch.internal.show_security_feed", null, true, customerId);

		SecurityOneLineLogger.log("Patch Management","Internal Settings", logData.toString(), Level.INFO);
		return new InternalSettingsResponse("success",
				status ? "dc.patch.internal.hide_security_feed" : "dc.patch.internal.show_security_feed");
	}

	public Integer deleteDeploymentLogUsingTime(Long dateTime) throws DCAPIException {
		// Delegates fully and returns the helper's Integer as is, passing along its
		// DCAPIException.
		return DeploymentLogUtil.deleteDeploymentLogUsingTime(dateTime);
	}
	
	public InternalSettingsResponse addPatchDbParams(Map<String, String> map) {
		try {
			String handleKey = map.get("addParam");
			String handleValue = map.get("value");
			actionLogger.log(Level.INFO, "addPatchDbParams for key = " + handleKey);
			actionLogger.log(Level.INFO, "addPatchDbParams for value = " + handleValue);

			if (handleKey != null) {
				// Only HttpSSLDomains is acted on; any other non-null key falls through to success
				// without storing anything.
				if(handleKey.equals("HttpSSLDomains")) {
					// Null, empty or invalid domain lists are refused before any write happens.
					if(handleValue == null || handleValue.isEmpty() || !PatchUtils.getInstance().validateHTTPsDomains(handleValue)) {
						actionLogger.log(Level.INFO, "addPatchDbParams Invalid Value");
						return new InternalSettingsResponse("failure", "dc.patch.internal.patch_add_meta_params");
					}
					// The value is stored in PatchDBDetails and the org string cache, then split
					// on commas for the DownloadManager lists, so "a.com,b.com" gives ["a.com",
					// "b.com"]; spaces are not trimmed.
					PatchSummaryUtil.addOrUpdatePatchDBDetails("HTTP_SSL_Domains", handleValue);
					CacheAccess.getStringImpl().OrgCache.key("HTTP_SSL_Domains").set(handleValue);
					DownloadManager.getInstance().addDefaultSSLValidationDomainList(handleValue.split(","));
					DownloadManager.getInstance().addEnforceHttpsDomainList(handleValue.split(","));
				}
				
				actionLogger.log(Level.INFO, "addPatchDbParams finished");
				return new InternalSettingsResponse("success", "dc.patch.internal.patch_add_meta_params");
			}else {
				actionLogger.log(Level.INFO, "addPatchDbParams No Param Value available");
				return new InternalSettingsResponse("failure", "dc.patch.internal.patch_add_meta_params");
			}
		}catch (Exception e) {
			actionLogger.log(Level.SEVERE, "Exception while adding PatchDb params ", e);
			return new InternalSettingsResponse("failure", "dc.patch.internal.patch_add_meta_params");
		}
	}
	
	public InternalSettingsResponse addTroubleShootingMachineCount(Map<String, String> map) {
		String machineCountStr = map.get("troubleshootingThreshold");
		try {
			// A null or non-numeric value makes parseLong throw, which the catch logs; zero or
			// negative skips to the failure response.
			Long macineCount = Long.parseLong(machineCountStr);
			if(macineCount > 0) {
				// The original string is stored, for example "25", and troubleshooting is then
				// re-evaluated against it.
				PatchSummaryUtil.addOrUpdatePatchDBDetails("TS_DEPLOY_ENABLE_COUNT", machineCountStr);
				DeploymentTroubleshootingUtil.getInstance().enableOrDisableDeploymentTroubleShooting();
				return new InternalSettingsResponse("success", "dc.patch.internal.patch_troubleshooting");
			}
		}catch (Exception e) {
			actionLogger.log(Level.SEVERE, "Exception while adding troubleshootingThreshold  ", e);
		}
		return new InternalSettingsResponse("failure", "dc.patch.internal.failed.patch_troubleshooting");
	}
	
	public InternalSettingsResponse updatePatchResourceSummaryParams(Map<String, String> map) {
		try {
			for (Map.Entry<String, String> jsonMap : map.entrySet()) {
				String key = jsonMap.getKey();
				String value = jsonMap.getValue();

				// Entries with an empty key or value are skipped without notice; a null value
				// throws, sending the method to failure with earlier entries already written.
				if (key.length() > 0 && value.length() > 0) {
					PatchResourceSummaryUtil.addOrUpdatePatchReportDetails(key, value);
				}
			}
			actionLogger.log(Level.INFO, "PatchResourceSummary params successfully updated");
			return new InternalSettingsResponse("success", "dc.patch.internal.update_patch_report_details_success");
		} catch (final Exception e) {
			actionLogger.log(Level.SEVERE, "Exception while changing PatchResourceSummary params: ", e);
			return new InternalSettingsResponse("failure", "dc.patch.internal.update_patch_report_details_failed");
		}
	}

	public InternalSettingsResponse enableCrowdStrike() {
		try {
			// Any exception from enabling is logged as a warning and turns into the failure
			// response below.
			VulnIntegrationUtil.enableCrowdStrike();
			return  new InternalSettingsResponse("success", "dc.patch.internal.enable_crowdstrike_success");
		} catch (Exception ex) {
			actionLogger.log(Level.WARNING, "Exception in enableCrowdStrike", ex);
		}
		return  new InternalSettingsResponse("failure", "dc.patch.internal.enable_crowdstrike_failure");
	}
}

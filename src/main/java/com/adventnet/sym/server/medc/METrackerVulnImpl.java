/*
 * Gathers vulnerability-management usage figures for one default customer and one technician, and
 * returns them as a Properties map in which each value is a JSON object serialized to text.
 * getTrackerProperties first resolves the customer and technician IDs, then calls a fixed chain of
 * private collectors. Each collector builds one JSONObject from utility singletons or a
 * persistence query and stores its string form under its own key in the shared
 * vulTrackerProperties field. Most collectors catch their own failures and still store whatever
 * keys they gathered before the failure.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.patch.util.PatchGraphUtil;
import com.me.dc.compliance.core.utils.MEVulnComplianceTrackUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.dc.vulnerability.core.utils.MCUtil;
import com.me.dc.vulnerability.core.utils.MEVulnClickTrackUtil;
import com.me.dc.vulnerability.core.utils.ReportsUtil;
import com.me.dc.vulnerability.core.utils.VulUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.simple.JSONObject;

/**
 * Implements MEDCTracker so that the tracker framework can pull this module's usage data through
 * getTrackerProperties.
 */
public class METrackerVulnImpl implements MEDCTracker {

	/**
	 * Shared accumulator that every collector writes into. It lives for the life of the instance,
	 * so keys from an earlier call stay in place when a later call stops before rewriting them.
	 */
	private Properties vulTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "METrackerVulnImpl";

	/**
	 * Defaults to -1 until setCustAndTechId runs. The threat-scan, threat-fix, compliance, decline
	 * and network-user queries all read this value.
	 */
	private Long customerId = (long) -1;
	/**
	 * Starts at -1 and stays there if no login holds the role that setCustAndTechId looks up.
	 */
	private Long techId = (long) -1;

	/**
	 * Sets customerId to the default customer and techId to the first login ID found for the
	 * "All_Managed_Computer" role. If that role has no logins, techId keeps its previous value,
	 * which is -1 on a fresh instance.
	 */
	private void setCustAndTechId() {
		Long customerID = CustomerInfoUtil.getInstance().getDefaultCustomer();
		List adminList = DCCoreUserHandler.getLoginIDsForAAARoleName("All_Managed_Computer");
		customerId = customerID;

		// An empty list is skipped so that get(0) cannot throw an IndexOutOfBoundsException.
		if (adminList.size() != 0) {
			techId = (Long) adminList.get(0);
		}
	}

	/**
	 * Runs the collectors in a fixed order inside a single try block. IDs are resolved first
	 * because most collectors scope their queries by them. An exception that escapes a collector
	 * skips every collector after it, but the properties gathered so far are still returned.
	 */
	@Override
	public Properties getTrackerProperties() {
		try {
			if (techId != null) {
				// This call must come first, because every later collector reads customerId and
				// techId.
				setCustAndTechId();
				setThreatScanUsage();
				setThreatFixDeploymentUsage();
				setDashboardTracking();
				setDeclineThreatsData();
				setCISSchedulerMapDetails();
				setCISLinuxSchedulerMapDetails();
				setNetworkDeviceUsage();
				addVMPPublicAPIUsage();
				setVulnDetailedViewsUsage();
				// The two report collectors have no try blocks of their own. A failure in the
				// scheduled-reports lookup therefore skips the executive-report data, and the
				// outer catch handles it.
				setTableScheduledReportsData();
				setExecutiveReportsData();
			}
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "getDeploymentTemplatesCount", "Exception : ", e);
		}
		// Returns the shared field itself rather than a copy, so callers see later updates made by
		// this instance.
		return this.getVulnTrackerProperties();

	}

	/**
	 * Reads the matching VulnParams rows and copies each PARAM_NAME to PARAM_VALUE pair into one
	 * JSON object. For example, two matching rows named A and B produce {"A":…,"B":…}. Rows that
	 * share a name overwrite each other, and the last row iterated wins.
	 */
	private void addVMPPublicAPIUsage() {

		JSONObject jsonObject = new JSONObject();
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("VulnParams"));
			query.addSelectColumn(new Column("VulnParams", "VULN_PARAM_ID"));
			query.addSelectColumn(new Column("VulnParams", "PARAM_NAME"));
			query.addSelectColumn(new Column("VulnParams", "PARAM_VALUE"));
			// comparator 10: match parameter names against "VMP_API"
			query.setCriteria(
					new Criteria(new Column("VulnParams", "PARAM_NAME"), "VMP_API", 10));
			DataObject dobj = SyMUtil.getPersistence().get(query);
			// A null or empty result leaves the object empty, so the stored value becomes the text
			// {}.
			if (dobj != null && !dobj.isEmpty()) {
				Iterator iterator = dobj.getRows("VulnParams");
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					jsonObject.put((String)row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
				}
			}

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting VMP Public API usage count as tracking data", ex);
		}
		// This runs outside the try, so the key is written even when the query fails, holding an
		// empty or partial object.
		vulTrackerProperties.put("Patch_And_Threats_PublicAPI", String.valueOf(jsonObject));
	}

	/**
	 * Plain accessor for the shared accumulator.
	 */
	private Properties getVulnTrackerProperties() {
		return vulTrackerProperties;
	}

	/**
	 * Nests the two JSON objects from ReportsUtil, the scheduled vulnerability tables and the
	 * report-format split, under VMP_OLD_SCHEDULED_REPORT_USAGE. Any exception escapes to
	 * getTrackerProperties.
	 */
	private void setTableScheduledReportsData() {
		JSONObject tableScheduledReports = new JSONObject();
		JSONObject vulnerabilityTablesSchedules = ReportsUtil.getInstance().getVulnerabilityTablesScheduled();
		JSONObject reportFormatSplitUp =  ReportsUtil.getInstance().reportFormatSplitUp();
		tableScheduledReports.put("VUL_TABLE_SCHEDULE_COUNT", vulnerabilityTablesSchedules);
		tableScheduledReports.put("REPORT_FORMAT_SPLITUP", reportFormatSplitUp);
		vulTrackerProperties.put("VMP_OLD_SCHEDULED_REPORT_USAGE", String.valueOf(tableScheduledReports));	
	}

	/**
	 * Nests the executive-report download and schedule counts from ReportsUtil under
	 * VMP_EXECUTIVE_REPORT_USAGE. With no try block, a failure here leaves this key unwritten for
	 * the current call.
	 */
	private void setExecutiveReportsData() {
		JSONObject executiveReports = new JSONObject();
		JSONObject vmpReportDownloads = ReportsUtil.getInstance().getVMPExecutiveDownloadCount();
		JSONObject vmpReportScheduled = ReportsUtil.getInstance().getVMPExecutiveScheduleCount();
		executiveReports.put("VUL_EXECUTIVE_DOWNLOADS", vmpReportDownloads);
		executiveReports.put("VUL_EXECUTIVE_SCHEDULES", vmpReportScheduled);
		vulTrackerProperties.put("VMP_EXECUTIVE_REPORT_USAGE", String.valueOf(executiveReports));
		
	}
	

	/**
	 * Combines two feature-tracking counters and the favourite-dashboard array into
	 * VMP_DASHBOARD_USAGE. The three lookups all run before any put, so a failure in any one of
	 * them leaves the stored object empty.
	 */
	private void setDashboardTracking() {
		JSONObject dashboardTracking = new JSONObject();
		try {
			JSONObject dashboardCounts = DCApiFactoryProvider.getFeatureTrackingAPI()
					.getFeatureTrackingParams("DASHBOARD_CALL_COUNT");
			JSONObject cardFilterCounts = DCApiFactoryProvider.getFeatureTrackingAPI()
					.getFeatureTrackingParams("CARD_FILTER_CALL_COUNT");
			JSONArray favDashboardName = PatchGraphUtil.getInstance().getFavouriteDashboardMETrack();
			dashboardTracking.put("DASHBOARD_CALL_COUNT", dashboardCounts);
			dashboardTracking.put("CARD_FILTER_CALL_COUNT", cardFilterCounts);
			dashboardTracking.put("FAVOURITE_DASHBOARD", favDashboardName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		vulTrackerProperties.put("VMP_DASHBOARD_USAGE", String.valueOf(dashboardTracking));
	}

	/**
	 * Records threat-fix deployment figures. If a step fails, the keys written before it stay, and
	 * the object is stored anyway.
	 */
	private void setThreatFixDeploymentUsage() {
		JSONObject threatFixDeployJSON = new JSONObject();
		try {
			threatFixDeployJSON.put("MC_COUNT",
					String.valueOf(MCUtil.getInstance().getNumberOfMCDeployments(customerId, techId, false)));
			// Passing true fetches the failed-deployment list, and the same list supplies both the
			// IDs text and the count. If the list is null, the IDs entry becomes "null" and size()
			// throws, so the later keys are dropped.
			List<Long> failedDeploymentMCs = MCUtil.getInstance().getMCDeploymentList(customerId, techId, true);
			threatFixDeployJSON.put("MC_DEPLOYMENT_FAILED_IDS",
					String.valueOf(failedDeploymentMCs));
			threatFixDeployJSON.put("MC_DEPLOYMENT_FAILED_COUNT",
					String.valueOf(failedDeploymentMCs.size()));
			threatFixDeployJSON.put("MC_DEPLOYMENT_PROCEDURE", String.valueOf(DCApiFactoryProvider.getFeatureTrackingAPI()
						.getFeatureTrackingParams("MC_DEPLOYMENT_PROCEDURE")));
			threatFixDeployJSON.put("VULN_FIX_USAGE", 
					String.valueOf(DCApiFactoryProvider.getFeatureTrackingAPI().getFeatureTrackingParams("VULN_FIX_USAGE")));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("VMP_THREAT_FIX_USAGE", String.valueOf(threatFixDeployJSON));
	}

	/**
	 * Stores each count as text under VMP_THREAT_SCAN_USAGE. A failure partway keeps only the keys
	 * already put. For example, if EOL_SWS throws, VULN_COUNT through NO_FIX_MCS remain.
	 */
	private void setThreatScanUsage() {
		JSONObject threatScanUsageJSON = new JSONObject();
		try {
			threatScanUsageJSON.put("VULN_COUNT",
					String.valueOf(VulUtil.getInstance().getUniqueVulnInNetwork(customerId, techId)));
			threatScanUsageJSON.put("VULN_AFFSYS_COUNT",
					String.valueOf(VulUtil.getInstance().getAffectedSystemsCount(customerId, techId)));
			threatScanUsageJSON.put("NO_FIX_VULNS",
					String.valueOf(VulUtil.getInstance().getVulnCountBasedOnFix(customerId, techId, false)));
			threatScanUsageJSON.put("MC_COUNT",
					String.valueOf(MCUtil.getInstance().getUniqueMCCount(customerId, techId)));
			threatScanUsageJSON.put("MC_AFFSYS_COUNT",
					String.valueOf(MCUtil.getInstance().getMCAffectedSysCount(customerId, techId)));
			threatScanUsageJSON.put("NO_FIX_MCS",
					String.valueOf(MCUtil.getInstance().getMCCountWithoutFix(customerId, techId)));
			// getRiskySWCount takes techId before customerId. Exactly one of its three flags is
			// set per call: the third for EOL_SWS, the first for P2P_SWS and the second for
			// RDS_SWS.
			threatScanUsageJSON.put("EOL_SWS",
					String.valueOf(VulUtil.getInstance().getRiskySWCount(techId, customerId, false, false, true, null, null, null, null)));
			threatScanUsageJSON.put("P2P_SWS",
					String.valueOf(VulUtil.getInstance().getRiskySWCount(techId, customerId, true, false, false, null, null, null, null)));
			threatScanUsageJSON.put("RDS_SWS",
					String.valueOf(VulUtil.getInstance().getRiskySWCount(techId, customerId, false, true, false, null, null, null, null)));
			// The two flag pairs pick different figures from the same counter: (false, true) gives
			// WEB_HARD_COUNT and (true, false) gives WEBHARD_AFFSYS_COUNT.
			threatScanUsageJSON.put("WEB_HARD_COUNT",
					String.valueOf(MCUtil.getInstance().getWebHardeningCount(customerId, techId, false, true)));
			threatScanUsageJSON.put("WEBHARD_AFFSYS_COUNT",
					String.valueOf(MCUtil.getInstance().getWebHardeningCount(customerId, techId, true, false)));
			// OS types: 1 = Windows, 2 = Mac, 3 = Linux
			threatScanUsageJSON.put("WINDOWS_VUL_COUNT",
					String.valueOf(VulUtil.getInstance().getVulnCountBasedOnOS(1)));
			threatScanUsageJSON.put("MAC_VUL_COUNT",
					String.valueOf(VulUtil.getInstance().getVulnCountBasedOnOS(2)));
			threatScanUsageJSON.put("LINUX_VUL_COUNT",
					String.valueOf(VulUtil.getInstance().getVulnCountBasedOnOS(3)));
			// These per-OS calls reuse the (false, true, null) flags of WEB_HARD_COUNT and vary
			// only the OS code.
			threatScanUsageJSON.put("WINDOWS_WEB_HARD_COUNT",
					String.valueOf(MCUtil.getInstance().getWebHardeningCountForOS(customerId, techId, false, true, null, 1)));
			threatScanUsageJSON.put("MAC_WEB_HARD_COUNT",
					String.valueOf(MCUtil.getInstance().getWebHardeningCountForOS(customerId, techId, false, true, null, 2)));
			threatScanUsageJSON.put("LINUX_WEB_HARD_COUNT",
					String.valueOf(MCUtil.getInstance().getWebHardeningCountForOS(customerId, techId, false, true, null, 3)));
			threatScanUsageJSON.put("WINDOWS_MC_COUNT",
					String.valueOf(MCUtil.getInstance().getMCSecurityCountForOS(customerId, techId, false, true, null,1)));
			threatScanUsageJSON.put("MAC_MC_COUNT",
					String.valueOf(MCUtil.getInstance().getMCSecurityCountForOS(customerId, techId, false, true, null,2)));
			threatScanUsageJSON.put("LINUX_MC_COUNT",
					String.valueOf(MCUtil.getInstance().getMCSecurityCountForOS(customerId, techId, false, true, null,3)));
			threatScanUsageJSON.put("GLOBAL_GPO_MC",
					String.valueOf(MCUtil.getInstance().getGlobalGPOMC(customerId, techId)));
			threatScanUsageJSON.put("PORT_AUDIT_CLICK_COUNT",
					String.valueOf(MEVulnClickTrackUtil.getInstance().getPortAuditClickCount()));


		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("VMP_THREAT_SCAN_USAGE", String.valueOf(threatScanUsageJSON));
	}

	/**
	 * Stores the false-positive decline list for the customer. That list is scoped by customer
	 * only and not by technician.
	 */
	private void setDeclineThreatsData() {
		JSONObject declineThreatDataJSON = new JSONObject();
		try {
			declineThreatDataJSON.put("FALSE_POSITIVE_DECLINE_LIST",
					VulUtil.getInstance().getFalsePositiveDeclinedList(customerId));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("VMP_DECLINE_THREATS_USAGE",
				String.valueOf(declineThreatDataJSON));
	}

	/**
	 * Compliance counts for the customer, each converted to text. String.valueOf turns a null
	 * result into the string "null" rather than dropping the key.
	 */
	private void setCISSchedulerMapDetails() {
		JSONObject schedulerMapDetails = new JSONObject();
		try {
			schedulerMapDetails.put("TOTAL_POLICYGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalPolicyGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_BUILTIN_POLICYGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalBuiltInPolicyGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_TARGETGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalTargetGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_UNIQUE_PROFILES_DEPLOYED_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalUniqueProfilesDeployedCount(customerId)));
			// The breakdown results are stored as their string form, not as nested JSON.
			schedulerMapDetails.put("BREAKDOWN_OF_COMP_BY_COMPLIANCE_PERCENTAGE",String.valueOf(MEVulnComplianceTrackUtil.getInstance().getBreakDownOfCompsByCompliancePercentage(customerId)));
			schedulerMapDetails.put("TARGETGRP_TO_POLICYGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTargetGrpToPolicyGrpCount(customerId)));
			schedulerMapDetails.put("POLICYGRP_TO_PROFILES_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getPolicyGrpToProfileCount(customerId)));
			schedulerMapDetails.put("BREAKDOWN_OF_RULES_BY_COMPLIANCE_STATUS",String.valueOf(MEVulnComplianceTrackUtil.getInstance().getBreakDownOfRulesByComplianceStatus(customerId)));
			schedulerMapDetails.put("SCHEDULER_TYPE_CLASSIFICATION",String.valueOf(MEVulnComplianceTrackUtil.getInstance().getSchedulerClassification(customerId)));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("CIS_COMPLIANCE_USAGE", String.valueOf(schedulerMapDetails));	
	}

	/**
	 * Linux-related compliance counts, plus target-group counts split into Windows-only,
	 * Linux-only and combined groups. A failure partway keeps the earlier keys.
	 */
	private void setCISLinuxSchedulerMapDetails() {
		JSONObject schedulerMapDetails = new JSONObject();
		try {
			schedulerMapDetails.put("TOTAL_LINUX_POLICYGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalLinuxPolicyGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_LINUX_BUILTIN_POLICYGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getTotalLinuxBuiltInPolicyGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_WINDOWS_TARGETGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getWindowsbasedTotalTargetGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_LINUX_TARGETGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getLinuxbasedTotalTargetGrpCount(customerId)));
			schedulerMapDetails.put("TOTAL_WINDOWS_LINUX_TARGETGRP_COUNT",
					String.valueOf(MEVulnComplianceTrackUtil.getInstance().getWindowsandLinuxbasedTotalTargetGrpCount(customerId)));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("CIS_LINUX_COMPLIANCE_USAGE", String.valueOf(schedulerMapDetails));
	}

	/**
	 * Network-device counters. Only the users-access count is scoped by customerId; the others
	 * take no arguments.
	 */
	private void setNetworkDeviceUsage(){
		JSONObject networkDeviceJSON = new JSONObject();
		try {
			networkDeviceJSON.put("NWDiscoveryCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWDiscoveryCount()));
			networkDeviceJSON.put("NWManagedDeviceCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWManagedCount()));
			networkDeviceJSON.put("NWCredMappedCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWCredMappedCount()));
			networkDeviceJSON.put("NWScanFailedCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWScanFailedCount()));
			networkDeviceJSON.put("NWNotScannedCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWNotScannedCount()));
			networkDeviceJSON.put("NWDeploymentCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWDeploymentCount()));
			networkDeviceJSON.put("NWDepFailedCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWDeploymentFailedCount()));
			networkDeviceJSON.put("NWUsersAccessCount", String.valueOf(NetworkDevicesUtil.getInstance().getNWUsersCount(customerId)));
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		vulTrackerProperties.put("VMP_NWDevice_Usage", String.valueOf(networkDeviceJSON));
	}

	/**
	 * Click counts for each detailed vulnerability view, stored as text under
	 * VMP_DetailedViews_Usage. This is the last collector in the chain.
	 */
	private void setVulnDetailedViewsUsage(){
		JSONObject vulnDetailedViewJSON = new JSONObject();
		try {
			vulnDetailedViewJSON.put("softwareDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getSoftwareVulnDetailedCount()));
			vulnDetailedViewJSON.put("zeroDayVulnDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getZeroDayDetailedView()));
			vulnDetailedViewJSON.put("systemMisconfigDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getSystemMisconfigDetailedView()));
			vulnDetailedViewJSON.put("EndOfLifeDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getEndOfLifeDetailedView()));
			vulnDetailedViewJSON.put("ptopAndRDSDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getPtoPRDSDetailedView()));
			vulnDetailedViewJSON.put("webServerDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getWebServerDetailedView()));
			vulnDetailedViewJSON.put("portAuditDetailedView",String.valueOf(MEVulnClickTrackUtil.getInstance().getPortAuditDetailedView())); //No I18N
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		// Written even after a failure, so the key holds whatever views were counted before it.
		vulTrackerProperties.put("VMP_DetailedViews_Usage", String.valueOf(vulnDetailedViewJSON));
	}

}

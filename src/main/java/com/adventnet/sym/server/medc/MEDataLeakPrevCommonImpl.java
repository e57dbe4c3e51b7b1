/*
 * Gathers usage statistics on data leak prevention setup and activity from the database and
 * returns them as a Properties map for the MEDCTracker contract. getTrackerProperties drives the
 * flow. It resets the shared dlpTrackerProperties field and then calls a series of private
 * collectors, each of which builds a JSONObject from count or grouped queries and stores it under
 * its own key. Most single numbers go through getRecordCount, which either reads an aggregate
 * value or counts result rows for grouped queries. Collectors mostly catch and log their own
 * failures and still store whatever they had gathered, so one failing query usually leaves other
 * sections intact.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.smp.dlp.api.v1.model.AuditSettingBean;
import com.me.smp.dlp.api.v1.service.DlpSettingService;
import com.me.smp.dlp.core.constants.DlpConstants;
import com.me.smp.dlp.core.constants.DlpFalsePositiveConstants;
import com.me.smp.dlp.core.util.DlpCommonUtil;
import com.me.smp.dlp.core.util.DlpParamUtil;
import com.me.smp.dlp.metracker.MEDataLeakPrevConstant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Calls to getTrackerProperties on one instance share the dlpTrackerProperties field, and every
 * collector writes into it.
 */
public class MEDataLeakPrevCommonImpl implements MEDCTracker {

	/**
	 * Collectors log failures here with their SOURCE_METHOD text as a prefix, and the full result
	 * map is logged at INFO once collection ends.
	 */
	private static Logger meDlpLogger = Logger.getLogger("MEDlpLogger");
	/**
	 * Holds one entry per section key, each value a JSONObject; this is the object
	 * getTrackerProperties hands back.
	 */
	private Properties dlpTrackerProperties = new Properties();

	@Override
	public Properties getTrackerProperties() {
		// Replacing the map instead of clearing it leaves a Properties object returned by an
		// earlier call untouched by this run; while the map is still empty, as on the first call,
		// it is reused.
		if (!this.dlpTrackerProperties.isEmpty()) {
			this.dlpTrackerProperties = new Properties();
		}
		// The collectors do not read each other's output and each writes only its own keys, so
		// their order matters only in that an exception escaping one collector stops the ones
		// after it.
		this.getDataClassificationDetails();
		this.getLeakPreventionActionCount();
		this.getPolicyDeploymentSettingCount();
		this.getFPWithBusinessOverrideCount();
		this.getDataClassificationFPDetail();
		this.getCorpBoundaryFPDetail();
		this.getFalsePositiveRemediationDetail();
		this.getCorpBoundDetails();
		this.getPolicyAndDataGroupCount();		
		this.getAuditSettingDetail();
		this.getDlpEventReportDetail();		
		meDlpLogger.log(Level.INFO, "METracking Data: " + this.dlpTrackerProperties);
		return this.dlpTrackerProperties;
	}

	/**
	 * Builds the policy deployment trend: counts of policies and data groups, how many groups are
	 * linked to a policy, and the first and latest creation times.
	 */
	private void getPolicyAndDataGroupCount() {
		String SOURCE_METHOD = "getPolicyAndDataGroupCount";
		JSONObject deployedPolicyCountJO = new JSONObject();
		try {
			
			// Counts every DLPPolicyDetails row, with no filter, as the deployed policy count.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("DLPPolicyDetails"));
			Column countColumn = new Column("DLPPolicyDetails", "DLP_POLICY_ID").count();
			selectQuery.addSelectColumn(countColumn);
			Long policyCount = this.getRecordCount(selectQuery);

			selectQuery = new SelectQueryImpl(new Table("DataGroup"));
			countColumn = new Column("DataGroup", "DATAGROUP_ID").count();
			selectQuery.addSelectColumn(countColumn);
			Long totalDataGroupCount = this.getRecordCount(selectQuery);
			
			// Grouping by DATAGROUP_ID and counting result rows, instead of reading COUNT, yields
			// the number of distinct data groups linked to any policy; e.g. links (P1,G1),
			// (P2,G1), (P1,G2) form the groups G1 and G2, giving 2.
			selectQuery = new SelectQueryImpl(new Table("DLPPolicyToClassificationRel"));
			countColumn = new Column("DLPPolicyToClassificationRel", "DATAGROUP_ID").count();
			selectQuery.addSelectColumn(countColumn);
			List dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("DLPPolicyToClassificationRel", "DATAGROUP_ID"));
			GroupByClause groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			Long usedDataGroupCount = this.getRecordCount(selectQuery, true);
			
			deployedPolicyCountJO.put("deployedPolicyCount", policyCount);
			deployedPolicyCountJO.put("associatedDataGroupCount", usedDataGroupCount);
			// Unassociated groups are the total minus the distinct linked ones, e.g. 10 groups
			// with 4 linked gives 6; a count that fails comes back from getRecordCount as 0 and
			// enters the difference as such.
			deployedPolicyCountJO.put("unAssociatedDataGroupCount", totalDataGroupCount.longValue() - usedDataGroupCount.longValue());

            // Latest and earliest creation times are taken only over Policy rows whose POLICY_TYPE
            // is DataLossPrevention; the max helper returns a map keyed by column name, read here
            // for CREATED_TIME.
            Object lastPolicyCreationTime = DBUtil.getMaxOfValues("Policy",
                    new String[] { "CREATED_TIME" }, new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "DataLossPrevention", QueryConstants.EQUAL))
                    .get("CREATED_TIME");
            Object firstPolicyCreationTime = DBUtil.getMinOfValue("Policy", "CREATED_TIME",
                    new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "DataLossPrevention", QueryConstants.EQUAL));

            // A missing time, as when no such policy exists, is stored as 0; otherwise the value's
            // text is parsed into a Long.
            deployedPolicyCountJO.put("LatestPolicyCreationTime", lastPolicyCreationTime == null ? 0 : new Long(lastPolicyCreationTime.toString()));
			deployedPolicyCountJO.put("FirstPolicyCreationTime", firstPolicyCreationTime == null ? 0 : new Long(
                    firstPolicyCreationTime.toString()));

			// The data group maximum has no criteria, so it covers every DataGroup row.
			Object lastDataGroupCreationTime = DBUtil.getMaxOfValues("DataGroup",
                    new String[] { "CREATION_TIME" }, null).get("CREATION_TIME");
			deployedPolicyCountJO.put("LatestDataGroupCreationTime", lastDataGroupCreationTime == null ? 0 : new Long(
                    lastDataGroupCreationTime.toString()));
			
		}
		catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + " Exception while Adding Policy And Data Group Count Details To METracking", exception);
		}
		// Stored even after a failure, so the section may hold only the keys written before the
		// exception.
		dlpTrackerProperties.put("PolicyDeploymentTrendDetails", deployedPolicyCountJO);

	}

	/**
	 * Counts custom rules reachable through a data group that some policy uses, optionally
	 * narrowed by customRuleType to one sub-rule table; an unrecognised type behaves like null.
	 * COUNT runs over joined rows, so a rule reached through several groups or policy links is
	 * counted once per path. Returns 0 when the query fails.
	 */
	private Long getCustomRulesCount(String customRuleType) {
		Long count = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("DataRules"));
			// The custom-type filter sits in the join condition rather than in a WHERE clause;
			// with an inner join both narrow the rows in the same way.
			Criteria joinCriteria = (new Criteria(new Column("DataRules", "RULE_TYPE"), DlpConstants.CUSTOM_RULE_TYPE, QueryConstants.EQUAL))
					.and(new Criteria(new Column("DataRules", "DATARULE_ID"), new Column("DataGroupToRuleRel", "DATARULE_ID"), QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("DataRules", "DataGroupToRuleRel", joinCriteria, Join.INNER_JOIN));
			// a null rule type counts all custom rules without a sub-rule join
			if ("CustomRulesRegexCount".equals(customRuleType)) {
				selectQuery.addJoin(new Join("DataRules", "RegexRules", new String[]{"DATARULE_ID"}, new String[]{"DATARULE_ID"}, Join.INNER_JOIN));
			}
			else if ("CustomRulesDictionaryWordCount".equals(customRuleType)) {
				selectQuery.addJoin(new Join("DataRules", "DictionaryWords", new String[]{"DATARULE_ID"}, new String[]{"DATARULE_ID"}, Join.INNER_JOIN));
			}
			else if ("CustomRulesKeywordCount".equals(customRuleType)) {
				selectQuery.addJoin(new Join("DataRules", "KeywordRules", new String[]{"DATARULE_ID"}, new String[]{"DATARULE_ID"}, Join.INNER_JOIN));
			}
			else if ("CustomRulesFingerprintCount".equals(customRuleType)) {
                selectQuery.addJoin(new Join("DataRules", "FingerPrintDocumentRules", new String[]{ "DATARULE_ID" },
                        new String[]{ "DATARULE_ID" }, Join.INNER_JOIN));
            }
			// These two inner joins drop rules whose data group is not linked to any policy.
			selectQuery.addJoin(new Join("DataGroupToRuleRel", "DataGroup", new String[]{ "DATAGROUP_ID" },
                    new String[]{ "DATAGROUP_ID" }, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataGroup", "DLPPolicyToClassificationRel", new String[]{ "DATAGROUP_ID" },
                    new String[]{ "DATAGROUP_ID" }, Join.INNER_JOIN));
			Column countColumn = new Column("DataRules", "DATARULE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			count = this.getRecordCount(selectQuery);
		} catch (Exception e) {
			meDlpLogger.log(Level.SEVERE, "getCustomRulesCount Exception ", e);
		}
		return count;
	}

	/**
	 * Builds three sections: custom rule counts by sub-rule type, the set of pre-defined category
	 * ids used by policies, and the set of file extensions found in custom rules used by policies.
	 */
	private void getDataClassificationDetails() {
		String SOURCE_METHOD = "getDataClassificationDetails";
		JSONObject subRuleTypeCountJO = new JSONObject();
		JSONObject preDefinedCategories = new JSONObject();
		JSONObject customRuleExtensions = new JSONObject();
		try {
			// With null every sub-rule join is skipped, so CustomRuleCount covers all custom rules
			// used by policies; each of the four sub-rule counts adds one inner join and so counts
			// only rules with rows in that table.
			subRuleTypeCountJO.put("CustomRuleCount", this.getCustomRulesCount(null));
			subRuleTypeCountJO.put("CustomRulesRegexCount", this.getCustomRulesCount("CustomRulesRegexCount"));
			subRuleTypeCountJO.put("CustomRulesDictionaryWordCount", this.getCustomRulesCount("CustomRulesDictionaryWordCount"));
			subRuleTypeCountJO.put("CustomRulesKeywordCount", this.getCustomRulesCount("CustomRulesKeywordCount"));
			subRuleTypeCountJO.put("CustomRulesFingerprintCount", this.getCustomRulesCount("CustomRulesFingerprintCount"));
			// Uses the same rule-to-policy path as getCustomRulesCount, with FileExtensionRules
			// left joined so that rules without extensions do not stop the query; only extension
			// columns are selected, and the DataObject's FileExtensionRules rows supply the
			// values.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("DataRules"));
			Criteria joinCriteria = (new Criteria(new Column("DataRules", "RULE_TYPE"), DlpConstants.CUSTOM_RULE_TYPE, QueryConstants.EQUAL))
					.and(new Criteria(new Column("DataRules", "DATARULE_ID"), new Column("DataGroupToRuleRel", "DATARULE_ID"), QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("DataRules", "DataGroupToRuleRel", joinCriteria, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataGroupToRuleRel", "DataGroup", new String[]{"DATAGROUP_ID"},
					new String[]{"DATAGROUP_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataGroup", "DLPPolicyToClassificationRel", new String[]{"DATAGROUP_ID"},
					new String[]{"DATAGROUP_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(
					new Join("DataRules", "FileExtensionRules", new String[]{"DATARULE_ID"}, new String[]{"DATARULE_ID"}, Join.LEFT_JOIN));
			selectQuery.addSelectColumn(new Column("FileExtensionRules", "*"));
			DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
			customRuleExtensions = this.getDummyJSON(customRuleExtensions, DBUtil.getColumnValuesAsList(dataObject.getRows(
                    "FileExtensionRules"), "FILE_EXTENSION_VALUE"));
			// If getPreDefinedCategoriesDO fails it returns null, getRows then throws, and the
			// catch leaves the category section empty while the extension section already filled
			// is kept.
			preDefinedCategories = this.getDummyJSON(preDefinedCategories, DBUtil.getColumnValuesAsList(this.getPreDefinedCategoriesDO().getRows(
                    "DataCategory"), "DATACATEGORY_ID"));
		} catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + " Exception while Adding DataClassification Details To METracking", exception);
		}
		// All three sections are stored even when the try block failed partway.
		dlpTrackerProperties.put("DataClassificationDetails", subRuleTypeCountJO);
		dlpTrackerProperties.put("PreDefinedCategoryDetails", preDefinedCategories);
		dlpTrackerProperties.put("CustomRuleFileExtensions", customRuleExtensions);
	}

	/**
	 * Records how many LeakPrevention rows use each action per channel; each key comes from one
	 * getActionCount query for a fixed column and action id. Channels are not all queried with the
	 * same ids: screen capture uses ALLOW and BLOCK_WITHIN_BOUNDARY_ID, and only email adds
	 * NO_ACTION_ID.
	 */
	private void getLeakPreventionActionCount() {
		String SOURCE_METHOD = "getLeakPreventionActionCount";
		JSONObject leakPreventionActionCountJO = new JSONObject();
		try {
			Long fileAccessAllowedWithinBoundaryCount = this.getActionCount("FILE_ACCESS_ACTION",
					DlpConstants.ALLOW_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("FileAccessAllowedWithinBoundCount", fileAccessAllowedWithinBoundaryCount);
			Long fileAccessAuditOnlyCount = this.getActionCount("FILE_ACCESS_ACTION", DlpConstants.AUDIT_ONLY);
			leakPreventionActionCountJO.put("FileAccessAuditOnlyCount", fileAccessAuditOnlyCount);
			Long fileUploadAllowedWithinBoundaryCount = this.getActionCount("FILE_UPLOAD_ACTION",
					DlpConstants.ALLOW_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("FileUploadAllowedWithinBoundCount", fileUploadAllowedWithinBoundaryCount);
			Long fileUploadBlockWithOverrideCount = this.getActionCount("FILE_UPLOAD_ACTION",
					DlpConstants.BLOCK_WITH_OVERRIDE_ID);
			leakPreventionActionCountJO.put("FileUploadBlockedWithOverride", fileUploadBlockWithOverrideCount);
			Long fileUploadBlockedCount = this.getActionCount("FILE_UPLOAD_ACTION", DlpConstants.BLOCK_ID);
			leakPreventionActionCountJO.put("FileUploadBlockedCount", fileUploadBlockedCount);
			Long fileUploadAuditOnlyCount = this.getActionCount("FILE_UPLOAD_ACTION", DlpConstants.AUDIT_ONLY);
			leakPreventionActionCountJO.put("FileUploadAuditOnlyCount", fileUploadAuditOnlyCount);
			Long usbFTAllowedWithinBoundaryCount = this.getActionCount("USB_ACTION",
					DlpConstants.ALLOW_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("UsbFTAllowedWithinBoundCount", usbFTAllowedWithinBoundaryCount);
			Long usbFTBlockedWithOverrideCount = this.getActionCount("USB_ACTION",
					DlpConstants.BLOCK_WITH_OVERRIDE_ID);
			leakPreventionActionCountJO.put("UsbFTBlockedWithOverrideCount", usbFTBlockedWithOverrideCount);
			Long usbFTBlockedCount = this.getActionCount("USB_ACTION", DlpConstants.BLOCK_ID);
			leakPreventionActionCountJO.put("UsbFTBlockedCount", usbFTBlockedCount);
			Long usbFTAuditOnly = this.getActionCount("USB_ACTION", DlpConstants.AUDIT_ONLY);
			leakPreventionActionCountJO.put("UsbFTAuditOnlyCount", usbFTAuditOnly);
			Long printerAllowedWithinBoundaryCount = this.getActionCount("PRINT_ACTION",
					DlpConstants.ALLOW_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("PrintingAllowedWithinBoundCount", printerAllowedWithinBoundaryCount);
			Long printerBlockedWithOverrideCount = this.getActionCount("PRINT_ACTION",
					DlpConstants.BLOCK_WITH_OVERRIDE_ID);
			leakPreventionActionCountJO.put("PrintingBlockedWithOverride", printerBlockedWithOverrideCount);
			Long printerBlockedCount = this.getActionCount("PRINT_ACTION", DlpConstants.BLOCK_ID);
			leakPreventionActionCountJO.put("PrintingBlockedCount", printerBlockedCount);
			Long printerAuditOnlyCount = this.getActionCount("PRINT_ACTION", DlpConstants.AUDIT_ONLY);
			leakPreventionActionCountJO.put("PrintingAuditOnlyCount", printerAuditOnlyCount);
			Long screenCaptureAllowedCount = this.getActionCount("SCREEN_CAPTURE_ACTION", DlpConstants.ALLOW);
			leakPreventionActionCountJO.put("ScreenCaptureAllowedCount", screenCaptureAllowedCount);
			Long screenCaptureBlockedWithinBoundCount = this.getActionCount("SCREEN_CAPTURE_ACTION",
					DlpConstants.BLOCK_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("ScreenCaptureBlockedWithinBoundCount", screenCaptureBlockedWithinBoundCount);
			Long emailAllowedWithinBoundaryCount = this.getActionCount("EMAIL_ACTION",
					DlpConstants.ALLOW_WITHIN_BOUNDARY_ID);
			leakPreventionActionCountJO.put("EmailAllowedWithinBoundCount", emailAllowedWithinBoundaryCount);
			Long emailBlockedWithOverrideCount = this.getActionCount("EMAIL_ACTION",
					DlpConstants.BLOCK_WITH_OVERRIDE_ID);
			leakPreventionActionCountJO.put("EmailBlockedWithOverride", emailBlockedWithOverrideCount);
			Long emailBlockedCount = this.getActionCount("EMAIL_ACTION", DlpConstants.BLOCK_ID);
			leakPreventionActionCountJO.put("EmailBlockedCount", emailBlockedCount);
			Long emailAuditOnlyCount = this.getActionCount("EMAIL_ACTION", DlpConstants.AUDIT_ONLY);
			leakPreventionActionCountJO.put("EmailAuditOnlyCount", emailAuditOnlyCount);
			Long emailNoActionCount = this.getActionCount("EMAIL_ACTION", DlpConstants.NO_ACTION_ID);
			leakPreventionActionCountJO.put("EmailNoActionCount", emailNoActionCount);
		} catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE,
					SOURCE_METHOD + " Exception while Adding LeakPrevention action count Details To METracking",
					exception);
		}
		dlpTrackerProperties.put("LeakPreventionActionDetails", leakPreventionActionCountJO);

	}

	/**
	 * Counts LeakPrevention rows whose named action column equals actionId. actionColumn is used
	 * directly as a column name, so it must be one of the LeakPrevention action columns. Returns 0
	 * on failure.
	 */
	private Long getActionCount(String actionColumn, Long actionId) {
		String SOURCE_METHOD = "getActionCount";
		Long count = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("LeakPrevention"));
			selectQuery.setCriteria(new Criteria(new Column("LeakPrevention", actionColumn), actionId, QueryConstants.EQUAL));
			Column countColumn = new Column("LeakPrevention", "PREVENTION_ID").count();
			selectQuery.addSelectColumn(countColumn);
			count = this.getRecordCount(selectQuery);
		} catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + " Exception ", exception);
		}
		return count;
	}

	/**
	 * Builds a bare SELECT COUNT(columnName) FROM tableName; callers add joins and criteria before
	 * running it.
	 */
	private SelectQuery getRecordCountQuery(String tableName, String columnName) {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		Column countColumn = new Column(tableName, columnName).count();
		query.addSelectColumn(countColumn);
		return query;
	}

	/**
	 * Reads the single aggregate value from the first row, e.g. a COUNT that yields 12 returns 12.
	 */
	private Long getRecordCount(SelectQuery selectQuery) {
		return getRecordCount(selectQuery, false);
	}

	/**
	 * With countRows, returns the number of rows the query yields instead, which for a grouped
	 * query is the number of groups.
	 */
	private Long getRecordCount(SelectQuery selectQuery, boolean countRows) {
		// The connection and data set are recorded under their class names so the DlpCommonUtil
		// helper called in finally can close both; if getConnection fails, the map reaches finally
		// without either entry.
		HashMap<String, Object> dataSetMap = new HashMap<String, Object>();
		Long count = 0L;
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			dataSetMap.put(Connection.class.getName(), conn);
			ds = relationalAPI.executeQuery(selectQuery, conn);
			dataSetMap.put(DataSet.class.getName(), ds);
			// Row mode: an empty result gives 0, and a grouped query with three groups gives 3.
			if (countRows) {
				while (ds.next()) {
					count++;
				}
			} else if (ds.next()) {
				if (ds.getValue(1) != null) {
					count = Long.parseLong(ds.getValue(1).toString());
				}
			}
		} catch (SQLException e) {
            meDlpLogger.log(Level.SEVERE, "getRecordCount: SQLException : ", e);
		} catch (QueryConstructionException e) {
            meDlpLogger.log(Level.SEVERE, "getRecordCount : QueryConstructionException : ", e);
		} finally {
            DlpCommonUtil.getInstance().safelyClosingConnection(dataSetMap, "getRecordCount");
		}
		return count;
	}

	/**
	 * Counts policies with each deployment option set, then per-policy file extension use and
	 * machine coverage. One query object is reused for the flag counts, because setCriteria
	 * replaces the previous filter while the COUNT column stays.
	 */
	private void getPolicyDeploymentSettingCount() {
		JSONObject policyDeploymentSettingJO = new JSONObject();
		String SOURCE_METHOD = "getPolicyDeploymentSettingCount";
		try {
			Table table = new Table("DLPPolicyDetails");
			SelectQuery selectQuery = new SelectQueryImpl(table);
			Column countColumn = new Column("DLPPolicyDetails", "DLP_POLICY_ID").count();
			selectQuery.addSelectColumn(countColumn);
			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "AUTO_OVERRIDE"),
					DlpConstants.ENABLE, QueryConstants.EQUAL));
			Long count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("FPOverrideEnabledCount", count);

			selectQuery.setCriteria(
					new Criteria(new Column("DLPPolicyDetails", "AUTO_CLASSIFY"), DlpConstants.ENABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("SourceBasedAutoClassify", count);

			selectQuery.setCriteria(
					new Criteria(new Column("DLPPolicyDetails", "MAIL_NOTIFY"), DlpConstants.ENABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("EmailNotificationEnabledCount", count);

			// These four restriction counts match DlpConstants.DISABLE rather than ENABLE, so each
			// key counts policies whose flag holds that value.
			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "PREVIEW_PANE_RESTRICTION"),
					DlpConstants.DISABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("PreviewPaneRestrictionCount", count);

			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "GUEST_BROWSER_RESTRICTION"),
					DlpConstants.DISABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("GuestBrowserRestrictionCount", count);

			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "INCOGNITO_BROWSER_RESTRICTION"),
					DlpConstants.DISABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("IncognitoBrowserRestrictionCount", count);

			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "CLIPBOARD_RESTRICTION"),
					DlpConstants.DISABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("ClipboardRestrictionCount", count);

			selectQuery.setCriteria(new Criteria(new Column("DLPPolicyDetails", "PASSWORD_FILE_RESTRICTION"),
					DlpConstants.DISABLE, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			policyDeploymentSettingJO.put("PasswordFileRestrictionCount", count);

			// Grouping by DLP_POLICY_ID and counting rows gives the number of distinct policies
			// with at least one file extension row, not the number of extensions; e.g. policy 1
			// with three extensions and policy 2 with one give 2.
			selectQuery = new SelectQueryImpl(new Table("DLPPolicyToFileExtensionRel"));
			countColumn = new Column("DLPPolicyToFileExtensionRel", "DLP_POLICY_ID").count();
			selectQuery.addSelectColumn(countColumn);
			List dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("DLPPolicyToFileExtensionRel", "DLP_POLICY_ID"));
			GroupByClause groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			count = this.getRecordCount(selectQuery, true);
			policyDeploymentSettingJO.put("ContentDiscoveryFileExtension", count);

			// Counts ResourcePolicy rows joined to DLP policies by POLICY_ID, grouped per
			// resource. The number of groups gives the machine count.
			selectQuery = new SelectQueryImpl(new Table("ResourcePolicy"));
			selectQuery.addJoin(new Join("ResourcePolicy", "DLPPolicyDetails", new String[]{"POLICY_ID"},
					new String[]{"DLP_POLICY_ID"}, Join.INNER_JOIN));
			countColumn = new Column("ResourcePolicy", "RESOURCE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("ResourcePolicy", "RESOURCE_ID"));
			groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			count = this.getRecordCount(selectQuery, true);
			policyDeploymentSettingJO.put("DeployedDLPPolicyMachineCount", count);

			// Counts distinct resources present in both ManagedComputer and Computer whose
			// MANAGED_STATUS equals 61 and whose OS_PLATFORM is in
			// DlpConstants.DLP_SUPPORTED_PLATFORM; grouping by RESOURCE_ID makes each resource
			// count once however many rows the joins produce.
			selectQuery = new SelectQueryImpl(Table.getTable("SecurityManagedResource"));
			selectQuery.addJoin(new Join("SecurityManagedResource", "ManagedComputer", new String[]{"RESOURCE_ID"},
					new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("SecurityManagedResource", "Computer", new String[]{"RESOURCE_ID"},
					new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
			Criteria criteria = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("Computer", "OS_PLATFORM"),
                    DlpConstants.DLP_SUPPORTED_PLATFORM, QueryConstants.IN));
			selectQuery.setCriteria(criteria);
			countColumn = new Column("SecurityManagedResource", "RESOURCE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("SecurityManagedResource", "RESOURCE_ID"));
			groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			count = this.getRecordCount(selectQuery, true);
			policyDeploymentSettingJO.put("MachinesManagedByDLPCount", count);
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception fetching policy deployment setting : ",
                    exception);
		}
		// Stored even after a failure, holding whatever counts were written first.
		dlpTrackerProperties.put("PolicyDeploymentSettingDetails", policyDeploymentSettingJO);

	}

	/**
	 * Maps each justification text to the number of business-override file rows that cite it, both
	 * as strings, through a grouped query; e.g. two overrides citing one justification and one
	 * citing another give two keys with values 2 and 1.
	 */
	private void getFPWithBusinessOverrideCount() {
		JSONObject businessOverride = new JSONObject();
		String SOURCE_METHOD = "getFPWithBusinessOverrideCount";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResBusinessOverride"));
			selectQuery.addJoin(new Join("ResBusinessOverride", "DLPJustification", new String[]{"JUSTICATION_ID"},
					new String[]{"JUSTICATION_ID"}, Join.INNER_JOIN));
			selectQuery.addSelectColumn(new Column("DLPJustification", "JUSTICATION_VALUE"));
			Column overrideCountColumn = new Column("ResBusinessOverride", "FILE_ID").count();
			selectQuery.addSelectColumn(overrideCountColumn);
			List dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("DLPJustification", "JUSTICATION_VALUE"));
			GroupByClause groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(selectQuery, conn);
			// DataSet values are read by position starting at 1 in select order: value 1 is the
			// justification text and value 2 the count. Rows with either value null are skipped.
			while (ds.next()) {
				if (ds.getValue(1) != null && ds.getValue(2) != null) {
					businessOverride.put(ds.getValue(1).toString(), ds.getValue(2).toString());
				}
			}
		} catch (SQLException e) {
            meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "SQLException : ", e);
		} catch (QueryConstructionException e) {
            meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "QueryConstructionException : ", e);
		} finally {
			// The data set is closed before its connection, and close errors are only logged.
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception when closing streams : ", e);
			}
		}
		// Exceptions other than the two caught above are not handled here and leave the method
		// before this put.
		dlpTrackerProperties.put("FPWithBusinessOverrideCount", businessOverride);
	}

	/**
	 * Returns a map from DATARULE_ID to the number of data classification false-positive rows for
	 * that rule; with isIgnored true only rows whose OVERRIDE_TYPE equals IGNORED_ACTION count.
	 * The rule filter against DlpConstants.USER_DEFINED_LIMIT and the optional override filter are
	 * part of the inner join condition, so rows failing them drop out. Failures are logged and
	 * rethrown so the caller decides what to store.
	 */
	private JSONObject getDataClassificationJSON(Boolean isIgnored) throws SQLException, QueryConstructionException {
		String SOURCE_METHOD = "getDataClassificationCount";
		JSONObject dataClassificationFPJO = new JSONObject();
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ResFPDataClassification"));
			Criteria joinCriteria = (new Criteria(new Column("EventRules", "DATARULE_ID"),
					DlpConstants.USER_DEFINED_LIMIT, 7)).and(new Criteria(
							new Column("ResFPDataClassification", "EVENT_RULE_ID"), new Column("EventRules", "EVENT_RULE_ID"), QueryConstants.EQUAL));
			if (isIgnored) {
				joinCriteria = joinCriteria
						.and(new Criteria(new Column("ResFPDataClassification", "OVERRIDE_TYPE"),
                                DlpFalsePositiveConstants.IGNORED_ACTION, QueryConstants.EQUAL));
			}
			selectQuery.addJoin(new Join("ResFPDataClassification", "EventRules", joinCriteria, Join.INNER_JOIN));
			// Explicit positions 0 and 1 put the rule id first and the count second, which the
			// loop then reads as values 1 and 2.
			selectQuery.addSelectColumn(new Column("EventRules", "DATARULE_ID"), 0);
			Column countColumn = new Column("ResFPDataClassification", "EVENT_RULE_ID").count();
			selectQuery.addSelectColumn(countColumn, 1);
			List dataGroupIds = new ArrayList();
			dataGroupIds.add(new Column("EventRules", "DATARULE_ID"));
			GroupByClause groupBy = new GroupByClause(dataGroupIds);
			selectQuery.setGroupByClause(groupBy);
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(selectQuery, conn);
			while (ds.next()) {
				if (ds.getValue(1) != null && ds.getValue(2) != null) {
					dataClassificationFPJO.put(ds.getValue(1).toString(), ds.getValue(2).toString());
				}
			}
		} catch (Exception e) {
            meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception : ", e);
			// The rethrow compiles against the throws clause because the try block can only raise
			// SQLException, QueryConstructionException or unchecked exceptions.
			throw e;
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception when closing streams : ", e);
			}
		}
		return dataClassificationFPJO;
	}

	/**
	 * The map of all false positives is stored first and the ignored-only map second; if the
	 * second call throws only DataClassificationFPCount is stored, and if the first throws neither
	 * is.
	 */
	private void getDataClassificationFPDetail() {
		String SOURCE_METHOD = "getDataClassificationFPDetail";
		try {
			dlpTrackerProperties.put("DataClassificationFPCount", this.getDataClassificationJSON(false));
			dlpTrackerProperties.put("FalsePositiveIgnoreRepeatCount", this.getDataClassificationJSON(true));
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception while Adding Data classification False positive details To METracking", exception);
		}

	}

	/**
	 * Counts corporate boundary false-positive files whose audit record has the given
	 * BOUNDARY_TYPE, joining through EventFiles to ResFileAudit with the type filter inside the
	 * join condition. Returns 0 on failure.
	 */
	private Long getCorpBoundaryFPCount(Long boundaryType) {
		String SOURCE_METHOD = "getCorpBoundaryFPCount";
		Long count = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ResFPCorporateBoundary"));
			Column countColumn = new Column("ResFPCorporateBoundary", "FILE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			selectQuery.addJoin(new Join("ResFPCorporateBoundary", "EventFiles", new String[]{"FILE_ID"},
					new String[]{"FILE_ID"}, Join.INNER_JOIN));
			Criteria joinCriteria = (new Criteria(new Column("ResFileAudit", "BOUNDARY_TYPE"),
					boundaryType, QueryConstants.EQUAL)).and(new Criteria(new Column("EventFiles", "FILE_AUDIT_ID"), new Column("ResFileAudit", "FILE_AUDIT_ID"), QueryConstants.EQUAL));
			selectQuery.addJoin(new Join("EventFiles", "ResFileAudit", joinCriteria, Join.INNER_JOIN));
			count = this.getRecordCount(selectQuery);
		} catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + " Exception ", exception);
		}
		return count;
	}

	/**
	 * Stores one false-positive count per boundary type, each from its own getCorpBoundaryFPCount
	 * query.
	 */
	private void getCorpBoundaryFPDetail() {
		JSONObject corpBoundaryFPJO = new JSONObject();
		String SOURCE_METHOD = "getCorpBoundaryFPDetail";
		try {
			corpBoundaryFPJO.put("UsbDeviceFpCount", this.getCorpBoundaryFPCount(DlpFalsePositiveConstants.CB_DEVICE_ID));
			corpBoundaryFPJO.put("NetworkPrinterFpCount",
					this.getCorpBoundaryFPCount(DlpFalsePositiveConstants.CB_NET_PRINTER_ID));
			corpBoundaryFPJO.put("UsbPrinterFpCount",
					this.getCorpBoundaryFPCount(DlpFalsePositiveConstants.CB_USB_PRINTER_ID));
			corpBoundaryFPJO.put("WebDomainsFpCount",
					this.getCorpBoundaryFPCount(DlpFalsePositiveConstants.CB_WEB_DOMAIN_ID));
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + " Exception while Adding Corp Boundary False positive details To METracking",
                    exception);
		}
		dlpTrackerProperties.put("CorpBoundaryFP", corpBoundaryFPJO);
	}
	
	/**
	 * Counts false positives by remediation state in two tables; within each table one query is
	 * reused and setCriteria swaps the OVERRIDE_TYPE value between counts. The data classification
	 * side takes RULE_TUNED for its resolve count and REPORT_DCME for its ticket count, while the
	 * boundary side takes APPROVED_ACTION for its resolve count.
	 */
	private void getFalsePositiveRemediationDetail() {
		JSONObject falsePositiveRemediationJO = new JSONObject();
		String SOURCE_METHOD = "getFalsePositiveRemediationDetail";
		Long count = 0L;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ResFPDataClassification"));
			Column countColumn = new Column("ResFPDataClassification", "EVENT_RULE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			selectQuery.setCriteria(new Criteria(new Column("ResFPDataClassification", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.IGNORED_ACTION, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("DataClassFpIgnore", count);
			selectQuery.setCriteria(new Criteria(new Column("ResFPDataClassification", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.RULE_TUNED, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("DataClassFpResolve", count);
			selectQuery.setCriteria(new Criteria(new Column("ResFPDataClassification", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.REPORT_DCME, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("DataClassFpTicketRaise", count);
			selectQuery.setCriteria(new Criteria(new Column("ResFPDataClassification", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.APPROVAL_PENDING, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("DataClassPendingApproval", count);
			
			// A new query replaces the first one because the boundary table has its own count
			// column.
			selectQuery = new SelectQueryImpl(new Table("ResFPCorporateBoundary"));
			countColumn = new Column("ResFPCorporateBoundary", "FILE_ID").count();
			selectQuery.addSelectColumn(countColumn);
			selectQuery.setCriteria(new Criteria(new Column("ResFPCorporateBoundary", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.IGNORED_ACTION, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("CorpBoundFpIgnore", count);
			selectQuery.setCriteria(new Criteria(new Column("ResFPCorporateBoundary", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.APPROVED_ACTION, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("CorpBoundFpResolve", count);
			selectQuery.setCriteria(new Criteria(new Column("ResFPCorporateBoundary", "OVERRIDE_TYPE"), DlpFalsePositiveConstants.APPROVAL_PENDING, QueryConstants.EQUAL));
			count = this.getRecordCount(selectQuery);
			falsePositiveRemediationJO.put("CorpBoundFpPendingApproval", count);
		
		} catch (Exception exception) {
			meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + " Exception while Adding false positive remediation details To METracking", exception);
		}
		// Stored even after a failure, holding only the counts written before it.
		dlpTrackerProperties.put("FalsePositiveRemediation", falsePositiveRemediationJO);
	}
	
	/**
	 * Loads DataCategory rows for categories attached to pre-defined rules in data groups some
	 * policy uses, walking the policy link, group-to-rule, rule-to-category and category tables.
	 * Only DataCategory columns are selected, and those are the rows the caller reads. Returns
	 * null when the load fails.
	 */
	private DataObject getPreDefinedCategoriesDO() {
		String SOURCE_METHOD = "getPreDefinedCategoryList";
		DataObject dataObject = null;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DLPPolicyToClassificationRel"));
		try {
			selectQuery.addJoin(new Join("DLPPolicyToClassificationRel", "DataGroupToRuleRel", new String[]{"DATAGROUP_ID"},
					new String[]{"DATAGROUP_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataGroupToRuleRel", "DataCategoryToRuleRel", new String[]{"DATARULE_ID"},
					new String[]{"DATARULE_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataCategoryToRuleRel", "DataCategory", new String[]{"DATACATEGORY_ID"},
					new String[]{"DATACATEGORY_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("DataGroupToRuleRel", "DataRules", new String[]{"DATARULE_ID"},
					new String[]{"DATARULE_ID"}, Join.INNER_JOIN));
			Criteria queryCriteria = new Criteria(new Column("DataRules", "RULE_TYPE"),
					DlpConstants.PRE_DEFINED_RULE_TYPE, QueryConstants.EQUAL);
			selectQuery.setCriteria(queryCriteria);
			selectQuery.addSelectColumn(new Column("DataCategory", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + " Exception while getting pre-defined category details in METracking",
                    exception);
		}
		return dataObject;
	}

	/**
	 * Summarises corporate boundaries attached to policies: approved products outside the browser
	 * list, how many boundaries pick Outlook as email client, and how many browser links exist for
	 * three named browsers.
	 */
	private void getCorpBoundDetails() {
		String SOURCE_METHOD = "getCorpBoundDetails";
		DataObject dataObject = null;
		JSONObject approvedAppsJO = new JSONObject();
		JSONObject emailClientJO = new JSONObject();
		JSONObject browserSelectedJO = new JSONObject();
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DLPPolicyDetails"));
		try {
			// The inner join keeps only boundaries used by at least one policy, while the
			// following left joins keep boundaries that have no linked products.
			selectQuery.addJoin(new Join("DLPPolicyDetails", "CorporateBoundary", new String[]{"BOUNDARY_ID"},
					new String[]{"BOUNDARY_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("CorporateBoundary", "ProductsToBoundaryRel", new String[]{"BOUNDARY_ID"},
					new String[]{"BOUNDARY_ID"}, Join.LEFT_JOIN));
			selectQuery.addJoin(new Join("ProductsToBoundaryRel", "ACPProductVendorRel",
					new String[]{"PRODUCT_VENDOR_ID"}, new String[]{"PRODUCT_VENDOR_ID"}, Join.LEFT_JOIN));
			Join boundaryToProductJoin = new Join("ACPProductVendorRel", "ACPProductDetails",
					new String[]{"PRODUCT_ID"}, new String[]{"PRODUCT_ID"}, Join.LEFT_JOIN);
			selectQuery.addJoin(boundaryToProductJoin);
			selectQuery.addSelectColumn(Column.getColumn("DLPPolicyDetails", "*"));
			selectQuery.addSelectColumn(Column.getColumn("CorporateBoundary", "*"));
			selectQuery.addSelectColumn(Column.getColumn("ACPProductDetails", "*"));
			dataObject = SyMUtil.getPersistence().get(selectQuery);
			// Filtering the loaded ACPProductDetails rows in memory with NOT_IN drops every name
			// in DlpConstants.BROWSERS_NAME_LIST, and the remaining names become keys.
			Criteria appCriteria = new Criteria(new Column("ACPProductDetails", "PRODUCT_NAME"),
					DlpConstants.BROWSERS_NAME_LIST.toArray(), QueryConstants.NOT_IN);
			approvedAppsJO = this.getDummyJSON(approvedAppsJO, DBUtil.getColumnValuesAsList(dataObject.getRows(
                    "ACPProductDetails", appCriteria), "PRODUCT_NAME"));
			Criteria emailClientCriteria = new Criteria(new Column("CorporateBoundary", "CORPORATE_EMAIL"),
					"Microsoft Outlook", QueryConstants.EQUAL);
			// The Outlook count is the number of CorporateBoundary rows in the DataObject whose
			// CORPORATE_EMAIL equals the text Microsoft Outlook.
			emailClientJO.put("OutlookSelectedCount",
					DBUtil.getIteratorSize(dataObject.getRows("CorporateBoundary", emailClientCriteria)));
			// The browser counts are separate database counts over BrowserToBoundaryRel joined to
			// DLPBrowsers; they do not use the DataObject loaded above, so they are not limited to
			// boundaries used by a policy.
			SelectQuery boundaryToBrowserSQ = this.getRecordCountQuery("BrowserToBoundaryRel", "BROWSER_ID");
			boundaryToBrowserSQ.addJoin(new Join("BrowserToBoundaryRel", "DLPBrowsers", new String[]{"BROWSER_ID"},
					new String[]{"BROWSER_ID"}, Join.INNER_JOIN));
			// chromeSelectQuery, msEdgeSelectQuery and fireFoxSelectQuery all name the same query
			// object; each count is correct only because it runs right after its own setCriteria
			// and before the next one replaces the browser filter.
			SelectQuery chromeSelectQuery = boundaryToBrowserSQ;
			chromeSelectQuery
					.setCriteria(new Criteria(new Column("DLPBrowsers", "BROWSER_NAME"), "Google Chrome", QueryConstants.EQUAL));
			browserSelectedJO.put("GoogleChromeSelectedCount", this.getRecordCount(chromeSelectQuery));
			SelectQuery msEdgeSelectQuery = boundaryToBrowserSQ;
			msEdgeSelectQuery
					.setCriteria(new Criteria(new Column("DLPBrowsers", "BROWSER_NAME"), "Microsoft Edge", QueryConstants.EQUAL));
			browserSelectedJO.put("MicrosoftEdgeSelectedCount", this.getRecordCount(msEdgeSelectQuery));
			SelectQuery fireFoxSelectQuery = boundaryToBrowserSQ;
			fireFoxSelectQuery.setCriteria(new Criteria(new Column("DLPBrowsers", "BROWSER_NAME"), "Firefox", QueryConstants.EQUAL));
			browserSelectedJO.put("FireFoxSelectedCount", this.getRecordCount(fireFoxSelectQuery));
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + " Exception while getting Dlp Corp Bound details in METracking", exception);
		}
		// All three sections are stored even when the try block failed partway.
		dlpTrackerProperties.put("EnterpriseApprovedAppDetails", approvedAppsJO);
		dlpTrackerProperties.put("EmailClientSelectedDetails", emailClientJO);
		dlpTrackerProperties.put("BrowserTypeSelectedDetails", browserSelectedJO);
	}

	/**
	 * Turns a list into a set-like JSON by putting each value's text as a key mapped to
	 * MEDataLeakPrevConstant.VALUE_PRESENT, so duplicates collapse; e.g. [pdf, docx, pdf] gives
	 * two keys. It adds to and returns the object passed in, and a null list or element throws
	 * into the caller's catch.
	 */
	private JSONObject getDummyJSON(JSONObject jsonObject, List valueList) {
		for (Object object : valueList) {
			jsonObject.put(object.toString(), MEDataLeakPrevConstant.VALUE_PRESENT);
		}
		return jsonObject;
	}

	/**
	 * Copies the audit and archive settings from DlpSettingService and adds LimitReachedDayCount
	 * only when that customer parameter exists for the current customer id; the parameter is read
	 * from the database twice, once to test and once to store.
	 */
	private void getAuditSettingDetail() {
		JSONObject auditSettingDetailsJO = new JSONObject();
		String SOURCE_METHOD = "getAuditSettingDetail";
		try {
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			AuditSettingBean auditSettingBean = DlpSettingService.getInstance().getAuditSetting();
			auditSettingDetailsJO.put("IsAuditEnabled", auditSettingBean.getIsAuditReportEnabled());
			auditSettingDetailsJO.put("DaysToRetainAuditData", auditSettingBean.getDaysToRetailAuditData());
			auditSettingDetailsJO.put("IsArchiveEnabled", auditSettingBean.getIsArchiveEnabled());
			auditSettingDetailsJO.put("DaysToRetainArchivedFiles", auditSettingBean.getDaysToRetainArchivedFiles());
			if (DlpParamUtil.getDlpCustomerParamFromDB("limitReachedDayCount", customerID) != null) {
				auditSettingDetailsJO.put("LimitReachedDayCount",
						DlpParamUtil.getDlpCustomerParamFromDB("limitReachedDayCount", customerID));
			}
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + "Exception while getting audit setting details in METracking", exception);
		}
		dlpTrackerProperties.put("AuditSettingDetails", auditSettingDetailsJO);
	}

	/**
	 * Sums eight event counters over all DLPEventMetrackData rows in one query, then adds allowed
	 * and blocked file audit counts per boundary type through getAuditCountDetails.
	 */
	private void getDlpEventReportDetail() {
		JSONObject dlpEventReportDetailsJO = new JSONObject();
		String SOURCE_METHOD = "getDlpEventReportDetail";
		RelationalAPI relationalAPI = null;
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery eventDataSQ = new SelectQueryImpl(new Table("DLPEventMetrackData"));
			// Each SUM gets an alias equal to its column name, but values are read back by
			// position, 1 to 8, in the order the columns are added.
			Column immediateCountColumn = new Column("DLPEventMetrackData", "IMMEDIATE_POST_COUNT").summation();
			immediateCountColumn.setColumnAlias("IMMEDIATE_POST_COUNT");
			eventDataSQ.addSelectColumn(immediateCountColumn);
			Column fileAccessIBECountColumn = new Column("DLPEventMetrackData", "FILE_ACCESS_INSIDE_BOUNDARY_EVENT")
					.summation();
			fileAccessIBECountColumn.setColumnAlias("FILE_ACCESS_INSIDE_BOUNDARY_EVENT");
			eventDataSQ.addSelectColumn(fileAccessIBECountColumn);
			Column fileUploadIBECountColumn = new Column("DLPEventMetrackData", "FILE_UPLOAD_INSIDE_BOUNDARY_EVENT")
					.summation();
			fileUploadIBECountColumn.setColumnAlias("FILE_UPLOAD_INSIDE_BOUNDARY_EVENT");
			eventDataSQ.addSelectColumn(fileUploadIBECountColumn);
			Column emailUploadIBECountColumn = new Column("DLPEventMetrackData", "EMAIL_INSIDE_BOUNDARY_EVENT")
					.summation();
			emailUploadIBECountColumn.setColumnAlias("EMAIL_INSIDE_BOUNDARY_EVENT");
			eventDataSQ.addSelectColumn(emailUploadIBECountColumn);
			Column printingUploadIBECountColumn = new Column("DLPEventMetrackData", "PRINTING_INSIDE_BOUNDARY_EVENT")
					.summation();
			printingUploadIBECountColumn.setColumnAlias("PRINTING_INSIDE_BOUNDARY_EVENT");
			eventDataSQ.addSelectColumn(printingUploadIBECountColumn);
			Column externalStorageDeviceIBECountColumn = new Column("DLPEventMetrackData",
					"EXTERNAL_STORAGE_INSIDE_BOUNDARY_EVENT").summation();
			externalStorageDeviceIBECountColumn.setColumnAlias("EXTERNAL_STORAGE_INSIDE_BOUNDARY_EVENT");
			eventDataSQ.addSelectColumn(externalStorageDeviceIBECountColumn);
			Column fileAccessArchiveFileCountColumn = new Column("DLPEventMetrackData", "FILE_ACCESS_ARCHIVE_FILE_COUNT")
					.summation();
			fileAccessArchiveFileCountColumn.setColumnAlias("FILE_ACCESS_ARCHIVE_FILE_COUNT");
			eventDataSQ.addSelectColumn(fileAccessArchiveFileCountColumn);
			Column auditEventArchiveFileCountColumn = new Column("DLPEventMetrackData", "AUDIT_EVENT_ARCHIVE_FILE_COUNT")
					.summation();
			auditEventArchiveFileCountColumn.setColumnAlias("AUDIT_EVENT_ARCHIVE_FILE_COUNT");
			eventDataSQ.addSelectColumn(auditEventArchiveFileCountColumn);
			
			relationalAPI = RelationalAPI.getInstance();
			conn = relationalAPI.getConnection();
			ds = relationalAPI.executeQuery(eventDataSQ, conn);
			// With only aggregates and no grouping the result has a single row, so this body and
			// its two audit lookups run once. A SQL SUM over no rows is null, so an empty table
			// leaves the eight keys out while the audit counts are still added.
			while (ds.next()) {
				if (ds.getValue(1) != null) {
					dlpEventReportDetailsJO.put("ImmediatePostCount", ds.getValue(1).toString());
				}
				if (ds.getValue(2) != null) {
					dlpEventReportDetailsJO.put("FileAccessInsideBoundaryEvent", ds.getValue(2).toString());
				}
				if (ds.getValue(3) != null) {
					dlpEventReportDetailsJO.put("FileUploadInsideBoundaryEvent", ds.getValue(3).toString());
				}
				if (ds.getValue(4) != null) {
					dlpEventReportDetailsJO.put("EmailInsideBoundaryEvent", ds.getValue(4).toString());
				}
				if (ds.getValue(5) != null) {
					dlpEventReportDetailsJO.put("PrintingInsideBoundaryEvent", ds.getValue(5).toString());
				}
				if (ds.getValue(6) != null) {
					dlpEventReportDetailsJO.put("ExternalStorageInsideBoundaryEvent", ds.getValue(6).toString());
				}
				if (ds.getValue(7) != null) {
					dlpEventReportDetailsJO.put("FileAccessArchiveFileCount", ds.getValue(7).toString());
				}
				if (ds.getValue(8) != null) {
					dlpEventReportDetailsJO.put("AuditEventArchiveFileCount", ds.getValue(8).toString());
				}
				// getAuditCountDetails adds to the same JSON object and returns it; the BLOCKED
				// pass writes the blocked keys and the ALLOWED pass the allowed keys.
				dlpEventReportDetailsJO = this.getAuditCountDetails(DlpFalsePositiveConstants.BLOCKED, dlpEventReportDetailsJO);
				dlpEventReportDetailsJO = this.getAuditCountDetails(DlpFalsePositiveConstants.ALLOWED, dlpEventReportDetailsJO);
			}
		} catch (Exception exception) {
            meDlpLogger.log(Level.SEVERE,
                    SOURCE_METHOD + "Exception while getting event report details in METracking", exception);
		} finally {
			try {
				if (ds != null) {
					ds.close();
				}
				if (!conn.isClosed()) {
					conn.close();
				}
			} catch (Exception e) {
				meDlpLogger.log(Level.SEVERE, SOURCE_METHOD + "Exception when closing streams : ", e);
			}
		}
		dlpTrackerProperties.put("DlpEventReportDetails", dlpEventReportDetailsJO);
	}

	/**
	 * Counts EventFiles rows joined to ResFileAudit for one event type, grouped by BOUNDARY_TYPE,
	 * and writes each group's count into jsonObject through getBoundaryKey. The try-with-resources
	 * closes the data set and then the connection. Query and SQL errors are logged, and the JSON
	 * is returned with whatever keys were already written.
	 */
	private JSONObject getAuditCountDetails(Long eventType, JSONObject jsonObject) {
		String SOURCE_METHOD = "getAuditCountDetails";
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResFileAudit"));
		selectQuery.addJoin(new Join("ResFileAudit", "EventFiles", new String[] { "FILE_AUDIT_ID" },
				new String[] { "FILE_AUDIT_ID" }, Join.INNER_JOIN));
		selectQuery.setCriteria(new Criteria(new Column("ResFileAudit", "EVENT_TYPE"), eventType, QueryConstants.EQUAL));
		Column distinctValue = Column.getColumn("ResFileAudit", "BOUNDARY_TYPE");
		List<Column> groupBy = new ArrayList<Column>();
		selectQuery.addSelectColumn(distinctValue);
		groupBy.add(distinctValue);
		// The loop reads this count by position 2, so the COUNT alias is not used to fetch it.
		Column column = Column.getColumn("EventFiles", "FILE_ID").count();
		selectQuery.addSelectColumn(column);
		column.setColumnAlias("COUNT");
		GroupByClause groupByClause = new GroupByClause(groupBy);
		selectQuery.setGroupByClause(groupByClause);

		RelationalAPI relapi = RelationalAPI.getInstance();

		try {
			try (Connection connection = relapi.getConnection();
					DataSet dataSet = relapi.executeQuery(selectQuery, connection);) {
				while (dataSet.next()) {
					// The cast requires the driver to return Long for BOUNDARY_TYPE. A
					// ClassCastException is not covered by the catch below and reaches
					// getDlpEventReportDetail's catch.
					this.getBoundaryKey(jsonObject, (Long) dataSet.getValue(1), eventType,
							dataSet.getInt(2));
				}
			}
		} catch (QueryConstructionException | SQLException exception) {
            meDlpLogger.log(Level.SEVERE,
                    "class :  " + MEDataLeakPrevCommonImpl.class.getSimpleName() + " , method : " + SOURCE_METHOD
                            + " ::",
					exception);
		}

		return jsonObject;
	}

    /**
     * Picks the JSON key for a boundary type and event type and stores countValue under it;
     * isAllowed picks the Allowed name and otherwise the Blocked one, and a boundary type matching
     * none of the branches falls to the file access keys.
     */
    private void getBoundaryKey(JSONObject jsonObject, Long boundaryType, Long eventType, Integer countValue) {
        Boolean isAllowed = eventType == DlpFalsePositiveConstants.ALLOWED;
        String boundaryTypeName;
        if (boundaryType.equals(DlpFalsePositiveConstants.CB_WEB_DOMAIN_ID)) {
            boundaryTypeName = isAllowed ? "FileUploadAllowedCount" : "FileUploadBlockedCount";
        }
        else if (boundaryType.equals(DlpFalsePositiveConstants.CB_DEVICE_ID)) {
            boundaryTypeName = isAllowed ? "ExternalStorageAllowedCount" : "ExternalStorageBlockedCount";
        }
        else if (boundaryType.equals(DlpFalsePositiveConstants.CB_NET_PRINTER_ID)
                || boundaryType.equals(DlpFalsePositiveConstants.CB_USB_PRINTER_ID)) {
            // network and USB printers share one key, so their counts are added up
            boundaryTypeName = isAllowed ? "PrintingAllowedCount" : "PrintingBlockedCount";
            // optInt gives 0 when the key is absent, so the first printer type stores its own
            // count and the second adds to it; e.g. blocked network printer 3 and USB printer 5
            // give PrintingBlockedCount 8 in either row order.
            Integer existingPrintCount = jsonObject.optInt(boundaryTypeName);
            countValue = countValue + existingPrintCount;
        }
        else if (boundaryType.equals(DlpFalsePositiveConstants.CB_EMAIL_ID)) {
            boundaryTypeName = isAllowed ? "EmailAllowedCount" : "EmailBlockedCount";
        }
        else {
            boundaryTypeName = isAllowed ? "FileAccessAllowedCount" : "FileAccessBlockedCount";
        }

        // Apart from the printer sum, put replaces any value already held under the key.
        jsonObject.put(boundaryTypeName, countValue);
    }
}

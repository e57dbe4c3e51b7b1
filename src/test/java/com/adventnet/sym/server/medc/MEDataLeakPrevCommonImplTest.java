/*
 * Fills the data-leak-prevention tables with policies, boundaries, rules, actions, managed
 * machines, audit events, false positives and settings, then checks each JSON group that
 * getTrackerProperties builds from them. Each asserted number traces back to specific rows here,
 * so changing one row changes that count. Values in the returned Properties are JSONObject
 * instances, not JSON strings.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MEDataLeakPrevCommonImplTest {

    /**
     * The comma-separated column list is split and matched to the values by position, so both must
     * have the same order and length.
     */
    private static void add(String table, String columns, Object... values) throws Exception {
        DBUtil.addRow(table, columns.split(","), values);
    }

    @Test
    void countsTheAddOnsPoliciesRulesEventsAndFalsePositives() throws Exception {
        // The audit settings and customer parameters are stored under this id, which is where the
        // tracker reads them.
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        // two policies, one with a corporate boundary (Outlook, an approved app, Chrome) and a data group
        add("Policy", "POLICY_ID,POLICY_TYPE,CREATED_TIME", 10L, "DataLossPrevention", 1000L);
        add("Policy", "POLICY_ID,POLICY_TYPE,CREATED_TIME", 11L, "DataLossPrevention", 3000L);
        // Policy 10 uses boundary 1 and has auto override on, which gives an
        // FPOverrideEnabledCount of 1.
        add("DLPPolicyDetails", "DLP_POLICY_ID,BOUNDARY_ID,AUTO_OVERRIDE,CLIPBOARD_RESTRICTION", 10L, 1L, true, false);
        // Only the id is set, so the other columns keep their defaults.
        add("DLPPolicyDetails", "DLP_POLICY_ID", 11L);
        add("CorporateBoundary", "BOUNDARY_ID,CORPORATE_EMAIL", 1L, "Microsoft Outlook");
        // Slack and Firefox are both linked to boundary 1 below, yet only Slack is expected in
        // EnterpriseApprovedAppDetails.
        add("ACPProductDetails", "PRODUCT_ID,PRODUCT_NAME", 1L, "Slack");
        add("ACPProductDetails", "PRODUCT_ID,PRODUCT_NAME", 2L, "Firefox");
        add("ACPProductVendorRel", "PRODUCT_VENDOR_ID,PRODUCT_ID,VENDOR_ID", 1L, 1L, 1L);
        add("ACPProductVendorRel", "PRODUCT_VENDOR_ID,PRODUCT_ID,VENDOR_ID", 2L, 2L, 1L);
        add("ProductsToBoundaryRel", "BOUNDARY_ID,PRODUCT_VENDOR_ID", 1L, 1L);
        add("ProductsToBoundaryRel", "BOUNDARY_ID,PRODUCT_VENDOR_ID", 1L, 2L);
        add("DLPBrowsers", "BROWSER_ID,BROWSER_NAME", 1L, "Google Chrome");
        add("BrowserToBoundaryRel", "BOUNDARY_ID,BROWSER_ID", 1L, 1L);
        // Two data groups; only group 1 is tied to a policy, so unAssociatedDataGroupCount is 1.
        add("DataGroup", "DATAGROUP_ID,CREATION_TIME", 1L, 500L);
        add("DataGroup", "DATAGROUP_ID,CREATION_TIME", 2L, 800L);
        add("DLPPolicyToClassificationRel", "DLP_POLICY_ID,DATAGROUP_ID", 10L, 1L);
        // a custom regex rule with a file extension and a predefined rule of category 7, in the group
        add("DataRules", "RULE_TYPE", 2);
        Long customRule = (Long) DBUtil.getValueFromDB("DataRules", "RULE_TYPE", 2, "DATARULE_ID");
        // Rule 5 is the predefined rule; it is placed in category 7 below.
        add("DataRules", "DATARULE_ID,RULE_TYPE", 5L, 1);
        add("DataGroupToRuleRel", "DATAGROUP_ID,DATARULE_ID", 1L, customRule);
        add("DataGroupToRuleRel", "DATAGROUP_ID,DATARULE_ID", 1L, 5L);
        // A regex row and no keyword row for the custom rule give a regex count of 1 and a keyword
        // count of 0.
        add("RegexRules", "DATARULE_ID", customRule);
        add("FileExtensionRules", "DATARULE_ID,FILE_EXTENSION_VALUE", customRule, "pdf");
        add("DataCategory", "DATACATEGORY_ID", 7L);
        add("DataCategoryToRuleRel", "DATACATEGORY_ID,DATARULE_ID", 7L, 5L);
        // A USB action of 5 and an email action of 0 give UsbFTBlockedCount 1 and
        // EmailNoActionCount 1; nothing sets a printing action, so PrintingBlockedCount is 0.
        add("LeakPrevention", "USB_ACTION,EMAIL_ACTION", 5L, 0L);
        // the policy on a managed Windows computer of the add-on
        add("ResourcePolicy", "RESOURCE_ID,POLICY_ID", 100L, 10L);
        add("SecurityManagedResource", "RESOURCE_ID", 100L);
        add("ManagedComputer", "RESOURCE_ID,MANAGED_STATUS", 100L, 61);
        add("Computer", "RESOURCE_ID,OS_PLATFORM", 100L, 1);
        // events: printing allowed on a network printer (two files) and a USB printer (one file,
        // a false positive waiting for approval); a business override; an ignored classification
        add("ResFileAudit", "FILE_AUDIT_ID,EVENT_TYPE,BOUNDARY_TYPE", 1L, 2L, 3L);
        add("ResFileAudit", "FILE_AUDIT_ID,EVENT_TYPE,BOUNDARY_TYPE", 2L, 2L, 4L);
        // Audit 1 has two files and audit 2 has one, so PrintingAllowedCount is 3: files are
        // counted, not events.
        add("EventFiles", "FILE_ID,FILE_AUDIT_ID", 1L, 1L);
        add("EventFiles", "FILE_ID,FILE_AUDIT_ID", 2L, 1L);
        add("EventFiles", "FILE_ID,FILE_AUDIT_ID", 3L, 2L);
        // File 3, override type 5, counts as a USB printer false positive and as pending approval.
        add("ResFPCorporateBoundary", "FILE_ID,OVERRIDE_TYPE", 3L, 5);
        add("DLPJustification", "JUSTICATION_ID,JUSTICATION_VALUE", 1L, "Business need");
        // Two files with the same justification give "Business need" a count of "2".
        add("ResBusinessOverride", "FILE_ID,JUSTICATION_ID", 1L, 1L);
        add("ResBusinessOverride", "FILE_ID,JUSTICATION_ID", 2L, 1L);
        // Event rule 1 points at rule 5, so the classification false positive with override type 1
        // is keyed "5".
        add("EventRules", "EVENT_RULE_ID,DATARULE_ID", 1L, 5L);
        add("ResFPDataClassification", "EVENT_RULE_ID,OVERRIDE_TYPE", 1L, 1);
        // ImmediatePostCount is the sum of these rows, 2 + 3 = 5, reported as a string.
        add("DLPEventMetrackData", "IMMEDIATE_POST_COUNT", 2L);
        add("DLPEventMetrackData", "IMMEDIATE_POST_COUNT", 3L);
        add("DLPAuditSettings", "CUSTOMER_ID,IS_AUDIT_REPORT_ENABLED,DAYS_TO_RETAIN_AUDIT_DATA,IS_ARCHIVE_ENABLED,DAYS_TO_RETAIN_ARCHIVED_FILES", customerId, true, 30, false, 7);
        // The limit-reached day count is stored and reported as the string "3".
        add("DLPCustomerParams", "CUSTOMER_ID,PARAM_NAME,PARAM_VALUE", customerId, "limitReachedDayCount", "3");

        Properties usage = new MEDataLeakPrevCommonImpl().getTrackerProperties();

        JSONObject classification = (JSONObject) usage.get("DataClassificationDetails");
        assertEquals(1, classification.getInt("CustomRuleCount"));
        assertEquals(1, classification.getInt("CustomRulesRegexCount"));
        assertEquals(0, classification.getInt("CustomRulesKeywordCount"));
        assertTrue(((JSONObject) usage.get("CustomRuleFileExtensions")).has("pdf"));
        assertTrue(((JSONObject) usage.get("PreDefinedCategoryDetails")).has("7"));
        JSONObject actions = (JSONObject) usage.get("LeakPreventionActionDetails");
        assertEquals(1, actions.getInt("UsbFTBlockedCount"));
        assertEquals(1, actions.getInt("EmailNoActionCount"));
        assertEquals(0, actions.getInt("PrintingBlockedCount"));
        JSONObject settings = (JSONObject) usage.get("PolicyDeploymentSettingDetails");
        assertEquals(1, settings.getInt("FPOverrideEnabledCount"));
        assertEquals(1, settings.getInt("ClipboardRestrictionCount"));
        assertEquals(1, settings.getInt("MachinesManagedByDLPCount"));
        JSONObject trend = (JSONObject) usage.get("PolicyDeploymentTrendDetails");
        assertEquals(2, trend.getInt("deployedPolicyCount"));
        assertEquals(1, trend.getInt("unAssociatedDataGroupCount"));
        assertEquals(1000L, trend.getLong("FirstPolicyCreationTime"));
        assertEquals(3000L, trend.getLong("LatestPolicyCreationTime"));
        assertEquals("2", ((JSONObject) usage.get("FPWithBusinessOverrideCount")).getString("Business need"));
        assertEquals("1", ((JSONObject) usage.get("DataClassificationFPCount")).getString("5"));
        assertEquals("1", ((JSONObject) usage.get("FalsePositiveIgnoreRepeatCount")).getString("5"));
        assertEquals(1, ((JSONObject) usage.get("CorpBoundaryFP")).getInt("UsbPrinterFpCount"));
        JSONObject remediation = (JSONObject) usage.get("FalsePositiveRemediation");
        assertEquals(1, remediation.getInt("DataClassFpIgnore"));
        assertEquals(1, remediation.getInt("CorpBoundFpPendingApproval"));
        JSONObject approved = (JSONObject) usage.get("EnterpriseApprovedAppDetails");
        assertTrue(approved.has("Slack"));
        assertFalse(approved.has("Firefox"));
        assertEquals(1, ((JSONObject) usage.get("EmailClientSelectedDetails")).getInt("OutlookSelectedCount"));
        JSONObject browsers = (JSONObject) usage.get("BrowserTypeSelectedDetails");
        assertEquals(1, browsers.getInt("GoogleChromeSelectedCount"));
        assertEquals(0, browsers.getInt("FireFoxSelectedCount"));
        JSONObject audit = (JSONObject) usage.get("AuditSettingDetails");
        assertTrue(audit.getBoolean("IsAuditEnabled"));
        assertEquals(30, audit.getInt("DaysToRetainAuditData"));
        assertEquals("3", audit.getString("LimitReachedDayCount"));
        JSONObject events = (JSONObject) usage.get("DlpEventReportDetails");
        assertEquals("5", events.getString("ImmediatePostCount"));
        assertEquals(3, events.getInt("PrintingAllowedCount"));
    }
}

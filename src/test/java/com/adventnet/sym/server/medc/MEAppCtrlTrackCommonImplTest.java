/*
 * Seeds a full set of application control tables and checks the usage figures that
 * MEAppCtrlTrackCommonImpl.getTrackerProperties reports from them. Rows are written through the
 * local add helper, which takes comma-separated column names with positional values. addRule
 * builds a rule together with its group link and an optional file hash row. The single test then
 * reads each section of the returned Properties as a JSONObject and compares counts that can be
 * traced back to the seeded rows.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MEAppCtrlTrackCommonImplTest {

    private static void add(String table, String columns, Object... values) throws Exception {
        // Columns and values pair by position: "APP_RULE_ID,APP_RULE_TYPE" with ruleId and
        // ruleType sets exactly those two columns.
        DBUtil.addRow(table, columns.split(","), values);
    }

    private static void addRule(long groupId, long ruleId, int ruleType, Long fileHashId) throws Exception {
        // Each rule is written before its group relation. An ACPFileHashRules row is added only
        // when a file hash id is given, so rules 12, 31, 41, 42, 51 and 61 have none.
        add("ACPApplicationRules", "APP_RULE_ID,APP_RULE_TYPE", ruleId, ruleType);
        add("ACPApplicationGroupToRulesRel", "APP_GROUP_ID,APP_RULE_ID", groupId, ruleId);
        if (fileHashId != null) {
            add("ACPFileHashRules", "APP_RULE_ID,FILE_HASH_ID", ruleId, fileHashId);
        }
    }

    @Test
    void countsTheAddOnsPoliciesGroupsRulesAndReports() throws Exception {
        // The seeded Resource and DiscoveryAndRemediation rows are tied to this default customer.
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        // The All Computers Group is looked up by name, so the database must already contain it.
        // Its id links both the deployed filter and the administrator removal.
        Long allComputers = (Long) DBUtil.getValueFromDB("Resource", "NAME", "All Computers Group", "RESOURCE_ID");
        // two application control policies, the audit-mode one deployed to the All Computers Group
        add("Policy", "POLICY_ID,POLICY_TYPE", 1L, "AppGroup");
        add("Policy", "POLICY_ID,POLICY_TYPE", 2L, "AppGroup");
        // Only policy 1 has NEED_PRIVILEGE true, which matches PolicyWithPrivCount of 1. The
        // FLEXIBILITY values 3 and 1 give one policy to each of the two flexibility counts.
        add("ApplicationPolicyDetails", "APP_POLICY_ID,FLEXIBILITY,NEED_PRIVILEGE", 1L, 3, true);
        add("ApplicationPolicyDetails", "APP_POLICY_ID,FLEXIBILITY,NEED_PRIVILEGE", 2L, 1, false);
        // Policy 1 reaches the All Computers Group through filter 7, collection 70 and config data
        // 700. This chain is behind AllComputerGroupSelected and the Audit Mode reported for
        // policy 1's flexibility value 3.
        add("Filter", "FILTER_ID", 7L);
        add("FilterToCustomGroupRel", "FILTER_ID,GROUP_RESOURCE_ID", 7L, allComputers);
        add("FilterToCollection", "FILTER_ID,COLLECTION_ID", 7L, 70L);
        add("CfgDataToCollection", "CONFIG_DATA_ID,COLLECTION_ID", 700L, 70L);
        add("CFGDataToPolicy", "CONFIG_DATA_ID,POLICY_ID", 700L, 1L);
        // an allowed group (in policy 1) with a file hash and a product rule, a default blocked
        // group with a file hash rule, a child process group with a path rule; privilege groups
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 1L, 0, 1);
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 2L, 1, 2);
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 3L, 6, 1);
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 4L, 3, 1);
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 5L, 5, 1);
        add("ApplicationGroupDetails", "APP_GROUP_ID,GROUP_TYPE,GROUP_CATEGORY", 6L, 4, 1);
        // Only group 1 is attached to a policy, which matches AssociatedAppGroupCount of 1.
        add("ApplicationPolicyToGroupRel", "APP_POLICY_ID,APP_GROUP_ID", 1L, 1L);
        addRule(1L, 11L, 2, 101L);
        addRule(1L, 12L, 1, null);
        addRule(2L, 21L, 2, 102L);
        addRule(3L, 31L, 3, null);
        addRule(4L, 41L, 1, null);
        addRule(4L, 42L, 1, null);
        addRule(5L, 51L, 1, null);
        addRule(6L, 61L, 1, null);
        // file hash 101 belongs to an executable of the unknown product
        add("ACPProductDetails", "PRODUCT_ID,PRODUCT_NAME", 1L, "unknown-acp");
        add("ACPVendorDetails", "VENDOR_ID,VENDOR_NAME", 1L, "Vendor");
        add("ACPProductVendorRel", "PRODUCT_VENDOR_ID,PRODUCT_ID,VENDOR_ID", 1L, 1L, 1L);
        add("ACPExecutableDetails", "EXECUTABLE_ID,EXECUTABLE_NAME", 1L, "tool.exe");
        add("ACPExeProductVendorRel", "EXE_PRODUCT_VENDOR_ID,EXECUTABLE_ID,PRODUCT_VENDOR_ID", 1L, 1L, 1L);
        // The two file hash rows give the repository's FileHashCount of 2; only hash 101 is linked
        // to an executable.
        add("ACPFileHashDetails", "FILE_HASH_ID,FILE_HASH", 101L, "aa");
        add("ACPFileHashDetails", "FILE_HASH_ID,FILE_HASH", 102L, "bb");
        add("ACPHashExeProductVendorRel", "HASH_EXE_PROD_VENDOR_ID,EXE_PRODUCT_VENDOR_ID,FILE_HASH_ID", 1L, 1L, 101L);
        // One custom repository row of each REPO_TYPE, 1 and 2, yields a count of 1 under both
        // custom rule keys.
        add("RepoToCustomRulesRel", "REPO_ID,REPO_TYPE", 1L, 1);
        add("RepoToCustomRulesRel", "REPO_ID,REPO_TYPE", 102L, 2);
        add("GreyListActionDrivenDetailRepo", "GROUP_TYPE_NAME,APPLICATION_COUNT", "WHITELIST", 3L);
        // events on a server and a workstation, one elevated with a reason
        add("Resource", "RESOURCE_ID,NAME,CUSTOMER_ID", 100L, "server", customerId);
        add("Resource", "RESOURCE_ID,NAME,CUSTOMER_ID", 101L, "desktop", customerId);
        add("Computer", "RESOURCE_ID,IS_SERVER_OS", 100L, true);
        add("Computer", "RESOURCE_ID,IS_SERVER_OS", 101L, false);
        // Both computers run the same executable, giving two event reports. Only computer 100 has
        // IS_SERVER_OS true, and only map 1 has an ElevatedApplications row.
        add("ACPResourceExecutableList", "RESOURCE_EXE_MAP_ID,RESOURCE_ID,EXECUTABLE_ID", 1L, 100L, 1L);
        add("ACPResourceExecutableList", "RESOURCE_EXE_MAP_ID,RESOURCE_ID,EXECUTABLE_ID", 2L, 101L, 1L);
        add("ACPEventReport", "RESOURCE_EXE_MAP_ID", 1L);
        add("ACPEventReport", "RESOURCE_EXE_MAP_ID", 2L);
        add("ElevatedApplications", "RESOURCE_EXE_MAP_ID", 1L);
        // Policy 1's temporary access has DURATION_TYPE 1, self elevation 1 and allow-all 0. These
        // match the counts 1, 1 and 0 under TempAccessDetails.
        add("TemporaryAccess", "POLICY_ID,DURATION_TYPE", 1L, 1);
        add("ApplicationAccessDetails", "POLICY_ID,IS_SELF_ELEVATION,IS_ALLOW_ALL_APPS", 1L, 1L, 0L);
        // automatic local administrator removal on the All Computers Group
        add("DiscoveryAndRemediation", "DISC_REM_ID,TYPE,CUSTOMER_ID", 1L, 1, customerId);
        add("DiscRemToCustomGroupRel", "DISC_REM_ID,GROUP_RESOURCE_ID", 1L, allComputers);
        add("CustomGroupMemberRel", "GROUP_RESOURCE_ID,MEMBER_RESOURCE_ID", allComputers, 100L);
        add("LocalAdminExcludeUser", "ACCOUNT_NAME", "backup-admin");
        add("AppCtrlParams", "PARAM_NAME,PARAM_VALUE", "AllowedApplicationsReport", "4");
        // Scheduled task 1 points at report 55, whose view name is BlockedApplicationsReport.
        // AllowedApplicationsReport has no schedule and is expected to be false.
        add("ScheduleRepTask", "TASK_ID", 1L);
        add("ScheduleRepToReportRel", "TASK_ID,REPORT_ID", 1L, 55L);
        add("ViewParams", "VIEW_ID,VIEW_NAME", 55L, "BlockedApplicationsReport");

        // Properties.getProperty returns null for values that are not Strings, so the JSONObject
        // sections are fetched with get and cast.
        Properties usage = new MEAppCtrlTrackCommonImpl().getTrackerProperties();

        JSONObject allowed = (JSONObject) usage.get("WhiteListAppGroup");
        assertEquals(2, allowed.getInt("AppGroupCount"));
        assertEquals(2, allowed.getInt("ACPFileHashRules"));
        assertEquals(1, allowed.getInt("ACPProductRules"));
        assertEquals(1, allowed.getInt("ACPFilePathRules"));
        assertEquals(1, allowed.getInt("AssociatedAppGroupCount"));
        assertEquals(1, allowed.getInt("OrphanExecutableCount"));
        assertEquals(0, ((JSONObject) usage.get("DefaultBlackListAppGroup")).getInt("OrphanExecutableCount"));
        JSONObject deployment = (JSONObject) usage.get("DeploymentSummary");
        assertEquals(1, deployment.getInt("HighFlexibility"));
        assertEquals(1, deployment.getInt("LowFlexibility"));
        assertEquals(1, deployment.getInt("PolicyWithPrivCount"));
        assertEquals(1, deployment.getInt("GreylistClearedCGCount"));
        JSONObject allComputersPolicy = (JSONObject) usage.get("ACGPolicyDeploymentStatus");
        assertEquals("true", allComputersPolicy.getString("AllComputerGroupSelected"));
        assertEquals("Audit Mode", allComputersPolicy.getString("Flexibility"));
        assertEquals(3, ((JSONObject) usage.get("GreyListActionDriven")).getInt("WHITELIST"));
        JSONObject customRules = (JSONObject) usage.get("CustomRule");
        assertEquals(1, customRules.getInt("ACPProductRules"));
        assertEquals(1, customRules.getInt("ACPFileHashRules"));
        JSONObject privilege = (JSONObject) usage.get("PrivilegeProductDetails");
        assertEquals(3, privilege.getInt("Privilege for all allowed applications"));
        assertEquals(1, privilege.getInt("Privilege for specific applications"));
        JSONObject repo = (JSONObject) usage.get("RepoCount");
        assertEquals(2, repo.getInt("FileHashCount"));
        assertEquals(1, repo.getInt("OrphanExecutableCount"));
        JSONObject elevated = (JSONObject) usage.get("ElevatedApplicationDetails");
        assertEquals(2, elevated.getInt("ElevatedApplicationCount"));
        assertEquals(1, elevated.getInt("ApplicationsElevatedInServerOSCount"));
        assertEquals(1, elevated.getInt("AppsElevatedWithReason"));
        JSONObject temporary = (JSONObject) usage.get("TempAccessDetails");
        assertEquals(1, temporary.getInt("FixedDurationPolicyCount"));
        assertEquals(1, temporary.getInt("SelfElevatedCount"));
        assertEquals(0, temporary.getInt("AllAppsAccessCount"));
        JSONObject removeAdmin = (JSONObject) usage.get("RemoveAdminDetails");
        assertEquals(1, removeAdmin.getInt("RemoveAdminAutomaticPolicyCount"));
        assertTrue(removeAdmin.getBoolean("ACGPolicyDeploymentStatus"));
        assertEquals(1, removeAdmin.getInt("RemAdminDeployedResourceCount"));
        assertEquals(1, removeAdmin.getInt("ExcludedAdminCount"));
        // The AppCtrlParams value is reported as the stored string "4", not as a number.
        assertEquals("4", ((JSONObject) usage.get("ReportUsageDetails")).getString("AllowedApplicationsReport"));
        JSONObject scheduled = (JSONObject) usage.get("ScheduleReportUsageDetails");
        assertTrue(scheduled.getBoolean("BlockedApplicationsReport"));
        assertEquals(false, scheduled.getBoolean("AllowedApplicationsReport"));
    }
}

/*
 * Exercises the CIS compliance sync tasks against the live persistence layer. It covers the
 * customer-specific step after a successful or a failed download, a static sync while another run
 * holds the "cis" running flag, and a static sync read from a repository copy on disk under
 * server.home. setUp runs before every test and empties the policy, supersede, policy-group and
 * message tables, drops the stored last release time and clears the running flag, so every test
 * starts from the same state. Each test feeds a PatchDBSyncBean to a task. It then checks the
 * bean's remarks, report parameters, crawler params, table rows, generated JSON files and message
 * visibility.
 */
package com.me.dc.compliance.task;

import static com.me.dconpremise.start.TestRows.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.patch.task.PatchDBSyncBean;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CISComplianceSyncTaskTest {

    private Long customerId;

    @BeforeEach
    void setUp() throws Exception {
        // A null criteria deletes every row of each table. MsgStatus is emptied as well, so the
        // rows isHidden reads are the ones written by the sync under test.
        for (String table : new String[] {"CISPolicyDetails", "XCCDFPolicyToProfiles", "PolicySupersede", "ProfileSupersede", "CustomPolicyGrpDetails", "CustomPolicyGrpToProfiles", "MsgStatus"}) {
            DataAccess.delete(table, (Criteria) null);
        }
        // Only the CIS_LAST_RELEASE_TIME crawler param is removed; every other static crawler
        // param is kept.
        DataAccess.delete("StaticCrawlerParams", new Criteria(Column.getColumn("StaticCrawlerParams", "PARAM_NAME"), "CIS_LAST_RELEASE_TIME", QueryConstants.EQUAL));
        // Takes the customer of the first CustomerInfo row, so the database must hold at least one
        // customer.
        customerId = (Long) DataAccess.get("CustomerInfo", (Criteria) null).getFirstRow("CustomerInfo").get("CUSTOMER_ID");
        // Without this, a test that ended while holding the flag would make later static syncs
        // skip.
        DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", false);
    }

    /**
     * Reads IS_HIDDEN from the first MsgStatus row whose MSG_NAME matches.
     */
    private static Boolean isHidden(String msgName) throws Exception {
        Row row = DataAccess.get("MsgStatus", new Criteria(Column.getColumn("MsgStatus", "MSG_NAME"), msgName, QueryConstants.EQUAL)).getFirstRow("MsgStatus");
        return (Boolean) row.get("IS_HIDDEN");
    }

    @Test
    void updatedDbRegeneratesSupersededPolicyGroupsAndRecordsSuccess() throws Exception {
        // Policy 11 owns profile 21. Policy 12 supersedes it at 2000, which is after the stored
        // release time of 1000. Customer group 31 uses profile 21, so the group is touched by the
        // supersede.
        DBCrawlerSyncUtil.updateStaticCrawlerParam("CIS_LAST_RELEASE_TIME", "1000");
        add("XCCDFPolicyToProfiles", "POLICYID", 11L, "PROFILE_ID", 21L);
        add("PolicySupersede", "POLICYID", 12L, "SUPERCEDE_POLICYID", 11L, "UPDATED_TIME", 2000L);
        add("CustomPolicyGrpDetails", "POLICY_GRP_ID", 31L, "CUSTOMER_ID", customerId);
        add("CustomPolicyGrpToProfiles", "POLICY_GRP_ID", 31L, "PROFILE_ID", 21L);
        add("CISPolicyDetails", "POLICYID", 12L, "PROFILE_ID", 21L, "TIMESTAMP", 3000L);
        PatchDBSyncBean bean = new PatchDBSyncBean();
        // The overall status of 0 is paired with the success remarks here; the failure test uses 2
        // with the same per-platform statuses of 1.
        bean.setExecutionStatus(0);
        bean.setWindowsexecutionStatus(1);
        bean.setLinuxexecutionStatus(1);
        bean.setUserName("admin");

        bean = new CustomerCISComplianceSyncTask().performCustomerSpecificSync(bean);

        assertEquals("vmp.updatedb.Compliance_info_update_success", bean.getRemarks());
        assertEquals("dc.common.SUCCESS", PatchUtil.getInstance().getPatchReportParameter("CIS_LAST_UPDATE_STATUS"));
        // The stored release time moves from 1000 to 3000, the TIMESTAMP of the only
        // CISPolicyDetails row.
        assertEquals("3000", DBCrawlerSyncUtil.getStaticCrawlerParam("CIS_LAST_RELEASE_TIME"));
        // The single supersede of 11 by 12 yields exactly one ProfileSupersede row.
        assertEquals(1, DataAccess.get("ProfileSupersede", (Criteria) null).size("ProfileSupersede"));
        // The group file is named after group id 31 and sits in a compliance folder under the
        // customer's client data directory. Its PROFILES array must start with profile 21.
        File json = new File(DCMetaDataUtil.getInstance().getClientDataDir(customerId), "compliance" + File.separator + "policygroup-31.json");
        assertEquals(21L, new JSONObject(new String(Files.readAllBytes(json.toPath()))).getJSONArray("PROFILES").getLong(0));
        assertEquals(Boolean.TRUE, isHidden("CIS_DB_NOT_UPTODATE"));
    }

    @Test
    void failedSyncShowsTheFailureMessages() throws Exception {
        PatchDBSyncBean bean = new PatchDBSyncBean();
        // Status 2 goes with the failure remarks. The error code placed in the sync result must
        // come back unchanged as a report parameter.
        bean.setExecutionStatus(2);
        bean.setWindowsexecutionStatus(1);
        bean.setLinuxexecutionStatus(1);
        Properties syncResult = new Properties();
        syncResult.setProperty("CIS_LAST_UPDATE_ERROR_CODE", "10008");
        bean.setSyncResult(syncResult);

        bean = new CustomerCISComplianceSyncTask().performCustomerSpecificSync(bean);

        assertEquals("dc.vul.common.CIS_DB_UPDATE_FAILED", bean.getRemarks());
        assertEquals("10008", PatchUtil.getInstance().getPatchReportParameter("CIS_LAST_UPDATE_ERROR_CODE"));
        // After a failure, both the sync-failed and the not-up-to-date messages are visible.
        assertEquals(Boolean.FALSE, isHidden("CIS_DB_SYNC_FAILED"));
        assertEquals(Boolean.FALSE, isHidden("CIS_DB_NOT_UPTODATE"));
    }

    @Test
    void staticSyncIsSkippedWhileAnotherRunHoldsTheFlag() {
        // Marks another run as in progress, so this static sync must skip.
        DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", true);
        StaticCISComplianceSyncTask task = new StaticCISComplianceSyncTask();
        Properties taskProps = new Properties();
        taskProps.put("userName", "admin");
        // updateTaskDetailsPreDownload turns the task props into the bean that performStaticSync
        // consumes.
        PatchDBSyncBean bean = task.performStaticSync(task.updateTaskDetailsPreDownload(taskProps));

        assertTrue(bean.getStaticSyncSkipped());
        // The skipped run must leave the other run's flag set rather than clear it.
        assertTrue(DCApiFactoryProvider.getCISDBSyncApi().isSyncRunning("cis"));
        // Cleared here, as well as in setUp, so the flag does not outlive this test.
        DCApiFactoryProvider.getCISDBSyncApi().setSyncRunning("cis", false);
    }

    @Test
    void aClosedNetworkSyncLeavesOnlyTheRepositorysNewPolicies() throws Exception {
        // An earlier sync's policies, and a customer's policy group.
        add("CISPolicyDetails", "POLICYID", 1L, "PROFILE_ID", 10L, "TIMESTAMP", 1000L);
        add("CISPolicyDetails", "POLICYID", 2L, "PROFILE_ID", 20L, "TIMESTAMP", 1000L);
        add("CustomPolicyGrpDetails", "POLICY_GRP_ID", 31L, "CUSTOMER_ID", customerId);
        // The closed network's copy of the repository: cis-details at version 2, whose full SQL drops policy 1 and changes 2.
        File updateDB = new File(System.getProperty("server.home"), "conf/CRSData/updatedb");
        new File(updateDB, "dc-crs").mkdirs();
        new File(updateDB, "cis-details").mkdirs();
        // The meta-data maps the cis-details key to cis-details.xml at version 2.
        Files.writeString(new File(updateDB, "dc-crs/crs-meta-data.xml").toPath(), "<crs-meta-data><CRSMetaData CRS_META_DATA_KEY=\"cis-details\" SCHEMA_VERSION=\"1\""
                + " CRS_META_DATA_VERSION=\"2\" CRS_META_DATA_FILE_NAME=\"cis-details.xml\" CRS_META_DATA_FILE_PATH=\"cis-details\"/></crs-meta-data>");
        // The definition names cis-2.sql, in the same folder, as the SQL to apply.
        Files.writeString(new File(updateDB, "cis-details/cis-details.xml").toPath(), "<definitions><DefinitionMetaData DEFINITION_NAME=\"cis-details\" DEFINITION_VERSION=\"2\""
                + " IS_DIFF_SQL=\"false\" DEFINITION_FILE_NAME=\"cis-2.sql\" DEFINITION_FILE_PATH=\"cis-details\"/></definitions>");
        Files.writeString(new File(updateDB, "cis-details/cis-2.sql").toPath(), "INSERT INTO CISPolicyDetails (POLICYID, PROFILE_ID, TIMESTAMP) VALUES (2, 21, 2000), (3, 30, 2000);\n");
        Properties proxy = new Properties();
        // Proxy type 3 is set only for this run. The finally block puts back 0, so later tests see
        // that setting.
        proxy.put("proxyType", "3");
        DownloadManager.getInstance().setProxyConfiguration(proxy);
        try {
            StaticCISComplianceSyncTask task = new StaticCISComplianceSyncTask();
            Properties taskProps = new Properties();
            taskProps.put("userName", "admin");
            PatchDBSyncBean bean = task.performStaticSync(task.updateTaskDetailsPreDownload(taskProps));

            // An execution status of 0 is expected after the sync reads the local copy.
            assertEquals(0, bean.getExecutionStatus());
            Map<Long, Long> policies = new TreeMap<>();
            // A TreeMap collects POLICYID to PROFILE_ID pairs; Map equality compares content, not
            // order.
            DataAccess.get("CISPolicyDetails", (Criteria) null).getRows("CISPolicyDetails").forEachRemaining(row -> policies.put((Long) row.get("POLICYID"), (Long) row.get("PROFILE_ID")));
            // Only the SQL's rows remain, 2 to 21 and 3 to 30; policy 1 from the earlier sync is
            // gone.
            assertEquals(Map.of(2L, 21L, 3L, 30L), policies);
            // The customer's policy group row survives the sync.
            assertEquals(1, DataAccess.get("CustomPolicyGrpDetails", (Criteria) null).size("CustomPolicyGrpDetails"));
        } finally {
            proxy.put("proxyType", "0");
            DownloadManager.getInstance().setProxyConfiguration(proxy);
        }
    }
}

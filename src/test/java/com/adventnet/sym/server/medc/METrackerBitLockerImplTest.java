/*
 * Checks the BitLocker tracker, which combines an error file in the installation's conf folder,
 * UES parameters, drive and recovery-key tables, policy-to-resource links, configurations aimed at
 * custom groups, and a scheduler audit row. The error file and rows are written first because
 * getTrackerProperties reads them when it is called. Each result comes back as a JSON string under
 * its own key.
 */
package com.adventnet.sym.server.medc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class METrackerBitLockerImplTest {

    /**
     * Splits the column list and matches the values to it by position.
     */
    private static void add(String table, String columns, Object... values) throws Exception {
        DBUtil.addRow(table, columns.split(","), values);
    }

    /** A configuration of the BitLocker config (1020) with the policy action, targeting the custom group. */
    private static void addConfiguration(long id, int action, long groupId) throws Exception {
        // One id serves as config data, policy, collection, filter and filter expression, so the
        // rows chain together without lookups.
        add("ConfigData", "CONFIG_DATA_ID,CONFIG_ID", id, 1020);
        add("BitLockerMgmtPolicy", "POLICY_ID,ACTION", id, action);
        add("CFGDataToPolicy", "CONFIG_DATA_ID,POLICY_ID", id, id);
        add("CfgDataToCollection", "CONFIG_DATA_ID,COLLECTION_ID", id, id);
        add("FilterToCollection", "FILTER_ID,COLLECTION_ID", id, id);
        add("FilterComponentExpr", "FILTER_COMP_EXPR_ID,FILTER_ID,FILTER_TYPE", id, id, "CustomGroupFilter");
        // The group id is stored as text, as a filter parameter value.
        add("FilterComponentValue", "FILTER_COMP_EXPR_ID,PARAM_VALUE", id, String.valueOf(groupId));
    }

    @Test
    void reportsTheAddOnsTablesErrorsAndDynamicGroupPolicies() throws Exception {
        Long customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
        // The tracker reads its error counts from this fixed file under the installation
        // directory.
        Path errorFile = Paths.get(SyMUtil.getInstallationDir(), "conf", "BLMMETrackError.json");
        Files.createDirectories(errorFile.getParent());
        // enc_failed sits under the customer id, while rec_key_viewed maps the customer id to "3",
        // which comes back as the number 3.
        Files.write(errorFile, ("{\"" + customerId + "\": {\"enc_failed\": 2}, \"rec_key_viewed\": {\"" + customerId + "\": \"3\"}}").getBytes(StandardCharsets.UTF_8));
        // This parameter value becomes prerequisites_failed_report_usage 5.
        add("UESParams", "PARAM_NAME,PARAM_VALUE", "EncryptionPrerequisitesIncompatibilityReportView", "5");
        add("BitLockerDrive", "BLD_ID,RESOURCE_ID", 1L, 100L);
        add("BitLockerDrive", "BLD_ID,RESOURCE_ID", 2L, 100L);
        add("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID,ENC_STATUS", 1L, true);
        add("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID,ENC_STATUS", 2L, false);
        // Resource 100 carries one BitLocker policy and one Firewall policy; only the BitLocker
        // one counts, so BLM_Resource_Policies is 1.
        add("Policy", "POLICY_ID,POLICY_TYPE", 1L, "BitLocker");
        add("Policy", "POLICY_ID,POLICY_TYPE", 2L, "Firewall");
        add("ResourcePolicy", "RESOURCE_ID,POLICY_ID", 100L, 1L);
        add("ResourcePolicy", "RESOURCE_ID,POLICY_ID", 100L, 2L);
        // Group 501 has membership type 2 and group 502 type 1; only configurations aimed at 501
        // count toward the dynamic-group figures.
        add("CustomGroup", "RESOURCE_ID,MEMBERSHIP_TYPE", 501L, 2);
        add("CustomGroup", "RESOURCE_ID,MEMBERSHIP_TYPE", 502L, 1);
        // Configurations 9001 (action 1) and 9003 (action 2) target group 501, giving one encrypt
        // and one decrypt; 9002 targets 502 and is left out.
        addConfiguration(9001L, 1, 501L);
        addConfiguration(9002L, 1, 502L);
        addConfiguration(9003L, 2, 501L);
        add("SchedulerClasses", "SCHEDULER_NAME,CLASS_NAME,SCHEDULE_TYPE", "BitLockerDecryptAllEncKeyTask", "BitLockerDecryptAllEncKeyTask", "Daily");
        // The class id is generated, so it is read back by scheduler name for the audit row.
        Long scheduleId = (Long) DBUtil.getValueFromDB("SchedulerClasses", "SCHEDULER_NAME", "BitLockerDecryptAllEncKeyTask", "SCHEDULER_CLASS_ID");
        // An audit row with a finish time makes BLM_is_scheduler_executed true.
        add("Schedule_Audit", "SCHEDULE_ID,SCHEDULED_TIME,SCHEDULE_FINISH_TIME", scheduleId, 1000L, 2000L);

        Properties usage = new METrackerBitLockerImpl().getTrackerProperties();

        assertEquals(2, new JSONObject(usage.getProperty("BLM_error_info")).getInt("enc_failed"));
        JSONObject machines = new JSONObject(usage.getProperty("BLM_machine_info"));
        assertEquals(3, machines.getInt("rec_key_viewed"));
        assertEquals(5, machines.getInt("prerequisites_failed_report_usage"));
        JSONObject policies = new JSONObject(usage.getProperty("BLM_policy_info"));
        assertEquals(1, policies.getInt("dynamic_Cg_Associated_Encrypt_Policy"));
        assertEquals(1, policies.getInt("dynamic_Cg_Associated_Decrypt_Policy"));
        JSONObject tables = new JSONObject(usage.getProperty("Table_Data"));
        assertEquals(2, tables.getInt("BitLockerDrive"));
        assertEquals(1, tables.getInt("BLM_Resource_Policies"));
        assertEquals(1, tables.getInt("BLM_number_of_encrypted_rec_key"));
        // The key ends with a space and must be matched exactly.
        assertTrue(tables.getBoolean("BLM_is_scheduler_executed "));
    }
}

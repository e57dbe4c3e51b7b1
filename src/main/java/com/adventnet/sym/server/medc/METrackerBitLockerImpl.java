/*
 * Builds the BitLocker management usage summary for tracking as a Properties object of four JSON
 * strings: policy details, machine details, per-customer error details and table row counts.
 * getTrackerProperties picks the customer ID, then calls the builders in that order. The builders
 * read counts from BitLockerDataProvider and BLMGraphDataProducer, a JSON file read through
 * BLMMETrackErrorFileJson, and database queries run through DBUtil and the persistence layer. An
 * exception stops the remaining builders and is logged, and the properties gathered so far are
 * returned.
 */
package com.adventnet.sym.server.medc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.smp.bitlockermanagement.core.constants.BLMDataDictConstants;
import com.me.smp.bitlockermanagement.core.dashboard.BLMGraphDataProducer;
import com.me.smp.bitlockermanagement.core.filehandling.BLMMETrackErrorFileJson;
import com.me.smp.bitlockermanagement.core.utils.BitLockerDataProvider;
import com.me.smp.bitlockermanagement.core.utils.IBitLockerDataProvider;
import com.me.smp.common.util.SMPDataProviderUtil;
import com.me.smp.common.util.UESParamUtil;

import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class METrackerBitLockerImpl implements MEDCTracker {

	/**
	 * Replaced with a new object when a call finds it non-empty, so each call starts without the
	 * previous run's keys.
	 */
	private Properties bitlockerTrackerProperties = new Properties();
	private Logger logger = Logger.getLogger("METrackLog");
	private String sourceClass = "METrackerBitLockerImpl";


	@Override
	public Properties getTrackerProperties() {
		try {
			Long customerID;
			// In MSP setups the summary uses -1 instead of one customer's ID; the same value
			// becomes the string key "-1" in the file-based lookups.
			if (CustomerInfoUtil.getInstance().isMSP()) {
				customerID = -1L;
			} else {
				customerID = CustomerInfoUtil.getInstance().getCustomerId();
			}
			SyMLogger.info(logger, sourceClass, "getProperties", "BitLockerMgmt implementation starts... " + customerID);

			if (!bitlockerTrackerProperties.isEmpty()) {
				bitlockerTrackerProperties = new Properties();
			}


			// Order matters: if a builder throws, keys set before it stay and later ones are
			// missing, e.g. a failure in getAddonTableCounts still leaves the three BLM_ keys.
			bitlockerTrackerProperties.setProperty("BLM_policy_info", getBLMPolicyDetails(customerID).toString());
			bitlockerTrackerProperties.setProperty("BLM_machine_info", getBLMMachineDetails(customerID).toString());
			bitlockerTrackerProperties.setProperty("BLM_error_info", getBLMErrorDetails(customerID).toString());
			bitlockerTrackerProperties.setProperty("Table_Data", getAddonTableCounts().toString());
			SyMLogger.info(logger, sourceClass, "getTrackerProperties", "BitLockerMgmt Summary : " + bitlockerTrackerProperties);
			SyMLogger.info(logger, sourceClass, "getTrackerProperties", "BitLockerMgmt implementation ends...");
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "getTrackerProperties", "Exception : ", e);
		}
		return bitlockerTrackerProperties;
	}

	/**
	 * Reads the tracking file as one JSON object keyed by customer ID string and returns that
	 * customer's entry, or an empty object when the key is absent.
	 */
	private JSONObject getBLMErrorDetails(Long customerID) {
		JSONObject jsonObject = new JSONObject();
		JSONObject customerIdJson = new JSONObject();
		String filePath = null;
		customerIdJson = BLMMETrackErrorFileJson.getParamsFromFile(filePath);
		if (customerIdJson.containsKey(customerID + "")) {
			jsonObject = (JSONObject) customerIdJson.get(customerID + "");
		}

		return jsonObject;
	}

	private JSONObject getBLMMachineDetails(Long customerID) {

		JSONObject jsonObject = new JSONObject();
		BLMGraphDataProducer blmGraphDataProducer = BLMGraphDataProducer.getInstance();
		IBitLockerDataProvider bitLockerDataProvider = BitLockerDataProvider.getInstance();
		// Argument 3 is the same one that getCompCountBasedTPM stores under Computer_without_TPM.
		jsonObject.put("without_tpm", blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 3, true));
		jsonObject.put("enc_without_tpm", bitLockerDataProvider.getWithOutTPMMachineCount(customerID));
		jsonObject.put("total_VM", bitLockerDataProvider.getVMMachineCount(customerID, false));
		jsonObject.put("enc_VM", bitLockerDataProvider.getVMMachineCount(customerID, true));
		jsonObject.put("rec_key_viewed", getRecoveryKeyCount(customerID));
		// The final argument 2 is stored as failed and 0 as details unknown.
		jsonObject.put("prerequisites_failed", bitLockerDataProvider.getPrerequisitesFailedComputersCount(customerID, 0L, 2));
		jsonObject.put("prerequisites_details_unknown", bitLockerDataProvider.getPrerequisitesFailedComputersCount(customerID, 0L, 0));
		// The stored parameter is read twice. A missing value gives 0 and e.g. "7" gives 7, while
		// a non-numeric value throws NumberFormatException, which ends the whole summary in
		// getTrackerProperties.
		jsonObject.put("prerequisites_failed_report_usage", (UESParamUtil.getUESParameterFromDB("EncryptionPrerequisitesIncompatibilityReportView") != null) ? Long.parseLong(UESParamUtil.getUESParameterFromDB("EncryptionPrerequisitesIncompatibilityReportView")) : 0L);
		return jsonObject;
	}

	/**
	 * Looks up the file JSON shaped as rec_key_viewed, then customer ID string, then count.
	 * Converting through a string accepts both numeric and string counts, e.g. 12 or "12" both
	 * give 12; a missing key or null value gives 0.
	 */
	private Long getRecoveryKeyCount(Long customerID) {
		Long viewedCount = 0L;
		JSONObject meTrackJson = new JSONObject();
		JSONObject recoveryKeyJson = new JSONObject();
		String filePath = null;
		meTrackJson = BLMMETrackErrorFileJson.getParamsFromFile(filePath);
		if (meTrackJson.containsKey("rec_key_viewed")) {
			recoveryKeyJson = (JSONObject) meTrackJson.get("rec_key_viewed");
			if (recoveryKeyJson.containsKey(customerID + "")) {
				Object count = recoveryKeyJson.get(customerID + "");
				viewedCount = (count == null) ? 0L: Long.parseLong(count + "");
			}
		}
		return viewedCount;
	}

	private JSONObject getBLMPolicyDetails(Long customerID) {

		JSONObject jsonObject = new JSONObject();
		IBitLockerDataProvider policyDataProvider = BitLockerDataProvider.getInstance();
		// Each getPolicyCountByStatus call asks for one named count and reads that same key back
		// from the returned result.
		jsonObject.put("enc_published_policy", policyDataProvider.getPolicyCountByStatus(1L, customerID, "enc_published_policy").get("enc_published_policy"));
		// Associated counts pass 1 here and 2 for dec_associated_Policy below.
		jsonObject.put("enc_associated_policy", policyDataProvider.getAssociatedPolicyCount(Long.valueOf(1L), customerID));
		jsonObject.put("used_space", policyDataProvider.getPolicyCountByStatus(1L, customerID, "used_space").get("used_space"));
		jsonObject.put("os_only", policyDataProvider.getPolicyCountByStatus(1L, customerID, "os_only").get("os_only"));
		jsonObject.put("passphrase", policyDataProvider.getPolicyCountByStatus(1L, customerID, "passphrase").get("passphrase"));
		jsonObject.put("DC_sync", policyDataProvider.getPolicyCountByStatus(1L, customerID, "DC_sync").get("DC_sync"));
		jsonObject.put("min_grace_period", policyDataProvider.getPolicyCountByStatus(1L, customerID, "min_grace_period").get("min_grace_period"));
		jsonObject.put("max_grace_period", policyDataProvider.getPolicyCountByStatus(1L, customerID, "max_grace_period").get("max_grace_period"));
		jsonObject.put("rec_key_min_interval", policyDataProvider.getPolicyCountByStatus(1L, customerID, "rec_key_min_interval").get("rec_key_min_interval"));
		jsonObject.put("rec_key_max_interval", policyDataProvider.getPolicyCountByStatus(1L, customerID, "rec_key_max_interval").get("rec_key_max_interval"));
		jsonObject.put("rotate_rec_key", policyDataProvider.getPolicyCountByStatus(1L, customerID, "rotate_rec_key").get("rotate_rec_key"));
		jsonObject.put("dec_associated_Policy", policyDataProvider.getAssociatedPolicyCount(Long.valueOf(2L), customerID));
		jsonObject.put("blm_rec_key_retantion_toggle", policyDataProvider.getRecKeyRetentionCount(customerID));
		jsonObject.put("tpm_and_pin_policy", policyDataProvider.getPolicyCountByStatus(1L, customerID, "tpm_and_pin_policy").get("tpm_and_pin_policy"));
		jsonObject.put("tpm_and_enhanced_pin_policy", policyDataProvider.getPolicyCountByStatus(1L, customerID, "tpm_and_enhanced_pin_policy").get("tpm_and_enhanced_pin_policy"));
		jsonObject.put("tpm_and_pin_associated_policy", policyDataProvider.getAssociatedPolicyCount(Long.valueOf(1L), customerID, BLMDataDictConstants.SupportedKeyProtectorType.TPMANDPIN.getSupportedKeyProtectorTypeId()));
		jsonObject.put("tpm_and_enhanced_pin_associated_policy", policyDataProvider.getAssociatedPolicyCount(Long.valueOf(1L), customerID, BLMDataDictConstants.SupportedKeyProtectorType.TPMANDENHANCEDPIN.getSupportedKeyProtectorTypeId()));
		SMPDataProviderUtil smpDataProviderUtil = SMPDataProviderUtil.getInstance();
		// Two separate queries are built because addJoin and setCriteria change the query object.
		// The base query from getDynamicCGAssociatedCount is joined through CFGDataToPolicy to
		// BitLockerMgmtPolicy, and its existing criteria are ANDed with ACTION = 1.
		SelectQuery enc_selectQuery = smpDataProviderUtil.getDynamicCGAssociatedCount(1020);
		enc_selectQuery.addJoin(new Join("ConfigData", "CFGDataToPolicy", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		enc_selectQuery.addJoin(new Join("CFGDataToPolicy", "BitLockerMgmtPolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
		Criteria criteria = enc_selectQuery.getCriteria().and(new Criteria(new Column("BitLockerMgmtPolicy", "ACTION"), Integer.valueOf(1), QueryConstants.EQUAL));
		enc_selectQuery.setCriteria(criteria);
		// Each count has its own try, so a failed count only leaves its key out; the query
		// building above it is outside the try and would end the method.
		try {
			long count = DBUtil.getRecordActualCount(enc_selectQuery, "ConfigData", "CONFIG_DATA_ID");
			jsonObject.put("dynamic_Cg_Associated_Encrypt_Policy", count);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "getBLMPolicyDetails", "Exception : ", ex);
		}
		SelectQuery dec_selectQuery = smpDataProviderUtil.getDynamicCGAssociatedCount(1020);
		dec_selectQuery.addJoin(new Join("ConfigData", "CFGDataToPolicy", new String[] { "CONFIG_DATA_ID" }, new String[] { "CONFIG_DATA_ID" }, Join.INNER_JOIN));
		dec_selectQuery.addJoin(new Join("CFGDataToPolicy", "BitLockerMgmtPolicy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
		// Same query as above but with ACTION = 2, stored as the decrypt-policy count.
		Criteria criteria1 = dec_selectQuery.getCriteria().and(new Criteria(new Column("BitLockerMgmtPolicy", "ACTION"), Integer.valueOf(2), QueryConstants.EQUAL));
		dec_selectQuery.setCriteria(criteria1);
		try {
			long count = DBUtil.getRecordActualCount(dec_selectQuery, "ConfigData", "CONFIG_DATA_ID");
			jsonObject.put("dynamic_Cg_Associated_Decrypt_Policy", count);
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "getBLMPolicyDetails", "Exception : ", ex);
		}
		// Adds with_policy_comp and without_policy_comp to the same object; the return value is
		// that same object.
		getCompCountBasedPolicy(jsonObject, customerID);
		return jsonObject;
	}

	/**
	 * Mutates and returns the passed object. When getAllMachineWithPolicy reports a count above 0,
	 * its ID list is used, otherwise the getMachineWithPolicy list. with_policy_comp is that
	 * list's size, and the same list is passed on to count machines without a policy.
	 */
	private JSONObject getCompCountBasedPolicy(JSONObject jsonObject, Long customerID) {
		BLMGraphDataProducer blmGraphDataProducer = BLMGraphDataProducer.getInstance();
		List<Long> machineIds;
		if (blmGraphDataProducer.getAllMachineWithPolicy(customerID) > 0L) {
			machineIds = blmGraphDataProducer.getAllMachineWithPolicy(customerID, 0L, true);
		} else {
			machineIds = blmGraphDataProducer.getMachineWithPolicy(customerID, 0L, true);
		}
		jsonObject.put("with_policy_comp", machineIds.size());
		jsonObject.put("without_policy_comp", blmGraphDataProducer.getMachineCountWithoutPolicy(customerID, 0L, machineIds, true));
		return jsonObject;
	}

	/**
	 * Stores the TPM-based counts, passing 1 for computers with TPM and 3 for those without.
	 */
	private JSONObject getCompCountBasedTPM(Long customerID) {
		JSONObject jsonObject = new JSONObject();
		BLMGraphDataProducer blmGraphDataProducer = BLMGraphDataProducer.getInstance();
		jsonObject.put("Computer_with_TPM", blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 1, true));
		jsonObject.put("Computer_without_TPM", blmGraphDataProducer.getCompWithOrWithoutTPM(customerID, 0L, 3, true));
		return jsonObject;
	}

	/**
	 * Each count comes from getComputerForCountCard, so a failing card gives 0 instead of stopping
	 * the others.
	 */
	private JSONObject getCompCountBasedOnEncStatus(Long customerID) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Fully_encrypted_count", getComputerForCountCard(customerID, "FullyEncrypted"));
		jsonObject.put("Fully_decrypted_count", getComputerForCountCard(customerID, "FullyDecrypted"));
		jsonObject.put("Partially_encrypted_count", getComputerForCountCard(customerID, "PartiallyEncrypted"));
		jsonObject.put("EncryptionInProgress_count", getComputerForCountCard(customerID, "EncryptionInprogress"));
		return jsonObject;
	}

	/**
	 * Passes isMeTracker true and the customer ID in a Properties object; any exception is logged
	 * and 0 returned. A null customerId also ends there, since Properties rejects null values with
	 * NullPointerException.
	 */
	private Long getComputerForCountCard(Long customerId, String cardName) {
		Long count = Long.valueOf(0L);
		Properties countProperties = new Properties();
		try {
			countProperties.put("isMeTracker", Boolean.valueOf(true));
			countProperties.put("custId", customerId);
			count = BitLockerDataProvider.getInstance().getComputerForCountCard(countProperties, cardName);
		} catch (Exception e) {
			SyMLogger.error(logger, sourceClass, "getComputerForCountCard", "Exception : ", e);
		}
		return count;
	}

	/**
	 * Maps status IDs: 0 Draft, 1 Yet_To_Publish, 2 Published, 4 Pending, 5 Declined. Any other
	 * ID, e.g. 3, gives an empty string, and a null statusId throws NullPointerException.
	 */
	private String getPolicyStatus(Integer statusId) {
		String sourceMethod = "getPolicyStatus";
		String status = "";
		SyMLogger.debug(logger, sourceClass, sourceMethod, "getPolicyStatus method invoked:");
		if (statusId.intValue() == 2){
			status = "Published";
		} else if (statusId.intValue() == 0) {
			status = "Draft";
		} else if (statusId.intValue() == 1) {
			status = "Yet_To_Publish";
		} else if (statusId.intValue() == 4) {
			status = "Pending";
		} else if (statusId.intValue() == 5) {
			status = "Declined";
		}
		return status;

	}


	/**
	 * Counts rows in BitLocker tables; counts with a null criteria cover every row of the table.
	 */
	private JSONObject getAddonTableCounts() throws Exception {
		String methodName = "getAddonTableCounts";
		try {
			JSONObject jsonObject = new JSONObject();
			// This query is used only for BLM_Resource_Policies, after its criteria limits
			// Policy.POLICY_TYPE to BitLocker.
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ResourcePolicy"));
			selectQuery.addJoin(new Join("ResourcePolicy", "Policy", new String[] { "POLICY_ID" }, new String[] { "POLICY_ID" }, Join.INNER_JOIN));
			jsonObject.put("BitLockerDrive", DBUtil.getRecordActualCount("BitLockerDrive", "BLD_ID", null));
			jsonObject.put("BitLockerStatus", DBUtil.getRecordActualCount("BitLockerStatus", "BS_ID", null));
			jsonObject.put("BitLockerDriveToProtectorType", DBUtil.getRecordActualCount("BitLockerDriveToProtectorType", "BLD2KPT_ID", null));
			jsonObject.put("BLMRecoveryKeyDetail", DBUtil.getRecordActualCount("BLMRecoveryKeyDetail", "RECOVERY_KEY_ID", null));
			jsonObject.put("BLMRecoveryKeyDetailAudit", DBUtil.getRecordActualCount("BLMRecoveryKeyDetailAudit", "RECOVERY_KEY_AUDIT_ID", null));
			selectQuery.setCriteria(new Criteria(Column.getColumn("Policy", "POLICY_TYPE"), "BitLocker", QueryConstants.EQUAL));
			jsonObject.put("BLM_Resource_Policies", DBUtil.getRecordActualCount(selectQuery, "ResourcePolicy", "RESOURCE_POLICY_ID"));
			// Counts only recovery key rows whose ENC_STATUS is true.
			jsonObject.put("BLM_number_of_encrypted_rec_key", DBUtil.getRecordActualCount("BLMRecoveryKeyDetail", "ENC_STATUS", new Criteria(Column.getColumn("BLMRecoveryKeyDetail", "ENC_STATUS"), Boolean.valueOf(true), QueryConstants.EQUAL)));
			jsonObject.put("BLM_is_scheduler_executed ", isSchedulerExecuted());
			return jsonObject;

		} catch (Exception exp) {
			// Logs the message and rethrows it wrapped, so getTrackerProperties catches it and
			// Table_Data is left out.
			logger.log(Level.SEVERE, "Exception occurred in Class : METrackerBitLockerImpl ::  Method : getAddonTableCounts.  Exception is :: " + exp.getMessage());
			throw new Exception(exp);
		}
	}
	/**
	 * Reports whether the schedule named BitLockerDecryptAllEncKeyTask has an audit row with both
	 * a scheduled and a finish time. The inner join means a schedule with no audit rows returns no
	 * data and gives false.
	 */
	private Boolean isSchedulerExecuted() throws DataAccessException {
		Boolean isProcessed = Boolean.FALSE;
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Schedule"));
		selectQuery.addJoin(new Join("Schedule", "Schedule_Audit", new String[] { "SCHEDULE_ID" }, new String[] { "SCHEDULE_ID" }, Join.INNER_JOIN));
		selectQuery.addSelectColumn(Column.getColumn("Schedule", "SCHEDULE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULE_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "AUDIT_ID"));
		selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULED_TIME"));
		selectQuery.addSelectColumn(Column.getColumn("Schedule_Audit", "SCHEDULE_FINISH_TIME"));
		selectQuery.setCriteria(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), "BitLockerDecryptAllEncKeyTask", QueryConstants.EQUAL));
		DataObject dataObject = SyMUtil.getPersistence().get(selectQuery);
		if (dataObject == null || dataObject.isEmpty()) {
			return isProcessed;
		}
		// Only the first Schedule_Audit row in the result is checked.
		Row row = dataObject.getFirstRow("Schedule_Audit");
		Object scheduledTimeValue = row.get("SCHEDULED_TIME");
		Object scheduleFinishTimeValue = row.get("SCHEDULE_FINISH_TIME");
		String scheduledTime = scheduledTimeValue != null ? scheduledTimeValue.toString() : null;
		String schedule_finish_time = scheduleFinishTimeValue != null ? scheduleFinishTimeValue.toString() : null;
		// Both times must be present and non-empty, e.g. a scheduled time with a null finish time
		// gives false.
		if (scheduledTime != null &&  schedule_finish_time!= null && !scheduledTime.isEmpty() && !schedule_finish_time.isEmpty()) {
			isProcessed = Boolean.TRUE;
		}
		return isProcessed;
	}
}

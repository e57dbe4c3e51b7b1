/*
 * Runs as a scheduled job for the task named by the schedulerClassID property. It regenerates
 * inventory summaries under a shared fair lock, raises inventory alerts for the latest scheduled
 * audit, and then marks the task row COMPLETED. executeTask loads the task details and skips tasks
 * that are already completed. Otherwise it resolves the user, technician and customer, then
 * chooses the admin or technician summary path, and the optimized or older generator, from an
 * inventory parameter. generateAlerts reads the stored scheduled audit ID, creates alerts for it,
 * and deletes that parameter. isAuditCompleted separately checks whether an audit still has
 * unscanned computers or queued inventory data.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.SoMUtil;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.orglock.FairLockImpAPI;
import com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler;
import com.me.devicemanagement.framework.server.queue.RedisQueueUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class InvSummaryGenerationTask implements SchedulerExecutionInterface {

	private Logger logger = Logger.getLogger("InventoryLog");
	private String sourceClass = "InvSummaryGenerationTask";

	public void executeTask(Properties taskProps) {
		String sourceMethod = "executeTask";
		try {
			SyMLogger.info(logger, sourceClass, sourceMethod,
					"********************Inventory Scheduled Summary Generation Starts********************");
			// The property is stored as a String and parsed here; a missing or non-numeric value
			// throws, which the generic catch below only logs.
			Long schedulerClassID = Long.valueOf((String) taskProps.get("schedulerClassID"));
			DeviceMgmtTaskUtil taskUtil = DeviceMgmtTaskUtil.getInstance();
			DataObject taskDetailsDO = taskUtil.getSchTaskDetailsDO(schedulerClassID);
			if (taskDetailsDO.containsTable("TaskDetails")) {
				Row taskDetailsRow = taskDetailsDO.getRow("TaskDetails");
				if (taskDetailsRow != null) {
					String status = (String) taskDetailsRow.get("STATUS");
					// A task already stored as COMPLETED is left alone, so a repeated scheduler
					// run does not regenerate summaries or alerts.
					if (status != null && status.compareTo("COMPLETED") == 0) {
						SyMLogger.info(logger, sourceClass, sourceMethod,
								"Inventory Task : " + taskDetailsRow.get("TASK_ID") + " is already completed. So, skipping summary generation.");
					} else {
						Long userID = (Long) taskDetailsDO.getRow("TaskToUserRel").get("USER_ID");
						Long technicianID = DMUserHandler.getLoginIdForUserId(userID);
						Long customerID = (Long) taskDetailsDO.getRow("TaskToCustomerRel").get("CUSTOMER_ID");
						// The admin flag decides between a customer-wide summary and one scoped to
						// this technician; it also selects the audit parameter key used in
						// generateAlerts.
						boolean isAdmin = DMUserHandler.isUserManagingAllComputers(technicianID);
						CustomerInfoUtil.getInstance().isMSP();
						// The lambda body runs only when FairLockInvocationHandler.execute invokes
						// it under SUMMARY_LOCK, so summary generation is serialized with other
						// work that takes the same lock; its customer argument is not used.
						FairLockImpAPI fairLockImpAPI = customer -> {
							InvSummaryGenerator.getInstance().updateScanOnHoldSummary(userID, technicianID, customerID);
							if (!isAdmin) {
								// Boolean.parseBoolean is false for null or any value other than
								// "true" (case ignored), so the older InvSummaryGenerator flow
								// runs unless the parameter is explicitly true.
								if (Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("USE_OPTIMIZED_SUMMARY_GEN_FLOW"))) {
									InvSummaryGeneration.getInstance().generateTechnicianSummaryAndCounts(technicianID, customerID, -1l);
								} else {
									InvSummaryGenerator.getInstance().generateTechnicianSummary(technicianID, customerID);
								}
							} else {
								if (Boolean.parseBoolean(InvDBUtil.getInstance().getInvParameter("USE_OPTIMIZED_SUMMARY_GEN_FLOW"))) {
									InvSummaryGeneration.getInstance().generateAdminSummaryAndCounts(customerID, -1l);
								} else {
									InvSummaryGenerator.getInstance().generateCompleteSummaryAndCounts(customerID);
									// On MSP setups, only the older admin path records
									// COMPLETE_SUMMARY_UPTODATE for this customer and technician
									// pair.
									if (CustomerInfoUtil.getInstance().isMSP()) {
										InvDBUtil.getInstance().addInvCustTechnicianParameter(customerID, technicianID, "COMPLETE_SUMMARY_UPTODATE", "true");
									}
								}
							}
							return null;
						};
						FairLockInvocationHandler.execute(InvSummaryGenerator.SUMMARY_LOCK, fairLockImpAPI);
						// Alerts are generated after the locked summary work has returned and run
						// outside the lock; an exception here skips the completion update below.
						generateAlerts(customerID, technicianID, isAdmin, userID);
						// Completion fields are set on the in-memory row, updateRow registers it
						// in the DataObject, and the persistence update writes it back; after
						// that, later runs take the skip branch above.
						Long completionTime = new Long(System.currentTimeMillis());
						taskDetailsRow.set("COMPLETIONTIME", completionTime);
						taskDetailsRow.set("STATUS", "COMPLETED");
						taskDetailsRow.set("REMARKS", "Inventory Summary for complete network has been generated");
						taskDetailsDO.updateRow(taskDetailsRow);
						SyMUtil.getPersistence().update(taskDetailsDO);
						SyMLogger.info(logger, sourceClass, sourceMethod, "Scheduled task is completed.");
						SyMLogger.info(logger, sourceClass, sourceMethod, "Deleteing SCHEDULED_TASK_ID from InvParams");
						// The per-customer key SCHEDULED_TASK_ID_<customerID> is removed only
						// after the task is stored as completed.
						InvDBUtil.getInstance().deleteInvParameter("SCHEDULED_TASK_ID_" + customerID);
					}
				}
			}
			SyMLogger.info(logger, sourceClass, sourceMethod,
					"********************Inventory Scheduled Summary Generation Ends********************");
		} catch (DataAccessException ex) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Data Access Exception while executing summary generation task " + ex);
		} catch (Exception exp) {
			SyMLogger.warning(logger, sourceClass, sourceMethod, "Exception while executing summary generation task " + exp);
		}
	}

	/**
	 * Finds a task for the same customer and user, then raises alerts against the audit ID saved
	 * in inventory parameters and clears that parameter. Nothing is raised for a first inventory
	 * scan or when no audit ID is stored.
	 */
	private void generateAlerts(Long customerID, Long technicianID, boolean isAdmin, Long userID) throws Exception {
		Criteria trustedCriteria = new Criteria(Column.getColumn("ManagedComputer", "INSTALLATION_STATUS"), Integer.valueOf(22), QueryConstants.EQUAL);
		SoMUtil.getInstance().getSoMComputerResourceIDs(trustedCriteria);
		SelectQuery basequery = new SelectQueryImpl(Table.getTable("TaskDetails"));
		basequery.addJoin(new Join("TaskDetails", "ScheduledTaskDetails", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
		basequery.addJoin(new Join("TaskDetails", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
		basequery.addJoin(new Join("TaskDetails", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
		// Restricts the joined rows to TaskDetails of TYPE 98 that belong to both this customer
		// and this user; the inner joins drop tasks lacking any of the three relations.
		Criteria typeCrit = new Criteria(Column.getColumn("TaskDetails", "TYPE"), Integer.valueOf(98), QueryConstants.EQUAL);
		typeCrit = typeCrit.and(new Criteria(Column.getColumn("TaskToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
		typeCrit = typeCrit.and(new Criteria(Column.getColumn("TaskToUserRel", "USER_ID"), userID, QueryConstants.EQUAL));
		basequery.setCriteria(typeCrit);
		basequery.addSelectColumn(com.adventnet.ds.query.Column.getColumn(null, "*"));
		// TASK_ID is sorted descending, and getFirstValue below reads the first TASK_ID from the
		// fetched DataObject.
		SortColumn sortColumn = new SortColumn("TaskDetails", "TASK_ID", false);
		basequery.addSortColumn(sortColumn);
		DataObject dobj = SyMUtil.getPersistence().get(basequery);
		if (dobj.containsTable("TaskDetails")) {
			Long taskID = (Long) dobj.getFirstValue("TaskDetails", "TASK_ID");
			if (taskID != null) {
				boolean isFirstScan = false;
				// If the first-scan check throws, the error is logged and isFirstScan stays false,
				// so alert generation still proceeds.
				try {
					InvUtil utilobj = new InvUtil();
					isFirstScan = utilobj.isFirstInventoryScan();
				} catch (Exception ex) {
					SyMLogger.error(logger, sourceClass, "generateAlerts", "Exception while checking whether this inventory scan is first scan.\n", ex);
				}
				if (!isFirstScan) {
					InvAlertsHandler alertsObj = new InvAlertsHandler();
					// new Long(auditID) parses the stored string; a non-numeric value throws
					// NumberFormatException, which reaches executeTask's catch and leaves the task
					// not completed.
					String auditID = getAuditID(isAdmin, technicianID, customerID);
					if (auditID != null) {
						SyMLogger.info(logger, sourceClass, "generateAlerts", "Audit ID in InvParams : " + auditID);
						alertsObj.generateInventoryAlerts(taskID, new Long(auditID), null, null, technicianID, customerID, true, null);
						// The parameter is deleted only after alert generation returns, so a
						// failure there keeps the audit ID for a later attempt.
						deleteInventoryParams(isAdmin, customerID, technicianID);
						SyMLogger.info(logger, sourceClass, "generateAlerts", "Successfully generated inventory alerts");
					} else {
						SyMLogger.info(logger, sourceClass, "generateAlerts", "Audit ID in InvParams is null. Alerts are already generated for Scheduled scan.");
					}
				}
			} else {
				SyMLogger.info(logger, sourceClass, "generateAlerts", "failed to generate inventory alerts.  Task id obtained is null");
			}
		} else {
			SyMLogger.info(logger, sourceClass, "generateAlerts", "failed to generate inventory alerts.  Task id obtained is null");
		}
	}

	/**
	 * Returns true when no InvAuditToComputerRel row for the audit has SCAN_STATUS -1. Otherwise,
	 * for those pending computers, it looks for queued inventory data that still carries this
	 * audit ID. Example: audit 500 with two pending computers, Redis on and Rocks off: if a queued
	 * entry has AUDIT_ID "500" the result is false; if entries only carry "499" the result is
	 * true.
	 */
	public boolean isAuditCompleted(Long auditID) throws Exception {
		String sourceMethod = "isAuditCompleted";
		try {
			SyMLogger.info(logger, sourceClass, sourceMethod, "Checking whether all computers are scanned for AUDIT_ID : " + auditID);
			String table = "InvAuditToComputerRel";
			Criteria crit1 = new Criteria(Column.getColumn(table, "AUDIT_ID"), auditID, QueryConstants.EQUAL);
			Criteria crit2 = new Criteria(Column.getColumn(table, "SCAN_STATUS"), new Integer("-1"), QueryConstants.EQUAL);
			crit1 = crit1.and(crit2);
			DataObject dobj = DataAccess.get(table, crit1);
			if (dobj.isEmpty()) {
				SyMLogger.info(logger, sourceClass, sourceMethod, "Scanning is completed for AUDIT_ID : " + auditID);
				return true;
			}
			Iterator iterator = dobj.getRows("InvAuditToComputerRel");
			ArrayList resourceIDs = new ArrayList();
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				resourceIDs.add(row.get("RESOURCE_ID"));
			}
			if (!resourceIDs.isEmpty()) {
				boolean isRedis = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRedis"));
				boolean isRocks = Boolean.parseBoolean(SyMUtil.getSyMParameter("enableRocks"));
				// Queued inventory data still carrying this audit ID means the scan is not yet processed
				if (isRedis) {
					// When Redis is enabled, one of the two inner branches always returns, so the
					// DCQueueInvInfoExtn table query further down is reached only with Redis
					// disabled.
					if (isRocks) {
						ArrayList<JSONObject> qDataList=ApiFactoryProvider.getRocksAPI().getRocksDataForMultipleRID("inv-data",
								"DCQueueInvInfo", "DCQueueInvInfoExtn", resourceIDs);
						if (qDataList != null && !qDataList.isEmpty()) {
							Iterator queueIterator = qDataList.iterator();
							while (queueIterator.hasNext()) {
								JSONObject qData = (JSONObject) queueIterator.next();
								// AUDIT_ID in the queued JSON is cast to String and parsed; a
								// non-string value throws ClassCastException to the caller.
								Long auditIDFromQdata = Long.valueOf((String) qData.get("AUDIT_ID"));
								if (auditIDFromQdata.equals(auditID)) {
									return false;
								}
							}
						}
						SyMLogger.info(logger, sourceClass, sourceMethod,"Scanning is completed in Rocks DB for AUDIT_ID so returning true : " + auditID+"\tfor given resource ids"+resourceIDs);
						return true;
					} else {
						ArrayList<org.json.simple.JSONObject> qData = RedisQueueUtil.getRedisDataForMultipleRID("inv-data",
								"DCQueueInvInfo", "DCQueueInvInfoExtn", resourceIDs);
						if (qData != null && !qData.isEmpty()) {
							Iterator queueIterator = qData.iterator();
							while (queueIterator.hasNext()) {
								org.json.simple.JSONObject qDatas = (org.json.simple.JSONObject) queueIterator.next();
								Long auditIDFromQdata = Long.valueOf((String) qDatas.get("AUDIT_ID"));
								if (auditIDFromQdata.equals(auditID)) {
									return false;
								}
							}
						}
						SyMLogger.info(logger, sourceClass, sourceMethod,"Scanning is completed for AUDIT_ID so returning true : " + auditID+"\tfor given resource ids"+resourceIDs);
						return true;
					}
				}
				// Database queue fallback: Range(0, 1) fetches at most one matching row, since
				// only whether any row exists decides the result.
				Criteria criteria = new Criteria(new Column("DCQueueInvInfoExtn", "RESOURCE_ID"), resourceIDs.toArray(),QueryConstants.IN);
				criteria = criteria.and(new Criteria(new Column("DCQueueInvInfoExtn", "AUDIT_ID"), auditID, QueryConstants.EQUAL));
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("DCQueueInvInfoExtn"));
				selectQuery.setRange(new Range(0, 1));
				selectQuery.addSelectColumn(new Column(null, "*"));
				selectQuery.setCriteria(criteria);
				SortColumn sortColumn = new SortColumn("DCQueueInvInfoExtn", "RESOURCE_ID", true);
				selectQuery.addSortColumn(sortColumn);
				DataObject dataObject = DataAccess.get(selectQuery);
				if (dataObject == null || dataObject.isEmpty()) {
					SyMLogger.info(logger, sourceClass, sourceMethod,"Scanning is completed for AUDIT_ID so returning true : " + auditID+"\tfor given resource ids"+resourceIDs);
					return true;
				}
			}
			// Reached when the queue table still holds a row for one of the pending computers with
			// this audit ID.
			SyMLogger.info(logger, sourceClass, sourceMethod, "Scanning is NOT completed for AUDIT_ID : " + auditID);
			return false;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Looks up the CUSTOMER_ID mapped to a task and returns null when there is no row, no value,
	 * or an exception (which is logged); a non-null value is converted through its string form to
	 * a Long.
	 */
	private Long getCustomerID(Object taskID) {
		try {
			Criteria criteria = new Criteria(new Column("TaskToCustomerRel", "TASK_ID"), taskID, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("TaskToCustomerRel", criteria);
			if (dataObject == null || dataObject.isEmpty()) {
				return null;
			}
			Row taskCusRow = dataObject.getRow("TaskToCustomerRel");
			if (taskCusRow == null) {
				return null;
			}
			Object customerID = taskCusRow.get("CUSTOMER_ID");
			if (customerID == null) {
				return null;
			}
			return Long.parseLong(customerID.toString());
		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, "generateAlerts", "Exception while checking whether this inventory scan is first scan.\n", ex);
		}
		return null;
	}

	/**
	 * Admins read a key suffixed with the customer ID, technicians the plain key; both are looked
	 * up for the technician ID.
	 */
	private String getAuditID(boolean isAdmin, Long technicianID, Long customerID) {
		return isAdmin ? InvDBUtil.getInstance().getInvParameter(technicianID, "SCHEDULED_AUDIT_ID_" + customerID)
				: InvDBUtil.getInstance().getInvParameter(technicianID, "SCHEDULED_AUDIT_ID");
	}

	/**
	 * For admins, the customer-specific key is removed for this technician and then for every
	 * admin, so another admin's stored copy does not trigger the same alerts again; technicians
	 * clear only their own key.
	 */
	private void deleteInventoryParams(boolean isAdmin, Long customerID, Long technicianID) {
		if (isAdmin) {
			InvDBUtil.getInstance().deleteInvTechnicianParameter("SCHEDULED_AUDIT_ID_" + customerID, technicianID);
			InvDBUtil.getInstance().deleteInvParamsForAllAdmins("SCHEDULED_AUDIT_ID_" + customerID);
		} else {
			InvDBUtil.getInstance().deleteInvTechnicianParameter("SCHEDULED_AUDIT_ID", technicianID);
		}
	}
}

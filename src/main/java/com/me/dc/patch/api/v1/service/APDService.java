/*
 * Serves the REST layer for automatic patch deployment (APD) tasks: creating, listing, viewing,
 * modifying, suspending, resuming and deleting them, and editing their targets, notifications,
 * expiry, deadline and deployment policy. Each task is a TaskDetails row tied by relation rows to
 * a user, a customer, an APDTasks row and a configuration collection obtained through
 * ConfigRequestHandler from a flattened form map. Creation and modification mutate that map in
 * place through populateBasicData, populateNotification and populateAPDDeadLine before anything
 * reads the flattened keys, so their call order matters. The instance fields taskMsg and
 * adpSettingsObj are overwritten by individual calls and shared by every call made on one
 * instance.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.i18n.I18N;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.alerts.DCPushNotificationUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigHandler;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.filter.FilterHandler;
import com.adventnet.sym.server.filter.TargetGenerationUtil;
import com.adventnet.sym.server.patch.util.PatchAPIUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.configurations.SYMConfigUtil;
import com.adventnet.sym.webclient.configurations.views.ViewConfigTableRetrieverAction;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.adventnet.sym.webclient.tools.ToolsUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;
import com.me.dc.configuration.api.v1.service.ConfigDeployService;
import com.me.dc.configuration.api.v1.util.ConfigurationUtil;
import com.me.dc.configuration.core.TargetUtil;
import com.me.dc.core.featureflags.PatchFeatureFlags;
import com.me.dc.patch.core.APDSettings;
import com.me.dc.patch.util.DeploymentUtils;
import com.me.dc.patch.util.Utils;
import com.me.dc.tools.util.WakeOnLANCoreUtil;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.ecp.deployment_policy.util.DeploymentPolicyAuthorizationUtil;
import com.me.ecp.deployment_policy.util.DeploymentTemplateHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public methods that catch failures usually rewrap them as DCAPIException with INTERNAL_ERROR, so
 * the underlying cause shows only in the AutomaticPatchDeploymentLogger output.
 */
public class APDService {

	PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
	private DeploymentUtils deploymentUtils = DeploymentUtils.getInstance();
	Utils apiUtilObj = new Utils();
	/**
	 * Null until getNotificationSettingForTask or viewTaskStatus replaces it with a fresh
	 * APDSettings just before use.
	 */
	APDSettings adpSettingsObj = null;
	PatchAPIUtil patchAPIUtil = new PatchAPIUtil();
	DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
	/**
	 * Last localized result message. Suspend, resume, delete, add, modify and showAPDTaskList
	 * overwrite it, and addTaskDetails and addModifiedTaskDetails copy it into their responses
	 * under taskMsg.
	 */
	String taskMsg = "";
	/**
	 * Same literals that addOrUpdateNotify and updateFailureAndReportNotify pass to the
	 * notification scheduler for failure alerts and daily report alerts.
	 */
	public final String alertName = "apd-alert";
	public final String dailyAlertName = "apd-daily-alert";
	AlertsUtil alertUtil = new AlertsUtil();

	/**
	 * Flow and error logging goes here; actionLogger below records raw client input and completed
	 * user actions.
	 */
	private static Logger logger = Logger.getLogger("AutomaticPatchDeploymentLogger");
	private static Logger actionLogger = Logger.getLogger("PatchActionLogger");

	/**
	 * Collects what a target editor needs for one task: the task's current targets, plus the
	 * target types and values available for the platform. The taskId arrives as a String and is
	 * parsed here; a non-numeric value throws NumberFormatException, which the catch below only
	 * prints, so the caller receives an empty map. Target lookups run under the login id
	 * registered for PatchMgmt, not under the caller's.
	 */
	public HashMap target(HashMap request) {
		HashMap response = new HashMap();
		try {
			long taskId = Long.parseLong((String) request.get("taskId"));
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			// The platform defaults to 1 when the key is absent, and a value of "3" becomes 3. The
			// value must be a String, since it is cast before parsing.
			int platFormID = (request.get("platFormID") == null) ? 1 : Integer.parseInt((String) request.get("platFormID"));
			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
			// Targets are read through the task's collection id from the FilterToCollection
			// mapping, not by task id. Later methods in this class cast the converted map to
			// Hashtable.
			response.put("targetData", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", loginID)));
			response.put("domainsMappedWithMultipleDS", TargetGenerationUtil.getDomainsMappedWithMultipleRO());
			response.put("targetTypes", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID)));
			response.put("targetValues", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.uiDataForTargetDefinition(loginID, "Computer", platFormID)));
			return response;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns a task's alert settings as filled in by APDSettings.updateAlertSettingsInForm. The
	 * existence check throws inside the try, so its DCAPIException is caught below and rethrown
	 * with an INTERNAL_SERVER_ERROR status and the same Invalid taskID message.
	 */
	public HashMap getNotificationSettingForTask(Long taskID) throws DCAPIException {
		logger.log(Level.INFO, "Enter getNotificationSettingForTask....");
		try {
			adpSettingsObj = new APDSettings();
			Long taskId = taskID;
			HashMap response = new HashMap();
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			if (!isTaskIDExist) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			// The empty map is handed to updateAlertSettingsInForm, and the map it returns is what
			// the caller gets.
			response = adpSettingsObj.updateAlertSettingsInForm(taskId, response);
			logger.log(Level.INFO, "NotificationSettingForTask data : " + response);
			logger.log(Level.INFO, "Exit getNotificationSettingForTask....");
			return response;
		} catch (DCAPIException exp) {
			logger.log(Level.INFO, "Invalid taskID...", exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while showing task status details...", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Reads a task's expiry flag and period from getAPDExpirySettings, together with the task's
	 * collection id. An unknown task id leads to the invalid-task DCAPIException; every other
	 * failure leads to the generic internal error.
	 */
	public HashMap getExpirySettingForTask(Long taskID) throws DCAPIException {
		logger.log(Level.INFO, "Enter getExpirySettingForTask....");
		HashMap response = new HashMap();
		try {
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			if (!isTaskIDExist) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			Hashtable expiryHash = patchConfigUtil.getAPDExpirySettings(taskID);
			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
			response.put("collectionId", collectionId);
			// EXPIRY_ENABLE and EXPIRY_PERIOD are passed through as stored. A missing key gives a
			// null value in the response rather than an error.
			response.put("taskExpiryEnabled", expiryHash.get("EXPIRY_ENABLE"));
			response.put("expiryDate", expiryHash.get("EXPIRY_PERIOD"));
			logger.log(Level.INFO, "getExpirySettingForTask data : " + response);
			logger.log(Level.INFO, "Exit getExpirySettingForTask....");
			return response;
		} catch (DCAPIException exp) {
			logger.log(Level.INFO, "Invalid taskID...", exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Ivalid taskID", new String[]{});
		} catch (Exception exp) {
			logger.log(Level.INFO, "Exception while showing task status details...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Suspends each listed task in order, after checking that the caller's technician scope covers
	 * the task's targets. Each id has its own try, but any failure rethrows and ends the loop, so
	 * tasks earlier in the list stay suspended and later ones are never touched. The response maps
	 * each processed Long task id to the boolean from suspendAPDTask. The finally block writes one
	 * audit line per attempted task.
	 */
	public HashMap suspendTask(ArrayList<String> taskIDs, SecurityContext securityContext) throws DCAPIException {
		logger.log(Level.INFO, "Enter suspendTask....");
		HashMap response = new HashMap();
		// This map is reused across iterations, so each audit line carries the current task's name
		// and remark. Keys are overwritten, not cleared.
		HashMap logData = new HashMap();
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		for (String taskIDStr : taskIDs) {
			try {
				// A non-numeric id throws NumberFormatException, which the catch below turns into
				// the generic internal error.
				Long taskID = Long.valueOf(taskIDStr);
				long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
				Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				// If getTaskNamefromTaskID returns null, toString throws here, and that also ends
				// as the internal error.
				logData.put("taskName", remarksArgs.toString());
				// The response map is used as scratch space to hold the target map under
				// targetData. The key is removed once validation passes, so it never reaches the
				// caller.
				response.put("targetData", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
				ConfigCollection configCollection = new ConfigCollection();
				Hashtable targetData = (Hashtable) response.get("targetData");
				// The scope check takes the targets as a JSON string inside a ConfigCollection, so
				// the Hashtable is serialized back to JSON here.
				configCollection.targetData = new JSONObject(targetData).toString();
				try {
					TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
				} catch (DCAPIException e) {
					logData.put("remarks", "error occurred while suspending apd task with errocode:" + e.getErrorCode());
					// This exception is thrown inside the outer try, so the catch below catches it
					// as well. The caller sees INTERNAL_ERROR instead of the scope error code, and
					// the remark is replaced before the audit line is written.
					throw new DCAPIException(e.getErrorCode(), "dc.rest.api_internal_error", new String[]{});
				}
				response.remove("targetData");
				// The boolean from suspendAPDTask is stored as returned; a false result neither
				// stops the loop nor raises an error.
				boolean isSuspended = patchAPIUtil.suspendAPDTask(taskID);
				String owner = dcUser.getName();
				String i18n = "desktopcentral.webclient.admin.APDTask_suspended";
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				// Logs the localized suspend event with the task name as its argument, attributed
				// to the task's own customer rather than the caller's.
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
				taskMsg = I18N.getMsg(i18n, new Object[]{remarksArgs});
				logData.put("remarks", "task suspended successfully");
				response.put(taskID, isSuspended);
				logger.log(Level.FINE, "suspendTask data : " + response);
				logger.log(Level.INFO, "Exit suspendTask....");
			} catch (Exception exp) {
				logData.put("remarks", "Error occurred while suspending task");
				logger.log(Level.INFO, "Exception while suspend task...", exp);
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
			} finally {
				// Runs on success and on failure, so every task the loop reaches gets exactly one
				// audit line.
				SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			}
		}
		return response;
	}

	/**
	 * Mirror of suspendTask that calls resumeAPDTask. It uses the same per-task scope check, the
	 * same stop-at-first-failure loop, the same response shape (Long task id to boolean) and one
	 * audit line per attempted task.
	 */
	public HashMap resumeTask(ArrayList<String> taskIDs, SecurityContext securityContext) throws DCAPIException {
		logger.log(Level.INFO, "Enter resumeTask....");
		HashMap response = new HashMap();
		HashMap logData = new HashMap();
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		for (String taskIDStr : taskIDs) {
			try {
				Long taskID = Long.valueOf(taskIDStr);
				long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
				Object remarksArgs = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				logData.put("taskName", remarksArgs.toString());
				response.put("targetData", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
				ConfigCollection configCollection = new ConfigCollection();
				Hashtable targetData = (Hashtable) response.get("targetData");
				configCollection.targetData = new JSONObject(targetData).toString();
				try {
					// As in suspendTask, the rethrow below is caught by the outer catch. The
					// caller gets INTERNAL_ERROR, the remark is overwritten, and only the warning
					// log keeps the scope error.
					TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
				} catch (DCAPIException e) {
					logger.log(Level.WARNING, "error occurred while resuming apd task..", e);
					logData.put("remarks", "error occurred while resuming apd task with errocode:" + e.getErrorCode());
					throw new DCAPIException(e.getErrorCode(), "dc.rest.api_internal_error", new String[]{});
				}
				response.remove("targetData");
				// As with suspend, a false result is returned for that task without raising an
				// error.
				boolean isResumed = patchAPIUtil.resumeAPDTask(taskID);
				String owner = dcUser.getName();
				String i18n = "desktopcentral.webclient.admin.APDTask_resumed";
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
				taskMsg = I18N.getMsg(i18n, new Object[]{remarksArgs});
				logData.put("remarks", "task resumed successfully");
				response.put(taskID, isResumed);
				logger.log(Level.FINE, "resumeTask data : " + response);
				logger.log(Level.INFO, "Exit resumeTask....");
			} catch (Exception exp) {
				logData.put("remarks", "Error occurred while resuming task");
				logger.log(Level.INFO, "Exception while resume task...", exp);
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
			} finally {
				SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			}
		}
		return response;
	}

	/**
	 * Deletes each listed task after the same technician-scope check used by suspend and resume,
	 * stopping at the first failure. For each task, deleteAutomatePatchTask removes the APD data
	 * and the collection's configuration logs are cleared. The response maps every deleted Long
	 * task id to true.
	 */
	public HashMap deleteTask(ArrayList<String> taskIDs, SecurityContext securityContext) throws DCAPIException {
		logger.log(Level.INFO, "Enter deleteTask....");
		HashMap response = new HashMap();
		HashMap logData = new HashMap();
		DCUser dcUser = (DCUser) securityContext.getUserPrincipal();
		for (String taskIDStr : taskIDs) {
			try {
				Long taskID = Long.valueOf(taskIDStr);
				// Read before anything is deleted; the audit line and the event below both use
				// this value.
				String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
				logData.put("taskName", taskName);
				long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
				response.put("targetData", apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
				ConfigCollection configCollection = new ConfigCollection();
				Hashtable targetData = (Hashtable) response.get("targetData");
				configCollection.targetData = new JSONObject(targetData).toString();
				try {
					TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
				} catch (DCAPIException e) {
					logger.log(Level.WARNING, "Error occurred while deleting APD....", e);
					logData.put("remarks", "Error occurred while deleting APD with errorCode:" + e.getErrorCode());
					throw new DCAPIException(e.getErrorCode(), e.getMessage(), new String[]{});
				}
				response.remove("targetData");
				// Fetched before deleteAutomatePatchTask runs, so this lookup happens ahead of any
				// change to the task's rows.
				Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
				patchAPIUtil.deleteAutomatePatchTask(taskID);
				// Clears the logs kept for the task's collection, using the collection id read
				// before deletion.
				ConfigurationUtil.clearLogs(collectionId);
				String owner = dcUser.getName();
				String i18n = "desktopcentral.webclient.admin.APDTask_deleted";
				Object remarksArgs = taskName;
				dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
				// The stored message uses the generic deleted-successfully key, while the event
				// log above uses the APD-specific key.
				taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.deleted_successfully", new Object[]{taskName});
				logData.put("remarks", "task deleted successfully");
				// Always true at this point; a failing delete throws instead of reaching this
				// line.
				response.put(taskID, true);
				logger.log(Level.FINE, "deleteTask data : " + response);
				logger.log(Level.INFO, "Exit deleteTask....");
			} catch (Exception exp) {
				logData.put("remarks", "Error occurred while deleting APD");
				logger.log(Level.INFO, "Exception while delete task...", exp);
				throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
			} finally {
				SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			}
		}
		return response;
	}

	/**
	 * Adds flags for the task list page to the incoming request map and returns that same map. It
	 * reports whether old-style tasks may still be created, whether the vulnerability database is
	 * current, whether a migration message should show and for how many days, and the caller's
	 * strict and restrict modes. While an SQL sync is in progress, the map is filled with
	 * update-DB parameters and returned early, skipping the Msg and quitWizard cleanup at the end.
	 */
	public HashMap showAPDTaskList(HashMap request) throws DCAPIException {
		logger.log(Level.INFO, "Entering showAPDTaskList....");
		try {
			DCUser dcUser = (DCUser) request.get("dcUser");
			Long loginID = dcUser.getLoginID();
			// Only the exact string true enables old-task creation; null or any other value leaves
			// it false.
			String createOldTasks = PatchUtil.getInstance().getPatchDBParameter("CREATE_OLD_TASK");
			Boolean createOldTask = false;
			if (createOldTasks != null) {
				if (createOldTasks.equals("true")) {
					createOldTask = true;
				}
			}
			request.put("createOldTask", createOldTask);
			String updateDB = DBCrawlerSyncUtil.getStaticCrawlerParam("db_update");
			request.put("dbUpdate", updateDB);
			// && binds tighter than ||. The message is hidden when db_update is true, or on a SAS
			// setup whatever db_update holds; otherwise it is shown.
			if (updateDB != null && updateDB.equals("true") || CustomerInfoUtil.isSAS()) {
				MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE_APD");
			} else {
				MessageProvider.getInstance().unhideMessage("VUL_DB_NOT_UPTODATE_APD");
			}
			// Tasks still waiting for migration. An empty list keeps the migration message off,
			// whatever the date window says.
			ArrayList yetToMigrateTasks = patchConfigUtil.getMigrateTaskDetails();
			boolean showMigrateMsg = false;
			boolean showMsg = false;
			if (yetToMigrateTasks.size() == 0) {
				showMigrateMsg = false;
			} else {
				showMigrateMsg = true;
			}
			// The migration window is evaluated only when this detection timestamp exists. Without
			// it, showMsg stays false and migrationStatusRendering is not put at all.
			String detected_time = PatchUtil.getInstance().getPatchDBParameter("APD_BUILD_DETECTED_TIME");
			if (detected_time != null) {
				DataObject dobj = this.patchConfigUtil.getOldTaskDetails();
				// With no old tasks to migrate there is no countdown, so the rendering flag is set
				// to false.
				if (dobj.isEmpty()) {
					showMsg = false;
					request.put("migrationStatusRendering", false);
				} else {
					int maxLimit = 0;
					CustomerInfoUtil.getInstance();
					// SAS uses a fixed 60-day window. Otherwise the larger of the DB and crawler
					// MIGRATION_DATE_LIMIT values is used, each taken as 0 when missing. With DB
					// 30 and crawler 45 the limit is 45; with neither set it is 0, and no message
					// can show.
					if (CustomerInfoUtil.isSAS()) {
						maxLimit = 60;
					} else {
						int dbDateLimit = 0;
						int crawlerDateLimit = 0;
						String dateLimit = PatchUtil.getInstance().getPatchDBParameter("MIGRATION_DATE_LIMIT");
						if (dateLimit != null) {
							dbDateLimit = Integer.valueOf(dateLimit).intValue();
						}
						String crawlerdateLimit = PatchUtil.getPatchCrawlerParameter("MIGRATION_DATE_LIMIT");
						if (crawlerdateLimit != null) {
							crawlerDateLimit = Integer.valueOf(crawlerdateLimit).intValue();
						}
						maxLimit = (dbDateLimit > crawlerDateLimit) ? dbDateLimit : crawlerDateLimit;
					}
					Date d = new Date();
					Long detectedTimeLong = Long.valueOf(Long.parseLong(detected_time));
					Date detectedDate = new Date(detectedTimeLong.longValue());
					long difference = d.getTime() - detectedDate.getTime();
					// 86400000 ms is one day. Integer division drops the partial day, so 10 days
					// and 20 hours count as 10.
					long daysBetween = difference / 86400000L;
					// Days left in the window. Example: a limit of 30 with detection 10 days ago
					// gives 20, so dayLimit is 20 and the message renders. Detection 30 or more
					// days ago gives 0 or less, and the message is hidden.
					long expiryDays = maxLimit - daysBetween;
					if (expiryDays > 0L) {
						showMsg = true;
						request.put("migrationStatusRendering", true);
						request.put("dayLimit", Long.valueOf(expiryDays));
					} else {
						showMsg = false;
						request.put("migrationStatusRendering", false);
					}
				}
			}
			// The migration message needs both pending tasks and an open window.
			if (showMigrateMsg && showMsg) {
				showMigrateMsg = true;
			} else {
				showMigrateMsg = false;
			}
			// Strict mode is plain membership in RESTRICT_USER_TASKS. Restrict mode also requires
			// that the user lacks Common_Write.
			boolean isStrictMode = DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");
			String syncInProgress = DBCrawlerSyncUtil.getStaticCrawlerParam("sql_sync_inprogress");
			boolean isRestrictMode = !DCCoreUserHandler.isUserInRole(loginID, "Common_Write") && DCCoreUserHandler.isUserInRole(loginID, "RESTRICT_USER_TASKS");
			request.put("isRestrictMode", Boolean.valueOf(isRestrictMode));
			request.put("isStrictMode", Boolean.valueOf(isStrictMode));
			request.put("showMigrateMsg", Boolean.valueOf(showMigrateMsg));
			// Early return while the SQL sync runs; the keys handled below stay as they are in
			// that case.
			if (syncInProgress != null && syncInProgress.equalsIgnoreCase("true")) {
				deploymentUtils.setupdateDBParamsinRequest(request);
				return request;
			}
			// A Msg passed in by the caller becomes the stored taskMsg and is removed from the map
			// returned to the client.
			Object msg = request.get("Msg");
			if (msg != null) {
				this.taskMsg = (String) msg;
				request.remove("Msg");
			}
			request.remove("quitWizard");
			logger.log(Level.INFO, "APDTaskList " + request);
			logger.log(Level.INFO, "Exit showAPDTaskList....");
			return request;
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception while getting APDTask list", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Builds the full detail view of one task into the request map and returns it: updates,
	 * deadline, targets, expiry and alert settings, name and description, deployment policy, write
	 * access and a status string. On MSP setups, a technician mapped to customers that do not
	 * include the task's customer gets a reduced view. Setting excludeTargets to true skips the
	 * target data and target type lookups. Both catch blocks return the same generic internal
	 * error, so the caller cannot tell an invalid task id apart from other failures.
	 */
	public HashMap viewTaskStatus(HashMap request, Boolean excludeTargets) throws DCAPIException {
		logger.log(Level.INFO, "Enter into viewTaskStatus method");
		try {
			// Requires a Long under taskId; any other type fails the cast and ends as the generic
			// error.
			Long taskID = (Long) request.get("taskId");
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			if (!isTaskIDExist) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			this.adpSettingsObj = new APDSettings();
			DCUser dcUser = (DCUser) request.get("dcUser");
			logger.log(Level.INFO, "In viewTaskStatus method.., taskID :" + request.get("taskId"));
			request.put("isDirectDownloadEnabled", Boolean.valueOf(PatchUtil.getInstance().isDSDirectDownloadEnabled()));
			// Runs before the MSP check, so the keys it adds are present even in the reduced view.
			this.adpSettingsObj.getAllUpdates(taskID, request);
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if (isMSP) {
				this.adpSettingsObj.isAccessible(taskID, request);
				Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
				List customerMappedList = PatchUtil.getInstance().getMSPCustomersMappedToTechnician(userID);
				// An empty mapping list places no restriction. Only a non-empty list that lacks
				// the task's customer triggers the reduced view, which is marked by setFooter
				// false and returned without the remaining keys.
				if (customerMappedList.size() > 0 && !customerMappedList.contains(customerID)) {
					request.put("setFooter", "false");
					return request;
				}
			}
			// Target data is looked up under the login id registered for PatchMgmt rather than
			// under dcUser, as target() and getTargetDetails() also do.
			Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
			long collectionId = patchConfigUtil.getCollectionIdFromTask(taskID);
			int platFormID = this.patchConfigUtil.getTaskPlatForm(taskID);
			HashMap deadlineSettings = this.deploymentUtils.getAPDDeadlineDetails(collectionId);
			request.put("deadlineSettings", deadlineSettings);
			setTargetLastModifiedDetails(taskID, request);
			// null is treated like false, so callers that omit the flag get targets.
			if (null == excludeTargets || !excludeTargets.booleanValue()) {
				request.put("targetData", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID)));
				request.put("targetTypes", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetTypesList(loginID, "Computer", platFormID)));
			}
			request.put("collectionId", Long.valueOf(collectionId));
			this.adpSettingsObj.initialiseFormWithExpirySettings(taskID, request);
			this.adpSettingsObj.updateAlertSettingsInForm(taskID, request);
			request.put("currentRefreshTime", Long.valueOf(System.currentTimeMillis()));
			DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(taskID);
			// With no TaskDetails row, the map is returned holding only what was added so far: no
			// label, status or access keys.
			if (taskDO.isEmpty()) {
				logger.log(Level.INFO, "No Such task data in DB...");
				return request;
			}
			Row taskRow = taskDO.getRow("TaskDetails");
			String label = (String) taskRow.get("TASKNAME");
			String description = (String) taskRow.get("DESCRIPTION");
			Long creationTime = (Long) taskRow.get("CREATIONTIME");
			String modifiedBy = this.deploymentUtils.lastModifiedBy(taskID.longValue());
			request.put("label", label);
			request.put("platformId", Integer.valueOf(platFormID));
			request.put("description", description);
			request.put("creationTime", com.me.devicemanagement.framework.server.util.Utils.getEventTime(creationTime));
			request.put("modifiedBy", modifiedBy);
			this.deploymentUtils.populateDeploymentCriteria(request, taskID.longValue());
			this.deploymentUtils.addDeploymentSettingsData(request, collectionId);
			// Relies on addDeploymentSettingsData having put deploymentType and templateId; a
			// missing key throws on toString and ends as the internal error. Tasks with a type
			// other than 1 and a template id of -1 get addOldDeploymentPolicyData instead.
			if (Integer.parseInt(request.get("deploymentType").toString()) != 1 && Long.parseLong(request.get("templateId").toString()) == -1L) {
				this.deploymentUtils.addOldDeploymentPolicyData(request, taskID.longValue());
			}
			this.deploymentUtils.populateOSAndTPApplications(request, taskID.longValue());
			// Write access defaults to false and can only be granted to users holding
			// PatchMgmt_Write.
			Boolean hasWriteAccess = Boolean.valueOf(false);
			String taskStatus = "Active";
			Long userID = ApiFactoryProvider.getAuthUtilAccessAPI().getUserID();
			if (dcUser.isUserInRole("PatchMgmt_Write")) {
				ViewConfigTableRetrieverAction viewconf = new ViewConfigTableRetrieverAction();
				// setscopeDetails puts adminUserList, excludeROCGUserID and excludecollID into the
				// request. They are read here and removed again below so they are not returned.
				viewconf.setscopeDetails(loginID, userID, request);
				ArrayList adminUserList = (ArrayList) request.get("adminUserList");
				ArrayList excludeROCGUserID = (ArrayList) request.get("excludeROCGUserID");
				ArrayList excludecollID = (ArrayList) request.get("excludecollID");
				Long userId = new PatchConfigUtil().getUserIdForTask(taskID);
				// The admin check uses the login id from the auth API, not the one from dcUser.
				Boolean isAdmin = Boolean.valueOf(DCCoreUserHandler.isUserInRole(ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID(), "All_Managed_Computer"));
				// Access is granted to holders of All_Managed_Computer. Otherwise it is granted
				// when the task's owning user is in neither user list and the task's collection is
				// not in the excluded list. Example: a non-admin viewing a task whose owner
				// appears in adminUserList is denied.
				if (isAdmin.booleanValue() || (!adminUserList.contains(userId) && !excludeROCGUserID.contains(userId) && !excludecollID.contains(Long.valueOf(collectionId)))) {
					hasWriteAccess = Boolean.valueOf(true);
				}
			}
			request.put("hasWriteAccess", hasWriteAccess);
			request.remove("excludeROCGUserID");
			request.remove("excludecollID");
			request.remove("adminUserList");
			// Collection status 5 maps to suspended and 75 to expired; any other status is
			// reported as Active.
			int collStatus = CollectionUtil.getCollectionStatus(collectionId);
			if (collStatus == 5) {
				taskStatus = "suspended";
			}
			if (collStatus == 75) {
				taskStatus = "expired";
			}
			if (request.get("scanStatusId") != null) {
				request.put("scanStatusId", request.get("scanStatusId"));
			}
			if (request.get("deployStatusId") != null) {
				request.put("deployStatusId", request.get("deployStatusId"));
			}
			if (request.get("downloadStatusId") != null) {
				request.put("downloadStatusId", request.get("downloadStatusId"));
			}
			boolean isDepFileTabPresent = this.patchConfigUtil.isDepFileTabPresent(collectionId);
			request.put("hasDepFiledownloadFailure", Boolean.valueOf(isDepFileTabPresent));
			boolean isDepDownloadTabPresent = false;
			// The dependency-download tab check applies only to platform 3; other platforms report
			// false.
			if (platFormID == 3) {
				isDepDownloadTabPresent = this.patchConfigUtil.isDepDownloadTabPresent(collectionId, 211);
			}
			request.put("isDepDownloadTabPresent", Boolean.valueOf(isDepDownloadTabPresent));
			long modifiedTime = CollectionUtil.getModifiedTime(collectionId);
			request.put("taskStatus", taskStatus);
			request.put("modifiedTime", com.me.devicemanagement.framework.server.util.Utils.getEventTime(Long.valueOf(modifiedTime)));
			logger.log(Level.INFO, "Task details " + request);
			logger.log(Level.INFO, "Exit from viewTaskStatus method");
			return request;
		} catch (DCAPIException exp) {
			logger.log(Level.INFO, "Exception while showing task status details...", (Throwable) exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} catch (Exception exp) {
			logger.log(Level.INFO, "Exception while showing task status details...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Creates a new APD task from the client's configuration map and returns the collection's id,
	 * name, config type, creator and message. Validation runs first: technician scope on targets,
	 * name length and uniqueness, deployment policy access and platform, then deadline rules. Rows
	 * are then written in a fixed order, because later steps need ids from earlier ones.
	 * populateBasicData inserts TaskDetails and puts taskId into the map. The first
	 * ConfigRequestHandler request yields the collection id. Only then can TaskToCollection,
	 * deployment type, template link, deadline and expiry be saved.
	 */
	public HashMap addTaskDetails(Long customerId, HashMap configFieldsMap, DCUser dcUser) throws DCAPIException {
		HashMap logData = new HashMap();
		logger.log(Level.INFO, "Entering addTaskDetails method ....");
		actionLogger.log(Level.INFO, " data from client : " + configFieldsMap);
		HashMap response = new HashMap();
		// -1 means no deployment policy; it stays -1 for publish-only tasks (deploymentType 1).
		Long templateId = Long.valueOf(-1L);
		// 0 when the key is absent. That value takes the policy path below, which requires
		// templateId in the map.
		int deploymentType = 0;
		String taskName = (String) configFieldsMap.get("label");
		logData.put("taskName", taskName);
		Long taskId = Long.valueOf(-1L);
		// Names longer than 100 characters are rejected; exactly 100 is allowed.
		boolean isTaskNameLimitExceed = (taskName.length() > 100);
		// isTaskNameAvailable returning true is treated as the name being taken. -1 is passed as
		// the task id because the task does not exist yet.
		boolean isTaskNameExist = this.patchConfigUtil.isTaskNameAvailable(taskName, taskId, false);
		Long loginID = dcUser.getLoginID();
		ConfigCollection configCollection = new ConfigCollection();
		LinkedHashMap targetData = (LinkedHashMap) configFieldsMap.get("targetData");
		configCollection.targetData = (new JSONObject((Map) targetData)).toString();
		// Runs outside the try, so a scope failure propagates with its own error code and no audit
		// line is written for it.
		TargetUtil.validateTargetforTechnicianScope(configCollection, loginID);
		if (isTaskNameLimitExceed) {
			logData.put("remarks", "Task Name contains more than 100 characters");
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			// Thrown outside the try, so the audit line is written explicitly just above rather
			// than by the finally block.
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Task name maximum character exceeds", new String[]{});
		}
		if (isTaskNameExist) {
			logData.put("remarks", "Already a task with this name");
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "taskID already exist", new String[]{});
		}
		logger.log(Level.INFO, "Task name not exist in db...");
		Properties collProps = null;
		Integer platFormID = (Integer) configFieldsMap.get("platformId");
		if (configFieldsMap.containsKey("deploymentType")) {
			deploymentType = Integer.parseInt(configFieldsMap.get("deploymentType").toString());
		}
		if (deploymentType != 1) {
			// The policy access and platform checks also run outside the try, so their exceptions
			// reach the caller unchanged.
			templateId = Long.valueOf(Long.parseLong(configFieldsMap.get("templateId").toString()));
			DeploymentPolicyAuthorizationUtil.getInstance().isDeploymentPolicyAccessible(templateId.longValue(), customerId.longValue(), dcUser);
			Integer deploymentPolicyPlatform = ConfigDeployService.getDeploymentPolicyPlatform(templateId);
			// A policy platform of -1 skips the comparison. Otherwise it must equal the task's
			// platform; for example, policy platform 2 with task platform 1 is rejected.
			if (deploymentPolicyPlatform.intValue() != -1 && !deploymentPolicyPlatform.equals(platFormID)) {
				throw new DCAPIException(DCAPIErrorCodes.CONFIG_DEPLOY_POLICY_INVALID, "APD Task platform id and chosen deployment policy custom script platform id not matched", new String[0]);
			}
		} else {
			logger.log(Level.INFO, "This is Publish Only Task");
		}
		try {
			HashMap deadlineSettings = (HashMap) configFieldsMap.get("deadlineSettings");
			// An absent or empty deadlineSettings map skips every deadline rule. The cast is to
			// HashMap, which also accepts the LinkedHashMap that populateAPDDeadLine later
			// requires.
			if (deadlineSettings != null && deadlineSettings.size() > 0) {
				if (configFieldsMap.containsKey("deploymentType")) {
					deploymentType = Integer.parseInt(configFieldsMap.get("deploymentType").toString());
				}
				// Publish-only tasks (type 1) may not carry deadline settings.
				if (deploymentType == 1) {
					throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "deadline settings are not applicable for SSP (for publishing). remove deadline settings and try for deployment", new String[]{});
				}
				Boolean enableDeadline = (Boolean) deadlineSettings.get("enableDeadline");
				// A null enableDeadline throws on unboxing. These checks run inside the try, so
				// each DCAPIException below is caught at the end and replaced by the generic
				// internal error. The audit line for a rule violation is written twice: once here
				// and once in the finally block.
				if (enableDeadline.booleanValue()) {
					Integer preferredDays = (Integer) deadlineSettings.get("preferredDays");
					if (preferredDays == null || preferredDays.intValue() < 1) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addTaskDetails  Msg: preferredDays in deadline should be greater than zero", new String[]{});
					}
					// toString followed by Integer.valueOf accepts both numeric and string JSON
					// values. A missing key throws NullPointerException before the range check is
					// reached.
					Integer forceRebootOption = Integer.valueOf(deadlineSettings.get("forceRebootOption").toString());
					DeploymentTemplateHandler templateHandler = DeploymentTemplateHandler.getInstance();
					// isRebootEnabled is queried for kinds 1 and 2 of the chosen policy, and the
					// two results drive the rules below.
					Boolean preRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 1));
					Boolean postForceRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 2));
					// The option must be 0, 1 or 2. Combined with the policy flags: pre enabled
					// allows only 2; neither flag enabled allows only 0; post enabled alone allows
					// 1 or 2. Example: pre false, post true and option 0 fails the last check.
					if (forceRebootOption == null || forceRebootOption.intValue() > 2 || forceRebootOption.intValue() < 0) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addTaskDetails  Msg: forceRebootOption in deadline should be a Integer value (0|1|2)", new String[]{});
					}
					if (preRebootEnabled.booleanValue() && forceRebootOption.intValue() != 2) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addTaskDetails  Msg: if pre reboot enabled then force reboot option should be 2(force reboot outside of window)", new String[]{});
					}
					if (!preRebootEnabled.booleanValue() && !postForceRebootEnabled.booleanValue() && forceRebootOption.intValue() != 0) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addTaskDetails  Msg: force reboot option value should be zero when force reboot not enabled in policy", new String[]{});
					}
					if (forceRebootOption.intValue() == 0 && (preRebootEnabled.booleanValue() || postForceRebootEnabled.booleanValue())) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addTaskDetails  Msg: force reboot option value should not be zero when force reboot enabled in policy", new String[]{});
					}
				}
			}
			// Inserts the TaskDetails row, stores the new taskId in the map, flattens the
			// notification and deadline settings, and saves update, severity, application and
			// delay selections. Everything below reads the mutated map.
			configFieldsMap = populateBasicData(customerId, configFieldsMap, dcUser);
			Integer opeType = Integer.valueOf(18);
			opeType.toString();
			Long userID = dcUser.getUserID();
			String owner = dcUser.getName();
			taskId = (Long) configFieldsMap.get("taskId");
			// Built from the map after populateBasicData, so it carries currentConfig, configType
			// and the other keys that method added.
			Properties configProps = DeploymentUtils.getInstance().constructConfigProps(configFieldsMap, false);
			logger.log(Level.INFO, "configProps : " + configProps);
			configProps.setProperty("CONFIG_TYPE", (String) configFieldsMap.get("configType"));
			ConfigRequestHandler crh = new ConfigRequestHandler();
			// Needs the taskId and the flattened notification keys that populateBasicData put in
			// the map.
			addOrUpdateNotify(configFieldsMap, dcUser);
			this.populateAPDTasks(taskId, platFormID.intValue(), dcUser);
			this.addTaskToUserRelation(taskId, userID);
			this.addTaskToCustomer(taskId, customerId);
			// The first request, action 1, supplies the collection id. TaskToCollection and the
			// other collection-keyed rows below cannot be written before it.
			collProps = crh.handleRequest(1, configProps);
			Long collectionId = (Long) collProps.get("collectionId");
			this.addTaskToCollection(taskId, collectionId);
			this.deploymentUtils.addOrUpdateCollnToDeploymentType(deploymentType, collectionId);
			if (deploymentType != 1) {
				// Only tasks that deploy get a template link. Publish-only tasks keep templateId
				// -1 and have no link.
				addCollnToTemplate(templateId, collectionId);
			}
			// Reads the enableDeadline, preferredDays and forceRebootOption keys flattened
			// earlier. With no deadline settings, enableDeadline defaults to false and any
			// deadline row for the collection is deleted.
			this.addorUpdateAPDDeadLine(collectionId, configFieldsMap);
			Boolean expiryEnable = (Boolean) configFieldsMap.get("taskExpiryEnabled");
			long dattim = -1L;
			// The date string is parsed in the user's time zone with the pattern MM/dd/yyyy, HH:mm
			// and converted from milliseconds to whole seconds; integer division turns 5999 ms
			// into 5. Disabled expiry is stored as -1. A null taskExpiryEnabled throws on
			// unboxing.
			if (expiryEnable.booleanValue()) {
				String expiryTime = (String) configFieldsMap.get("expiryDate");
				dattim = DateTimeUtil.dateInLonginUserTimeZone(expiryTime, "MM/dd/yyyy, HH:mm");
				dattim /= 1000L;
			}
			Long dt = Long.valueOf(dattim);
			this.patchAPIUtil.changeExpirySettingsForAPDTask(taskId, dt);
			configFieldsMap.put("taskID", taskId);
			Integer actionToPerform = (Integer) configProps.get("actionToPerform");
			// A second ConfigRequestHandler call, with action 5 when actionToPerform is 2 and
			// action 1 again otherwise. Its result replaces collProps, so the collection name and
			// config type in the response come from this call.
			if (actionToPerform.intValue() == 2) {
				collProps = crh.handleRequest(5, configProps);
			} else {
				collProps = crh.handleRequest(1, configProps);
			}
			logger.log(Level.INFO, "collProps : " + collProps);
			// Records the collection-to-patch mapping for the new collection, the owning user and
			// the customer.
			this.patchConfigUtil.populateCollectionToPatch(collectionId, taskId.longValue(), customerId.longValue(), userID.longValue());
			PatchUtil.getInstance().hideMessageForAction("APD_NOT_CONFIGURED");
			// Any non-null isOldTask value, even false, marks the task as migrated for the message
			// and the event.
			Object isOldTaskStr = configFieldsMap.get("isOldTask");
			if (isOldTaskStr != null) {
				this.taskMsg = I18N.getMsg("desktopcentral.patch.apd.migrated_successfully", new Object[]{taskName});
				String i18n = "desktopcentral.webclient.admin.APDTask_migrated";
				Object remarksArgs = taskName;
				this.dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			} else {
				this.taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.created_successfuly", new Object[]{taskName});
				String i18n = "desktopcentral.webclient.admin.APDTask_added";
				Object remarksArgs = taskName;
				this.dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			}
			configFieldsMap.put("quitWizard", "true");
			logger.log(Level.INFO, "Leaving addTaskDetails method ....");
			logger.log(Level.INFO, "Added apd Task with  task id ::" + taskId + " and name ::" + taskName + " and collectionId ::" + collectionId + "  by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			response.put("collectionId", collectionId);
			response.put("collectionName", collProps.get("collectionName"));
			response.put("configType", collProps.get("CONFIG_TYPE"));
			response.put("addedUser", dcUser.getName());
			response.put("taskMsg", this.taskMsg);
			HashMap taskMapInfo = new HashMap();
			taskMapInfo.put("taskName", "PatchSummaryTrigger");
			taskMapInfo.put("poolName", "patchPool");
			// Scheduled 10000 ms from now on patchPool. The summary job is flagged as a creation
			// (isCreateAPDFunction) that needs only the deployment summary.
			taskMapInfo.put("schedulerTime", Long.valueOf(System.currentTimeMillis() + 10000L));
			Properties props = new Properties();
			props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForCollectionID");
			props.put("collectionID", collectionId);
			props.put("isOnlyDeploymentSummary", Boolean.TRUE);
			props.put("isCreateAPDFunction", Boolean.TRUE);
			props.put("CUST_ID", customerId);
			Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
			patchSummarylogger.log(Level.INFO, "Initiating Deployment summary for Collection ID: {0} :: TriggerPoint: APD Creation", new Object[]{collectionId});
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props);
			logData.put("remarks", "Task created successfully");
			return response;
		} catch (DCAPIException exp) {
			logData.put("remarks", "Error while creating task");
			logger.log(Level.INFO, "Exception while creating task...", (Throwable) exp);
			// Unauthorized access keeps its own exception; every other DCAPIException becomes the
			// generic internal error.
			if (Objects.equals(exp.getErrorCode(), DCAPIErrorCodes.UNAUTHORIZED_ACCESS)) {
				throw exp;
			}
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} catch (Exception exp) {
			logData.put("remarks", "Error while creating task");
			logger.log(Level.INFO, "Exception while creating task...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} finally {
			// Writes the audit line for every outcome reached inside the try, including success.
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
		}
	}

	/**
	 * When the map carries isOldTask as Boolean true, removes the old task's apd-task-alert
	 * settings, the scheduled alert task found through its TASK_ID input, and the APD task itself.
	 * isOldTask and multipleConfig are always stripped from the map afterwards, whether or not
	 * anything was deleted. A non-Boolean isOldTask throws ClassCastException.
	 */
	public void removeOldTask(HashMap configFieldsMap, Long oldTaskID) {
		logger.log(Level.INFO, "enter into removeOldTask method....");
		Object isOldTaskStr = configFieldsMap.get("isOldTask");
		if (isOldTaskStr != null) {
			boolean isOldTask = ((Boolean) isOldTaskStr).booleanValue();
			if (isOldTask) {
				this.alertUtil.removeAlertSettings(oldTaskID, "apd-task-alert");
				// The alert schedule is located through the scheduler class registered with the
				// old task id as its TASK_ID input. Either lookup may return null, and a null
				// skips the removal.
				Long scheduleClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", oldTaskID.toString());
				if (scheduleClassID != null) {
					Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(scheduleClassID);
					if (alertTaskId != null) {
						SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
						logger.log(Level.INFO, "[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + oldTaskID);
						actionLogger.log(Level.INFO, "[Notification]deleteTask : alert task " + alertTaskId + " has been delete for parent taskID :" + oldTaskID);
					}
				}
				this.patchConfigUtil.deleteAPDTask(oldTaskID.longValue());
			}
		}
		configFieldsMap.remove("isOldTask");
		configFieldsMap.remove("multipleConfig");
	}

	/**
	 * Inserts the collection-to-policy link; a template id of -1 means no policy and writes
	 * nothing. This method only inserts, so an existing link is changed with
	 * addOrUpdateCollectionToTemplate instead. Persistence failures carry the database error code
	 * into the DCAPIException.
	 */
	public void addCollnToTemplate(Long templateId, Long collectionId) throws DCAPIException {
		logger.log(Level.INFO, "enter into addCollnToTemplate method....");
		if (templateId.longValue() != -1L) {
			try {
				DataObject collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
				Row collnToTemplateRow = new Row("CollnToDeployTemplate");
				collnToTemplateRow.set("COLLECTION_ID", collectionId);
				collnToTemplateRow.set("TEMPLATE_ID", templateId);
				collnToTemplateDO.addRow(collnToTemplateRow);
				SyMUtil.getPersistence().add(collnToTemplateDO);
			} catch (DataAccessException ee) {
				logger.log(Level.WARNING, "error in addCollnToTemplate method ....", (Throwable) ee);
				throw new DCAPIException(Long.valueOf(ee.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
			}
		}
	}

	/**
	 * Links a task to its configuration collection with one inserted row. The joins in
	 * getApdTaskAndCollnIds, isMACADMessageRequired and updateTaskName go through this row.
	 */
	public void addTaskToCollection(Long taskId, Long collectionId) throws DCAPIException {
		logger.log(Level.INFO, "enter into addTaskToCollection method....");
		try {
			DataObject tasktoCollectionDO = SyMUtil.getPersistence().constructDataObject();
			Row tasktoCollectionRow = new Row("TaskToCollection");
			tasktoCollectionRow.set("TASK_ID", taskId);
			tasktoCollectionRow.set("COLLECTION_ID", collectionId);
			tasktoCollectionDO.addRow(tasktoCollectionRow);
			SyMUtil.getPersistence().add(tasktoCollectionDO);
		} catch (DataAccessException ee) {
			logger.log(Level.WARNING, "error in addTaskToCollection method ....", (Throwable) ee);
			throw new DCAPIException(Long.valueOf(ee.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Links a task to its customer. updateTaskToCustomerRelation later changes CUSTOMER_ID on this
	 * row, and getApdTaskAndCollnIds can filter on it.
	 */
	public void addTaskToCustomer(Long taskId, Long customerId) throws DCAPIException {
		logger.log(Level.INFO, "enter into addTaskToCustomer method....");
		try {
			DataObject tasktoCustomerDO = SyMUtil.getPersistence().constructDataObject();
			Row taskCustRow = new Row("TaskToCustomerRel");
			taskCustRow.set("TASK_ID", taskId);
			taskCustRow.set("CUSTOMER_ID", customerId);
			tasktoCustomerDO.addRow(taskCustRow);
			SyMUtil.getPersistence().add(tasktoCustomerDO);
		} catch (DataAccessException ee) {
			logger.log(Level.WARNING, "error in addTaskToCustomer method ....", (Throwable) ee);
			throw new DCAPIException(Long.valueOf(ee.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Creates the user relation with both USER_ID and LAST_MODIFIED_BY set to the creator. Later
	 * edits through updateTaskToUserRelation change only LAST_MODIFIED_BY, and
	 * getApdTaskAndCollnIds selects tasks by that column.
	 */
	public void addTaskToUserRelation(Long taskId, Long userID) throws DCAPIException {
		logger.log(Level.INFO, "enter into addTaskToUserRelation method....");
		try {
			DataObject tasktouserDO = SyMUtil.getPersistence().constructDataObject();
			Row userRow = new Row("TaskToUserRel");
			userRow.set("TASK_ID", taskId);
			userRow.set("USER_ID", userID);
			userRow.set("LAST_MODIFIED_BY", userID);
			tasktouserDO.addRow(userRow);
			SyMUtil.getPersistence().add(tasktouserDO);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in addTaskToUserRelation method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Creates the failure and daily report notification schedules for a task and saves its alert
	 * and push-notification settings. It reads the flat keys produced by populateNotification plus
	 * taskId, so both must be in the map first; a missing Boolean or Integer key throws
	 * NullPointerException on unboxing. It does not remove existing schedules, which is why
	 * modifyTaskNotification calls deleteSchedulerTask before it.
	 */
	public void addOrUpdateNotify(HashMap configFieldsMap, DCUser dcUser) {
		logger.log(Level.INFO, "enter into addOrUpdateNotify method....");
		Long failureNotifyTaskId = null;
		Long reportNotifyTaskId = null;
		boolean failedNotifyEnable = ((Boolean) configFieldsMap.get("enableFailedNotify")).booleanValue();
		boolean reportNotifyEnable = ((Boolean) configFieldsMap.get("enableReportNotify")).booleanValue();
		int emailDuration = ((Integer) configFieldsMap.get("emailDuration")).intValue();
		int emailEnabledDays = ((Integer) configFieldsMap.get("reportTime")).intValue();
		String email = "";
		// email may be a single String or a list joined by Utils.convertToString. Any other type,
		// or no value, leaves it empty.
		if (configFieldsMap.get("email") instanceof String) {
			email = (String) configFieldsMap.get("email");
		} else if (configFieldsMap.get("email") instanceof ArrayList) {
			List<String> emailAddresses = (ArrayList<String>) configFieldsMap.get("email");
			email = Utils.convertToString(emailAddresses);
		}
		Long userID = null;
		// A userID already in the map, such as the one populateBasicData puts there, takes
		// precedence over the caller's own user id.
		if (configFieldsMap.containsKey("userID")) {
			userID = (Long) configFieldsMap.get("userID");
		} else {
			userID = dcUser.getUserID();
		}
		String userName = this.patchConfigUtil.getUserNameForUserId(userID);
		Long taskId = (Long) configFieldsMap.get("taskId");
		if (failedNotifyEnable) {
			// A user whose name cannot be resolved is recorded on the schedule as DC-SYSTEM-USER.
			if (userName == null) {
				userName = "DC-SYSTEM-USER";
			}
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			// Failure alerts use emailDuration. The returned scheduler task id is passed to
			// addorUpdateReportSettings below; deleteSchedulerTask later reads the failure and
			// report schedule ids from AlertSettingsForAPD.
			failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId, emailDuration, 1, email, customerID, userID, userName);
			logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + emailDuration + " for parent Task " + taskId);
		}
		if (reportNotifyEnable) {
			if (userName == null) {
				userName = "DC-SYSTEM-USER";
			}
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
			// Daily report alerts use reportTime as their interval, not emailDuration.
			reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskId, emailEnabledDays, 1, email, customerID, userID, userName);
			logger.log(Level.INFO, "[Notification] addTaskDetails : notification settings has been added with emailDuration " + emailDuration + " for parent Task " + taskId);
		}
		Long notificationId = null;
		// The existing push-notification id, if any. A failed lookup is logged and leaves it null
		// for addOrUpdatePushNotifyUsers below.
		try {
			notificationId = (Long) DBUtil.getValueFromDB("AlertSettingsForAPD", "TASK_ID", taskId, "PUSH_NOTIFICATION_ID");
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "failed to get the push notification id for task id - {0}", taskId);
		}
		// With both notifications off, the task's AlertSettingsForAPD rows and any
		// push-notification users are deleted; errors in this branch are only logged.
		if (!reportNotifyEnable && !failedNotifyEnable) {
			try {
				Criteria criteria = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskId, QueryConstants.EQUAL);
				DataAccess.delete(criteria);
				if (notificationId != null) {
					DCPushNotificationUtil.getInstance().deletePushNotifyUsersByNotificationId(notificationId);
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "failed to delete push notification for task id - {0}", taskId);
				logger.log(Level.WARNING, "failed to delete push notification with error :", ex);
			}
		} else {
			boolean failureAttachment = ((Boolean) configFieldsMap.get("needAttachmentForFailure")).booleanValue();
			// Scan and download attachments are always saved as false; only the failure and
			// deployment attachment flags come from the client.
			boolean scanAttachment = false;
			boolean downloadAttachment = false;
			boolean deploymentAttachment = ((Boolean) configFieldsMap.get("needDeploymentAttachment")).booleanValue();
			int attachmentFormatForFailure = ((Integer) configFieldsMap.get("attachmentFormatForFailure")).intValue();
			int attachmentFormatForReport = ((Integer) configFieldsMap.get("attachmentFormatForReport")).intValue();
			this.patchConfigUtil.addorUpdateReportSettings(taskId, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
			boolean isAdmin = dcUser.isAdminUser();
			String enablePushNotification = String.valueOf(configFieldsMap.get("enablePushNotification"));
			// usersToBeNotified must be a non-null list. Its entries are joined with commas, so
			// [3, 7] becomes 3,7.
			List pushNotifyUsers = (List) configFieldsMap.get("usersToBeNotified");
			String userStr = StringUtils.join(pushNotifyUsers.toArray(), ",");
			Long pushNotificationId = DCPushNotificationUtil.getInstance().addOrUpdatePushNotifyUsers(notificationId, userStr, enablePushNotification, String.valueOf(dcUser.getUserID()), isAdmin, "apd-alert");
			this.patchConfigUtil.updatePushNotifyUsers(taskId, pushNotificationId);
		}
		logger.log(Level.INFO, "Successfully updated notification information...");
		logger.log(Level.INFO, "enter into addOrUpdateNotify method....");
	}

	/**
	 * Prepares the creation map and writes the first task rows. It fills defaults and derived
	 * keys, inserts TaskDetails through addTask and stores the new taskId. All rows written after
	 * that are keyed by it: notification and deadline keys, OS and third-party updates, driver,
	 * BIOS and definition updates, application filters and the optional delay. The same map is
	 * returned, mutated. A DCAPIException keeps its code and message; anything else becomes the
	 * generic internal error.
	 */
	public HashMap populateBasicData(Long customerId, HashMap configFieldsMap, DCUser dcUser) throws DCAPIException {
		try {
			HashMap taskDetail = new HashMap();
			logger.log(Level.INFO, "Entering populateBasicData method ....");
			configFieldsMap.put("state", "Deploy");
			configFieldsMap.put("loginID", dcUser.getLoginID());
			configFieldsMap.put("customerId", customerId);
			// A placeholder, replaced at the end by ConfigUtil.getRWApplicableStatus for the
			// chosen config.
			configFieldsMap.put("isRepwindowEnabled", Boolean.valueOf(true));
			String currentConfig = "";
			Integer opeType = Integer.valueOf(18);
			taskDetail.put("opeType", opeType);
			String description = (String) configFieldsMap.get("description");
			String email = "";
			if (configFieldsMap.get("email") instanceof String) {
				email = (String) configFieldsMap.get("email");
			} else if (configFieldsMap.get("email") instanceof ArrayList) {
				List<String> emailAddresses = (ArrayList<String>) configFieldsMap.get("email");
				email = Utils.convertToString(emailAddresses);
			}
			taskDetail.put("email", email);
			// A blank description is stored as --. A null description throws here and ends as the
			// internal error.
			if (description.trim().equals("")) {
				description = "--";
			}
			String taskName = (String) configFieldsMap.get("label");
			taskDetail.put("taskName", taskName);
			Integer platFormID = (Integer) configFieldsMap.get("platformId");
			// Platform ids 1, 2 and 3 select the three AUTO_*_PATCH_DEPLOY config names. Any other
			// id leaves currentConfig empty, so the counter key becomes _COUNT and getConfigID
			// receives an empty name.
			if (platFormID.intValue() == 1) {
				currentConfig = "AUTO_PATCH_DEPLOY";
			} else if (platFormID.intValue() == 2) {
				currentConfig = "AUTO_MAC_PATCH_DEPLOY";
			} else if (platFormID.intValue() == 3) {
				currentConfig = "AUTO_LINUX_PATCH_DEPLOY";
			}
			configFieldsMap.put(currentConfig + "_COUNT", Integer.valueOf(0));
			String owner = dcUser.getName();
			taskDetail.put("owner", owner);
			Long userID = dcUser.getUserID();
			taskDetail.put("userID", userID);
			configFieldsMap.put("userID", userID);
			configFieldsMap.put("description", description);
			String loginName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			configFieldsMap.put("loginUserName", (loginName != null) ? loginName : dcUser.getName());
			taskDetail.put("description", description);
			// Must run before the populate calls below, because each of them writes rows keyed by
			// the taskId stored on the next line.
			Long taskId = addTask(taskDetail);
			configFieldsMap.put("taskId", taskId);
			populateNotification(configFieldsMap);
			populateAPDDeadLine(configFieldsMap);
			populateOsUpdates(configFieldsMap);
			populateTpUpdates(configFieldsMap);
			populateDriverBiosDefUpdates(configFieldsMap);
			populateTaskToApplications(taskId, configFieldsMap);
			Integer days = (Integer) configFieldsMap.get("delayDuration");
			Integer dateType = (Integer) configFieldsMap.get("delayDeploymentType");
			// The delay row is written only when both the duration and the type are present.
			if (days != null && dateType != null) {
				populateTaskToDays(taskId, days.intValue(), dateType.intValue());
			}
			configFieldsMap.put("currentConfig", currentConfig);
			configFieldsMap.put("configType", "Computer");
			configFieldsMap.put("isConfigCollection", Boolean.valueOf(false));
			configFieldsMap.put("enableRetry", Boolean.valueOf(true));
			int configID = SYMConfigUtil.getConfigID(currentConfig);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(Integer.valueOf(configID));
			configFieldsMap.put("isRepwindowEnabled", Boolean.valueOf(isRWapplicable));
			return configFieldsMap;
		} catch (DCAPIException e) {
			logger.log(Level.WARNING, "error in populateBasicData method ....", (Throwable) e);
			throw new DCAPIException(e.getErrorCode(), e.getErrorMsg(), new String[]{});
		} catch (Exception e) {
			logger.log(Level.WARNING, "error in populateBasicData method ....", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Flattens the two nested notification maps into top-level keys. Failure settings become
	 * enableFailedNotify, emailDuration, needAttachmentForFailure and attachmentFormatForFailure.
	 * Report settings become enableReportNotify, reportTime, needDeploymentAttachment and
	 * attachmentFormatForReport. Both nested maps must be present as LinkedHashMap values: a
	 * missing one throws NullPointerException and a plain HashMap throws ClassCastException.
	 */
	public void populateNotification(HashMap configFieldsMap) {
		Map failureNotify = (LinkedHashMap) configFieldsMap.get("failureNotificationSettings");
		configFieldsMap.put("enableFailedNotify", failureNotify.get("enableNotify"));
		configFieldsMap.put("emailDuration", failureNotify.get("reportDuration"));
		configFieldsMap.put("needAttachmentForFailure", failureNotify.get("enableAttachment"));
		configFieldsMap.put("attachmentFormatForFailure", failureNotify.get("attachmentFormat"));
		Map reportNotificationSettings = (LinkedHashMap) configFieldsMap.get("reportNotificationSettings");
		configFieldsMap.put("enableReportNotify", reportNotificationSettings.get("enableNotify"));
		configFieldsMap.put("reportTime", reportNotificationSettings.get("reportDuration"));
		configFieldsMap.put("needDeploymentAttachment", reportNotificationSettings.get("enableAttachment"));
		configFieldsMap.put("attachmentFormatForReport", reportNotificationSettings.get("attachmentFormat"));
	}

	/**
	 * Inserts the APDTasks row with the platform, and records the creator and the current time as
	 * the first target edit; setTargetLastModifiedDetails reads those two target columns back.
	 */
	public void populateAPDTasks(Long taskId, int platFormID, DCUser user) throws DCAPIException {
		try {
			DataObject apdTaskDO = SyMUtil.getPersistence().constructDataObject();
			Row apdRow = new Row("APDTasks");
			apdRow.set("TASK_ID", taskId);
			apdRow.set("PLATFORM_ID", Integer.valueOf(platFormID));
			apdRow.set("TARGET_UPDATED_USER_ID", user.getUserID());
			apdRow.set("TARGET_UPDATED_TIME", Long.valueOf(System.currentTimeMillis()));
			apdTaskDO.addRow(apdRow);
			SyMUtil.getPersistence().add(apdTaskDO);
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "error in populateAPDTasks method ....", (Throwable) ex);
			throw new DCAPIException(Long.valueOf(ex.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Upserts the delay row keyed by TASK_ID. It inserts when no row exists; otherwise it updates
	 * DAYS and DATE_TYPE on the first row found.
	 */
	public void populateTaskToDays(Long taskId, int days, int type) throws DCAPIException {
		try {
			Criteria crit = new Criteria(Column.getColumn("APDTaskToDays", "TASK_ID"), taskId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("APDTaskToDays", crit);
			if (dataObject.isEmpty()) {
				Row r = new Row("APDTaskToDays");
				r.set("TASK_ID", taskId);
				r.set("DAYS", Integer.valueOf(days));
				r.set("DATE_TYPE", Integer.valueOf(type));
				dataObject.addRow(r);
				SyMUtil.getPersistence().add(dataObject);
			} else {
				Row r = dataObject.getRows("APDTaskToDays").next();
				r.set("DAYS", Integer.valueOf(days));
				r.set("DATE_TYPE", Integer.valueOf(type));
				dataObject.updateRow(r);
				SyMUtil.getPersistence().update(dataObject);
			}
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in populateAPDTasks method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Inserts the TaskDetails row with creation, modification and start time set to the same
	 * instant and STATUS set to RUNNING. It then reads TASK_ID back from the row after the add,
	 * relying on the persistence layer to have filled in the generated key. Failures become an
	 * unchecked IllegalStateException, which populateBasicData turns into the generic internal
	 * error.
	 */
	public Long addTask(HashMap taskDetails) {
		Long taskId = null;
		try {
			DataObject taskDetailsDO = SyMUtil.getPersistence().constructDataObject();
			Row taskDetailsRow = new Row("TaskDetails");
			taskDetailsRow.set("TASKNAME", taskDetails.get("taskName"));
			taskDetailsRow.set("TYPE", taskDetails.get("opeType"));
			taskDetailsRow.set("OWNER", taskDetails.get("owner"));
			Long time = Long.valueOf(System.currentTimeMillis());
			taskDetailsRow.set("CREATIONTIME", time);
			taskDetailsRow.set("DESCRIPTION", taskDetails.get("description"));
			taskDetailsRow.set("MODIFIEDTIME", time);
			taskDetailsRow.set("STARTTIME", time);
			taskDetailsRow.set("EMAIL", taskDetails.get("email"));
			taskDetailsRow.set("STATUS", "RUNNING");
			taskDetailsDO.addRow(taskDetailsRow);
			SyMUtil.getPersistence().add(taskDetailsDO);
			taskId = (Long) taskDetailsRow.get("TASK_ID");
			return taskId;
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "DataAccessException while add task details", e);
			throw new IllegalStateException("Unable to add task details", e);
		}
	}

	/**
	 * Saves update types and severities from per-type Boolean flags in the form, using the
	 * id-to-key table from getSupportedUpdateType. Each enabled type is recorded. Severities are
	 * added for securityUpdate and thirdPartyUpdate on any platform, for criticalUpdate, updates,
	 * optionalUpdates and previewRollups only on platform 1, and never for the other types. Any
	 * exception is printed and the loop stops, leaving earlier rows in place.
	 */
	public void populateTaskToUpdates(Long taskId, HashMap configFieldsMap) {
		try {
			HashMap supportedUpdates = getSupportedUpdateType();
			// HashMap iteration order is unspecified, so rows are written in no fixed order.
			Iterator keys = supportedUpdates.keySet().iterator();
			while (keys.hasNext()) {
				String updateIdStr = (String) keys.next();
				Integer updateId = Integer.valueOf(Integer.parseInt(updateIdStr));
				String updateType = (String) supportedUpdates.get(updateIdStr);
				// An absent or false flag skips the type. The key is the form field name; for
				// example, id 9 reads driver.
				Boolean updateValue = (Boolean) configFieldsMap.get(updateType);
				if (updateValue != null && updateValue.booleanValue()) {
					this.patchConfigUtil.addToTaskToUpdates(taskId, updateId);
					if (updateType.equalsIgnoreCase("securityUpdate")) {
						populateTaskToSeverities(taskId, configFieldsMap, updateId);
						continue;
					}
					// The nested branches work as follows. criticalUpdate or updates fall to the
					// platform-1 check at the bottom. optionalUpdates or previewRollups go to the
					// inner platform-1 check. thirdPartyUpdate always gets severities, and any
					// other type continues without them. Example: criticalUpdate true on platform
					// 2 records update 1 with no severities.
					if (!updateType.equalsIgnoreCase("criticalUpdate") && !updateType.equalsIgnoreCase("UPDATES")) {
						if (!updateType.equalsIgnoreCase("optionalUpdates") && !updateType.equalsIgnoreCase("previewRollups")) {
							if (updateType.equalsIgnoreCase("thirdPartyUpdate")) {
								populateTaskToSeverities(taskId, configFieldsMap, updateId);
							}
							continue;
						}
						Integer platFormID = (Integer) configFieldsMap.get("platformId");
						if (platFormID.intValue() == 1) {
							populateTaskToSeverities(taskId, configFieldsMap, updateId);
						}
						continue;
					}
					Integer platFormID = (Integer) configFieldsMap.get("platformId");
					if (platFormID.intValue() == 1) {
						populateTaskToSeverities(taskId, configFieldsMap, updateId);
					}
				}
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Records driver, BIOS and definition updates under update ids 9, 12 and 4, the same ids
	 * getSupportedUpdateType gives those names. All three Boolean keys must be present; a missing
	 * one throws on unboxing and becomes the generic internal error.
	 */
	public void populateDriverBiosDefUpdates(HashMap configFieldsMap) throws DCAPIException {
		try {
			Long taskId = (Long) configFieldsMap.get("taskId");
			Boolean driver = (Boolean) configFieldsMap.get("driver");
			Boolean bios = (Boolean) configFieldsMap.get("bios");
			Boolean definitionUpdates = (Boolean) configFieldsMap.get("definitionUpdates");
			if (driver.booleanValue()) {
				this.patchConfigUtil.addToTaskToUpdates(taskId, Integer.valueOf(9));
			}
			if (bios.booleanValue()) {
				this.patchConfigUtil.addToTaskToUpdates(taskId, Integer.valueOf(12));
			}
			if (definitionUpdates.booleanValue()) {
				this.patchConfigUtil.addToTaskToUpdates(taskId, Integer.valueOf(4));
			}
		} catch (Exception ee) {
			logger.log(Level.WARNING, "error in populateDriverBiosDefUpdates method ....", ee);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * A non-empty tpSeverities list records update id 2, then each listed severity id with status
	 * true. An empty list records nothing, and a missing list becomes the internal error.
	 */
	public void populateTpUpdates(HashMap configFieldsMap) throws DCAPIException {
		try {
			Long taskId = (Long) configFieldsMap.get("taskId");
			List tpSeverities = (ArrayList) configFieldsMap.get("tpSeverities");
			if (tpSeverities.size() > 0) {
				this.patchConfigUtil.addToTaskToUpdates(taskId, Integer.valueOf(2));
				Iterator severityIdsItr = tpSeverities.iterator();
				while (severityIdsItr.hasNext()) {
					Integer severityId = (Integer) severityIdsItr.next();
					this.patchConfigUtil.addToTaskToSeverities(taskId, Integer.valueOf(2), severityId, Boolean.valueOf(true));
				}
			}
		} catch (Exception ee) {
			logger.log(Level.WARNING, "error in populateTpUpdates method ....", ee);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Each osUpdates entry is a LinkedHashMap with an Integer id and an optional severities list.
	 * The update is recorded first, then each listed severity with status true; entries without
	 * severities add only the update row. Example: id 0 with severities [4, 3] writes one update
	 * row and two severity rows.
	 */
	public void populateOsUpdates(HashMap configFieldsMap) throws DCAPIException {
		try {
			Long taskId = (Long) configFieldsMap.get("taskId");
			List osUpdates = (ArrayList) configFieldsMap.get("osUpdates");
			Iterator osUpdatesItr = osUpdates.iterator();
			while (osUpdatesItr.hasNext()) {
				Map osUpdate = (LinkedHashMap) osUpdatesItr.next();
				Integer updateId = (Integer) osUpdate.get("id");
				this.patchConfigUtil.addToTaskToUpdates(taskId, updateId);
				if (osUpdate.containsKey("severities")) {
					List severityIds = (ArrayList) osUpdate.get("severities");
					Iterator severityIdsItr = severityIds.iterator();
					while (severityIdsItr.hasNext()) {
						Integer severityId = (Integer) severityIdsItr.next();
						this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, Boolean.valueOf(true));
					}
				}
			}
		} catch (Exception ee) {
			logger.log(Level.WARNING, "error in populateOsUpdates method ....", ee);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Reads five per-severity Boolean flags for one update id and records each flag that is
	 * present with its stored value, so false is saved as false and an absent key is skipped. The
	 * key prefix depends on the update id: 2 gives thirdparty, 1 or 3 msNonSecurity, 5 sp, 10 or
	 * 11 optionalUpdates, and anything else security. An exception is printed and stops the
	 * remaining severities.
	 */
	public void populateTaskToSeverities(Long taskId, HashMap multipleConfigForm, Integer updateId) {
		try {
			String updateType = "security";
			if (updateId.intValue() == 2) {
				updateType = "thirdparty";
			} else if (updateId.intValue() == 1 || updateId.intValue() == 3) {
				updateType = "msNonSecurity";
			} else if (updateId.intValue() == 5) {
				updateType = "sp";
			} else if (updateId.intValue() == 10 || updateId.intValue() == 11) {
				updateType = "optionalUpdates";
			}
			Boolean severityStatus = (Boolean) multipleConfigForm.get(updateType + "Critical");
			// Severity ids descend from 4 for Critical through 3, 2 and 1 to 0 for Unrated.
			Integer severityId = Integer.valueOf(4);
			if (severityStatus != null) {
				this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "Important");
			severityId = Integer.valueOf(3);
			if (severityStatus != null) {
				this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			// Update id 5 has no Moderate level. With spCritical true and spModerate true,
			// severity 4 is written and severity 2 never is.
			if (updateId.intValue() != 5) {
				severityStatus = (Boolean) multipleConfigForm.get(updateType + "Moderate");
				severityId = Integer.valueOf(2);
				if (severityStatus != null) {
					this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
				}
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "Low");
			severityId = Integer.valueOf(1);
			if (severityStatus != null) {
				this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
			severityStatus = (Boolean) multipleConfigForm.get(updateType + "Unrated");
			severityId = Integer.valueOf(0);
			if (severityStatus != null) {
				this.patchConfigUtil.addToTaskToSeverities(taskId, updateId, severityId, severityStatus);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	/**
	 * Writes one application filter for OS applications (app type 0) and one for third-party
	 * applications (app type 1), each with its include type and selected application ids. Only
	 * DCAPIException is caught here; a missing list fails with an unchecked exception that the
	 * caller's broader catch handles.
	 */
	public void populateTaskToApplications(Long taskId, HashMap multipleConfigForm) throws DCAPIException {
		try {
			Integer osAppTYpe = (Integer) multipleConfigForm.get("includeOSAppType");
			Integer tpAppTYpe = (Integer) multipleConfigForm.get("includeTPAppType");
			ArrayList<Integer> selectedOsApplicationIDs = applicationIDs((ArrayList) multipleConfigForm.get("osApplications"));
			ArrayList<Integer> selectedTPApplicationIDs = applicationIDs((ArrayList) multipleConfigForm.get("tpApplications"));
			addToTaskApplications(taskId, Integer.valueOf(0), osAppTYpe, selectedOsApplicationIDs);
			addToTaskApplications(taskId, Integer.valueOf(1), tpAppTYpe, selectedTPApplicationIDs);
		} catch (DCAPIException ee) {
			logger.log(Level.WARNING, "error in populateTaskToApplications method ....", (Throwable) ee);
			throw new DCAPIException(ee.getErrorCode(), ee.getMessage(), new String[]{});
		}
	}

	/**
	 * Extracts the Integer id from each application map, keeping list order and duplicates. A null
	 * list throws NullPointerException, and entries that are not HashMaps throw
	 * ClassCastException.
	 */
	public ArrayList applicationIDs(ArrayList applications) {
		ArrayList<Integer> aplicationIDs = new ArrayList<>();
		Iterator selectedOsApplicationsItr = applications.iterator();
		while (selectedOsApplicationsItr.hasNext()) {
			HashMap application = (HashMap) selectedOsApplicationsItr.next();
			aplicationIDs.add((Integer) application.get("id"));
		}
		return aplicationIDs;
	}

	/**
	 * Saves a filter row with the given app type and FILTER_TYPE. For any FILTER_TYPE other than 0
	 * it also saves one APDTaskToApplications row per product id, which copies TASK_APP_ID from
	 * the parent row before the add. Parent and children go to the database in one DataObject add.
	 * FILTER_TYPE 0 ignores the list entirely, and a null appStatus throws NullPointerException.
	 */
	public void addToTaskApplications(Long taskId, Integer appType, Integer appStatus, ArrayList<Integer> applications) throws DCAPIException {
		try {
			DataObject appDO = SyMUtil.getPersistence().constructDataObject();
			Row appRow = new Row("APDTaskToAppTypeFilter");
			appRow.set("TASK_ID", taskId);
			appRow.set("APP_TYPE", appType);
			appRow.set("FILTER_TYPE", appStatus);
			appDO.addRow(appRow);
			if (appStatus.intValue() != 0) {
				Iterator applicationsItr = applications.iterator();
				while (applicationsItr.hasNext()) {
					Row appRelRow = new Row("APDTaskToApplications");
					appRelRow.set("TASK_APP_ID", appRow.get("TASK_APP_ID"));
					appRelRow.set("PRODUCT_ID", applicationsItr.next());
					appDO.addRow(appRelRow);
				}
			}
			SyMUtil.getPersistence().add(appDO);
		} catch (DataAccessException ee) {
			logger.log(Level.WARNING, "error in addToTaskApplications method ....", (Throwable) ee);
			throw new DCAPIException(Long.valueOf(ee.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Maps the string update ids 0 to 12 to the Boolean form keys read by populateTaskToUpdates. A
	 * new type needs an entry here and, if it carries severities, a branch in that method.
	 */
	private HashMap getSupportedUpdateType() {
		HashMap supportedUpdates = new HashMap();
		try {
			supportedUpdates.put("0", "securityUpdate");
			supportedUpdates.put("1", "criticalUpdate");
			supportedUpdates.put("2", "thirdPartyUpdate");
			supportedUpdates.put("3", "updates");
			supportedUpdates.put("4", "definitionUpdates");
			supportedUpdates.put("5", "servicePacks");
			supportedUpdates.put("6", "featurePacks");
			supportedUpdates.put("7", "rollups");
			supportedUpdates.put("8", "tools");
			supportedUpdates.put("9", "driver");
			supportedUpdates.put("10", "optionalUpdates");
			supportedUpdates.put("11", "previewRollups");
			supportedUpdates.put("12", "bios");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return supportedUpdates;
	}

	/**
	 * Returns the task's platform, collection id and current targets. Unlike viewTaskStatus, it
	 * does not wrap lookup failures; they propagate with their own exception types.
	 */
	public HashMap getTargetDetails(Long taskId) throws DCAPIException, SyMException, DataAccessException, JSONException {
		logger.log(Level.INFO, "Entering getTargetDetails method");
		Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskId);
		if (!isTaskIDExist) {
			logger.log(Level.INFO, "Error in class " + getClass().getName() + " Method : viewTaskStatus  Msg: Invalid taskID");
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		}
		HashMap response = new HashMap();
		Long loginID = DCCoreUserHandler.getLoginId("PatchMgmt");
		long collectionId = patchConfigUtil.getCollectionIdFromTask(taskId);
		int platFormID = this.patchConfigUtil.getTaskPlatForm(taskId);
		response.put("platformId", Integer.valueOf(platFormID));
		response.put("collectionId", Long.valueOf(collectionId));
		logger.log(Level.INFO, "Getting the target data");
		response.put("targetData", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", loginID)));
		logger.log(Level.INFO, "Ending getTargetDetails method. Response: " + response.toString());
		return response;
	}

	/**
	 * Replaces the targets of a task's collection after checking the caller's technician scope,
	 * then records who changed them and when, and logs an event named after the collection.
	 * targetData may be a LinkedHashMap, a JSON string or a JSONObject; anything else is rejected
	 * before the task is looked up. The same request map is returned with taskName set to the
	 * collection name. Exceptions other than the explicit DCAPIExceptions propagate unwrapped.
	 */
	public HashMap updateTargets(long customerId, HashMap targetdata, DCUser dcUser) throws Exception {
		logger.log(Level.INFO, "Entering updateTargets method");
		logger.log(Level.INFO, "Update targets client data : " + targetdata);
		String targetString = "";
		if (targetdata.get("targetData") instanceof LinkedHashMap) {
			LinkedHashMap targetMap = (LinkedHashMap) targetdata.get("targetData");
			targetString = (new JSONObject((Map) targetMap)).toString();
		} else if (targetdata.get("targetData") instanceof String) {
			targetString = (String) targetdata.get("targetData");
		} else if (targetdata.get("targetData") instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) targetdata.get("targetData");
			targetString = jsonObject.toString();
		} else {
			logger.log(Level.INFO, "Error in class " + getClass().getName() + " Method : updateTargets  Msg: Invalid target data");
			throw new DCAPIException(DCAPIErrorCodes.INVALID_DATE, "Invalid target data", new String[]{});
		}
		Long loginId = dcUser.getLoginID();
		// Read under taskID, with a capital D, and must be a Long.
		Long taskId = (Long) targetdata.get("taskID");
		Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskId);
		if (!isTaskIDExist) {
			logger.log(Level.INFO, "Error in class " + getClass().getName() + " Method : updateTargets  Msg: Invalid taskID");
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		}
		Long collectionId = Long.valueOf(this.patchConfigUtil.getCollectionIdFromTask(taskId));
		ConfigCollection configColl = new ConfigCollection();
		configColl.configType = "Computer";
		configColl.targetData = targetString;
		Properties targetProps = new Properties();
		// The collection's current name is read here; it is returned as taskName and used as the
		// event argument.
		DataObject collectionDO = CollectionUtil.getCollection(collectionId);
		String collectionName = (String) collectionDO.getFirstValue("Collection", "COLLECTION_NAME");
		targetdata.put("taskName", collectionName);
		targetProps.put("collectionId", collectionId);
		targetProps.put("collectionDO", collectionDO);
		// Validation runs after the collection is loaded but before any write, so a scope failure
		// leaves the targets unchanged.
		TargetUtil.validateTargetforTechnicianScope(configColl, loginId);
		logger.log(Level.INFO, "Target validation success for collection id: " + collectionId);
		ConfigHandler.getInstance().updateCollectionTargets(collectionId, loginId, configColl, targetProps, true, customerId, true);
		// Runs only after updateCollectionTargets returns; its own failures are logged and not
		// rethrown.
		updateTargetLastModifiedDetails(dcUser, taskId);
		logger.log(Level.INFO, "Target modification details updated: " + collectionId);
		String i18n = "desktopcentral.webclient.admin.APDTask_targets_modified";
		Object remarksArgs = collectionName;
		dcEventLogUtil.addEvent(123, dcUser.getName(), null, i18n, remarksArgs, false, Long.valueOf(customerId));
		logger.log(Level.INFO, "Ending updateTargets method");
		return targetdata;
	}

	/**
	 * Stamps APDTasks with the current time and the editing user as the last target modifier.
	 * Database errors are only logged, so a target update never fails because of this step.
	 */
	private void updateTargetLastModifiedDetails(DCUser user, Long taskId) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("APDTasks");
			Criteria criteria = new Criteria(new Column("APDTasks", "TASK_ID"), taskId, QueryConstants.EQUAL);
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("TARGET_UPDATED_TIME", Long.valueOf(System.currentTimeMillis()));
			updateQuery.setUpdateColumn("TARGET_UPDATED_USER_ID", user.getUserID());
			SyMUtil.getPersistence().update(updateQuery);
		} catch (DataAccessException e) {
			logger.log(Level.INFO, "Error while update the last modified user and time: " + e);
		}
	}

	/**
	 * Copies the last target editor's name and the edit time from APDTasks into the response. With
	 * no row, the two keys are simply absent; any error is logged and ignored.
	 */
	private void setTargetLastModifiedDetails(Long taskId, HashMap response) {
		try {
			SelectQuery query = new SelectQueryImpl(Table.getTable("APDTasks"));
			query.addSelectColumn(new Column(null, "*"));
			query.setCriteria(new Criteria(Column.getColumn("APDTasks", "TASK_ID"), taskId, QueryConstants.EQUAL));
			DataObject taskDO = SyMUtil.getPersistence().get(query);
			if (!taskDO.isEmpty()) {
				Row taskRow = taskDO.getFirstRow("APDTasks");
				response.put("targetModifiedBy", this.patchConfigUtil.getUserNameForUserId((Long) taskRow.get("TARGET_UPDATED_USER_ID")));
				response.put("targetModifiedTime", com.me.devicemanagement.framework.server.util.Utils.getEventTime((Long) taskRow.get("TARGET_UPDATED_TIME")));
			}
		} catch (Exception ee) {
			logger.log(Level.INFO, "Error while update the last modified user and time: " + ee);
		}
	}

	/**
	 * Applies a full edit to an existing task. It validates scope, existence, name, policy and
	 * deadline, then rewrites task details, notifications, deadline, filters, relations and
	 * deployment settings. It deletes and repopulates the update, severity, application and delay
	 * rows and sends the collection through ConfigRequestHandler again. The collection-to-patch
	 * rows and the expiry are then rebuilt and a delayed deployment-summary job is scheduled.
	 * Unlike creation, deploymentType and templateId must be present in the map.
	 */
	public HashMap addModifiedTaskDetails(Long customerId, HashMap configFieldsMap, DCUser dcUser) throws DCAPIException, SyMException {
		logger.log(Level.INFO, "Entering addModifiedTaskDetails method ....");
		actionLogger.log(Level.INFO, "User input data ...." + configFieldsMap);
		HashMap logData = new HashMap();
		HashMap response = new HashMap();
		String taskName = (String) configFieldsMap.get("label");
		logData.put("taskName", taskName);
		// The task id is read under taskID, the same key updateTaskDetails and
		// updateFailureAndReportNotify read; taskId is added to the form later, before the config
		// properties are built.
		Long taskId = (Long) configFieldsMap.get("taskID");
		try {
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskId);
			Long loginID = dcUser.getLoginID();
			ConfigCollection configCollection = new ConfigCollection();
			LinkedHashMap targetData = (LinkedHashMap) configFieldsMap.get("targetData");
			configCollection.targetData = (new JSONObject((Map) targetData)).toString();
			// The scope check runs before the existence result is tested; either failure ends as
			// the generic internal error.
			TargetUtil.validateTargetforTechnicianScope(configCollection, loginID);
			if (!isTaskIDExist) {
				logData.put("remarks", "Invalid TaskID provided to modify APD");
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
		} catch (DataAccessException e) {
			logData.put("remarks", "Error while modifying APD with errorcode " + e.getErrorCode());
			logger.log(Level.WARNING, "Error while modifying APD ....", (Throwable) e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} catch (DCAPIException e) {
			logData.put("remarks", "Error while modifying APD with errorcode " + e.getErrorCode());
			logger.log(Level.INFO, "Unauthorized exception", (Throwable) e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
		boolean isTaskNameLimitExceed = (taskName.length() > 100);
		// Passes the task's own id rather than the -1 used on creation.
		boolean isTaskNameExist = this.patchConfigUtil.isTaskNameAvailable(taskName, taskId, false);
		if (isTaskNameLimitExceed) {
			logData.put("remarks", "Task Name contains more than 100 characters");
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Task name maximum character exceeds", new String[]{});
		}
		if (isTaskNameExist) {
			logData.put("remarks", "task name already exist");
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "task name already exist", new String[]{});
		}
		int deploymentType = Integer.parseInt(configFieldsMap.get("deploymentType").toString());
		Long templateId = Long.valueOf(Long.parseLong(configFieldsMap.get("templateId").toString()));
		// Runs outside the try and for every template id, including -1, so its exception reaches
		// the caller unchanged.
		DeploymentPolicyAuthorizationUtil.getInstance().isDeploymentPolicyAccessible(templateId.longValue(), customerId.longValue(), dcUser);
		try {
			HashMap deadlineSettings = (HashMap) configFieldsMap.get("deadlineSettings");
			// Same deadline rules as addTaskDetails, with the same effect: each rule violation is
			// caught below and returned as the generic internal error.
			if (deadlineSettings != null && deadlineSettings.size() > 0) {
				if (deploymentType == 1) {
					throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "deadline settings are not applicable for SSP (for publishing). remove deadline settings and try for deployment", new String[]{});
				}
				Boolean enableDeadline = (Boolean) deadlineSettings.get("enableDeadline");
				if (enableDeadline.booleanValue()) {
					Integer preferredDays = (Integer) deadlineSettings.get("preferredDays");
					if (preferredDays == null || preferredDays.intValue() < 1) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addModifiedTaskDetails  Msg: preferredDays in deadline should be greater than zero", new String[]{});
					}
					Integer forceRebootOption = Integer.valueOf(deadlineSettings.get("forceRebootOption").toString());
					DeploymentTemplateHandler templateHandler = DeploymentTemplateHandler.getInstance();
					Boolean preRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 1));
					Boolean postForceRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 2));
					if (forceRebootOption == null || forceRebootOption.intValue() > 2 || forceRebootOption.intValue() < 0) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addModifiedTaskDetails  Msg:  forceRebootOption in deadline should be a Integer value (0|1|2)", new String[]{});
					}
					if (preRebootEnabled.booleanValue() && forceRebootOption.intValue() != 2) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addModifiedTaskDetails  Msg: if pre reboot enabled then force reboot option should be 2(force reboot outside of window)", new String[]{});
					}
					if (!preRebootEnabled.booleanValue() && !postForceRebootEnabled.booleanValue() && forceRebootOption.intValue() != 0) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addModifiedTaskDetails  Msg: force reboot option value should be zero when force reboot not enabled in policy", new String[]{});
					}
					if (forceRebootOption.intValue() == 0 && (preRebootEnabled.booleanValue() || postForceRebootEnabled.booleanValue())) {
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : addModifiedTaskDetails  Msg: force reboot option value should not be zero when force reboot enabled in policy", new String[]{});
					}
				}
			}
			logger.log(Level.INFO, "Task name not exist in db...");
			String email = "";
			if (configFieldsMap.get("email") instanceof String) {
				email = (String) configFieldsMap.get("email");
			} else if (configFieldsMap.get("email") instanceof ArrayList) {
				List<String> emailAddresses = (ArrayList<String>) configFieldsMap.get("email");
				email = Utils.convertToString(emailAddresses);
			}
			// Normalized to a String before copying, because updateTaskDetails and
			// updateFailureAndReportNotify cast email to String.
			configFieldsMap.put("email", email);
			// Flattens the notification and deadline keys into configFieldsMap itself, then works
			// on a shallow copy; later reads of taskExpiryEnabled still use configFieldsMap.
			HashMap multipleConfigForm = populateModifiedBasicData(configFieldsMap);
			String configName = "";
			Integer platFormID = (Integer) multipleConfigForm.get("platformId");
			Integer opeType = Integer.valueOf(18);
			if (platFormID.intValue() == 1) {
				configName = "AUTO_PATCH_DEPLOY";
			} else if (platFormID.intValue() == 2) {
				configName = "AUTO_MAC_PATCH_DEPLOY";
			} else if (platFormID.intValue() == 3) {
				configName = "AUTO_LINUX_PATCH_DEPLOY";
			}
			if (deploymentType != 1) {
				Integer deploymentPolicyPlatform = ConfigDeployService.getDeploymentPolicyPlatform(templateId);
				// Same platform rule as creation, but checked here after the name and deadline
				// validation.
				if (deploymentPolicyPlatform.intValue() != -1 && !deploymentPolicyPlatform.equals(platFormID)) {
					throw new DCAPIException(DCAPIErrorCodes.CONFIG_DEPLOY_POLICY_INVALID, "APD Task platform id and chosen deployment policy custom script platform id not matched", new String[0]);
				}
			}
			multipleConfigForm.put("currentConfig", configName);
			multipleConfigForm.put(configName + "_COUNT", Integer.valueOf(0));
			String owner = dcUser.getName();
			Long userID = dcUser.getUserID();
			multipleConfigForm.put("opeType", opeType);
			multipleConfigForm.put("userID", userID);
			multipleConfigForm.put("loginID", ApiFactoryProvider.getAuthUtilAccessAPI().getLoginID());
			String loginUserName = ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName();
			multipleConfigForm.put("loginUserName", (loginUserName != null) ? loginUserName : dcUser.getName());
			String i18n = "desktopcentral.webclient.admin.APDTask_modified";
			Object remarksArgs = taskName;
			// The modification event is logged before any data changes, so it is recorded even if
			// a later step fails.
			dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			Long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskId);
			if (collectionId != null) {
				// Wake-on-LAN tasks tied to the collection are removed before the collection
				// request further down.
				WakeOnLANCoreUtil.deleteWOLTasks(collectionId);
			}
			opeType.toString();
			Long time = Long.valueOf(System.currentTimeMillis());
			updateTaskDetails(multipleConfigForm);
			updateTargetLastModifiedDetails(dcUser, taskId);
			logger.log(Level.INFO, "Target modification details updated: " + collectionId);
			// Removes the old alert schedules before creating new ones, so repeated edits do not
			// pile up schedules.
			updateFailureAndReportNotify(multipleConfigForm);
			deleteTaskName(taskId, taskName);
			addorUpdateAPDDeadLine(collectionId, multipleConfigForm);
			deleteFiltersForTask(taskId);
			multipleConfigForm.put("currentConfig", configName);
			multipleConfigForm.put("configType", "Computer");
			multipleConfigForm.put("enableRetry", Boolean.valueOf(true));
			multipleConfigForm.put("taskId", taskId);
			int configID = SYMConfigUtil.getConfigID(configName);
			boolean isRWapplicable = ConfigUtil.getRWApplicableStatus(Integer.valueOf(configID));
			multipleConfigForm.put("isRepwindowEnabled", Boolean.valueOf(isRWapplicable));
			Properties modifyconfigProps = DeploymentUtils.getInstance().constructConfigProps(multipleConfigForm, true);
			modifyconfigProps.setProperty("CONFIG_TYPE", (String) multipleConfigForm.get("configType"));
			Vector currentConfig = new Vector();
			currentConfig.add(configName);
			modifyconfigProps.put("currentConfigList", currentConfig);
			modifyconfigProps.put("collectionId", collectionId);
			// targetChanged was set by populateModifiedBasicData from validationLogicChanged and
			// defaults to false.
			boolean targetChanged = ((Boolean) multipleConfigForm.get("targetChanged")).booleanValue();
			modifyconfigProps.put("targetChanged", Boolean.valueOf(targetChanged));
			modifyconfigProps.put("time", time);
			ConfigRequestHandler crh = new ConfigRequestHandler();
			Integer actionToPerform = (Integer) modifyconfigProps.get("actionToPerform");
			logger.log(Level.INFO, "In persistModifiedSingleConfig method.., actionToPerform: " + actionToPerform);
			logger.log(Level.INFO, "Current Configuration Details for collection ID : " + modifyconfigProps.get("collectionId") + "is: " + collectionId);
			logger.log(Level.INFO, "Configuration details: " + modifyconfigProps);
			// Only LAST_MODIFIED_BY changes; the creator stored in USER_ID is kept.
			updateTaskToUserRelation(taskId, userID);
			updateTaskToCustomerRelation(taskId, customerId);
			this.patchAPIUtil.changeDeploymentSettingsForAPDTask(taskId, deploymentType, templateId);
			// Delete-then-repopulate, so any selection the client omits disappears. Example:
			// leaving out delayDuration removes the delay, because its row is deleted and
			// populateTaskToDays is skipped.
			deleteTaskToUpdate(taskId);
			deleteTaskToSeverity(taskId);
			deleteTaskToApplications(taskId);
			deleteTaskToDays(taskId);
			ConfigurationUtil.clearLogs(collectionId);
			populateOsUpdates(multipleConfigForm);
			populateTpUpdates(multipleConfigForm);
			populateDriverBiosDefUpdates(multipleConfigForm);
			populateTaskToApplications(taskId, multipleConfigForm);
			Integer days = (Integer) multipleConfigForm.get("delayDuration");
			Integer dateType = (Integer) multipleConfigForm.get("delayDeploymentType");
			if (days != null && dateType != null) {
				populateTaskToDays(taskId, days.intValue(), dateType.intValue());
			}
			Properties collProps = null;
			// Action 4 when actionToPerform is 2, otherwise action 3; both run after the task rows
			// above have been rewritten.
			if (actionToPerform.intValue() == 2) {
				collProps = crh.handleRequest(4, modifyconfigProps);
				logger.log(Level.INFO, "Finished handle request for PERSIST_AND_DEPLOY_MODIFIED_COLLECTION with collectionID :" + collectionId);
			} else {
				collProps = crh.handleRequest(3, modifyconfigProps);
			}
			// The collection-to-patch mapping is dropped and rebuilt for the editing user and the
			// given customer.
			Criteria deletePatchDataCrit = new Criteria(Column.getColumn("CollectionToPatch", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL);
			SyMUtil.getPersistence().delete(deletePatchDataCrit);
			this.patchConfigUtil.populateCollectionToPatch(collectionId, taskId.longValue(), customerId.longValue(), userID.longValue());
			Boolean expiryEnable = (Boolean) configFieldsMap.get("taskExpiryEnabled");
			long dattim = -1L;
			if (expiryEnable.booleanValue()) {
				String expiryTime = (String) configFieldsMap.get("expiryDate");
				dattim = DateTimeUtil.dateInLonginUserTimeZone(expiryTime, "MM/dd/yyyy, HH:mm");
				dattim /= 1000L;
			}
			Long dt = Long.valueOf(dattim);
			this.patchAPIUtil.changeExpirySettingsForAPDTask(taskId, dt);
			logger.log(Level.INFO, "Modified apd Task with  task id ::" + taskId + " and name ::" + taskName + " and collectionId ::" + collectionId + " by :: " + ApiFactoryProvider.getAuthUtilAccessAPI().getLoginName());
			this.taskMsg = I18N.getMsg("desktopcentral.admin.customGroup.updated_successfully", new Object[]{taskName});
			response.put("collectionId", collectionId);
			response.put("collectionName", collProps.get("collectionName"));
			response.put("configType", collProps.get("CONFIG_TYPE"));
			response.put("addedUser", dcUser.getName());
			response.put("taskMsg", this.taskMsg);
			logger.log(Level.INFO, "Exit addModifiedTaskDetails method ....");
			logData.put("remarks", "APD modified successfully");
			HashMap taskMapInfo = new HashMap();
			taskMapInfo.put("taskName", "PatchSummaryTrigger");
			taskMapInfo.put("poolName", "patchPool");
			taskMapInfo.put("schedulerTime", Long.valueOf(System.currentTimeMillis() + 10000L));
			Properties props = new Properties();
			props.put("METHOD_EXECUTOR", "initiateResourceAndDeploymentSummaryForCollectionID");
			props.put("collectionID", collectionId);
			props.put("isOnlyDeploymentSummary", Boolean.TRUE);
			// Unlike creation, the summary job is asked to refresh the APD count data instead of
			// being flagged as a creation.
			props.put("checkAndUpdateApdCountData", Boolean.TRUE);
			props.put("CUST_ID", customerId);
			Logger patchSummarylogger = Logger.getLogger("PatchSummaryLogger");
			patchSummarylogger.log(Level.INFO, "Initiating Deployment summary for Collection ID: {0} :: TriggerPoint: APD Creation", new Object[]{collectionId});
			ApiFactoryProvider.getSchedulerAPI().executeAsynchronousWithDelay("com.adventnet.sym.server.patch.util.PatchResourceSummaryGenTask", taskMapInfo, props);
		} catch (DCAPIException exp) {
			logData.put("remarks", "Error while modifying APD with errorcode " + exp.getErrorCode());
			logger.log(Level.INFO, "Exception while task modification...", (Throwable) exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} catch (Exception exp) {
			logData.put("remarks", "Error while modifying APD");
			logger.log(Level.INFO, "Exception while task modification...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} finally {
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
		}
		return response;
	}

	/**
	 * Upserts a collection's policy link: it inserts a row when none exists and otherwise changes
	 * TEMPLATE_ID on the first row. A template id of -1 writes nothing and leaves any existing
	 * link in place.
	 */
	public void addOrUpdateCollectionToTemplate(Long templateId, Long collectionId) throws DCAPIException {
		try {
			new DeploymentTemplateHandler();
			DataObject collnToTemplateDO = DeploymentTemplateHandler.getCollectionToTemplateDO(collectionId);
			if (templateId.longValue() != -1L) {
				if (collnToTemplateDO.isEmpty()) {
					collnToTemplateDO = SyMUtil.getPersistence().constructDataObject();
					Row deployTemplateRow = new Row("CollnToDeployTemplate");
					deployTemplateRow.set("TEMPLATE_ID", templateId);
					deployTemplateRow.set("COLLECTION_ID", collectionId);
					collnToTemplateDO.addRow(deployTemplateRow);
					SyMUtil.getPersistence().add(collnToTemplateDO);
				} else {
					Row deployTemplateRow = collnToTemplateDO.getRow("CollnToDeployTemplate");
					deployTemplateRow.set("TEMPLATE_ID", templateId);
					collnToTemplateDO.updateRow(deployTemplateRow);
					SyMUtil.getPersistence().update(collnToTemplateDO);
				}
			}
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in addOrUpdateCollectionToTemplate method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		} catch (Exception e) {
			logger.log(Level.WARNING, "error in addOrUpdateCollectionToTemplate method ....", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Moves a task to another customer by updating CUSTOMER_ID on its relation row; when no row
	 * exists, nothing is inserted.
	 */
	public void updateTaskToCustomerRelation(Long taskId, Long customerId) throws DCAPIException {
		try {
			Criteria crit = new Criteria(Column.getColumn("TaskToCustomerRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
			DataObject tasktocustomerDO = SyMUtil.getPersistence().get("TaskToCustomerRel", crit);
			if (!tasktocustomerDO.isEmpty()) {
				Row custRow = tasktocustomerDO.getRow("TaskToCustomerRel");
				custRow.set("CUSTOMER_ID", customerId);
				tasktocustomerDO.updateRow(custRow);
			}
			SyMUtil.getPersistence().update(tasktocustomerDO);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in updateTaskToCustomerRelation method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Records the editor in LAST_MODIFIED_BY; when no relation row exists, nothing is inserted.
	 */
	public void updateTaskToUserRelation(Long taskId, Long userID) throws DCAPIException {
		try {
			Criteria crit = new Criteria(Column.getColumn("TaskToUserRel", "TASK_ID"), taskId, QueryConstants.EQUAL);
			DataObject tasktouserDO = SyMUtil.getPersistence().get("TaskToUserRel", crit);
			if (!tasktouserDO.isEmpty()) {
				Row userRow = tasktouserDO.getRow("TaskToUserRel");
				userRow.set("LAST_MODIFIED_BY", userID);
				tasktouserDO.updateRow(userRow);
			}
			SyMUtil.getPersistence().update(tasktouserDO);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in updateTaskToUserRelation method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Deletes TaskDetails rows by name, and only when taskId is null; every row with that name is
	 * removed. For a non-null taskId the call does nothing.
	 */
	public void deleteTaskName(Long taskId, String taskName) throws DCAPIException {
		if (taskId == null) {
			try {
				Criteria crt = new Criteria(Column.getColumn("TaskDetails", "TASKNAME"), taskName, QueryConstants.EQUAL);
				DataAccess.delete(crt);
			} catch (DataAccessException e) {
				logger.log(Level.WARNING, "error in deleteTaskName method ....", (Throwable) e);
				throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
			}
		}
	}

	/**
	 * Rebuilds a task's notification schedules and settings during a full edit. It reads the flat
	 * keys set by populateNotification and the String email normalized by addModifiedTaskDetails.
	 * Old schedules are removed first, then the enabled failure and report schedules are added.
	 * The alert and push-notification settings are then saved, or, with both notifications off,
	 * the alert settings are deleted.
	 */
	public void updateFailureAndReportNotify(HashMap multipleConfigForm) throws DCAPIException {
		TaskUtil taskUtil = new TaskUtil();
		Long userID = (Long) multipleConfigForm.get("userID");
		Long loginID = (Long) multipleConfigForm.get("loginID");
		Long taskId = (Long) multipleConfigForm.get("taskID");
		boolean failedNotifyEnable = ((Boolean) multipleConfigForm.get("enableFailedNotify")).booleanValue();
		boolean reportNotifyEnable = ((Boolean) multipleConfigForm.get("enableReportNotify")).booleanValue();
		String email = (String) multipleConfigForm.get("email");
		int emailDuration = ((Integer) multipleConfigForm.get("emailDuration")).intValue();
		int emailEnabledDays = ((Integer) multipleConfigForm.get("reportTime")).intValue();
		try {
			Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
			deleteSchedulerTask(taskId);
			if (failedNotifyEnable) {
				taskUtil.addOrUpdateTaskEmailAddr(taskId, email);
				String userName = null;
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				// The failure schedule is registered for the task's stored user, not the editor.
				// userID is overwritten here, so when failure alerts are on, the report schedule
				// below uses that user too; otherwise it uses the form's userID.
				userID = TaskUtil.getInstance().getUserIDFromTaskID(taskId);
				userName = this.patchConfigUtil.getUserNameForUserId(userID);
				if (userName == null) {
					userName = "DC-SYSTEM-USER";
				}
				failureNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-alert", taskId, emailDuration, 1, email, customerID, userID, userName);
				logger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully modified the notification time to " + emailDuration + " for parent Task is  " + taskId);
				actionLogger.log(Level.INFO, "[Notification] addModifiedTaskDetails : Successfully  modified the notification time to " + emailDuration + " for parent Task is  " + taskId);
			}
			if (reportNotifyEnable) {
				String userName = this.patchConfigUtil.getUserNameForUserId(userID);
				if (userName == null) {
					userName = "DC-SYSTEM-USER";
				}
				Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
				reportNotifyTaskId = SchedulerUtil.getInstance().addNotificationScheduler("apd-daily-alert", taskId, emailEnabledDays, 1, email, customerID, userID, userName);
			}
			Long notificationId = null;
			try {
				notificationId = (Long) DBUtil.getValueFromDB("AlertSettingsForAPD", "TASK_ID", taskId, "PUSH_NOTIFICATION_ID");
			} catch (Exception ex) {
				logger.log(Level.WARNING, "failed to get the push notification....", ex);
				logger.log(Level.SEVERE, "failed to get the push notification id for task id - {0}", taskId);
			}
			// With both notifications off, the task's AlertSettingsForAPD rows are deleted.
			if (!reportNotifyEnable && !failedNotifyEnable) {
				Criteria crit = new Criteria(Column.getColumn("AlertSettingsForAPD", "TASK_ID"), taskId, QueryConstants.EQUAL);
				DataAccess.delete(crit);
			} else {
				boolean failureAttachment = ((Boolean) multipleConfigForm.get("needAttachmentForFailure")).booleanValue();
				boolean scanAttachment = false;
				boolean downloadAttachment = false;
				boolean deploymentAttachment = ((Boolean) multipleConfigForm.get("needDeploymentAttachment")).booleanValue();
				int attachmentFormatForFailure = ((Integer) multipleConfigForm.get("attachmentFormatForFailure")).intValue();
				int attachmentFormatForReport = ((Integer) multipleConfigForm.get("attachmentFormatForReport")).intValue();
				this.patchConfigUtil.addorUpdateReportSettings(taskId, failedNotifyEnable, reportNotifyEnable, failureAttachment, scanAttachment, downloadAttachment, deploymentAttachment, email, attachmentFormatForFailure, attachmentFormatForReport, failureNotifyTaskId, reportNotifyTaskId);
				// Admin status comes from the PatchMgmt_Admin role of the login id in the form,
				// which addModifiedTaskDetails takes from the auth API.
				boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "PatchMgmt_Admin");
				String enablePushNotification = String.valueOf(multipleConfigForm.get("enablePushNotification"));
				List pushNotifyUsers = (List) multipleConfigForm.get("usersToBeNotified");
				String userStr = StringUtils.join(pushNotifyUsers.toArray(), ',');
				Long pushNotificationId = DCPushNotificationUtil.getInstance().addOrUpdatePushNotifyUsers(notificationId, userStr, enablePushNotification, String.valueOf(userID), isAdmin, "apd-alert");
				this.patchConfigUtil.updatePushNotifyUsers(taskId, pushNotificationId);
			}
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in updateFailureAndReportNotify method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		} catch (Exception e) {
			logger.log(Level.WARNING, "error in updateFailureAndReportNotify method ....", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Removes the failure and report schedules whose ids are stored on the task's
	 * AlertSettingsForAPD row; the row itself stays. A task without that row, or with null ids, is
	 * skipped without error.
	 */
	public void deleteSchedulerTask(Long taskId) throws DCAPIException {
		try {
			Long failureNotifyTaskId = null;
			Long reportNotifyTaskId = null;
			DataObject dobj = this.patchConfigUtil.getTaskNotifyDo(taskId);
			if (!dobj.isEmpty()) {
				failureNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("FAILURE_NOTIFY_TASK_ID");
				if (failureNotifyTaskId != null) {
					SchedulerInfo.getInstance().removeScheduleForTask(failureNotifyTaskId);
				}
				reportNotifyTaskId = (Long) dobj.getRow("AlertSettingsForAPD").get("REPORT_NOTIFY_TASK_ID");
				if (reportNotifyTaskId != null) {
					SchedulerInfo.getInstance().removeScheduleForTask(reportNotifyTaskId);
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occured while deleting old APD Notification schedulers", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Overwrites name, type, email and description on the task's TaskDetails row and stamps
	 * MODIFIEDTIME. If the row is missing, nothing happens.
	 */
	public void updateTaskDetails(HashMap multipleConfigForm) throws DCAPIException {
		Long time;
		Long taskId = (Long) multipleConfigForm.get("taskID");
		String taskName = (String) multipleConfigForm.get("label");
		Integer opeType = (Integer) multipleConfigForm.get("opeType");
		String description = (String) multipleConfigForm.get("description");
		String email = (String) multipleConfigForm.get("email");
		try {
			Criteria crit = new Criteria(Column.getColumn("TaskDetails", "TASK_ID"), taskId, QueryConstants.EQUAL);
			DataObject dataObject = SyMUtil.getPersistence().get("TaskDetails", crit);
			if (!dataObject.isEmpty()) {
				Row r = dataObject.getRow("TaskDetails");
				r.set("TASKNAME", taskName);
				time = Long.valueOf(System.currentTimeMillis());
				r.set("MODIFIEDTIME", time);
				r.set("TYPE", opeType);
				r.set("EMAIL", email);
				r.set("DESCRIPTION", description);
				dataObject.updateRow(r);
				SyMUtil.getPersistence().update(dataObject);
			}
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in updateTaskDetails method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Flattens the notification and deadline settings into the request itself, then returns a
	 * shallow copy with state set to Deploy and targetChanged taken from validationLogicChanged,
	 * or false when that key is absent.
	 */
	public HashMap populateModifiedBasicData(HashMap request) throws DCAPIException {
		try {
			HashMap multipleConfigForm = new HashMap();
			populateNotification(request);
			populateAPDDeadLine(request);
			multipleConfigForm.putAll(request);
			multipleConfigForm.put("state", "Deploy");
			boolean targetChanged = (request.get("validationLogicChanged") != null) ? ((Boolean) request.get("validationLogicChanged")).booleanValue() : false;
			multipleConfigForm.put("targetChanged", Boolean.valueOf(targetChanged));
			return multipleConfigForm;
		} catch (Exception e) {
			logger.log(Level.WARNING, "error in populateModifiedBasicData method ....", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Deletes every filter linked to the task through FilterToTask, one at a time; a failure stops
	 * at that filter. A SyMException from the lookup ends as the generic internal error.
	 */
	public void deleteFiltersForTask(Long taskId) throws DCAPIException {
		try {
			List filterIds = getFilterIds(taskId);
			int fsize = filterIds.size();
			for (int s = 0; s < fsize; s++) {
				Long fId = (Long) filterIds.get(s);
				FilterHandler.getInstance().deleteFilter(fId.longValue());
			}
		} catch (DataAccessException e) {
			logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Caught exception while deleting Filter for task: " + taskId, ex2);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Collects the FILTER_ID values from the task's FilterToTask rows and returns an empty list
	 * when there are none. Failures are rethrown as SyMException.
	 */
	public List getFilterIds(Long taskId) throws SyMException {
		List filterIdList = new ArrayList();
		try {
			Column col = Column.getColumn("FilterToTask", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataObject taskRelDO = SyMUtil.getPersistence().get("FilterToTask", criteria);
			if (!taskRelDO.isEmpty()) {
				Iterator rows = taskRelDO.getRows("FilterToTask");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					filterIdList.add(row.get("FILTER_ID"));
				}
			}
		} catch (DataAccessException ex) {
			logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, (Throwable) ex);
			throw new SyMException(1001, ex);
		} catch (Exception ex2) {
			logger.log(Level.SEVERE, "Error while retrieving filter ids for task id: " + taskId, ex2);
			throw new SyMException(1001, ex2);
		}
		return filterIdList;
	}

	/**
	 * Generic join helper: selects every column of fromTable, inner-joined to linkTable on a
	 * column both tables share, filtered by linkTable.compareCol equal to compareID. It returns
	 * null on any error, so callers must check for null as well as for an empty result.
	 */
	public DataObject getDO(Long compareID, String commonCol, String compareCol, String fromTable, String linkTable) {
		try {
			SelectQuery sq = (SelectQuery) new SelectQueryImpl(Table.getTable(fromTable));
			Join join = new Join(fromTable, linkTable, new String[]{commonCol}, new String[]{commonCol}, Join.INNER_JOIN);
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.addJoin(join);
			Criteria crit = new Criteria(Column.getColumn(linkTable, compareCol), compareID, QueryConstants.EQUAL);
			sq.setCriteria(crit);
			DataObject instanceDO = SyMUtil.getPersistence().get(sq);
			return instanceDO;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Removes every update row of the task; modification calls this before repopulating.
	 */
	public void deleteTaskToUpdate(Long taskId) throws DCAPIException {
		try {
			Column col = new Column("APDTaskToUpdates", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in deleteTaskToUpdate method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Removes every severity row of the task ahead of repopulation.
	 */
	public void deleteTaskToSeverity(Long taskId) throws DCAPIException {
		try {
			Column col = new Column("APDTaskToSeverity", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in deleteTaskToSeverity method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Removes the task's application filter rows ahead of repopulation.
	 */
	public void deleteTaskToApplications(Long taskId) throws DCAPIException {
		try {
			Column col = new Column("APDTaskToAppTypeFilter", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in deleteTaskToApplications method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Removes the task's delay rows; modification re-adds one only when both delay keys are
	 * present.
	 */
	public void deleteTaskToDays(Long taskId) throws DCAPIException {
		try {
			Column col = new Column("APDTaskToDays", "TASK_ID");
			Criteria criteria = new Criteria(col, taskId, QueryConstants.EQUAL);
			DataAccess.delete(criteria);
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error in deleteTaskToDays method ....", (Throwable) e);
			throw new DCAPIException(Long.valueOf(e.getErrorCode()), "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Reports whether a proposed name is taken. When isTaskNameAvailable returns true for the name
	 * with task id -1, isExist is set to true and a localized message is added; otherwise isExist
	 * is false.
	 */
	public HashMap validateTaskName(HashMap request) throws DCAPIException {
		try {
			logger.log(Level.INFO, "Start from validateTaskName");
			String taskName = (String) request.get("taskName");
			Long taskID = (Long) request.get("taskId");
			boolean istemplateAvailable = this.patchConfigUtil.isTaskNameAvailable(taskName, Long.valueOf(-1L), false);
			if (istemplateAvailable) {
				request.put("isExist", Boolean.valueOf(true));
				request.put("message", I18N.getMsg("desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new Object[0]));
			} else {
				request.put("isExist", Boolean.valueOf(false));
			}
			logger.log(Level.INFO, "isValidTaskName" + request.get("isExist"));
			return request;
		} catch (Exception exp) {
			logger.log(Level.WARNING, "error in validateTaskName method ....", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Replaces only a task's notification settings. After the technician-scope and existence
	 * checks, it flattens the nested settings, removes the old schedules, recreates them with
	 * addOrUpdateNotify, and stamps the collection's modified time and user. A task without a name
	 * returns taskIdAvailable false and changes nothing. Every DCAPIException, including a scope
	 * failure, reaches the caller as the Invalid taskID internal error.
	 */
	public HashMap modifyTaskNotification(HashMap request) throws DCAPIException {
		logger.log(Level.INFO, "Enter into modifyTaskNotification method");
		HashMap response = new HashMap();
		HashMap logData = new HashMap();
		try {
			actionLogger.log(Level.INFO, "Getting start the modify notification settings with client data:" + request);
			Long taskID = (Long) request.get("taskId");
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			logData.put("taskName", taskName);
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			DCUser dcUser = (DCUser) request.get("dcUser");
			// Target data is put into the request map and stays there; only the separate response
			// map is returned, so it does not reach the caller.
			long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskID);
			request.put("targetData", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
			ConfigCollection configCollection = new ConfigCollection();
			Hashtable targetData = (Hashtable) request.get("targetData");
			configCollection.targetData = new JSONObject(targetData).toString();
			try {
				TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
			} catch (DCAPIException e) {
				logger.log(Level.WARNING, "error occurred while modifying notification settings...", (Throwable) e);
				logData.put("remarks", "error occurred while modifying notification settings");
				throw new DCAPIException(e.getErrorCode(), e.getMessage(), new String[]{});
			}
			// The existence result is tested only after the scope validation has run.
			if (!isTaskIDExist) {
				logData.put("remarks", "Invalid taskID to perform modify notification settings");
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			if (null == taskName || "".equals(taskName)) {
				response.put("taskIdAvailable", Boolean.valueOf(false));
				actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.get("taskID"));
				logger.log(Level.INFO, "Exit from modifyTaskNotification");
				return response;
			}
			populateNotification(request);
			// Old schedules must be removed first, because addOrUpdateNotify only adds.
			deleteSchedulerTask(taskID);
			addOrUpdateNotify(request, (DCUser) request.get("dcUser"));
			this.patchAPIUtil.updateCollectionModifiedTime(Long.valueOf(collectionId));
			this.patchAPIUtil.updateCollectionModifiedUser(taskID, dcUser.getUserID());
			// The name is HTML-encoded before it is returned.
			response.put("taskName", DMIAMEncoder.encodeHTML(taskName));
			response.put("isUpdated", Boolean.valueOf(true));
			actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + request.get("taskID"));
			logger.log(Level.INFO, "Exit from modifyTaskNotification");
			logData.put("remarks", "successfully modified notification settings for apd task");
		} catch (DCAPIException exp) {
			logData.put("remarks", "Invalid taskID to perform modify notification settings");
			logger.log(Level.INFO, "Invalid taskID...", exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		} catch (Exception exp) {
			logData.put("remarks", "error occurred while modify notification settings");
			logger.log(Level.INFO, "Exception while showing task status details...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} finally {
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
		}
		return response;
	}

	/**
	 * Changes only a task's expiry, reading the task id under taskID. After the scope and
	 * existence checks, it stores the new expiry in seconds (or -1 when disabled), stamps the
	 * collection's modified time and user, and logs an event. The response's taskName is the
	 * string 75 when the collection status read before the change was 75; otherwise it is the
	 * HTML-encoded task name.
	 */
	public HashMap modifyExpiryTimePeriodSettings(HashMap request) throws DCAPIException {
		logger.log(Level.INFO, "Enter into modifyExpiryTimePeriodSettings method");
		HashMap response = new HashMap();
		HashMap logData = new HashMap();
		try {
			Long taskID = (Long) request.get("taskID");
			String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
			logData.put("taskName", taskName);
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			DCUser dcUser = (DCUser) request.get("dcUser");
			long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskID);
			request.put("targetData", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(Long.valueOf(collectionId), "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
			ConfigCollection configCollection = new ConfigCollection();
			Hashtable targetData = (Hashtable) request.get("targetData");
			configCollection.targetData = new JSONObject(targetData).toString();
			try {
				TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
			} catch (DCAPIException e) {
				logger.log(Level.WARNING, "error in modifying expiry settings ....", (Throwable) e);
				logData.put("remarks", "Error occurred while modifying expiry settings with errorCode:" + e.getErrorCode());
				throw new DCAPIException(e.getErrorCode(), e.getMessage(), new String[]{});
			}
			if (!isTaskIDExist) {
				logData.put("remarks", "Invalid TaskID");
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			long collectionID = this.patchConfigUtil.getCollectionIdFromTask(taskID);
			// Read before the new expiry is stored, so the response reflects the status the task
			// had when the call started.
			int collectionStatus = CollectionUtil.getCollectionStatus(collectionID);
			logger.log(Level.INFO, "************ Starting  modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
			Boolean expiryEnable = (Boolean) request.get("taskExpiryEnabled");
			long dattim = -1L;
			// Same conversion as on creation: the MM/dd/yyyy, HH:mm string in the user's time zone
			// becomes whole seconds.
			if (expiryEnable.booleanValue()) {
				String expiryTime = (String) request.get("expiryDate");
				dattim = DateTimeUtil.dateInLonginUserTimeZone(expiryTime, "MM/dd/yyyy, HH:mm");
				dattim /= 1000L;
			}
			Long dt = Long.valueOf(dattim);
			this.patchAPIUtil.changeExpirySettingsForAPDTask(taskID, dt);
			this.patchAPIUtil.updateCollectionModifiedTime(Long.valueOf(collectionId));
			this.patchAPIUtil.updateCollectionModifiedUser(taskID, dcUser.getUserID());
			String owner = dcUser.getName();
			String i18n = "dc.admin.patch.APDTask_Expiry_Settings_Changed";
			Object remarksArgs = taskName;
			Long customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			this.dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerId);
			String responseStr = "";
			if (collectionStatus == 75) {
				responseStr = "75";
			} else {
				responseStr = DMIAMEncoder.encodeHTML(taskName);
			}
			response.put("taskName", responseStr);
			response.put("isUpdated", Boolean.valueOf(true));
			response.remove("dcUser");
			logData.put("remarks", "Task Expiry Settings modified successfully");
			actionLogger.log(Level.INFO, "Successfully modifyExpiryTimePeriodSettings for taskID :" + request.get("taskID"));
			logger.log(Level.INFO, "************ Ending the modifyExpiryTimePeriodSettings for collection Id :" + collectionID + " *********************");
		} catch (DCAPIException exp) {
			logData.put("remarks", "Invalid taskID");
			logger.log(Level.INFO, "Invalid taskID...", exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		} catch (Exception exp) {
			logData.put("remarks", "error occurred while modifying expiry settings");
			logger.log(Level.INFO, "Exception while modifyExpiryTimePeriodSettings...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} finally {
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
		}
		return response;
	}

	/**
	 * Returns the policy details of a task's collection, merged with the customer's full template
	 * list under templatesList. The customer comes from the current CustomerInfoUtil context, not
	 * from the task.
	 */
	public HashMap getDeploymentSettingsForTask(HashMap request) throws DCAPIException {
		logger.log(Level.INFO, "Enter the getDeploymentSettingsForTask");
		HashMap response = new HashMap();
		try {
			Long taskID = (Long) request.get("taskId");
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			if (!isTaskIDExist) {
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			DCUser dcUser = (DCUser) request.get("dcUser");
			long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskID);
			Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
			HashMap policyDetailsHash = this.deploymentUtils.deploymentPolicyDetailsForAPD(collectionId, dcUser, customerId);
			List templatesList = DeploymentTemplateHandler.getInstance().getTemplatesList(customerId);
			policyDetailsHash.put("templatesList", templatesList);
			response.putAll(policyDetailsHash);
			actionLogger.log(Level.INFO, "Successfully return the deployment settings data");
			logger.log(Level.INFO, "Exit the getDeploymentSettingsForTask");
		} catch (DCAPIException exp) {
			logger.log(Level.INFO, "Invalid taskID...", exp.getMessage());
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
		} catch (Exception exp) {
			logger.log(Level.INFO, "Exception while getDeploymentSettingsForTask...", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
		return response;
	}

	/**
	 * Switches a task between deployment and publish-only and changes its policy and deadline. The
	 * request keys are taskId, dcUser, customerId, deploymentType (default 0), templateId when the
	 * task is not publish-only, and deadlineSettings. Unlike the other edit methods,
	 * DCAPIExceptions raised inside the main try are rethrown unchanged, so the specific
	 * validation message reaches the caller.
	 */
	public HashMap modifyDeploymentPolicy(HashMap request) throws DCAPIException {

		logger.log(Level.INFO, "Enter into modifyDeploymentPolicy");
		HashMap response = new HashMap();
		HashMap logData = new HashMap();
		Long taskID = (Long) request.get("taskId");
		DCUser dcUser = (DCUser) request.get("dcUser");
		Long customerId = (Long) request.get("customerId");
		actionLogger.log(Level.INFO, "Getting start the modify notification settings for taskID :" + taskID);
		Long collectionId = this.patchConfigUtil.getCollectionIdFromTask(taskID);
		String taskName = TaskUtil.getInstance().getTaskNamefromTaskID(taskID);
		logData.put("taskName", taskName);
		try {
			// A failed target lookup is logged and audited but is not fatal; processing continues
			// with whatever targetData the request holds.
			request.put("targetData", this.apiUtilObj.jsonObjectToMap(TargetGenerationUtil.getTargetData(collectionId, "FilterToCollection", "COLLECTION_ID", dcUser.getLoginID())));
		} catch (Exception ex) {
			logData.put("remarks", "Error occurred while changing deployment policy for apd");
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			logger.log(Level.SEVERE, null, ex);
		}
		ConfigCollection configCollection = new ConfigCollection();
		Hashtable targetData = (Hashtable) request.get("targetData");
		configCollection.targetData = new JSONObject(targetData).toString();
		try {
			// Outside the main try, so a scope failure writes its own audit line here and skips
			// the finally block below.
			TargetUtil.validateTargetforTechnicianScope(configCollection, dcUser.getLoginID());
		} catch (DCAPIException e) {
			logger.log(Level.WARNING, "Error occurred while changing deployment policy for apd..", (Throwable) e);
			logData.put("remarks", "Error occurred while changing deployment policy for apd with error code:" + e.getErrorCode());
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
			throw new DCAPIException(e.getErrorCode(), e.getMessage(), new String[]{});
		}
		try {
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			Boolean isValidTemplateID = Boolean.valueOf(true);
			Long templateId = Long.valueOf(-1L);
			int deploymentType = (request.get("deploymentType") != null) ? Integer.parseInt(request.get("deploymentType").toString()) : 0;
			if (deploymentType != 1) {
				templateId = Long.valueOf(Long.parseLong(request.get("templateId").toString()));
				// An invalid template id skips the access check here and is rejected a few lines
				// below.
				isValidTemplateID = this.deploymentUtils.validateTemplateID(templateId);
				if (isValidTemplateID.booleanValue()) {
					DeploymentPolicyAuthorizationUtil.getInstance().isDeploymentPolicyAccessible(templateId.longValue(), customerId.longValue(), dcUser);
				}
			} else {
				// Switching to publish-only: the collection's existing template id is read, access
				// to it is checked, and its CollnToDeployTemplate rows are deleted. templateId
				// then holds that old id, or -1, and that is what
				// changeDeploymentSettingsForAPDTask receives.
				templateId = CollectionUtil.getTemplateIdForCollectionId(collectionId);
				if (templateId.longValue() != -1L) {
					DeploymentPolicyAuthorizationUtil.getInstance().isDeploymentPolicyAccessible(templateId.longValue(), customerId.longValue(), dcUser);
					logger.log(Level.INFO, "Task changed to Publish ONLY so removing Tempate/DeploymentPolicy entries");
					SyMUtil.getPersistenceLite().delete(new Criteria(Column.getColumn("CollnToDeployTemplate", "COLLECTION_ID"), collectionId, QueryConstants.EQUAL));
				}
			}
			// Existence is tested only after the template handling above has run.
			if (!isTaskIDExist) {
				logData.put("remarks", "Invalid TaskID");
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskID", new String[]{});
			}
			if (!isValidTemplateID) {
				logData.put("remarks", "Invalid deploymentPolicyID");
				throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid templateID", new String[]{});
			}
			// Cast to LinkedHashMap here, unlike the HashMap cast in addTaskDetails; a plain
			// HashMap value throws ClassCastException and ends as the generic internal error.
			Map deadlineSettings = (LinkedHashMap) request.get("deadlineSettings");
			if (deadlineSettings != null && deadlineSettings.size() > 0) {
				if (deploymentType == 1) {
					logData.put("remarks", "deadline settings are not applicable for SSP (for publishing). remove deadline settings and try for deployment");
					SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
					throw new DCAPIException(DCAPIErrorCodes.CONFIG_INTERNAL_ERROR, "deadline settings are not applicable for SSP (for publishing)", new String[]{});
				}
				Boolean enableDeadline = (Boolean) deadlineSettings.get("enableDeadline");
				// Same reboot rules as creation. Here each violation also puts a specific remark
				// into the audit line, which is then written twice: once here and once in the
				// finally block.
				if (enableDeadline.booleanValue()) {
					Integer preferredDays = (Integer) deadlineSettings.get("preferredDays");
					if (preferredDays == null || preferredDays.intValue() < 1) {
						logData.put("remarks", "preferredDays in deadline should be greater than zero");
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : modifyDeploymentPolicy  Msg: preferredDays in deadline should be greater than zero", new String[]{});
					}
					Integer forceRebootOption = Integer.valueOf(deadlineSettings.get("forceRebootOption").toString());
					DeploymentTemplateHandler templateHandler = DeploymentTemplateHandler.getInstance();
					Boolean preRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 1));
					Boolean postForceRebootEnabled = Boolean.valueOf(templateHandler.isRebootEnabled(templateId.longValue(), 2));
					if (forceRebootOption == null || forceRebootOption.intValue() > 2 || forceRebootOption.intValue() < 0) {
						logData.put("remarks", "forceRebootOption in deadline should be a Integer value (0|1|2)");
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : modifyDeploymentPolicy  Msg: forceRebootOption in deadline should be a Integer value (0|1|2)", new String[]{});
					}
					if (preRebootEnabled.booleanValue() && forceRebootOption.intValue() != 2) {
						logData.put("remarks", "if pre reboot enabled then force reboot option should be 2(force reboot outside of window");
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : modifyDeploymentPolicy  Msg: if pre reboot enabled then force reboot option should be 2(force reboot outside of window)", new String[]{});
					}
					if (!preRebootEnabled.booleanValue() && !postForceRebootEnabled.booleanValue() && forceRebootOption.intValue() != 0) {
						logData.put("remarks", "force reboot option value should be zero when force reboot not enabled in policy");
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : modifyDeploymentPolicy  Msg: force reboot option value should be zero when force reboot not enabled in policy", new String[]{});
					}
					if (forceRebootOption.intValue() == 0 && (preRebootEnabled.booleanValue() || postForceRebootEnabled.booleanValue())) {
						logData.put("remarks", "force reboot option value should not be zero when force reboot enabled in policy");
						SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Error in class " + getClass().getName() + " Method : modifyDeploymentPolicy  Msg: force reboot option value should not be zero when force reboot enabled in policy", new String[]{});
					}
				}
			}
			// Flattening and then saving. Without deadline settings, enableDeadline is absent and
			// defaults to false, so any existing deadline for the collection is deleted.
			populateAPDDeadLine(request);
			addorUpdateAPDDeadLine(collectionId, request);
			if (collectionId != null) {
				logger.log(Level.INFO, "calling deletewoltasks method");
				WakeOnLANCoreUtil.deleteWOLTasks(collectionId);
				logger.log(Level.INFO, "wol schedulers deleted");
			}
			this.patchAPIUtil.changeDeploymentSettingsForAPDTask(taskID, deploymentType, templateId);
			this.patchAPIUtil.updateCollectionModifiedTime(collectionId);
			this.patchAPIUtil.updateCollectionModifiedUser(taskID, dcUser.getUserID());
			String owner = dcUser.getName();
			response.put("taskName", taskName);
			logData.put("remarks", "successfully modified deploymentpolicy");
			String i18n = "dc.admin.patch.APDTask_Deployment_Settings_Changed";
			Object remarksArgs = taskName;
			Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskID);
			response.put("isUpdated", Boolean.valueOf(true));
			this.dcEventLogUtil.addEvent(123, owner, null, i18n, remarksArgs, false, customerID);
			actionLogger.log(Level.INFO, "Successfully modififed the notification settings for taskID :" + taskID);
			logger.log(Level.INFO, "Exit from modifyDeploymentPolicy");
		} catch (DataAccessException e) {
			logger.log(Level.WARNING, "error occurred while modifying deployment policy ....", (Throwable) e);
			logData.put("remarks", "error occurred while modifying deployment policy");
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} catch (DCAPIException e) {
			logger.log(Level.WARNING, "error occurred while modifying deployment policy ....", (Throwable) e);
			logData.put("remarks", "error occurred while modifying deployment policy");
			throw e;
		} catch (Exception ex) {
			logData.put("remarks", "error occurred wbile modifying deployment policy");
			ex.printStackTrace();
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		} finally {
			SecurityOneLineLogger.log("Patch Management", "APD", logData.toString(), Level.INFO);
		}
		return response;
	}

	/**
	 * Returns the defaults for a new-task form. When isModified is false it suggests a label. For
	 * platform 1 only, it adds the supported antivirus list (behind a feature flag), the AV update
	 * frequency, BIOS availability and the patch approval mode. Other platforms get at most the
	 * label.
	 */
	public HashMap showPatchSettings(Long platFormID, Boolean isModified) throws DCAPIException {
		HashMap response = new HashMap();
		try {
			logger.log(Level.INFO, "Entering showPatchSettings method ....");
			if (!isModified.booleanValue()) {
				response.put("label", nextTaskName());
			}
			if (platFormID.longValue() == 1L) {
				PatchFeatureFlags flags = new PatchFeatureFlags();
				if (flags.isAntiVirusAllowed()) {
					String avaApplications = this.patchConfigUtil.supportedAVList();
					response.put("avApp", avaApplications.split(","));
				}
				String scheduleTime = QuickUpdatesUtil.getQuickSchedulerTime();
				if (scheduleTime == null) {
					scheduleTime = "60";
				}
				// The quick-scheduler time defaults to 60 and is divided by 60 with integer
				// division: 60 gives 1, 90 gives 1 and 30 gives 0.
				response.put("avUpdateFrequency", Integer.valueOf(Integer.valueOf(scheduleTime).intValue() / 60));
				response.put("isBIOSEnabled", Boolean.valueOf(PatchConfigUtil.getBiosStatusForAPD()));
				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				// manual when the PATCH_APPROVAL setting is enabled for the current customer,
				// otherwise automatic.
				String approvalStatus = PatchUtil.getInstance().isgeneralPatchSettingsEnabled(customerId, "PATCH_APPROVAL") ? "manual" : "automatic";
				response.put("patchApproval", approvalStatus);
				logger.log(Level.INFO, "Exit showPatchSettings method ....");
			}
		} catch (Exception exp) {
			logger.log(Level.WARNING, "Exception while showPatchSettings ", exp);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
		return response;
	}

	/**
	 * Suggests a task name from the next tools sequence value; 42 gives MyTask42. It does not
	 * check whether that name is already taken.
	 */
	public String nextTaskName() throws DCAPIException {
		logger.log(Level.INFO, "Enter nextTaskName method ....");
		try {
			long suffixLong = ToolsUtil.getNextSequenceValue();
			String nextTaskName = "MyTask" + suffixLong;
			logger.log(Level.INFO, "Exit nextTaskName method ....");
			return nextTaskName;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception getting next name... ", e);
			throw new DCAPIException(Response.Status.INTERNAL_SERVER_ERROR, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error", new String[]{});
		}
	}

	/**
	 * Returns result true when the task's collection was last modified before a server build at or
	 * above the fixed number was detected, and false otherwise. It joins TaskToCollection to
	 * Collection for the task, reads build history rows filtered against that number and sorted on
	 * BUILD_NUMBER, and compares against the first row. Any error is printed and the default false
	 * is returned.
	 */
	public HashMap isMACADMessageRequired(Long taskId) {
		HashMap result = new HashMap();
		int buildNo = 100647;
		try {
			result.put("result", Boolean.FALSE);
			SelectQuery taskDetails = (SelectQuery) new SelectQueryImpl(new Table("TaskToCollection"));
			Join join = new Join("TaskToCollection", "Collection", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN);
			Criteria c = new Criteria(new Column("TaskToCollection", "TASK_ID"), taskId, QueryConstants.EQUAL);
			Column modifiedTimeCol = new Column("TaskToCollection", "*");
			Column collection = new Column("Collection", "*");
			taskDetails.addSelectColumn(collection);
			taskDetails.addSelectColumn(modifiedTimeCol);
			taskDetails.addJoin(join);
			taskDetails.setCriteria(c);
			Persistence p = (Persistence) BeanUtil.lookup("Persistence");
			DataObject details = p.get(taskDetails);
			if (!details.isEmpty()) {
				Row r = details.getRow("Collection");
				// Example: a collection modified at 1000 and a matching build detected at 2000
				// gives true; a collection modified at 3000 gives false.
				Long modifiedTime = Long.valueOf(Long.parseLong(r.get("MODIFIED_TIME").toString()));
				SelectQuery buildDetail = (SelectQuery) new SelectQueryImpl(new Table("DCServerBuildHistory"));
				Column buildCol = new Column("DCServerBuildHistory", "*");
				SortColumn sort = new SortColumn(new Column("DCServerBuildHistory", "BUILD_NUMBER"), Boolean.TRUE.booleanValue());
				Criteria buildCrt = new Criteria(new Column("DCServerBuildHistory", "BUILD_NUMBER"), Integer.valueOf(buildNo), 4);
				buildDetail.addSelectColumn(buildCol);
				buildDetail.setCriteria(buildCrt);
				buildDetail.addSortColumn(sort);
				Persistence pr = (Persistence) BeanUtil.lookup("Persistence");
				DataObject buildDetails = pr.get(buildDetail);
				if (!buildDetails.isEmpty()) {
					Row buildRow = buildDetails.getRow("DCServerBuildHistory");
					int buildRowVal = ((Integer) buildRow.get("BUILD_NUMBER")).intValue();
					// Re-checks the build number on the row actually taken, so a row below the
					// threshold never sets true.
					if (buildRowVal >= buildNo) {
						Long buildUpdatedTime = Long.valueOf(Long.parseLong(buildRow.get("BUILD_DETECTED_AT").toString()));
						if (modifiedTime.longValue() < buildUpdatedTime.longValue()) {
							result.put("result", Boolean.TRUE);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Saves or removes a collection's deadline from the flat keys set by populateAPDDeadLine. When
	 * enableDeadline is true, it upserts the preferred days and force reboot option and hides the
	 * DEADLINE_FOR_DEPLOYMENT message; when the key is absent or false, every deadline row of the
	 * collection is deleted. Database errors become a DCAPIException with the database code. Any
	 * other exception, such as a missing forceRebootOption, is only logged, and the caller carries
	 * on without a saved deadline.
	 */
	public void addorUpdateAPDDeadLine(Long collectionID, HashMap configFieldsMap) throws DCAPIException {
		logger.log(Level.INFO, "enter into addorUpdateAPDDeadLine method....");
		try {
			Boolean deadLineEnabled = (Boolean) configFieldsMap.getOrDefault("enableDeadline", Boolean.valueOf(false));
			Criteria crit = new Criteria(Column.getColumn("DeadlineForDeployment", "COLLECTION_ID"), collectionID, QueryConstants.EQUAL);
			if (deadLineEnabled.booleanValue()) {
				Integer preferrdDays = (Integer) configFieldsMap.get("preferredDays");
				Integer forceRebootOption = Integer.valueOf(configFieldsMap.get("forceRebootOption").toString());
				DataObject dataObject = SyMUtil.getPersistence().get("DeadlineForDeployment", crit);
				if (dataObject.isEmpty()) {
					Row r = new Row("DeadlineForDeployment");
					r.set("COLLECTION_ID", collectionID);
					r.set("DEADLINE_PREFERRED_DAYS", preferrdDays);
					r.set("FORCE_REBOOT_OPTION", forceRebootOption);
					dataObject.addRow(r);
					SyMUtil.getPersistence().add(dataObject);
				} else {
					Row r = dataObject.getRow("DeadlineForDeployment");
					r.set("COLLECTION_ID", collectionID);
					r.set("DEADLINE_PREFERRED_DAYS", preferrdDays);
					r.set("FORCE_REBOOT_OPTION", forceRebootOption);
					dataObject.updateRow(r);
					SyMUtil.getPersistence().update(dataObject);
				}
				PatchUtil.getInstance().hideMessageForAction("DEADLINE_FOR_DEPLOYMENT");
			} else {
				DataAccess.delete("DeadlineForDeployment", crit);
			}
		} catch (DataAccessException ee) {
			logger.log(Level.WARNING, "error in addorUpdateAPDDeadLine method ....", (Throwable) ee);
			throw new DCAPIException(Long.valueOf(ee.getErrorCode()), ee.getMessage(), new String[]{});
		} catch (Exception e) {
			logger.log(Level.WARNING, "error in addorUpdateAPDDeadLine method ....", e);
		}
	}

	/**
	 * Copies enableDeadline, forceRebootOption and preferredDays from the nested deadlineSettings
	 * map to the top level when that map is non-empty; otherwise the map is left as it is. The
	 * nested value must be a LinkedHashMap.
	 */
	public void populateAPDDeadLine(HashMap configFieldsMap) {
		Map deadlineSettings = (LinkedHashMap) configFieldsMap.get("deadlineSettings");
		if (deadlineSettings != null && deadlineSettings.size() > 0) {
			configFieldsMap.put("enableDeadline", deadlineSettings.get("enableDeadline"));
			configFieldsMap.put("forceRebootOption", deadlineSettings.get("forceRebootOption"));
			configFieldsMap.put("preferredDays", deadlineSettings.get("preferredDays"));
		}
	}

	/**
	 * Maps APD task ids to collection ids for tasks last modified by any of the given users,
	 * optionally limited to one customer. A null or empty user list returns null rather than an
	 * empty map. The query runs through RelationalAPI on a connection that is closed, along with
	 * the dataset, in finally; errors are logged and rethrown.
	 */
	public HashMap<Long, Long> getApdTaskAndCollnIds(List<Long> userIds, Long customerId) throws DataAccessException, QueryConstructionException, SQLException {

		if (userIds == null || userIds.size() == 0) {
			return null;
		} else {
			SelectQuery selectQuery = (SelectQuery) new SelectQueryImpl(Table.getTable("APDTasks"));
			selectQuery.addJoin(new Join("APDTasks", "TaskToCollection", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("APDTasks", "TaskToUserRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
			selectQuery.addJoin(new Join("APDTasks", "TaskToCustomerRel", new String[]{"TASK_ID"}, new String[]{"TASK_ID"}, Join.INNER_JOIN));
			HashMap<Long, Long> responseMap = new HashMap();

			Criteria criteria = new Criteria(new Column("TaskToUserRel", "LAST_MODIFIED_BY"), userIds.toArray(), QueryConstants.IN);
			if (customerId != null) {
				criteria = criteria.and(new Criteria(new Column("TaskToCustomerRel", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
			}
			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}

			selectQuery.addSelectColumn(new Column("APDTasks", "TASK_ID"));
			selectQuery.addSelectColumn(new Column("TaskToCollection", "COLLECTION_ID"));

			Connection conn = null;
			DataSet ds = null;
			try {
				RelationalAPI relapi = RelationalAPI.getInstance();
				conn = relapi.getConnection();
				ds = relapi.executeQuery(selectQuery, conn);
				while (ds.next()) {
					// Column 1 is TASK_ID and column 2 is COLLECTION_ID, in select order. Values
					// go through string conversion, so a null would fail with
					// NumberFormatException. A repeated task id keeps the last collection seen.
					responseMap.put(Long.valueOf(ds.getValue(1) + ""), Long.valueOf(ds.getValue(2) + ""));
				}
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception inside the method:getApdTaskAndCollnIds", ex);
				throw ex;
			} finally {
				if (ds != null) {
					ds.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			return responseMap;
		}
	}
	
	/**
	 * Renames a task and/or changes its description. It updates TaskDetails and the linked
	 * Collection row together, so COLLECTION_NAME stays equal to TASKNAME. Only non-null fields
	 * change, a clashing name is rejected, and an event is logged only when the name changes.
	 * DCAPIExceptions are rethrown unchanged; any other failure becomes an internal error. The
	 * response echoes the requested name and description, with null for omitted ones.
	 */
	public HashMap updateTaskName(HashMap request, DCUser dcUser ,Long custmerID) throws DCAPIException {
		String newTaskName = (String) request.get("name");
		String description  = (String) request.get("description");
		try {
			logger.info("Inside Update TaskName Method : " + request);
			// Unboxed to long, so a missing taskId throws NullPointerException and ends as the
			// generic Invalid taskName error.
			long taskID = (Long)request.get("taskId");
			Boolean isTaskIDExist = deploymentUtils.taskIDExist(taskID);
			if (!isTaskIDExist) {
					throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "desktopcentral.admin.scheduleTaskSettings.taskNameAvailable", new String[]{});
			} else {
				
				Boolean isTaskName = newTaskName!=null;
				Boolean isDescription = description!=null;
				if(isTaskName) {
					boolean isTaskNameAlreadyExist = this.patchConfigUtil.isTaskNameAvailable(newTaskName, taskID, false);
					if (isTaskNameAlreadyExist) {
						logger.log(Level.INFO, "TaskName Already exist : " + newTaskName);
						throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "task name already exist", new String[]{});
					}
				}
				SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TaskDetails"));
				selectQuery.addSelectColumn(new Column(null, "*"));
				// Inner joins mean a task without TaskToCollection and Collection rows finds
				// nothing, and the row handling below then fails into the generic error.
				selectQuery.addJoin(new Join("TaskDetails", "TaskToCollection", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, Join.INNER_JOIN));
			    selectQuery.addJoin(new Join("TaskToCollection", "Collection", new String[] { "COLLECTION_ID" }, new String[] { "COLLECTION_ID" }, Join.INNER_JOIN));
				selectQuery.setCriteria(new Criteria(new Column("TaskDetails", "TASK_ID"), taskID, QueryConstants.EQUAL));
				
				logger.info("Select Query is : " + RelationalAPI.getInstance().getSelectSQL(selectQuery));
	            DataObject dataObject = DataAccess.get(selectQuery);
	            
	            
	            Row taskDetails = dataObject.getRow("TaskDetails");
	            
	            String oldTaskName = (String) taskDetails.get("TASKNAME");
	            
	            if(isTaskName) {
	            	taskDetails.set("TASKNAME", newTaskName);
	            }
	            if(isDescription){
	            	taskDetails.set("DESCRIPTION", description);	
	            }
	            
	            dataObject.updateRow(taskDetails);
	            
	            Row collection = dataObject.getRow("Collection");
	            
	            if(isTaskName) {
	            	collection.set("COLLECTION_NAME", newTaskName);
	            }
	            if(isDescription) {
	            	collection.set("DESCRIPTION", description);
	            }
	            
	            dataObject.updateRow(collection);
	            
	            // Both modified rows go out in a single update call.
	            DataAccess.update(dataObject);
				
	            if(isTaskName) {
	            	String i18n = "desktopcentral.webclient.admin.APDTaskName_modified";
					// The event argument joins the old and new names with @@@; renaming A to B
					// gives A@@@B.
					Object remarksArgs = oldTaskName+"@@@"+newTaskName;
					dcEventLogUtil.addEvent(123, dcUser.getName(), null, i18n, remarksArgs, false, custmerID);
					actionLogger.info("Automate Patch Deployment task name is " + oldTaskName + " to "+ newTaskName + " has been modified successfully");
	            }
	            
	            logger.info("TaskName and Discription  Updated !!!");
			}
		}
		catch (DCAPIException e) {
			logger.log(Level.INFO, "Exception while updating taskname : ", e);
			throw e;
		}
		catch (Exception e) {
			logger.log(Level.INFO, "Exception while updating taskname : ", e);
			throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR, "Invalid taskName", new String[]{});
		}
		
		HashMap response = new HashMap();
		response.put("name", newTaskName);
		response.put("description", description);
		return response;
		}
	
}

/*
 * Serves the scheduled database backup settings API: it reads the current schedule, saves a new
 * one, checks a backup folder and reports MSSQL .bak permission state. Reads and writes go through
 * ScheduleDBBackupUtil, which passes along a JSONObject that each step fills in further, and
 * through the admin, mail and scheduler APIs from ApiFactoryProvider. Static helpers turn the
 * short status words from path checks into localized messages and SDBBCK error codes. Because of
 * this, saveDBBackup and checkBackupPath report path problems with the same texts and codes.
 */
package com.me.ems.onpremise.database.api.v1.service;

import com.adventnet.i18n.I18N;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.onpremise.server.admin.AdminSettingsAPI;
import com.me.devicemanagement.onpremise.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.onpremise.tools.backuprestore.action.DMDBBackupRestore;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.uac.api.v1.model.User;
import com.me.ems.onpremise.database.api.v1.factory.ScheduleDBBackupService;
import com.me.ems.onpremise.database.core.ScheduleDBBackupUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * Holds no state of its own, so each call builds its results from scratch.
 */
public class ScheduleDBBackupServiceImpl implements ScheduleDBBackupService {

	@Override
	public Map<String, Object> getDBBackupInfo() throws APIException {
		// ConcurrentHashMap rejects null values, so any key missing from databkInfo makes its put
		// throw NullPointerException. That ends in the catch as SDBBCK001.
		Map<String, Object> dbBackupInfo = new ConcurrentHashMap<>();
		JSONObject jsonObject = new JSONObject();
		try {
			SyMUtil.getSyMParameter("show_av_message");

			// Each util call takes the JSON from the step before, adding schedule details, then
			// backup info, then email alert settings; databkInfo is the final result.
			jsonObject = ScheduleDBBackupUtil.getScheduleDBBackupDetails(jsonObject, "ScheduledDBBackupTaskScheduler");
			JSONObject jsObject = ScheduleDBBackupUtil.getDBBackupInfo(jsonObject);
			JSONObject databkInfo = ScheduleDBBackupUtil.getEmailAlertConfigInfo(jsObject);
			String backUpDir = (String) databkInfo.opt("backupDir");
			dbBackupInfo.put("dailyTime", databkInfo.opt("dailyTime"));
			dbBackupInfo.put("enableEmailAlert", databkInfo.opt("ENABLE_EMAIL_ALERT"));
			dbBackupInfo.put("emailID", databkInfo.opt("EMAIL_ID"));
			dbBackupInfo.put("noOfBackup", databkInfo.opt("noOfBackup"));
			dbBackupInfo.put("backupDir", backUpDir);
			dbBackupInfo.put("enablePasswordProtection", databkInfo.opt("ENABLE_PASSWORD_PROTECTION"));
			dbBackupInfo.put("timezone", databkInfo.opt("taskTimeZone"));
			dbBackupInfo.put("isRemoteBackupPath", ScheduleDBBackupUtil.isRemoteBackupPath(backUpDir));
			dbBackupInfo.put("isMailServerMandatory", ScheduleDBBackupUtil.isRecoveryCodeNeededForBackup());
			AdminSettingsAPI adminSettingsHandler = ApiFactoryProvider.getAdminSettingsAPI();
			// The push-notify map is stored twice: filtered through getExistingUsers under
			// pushNotifyUsers, and merged as-is by putAll. Any of its keys that match a key above
			// replace that value.
			Map<String, Object> pushMAP = adminSettingsHandler.getPushNotifyUsers();
			dbBackupInfo.put("pushNotifyUsers", adminSettingsHandler.getExistingUsers(pushMAP));
			dbBackupInfo.putAll(pushMAP);
			// This read also has a side effect: it shows the mail-server banner when a recovery
			// code is required and no mail server is configured, and hides it in every other case.
			if (ScheduleDBBackupUtil.isRecoveryCodeNeededForBackup() && !ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
				MessageProvider.getInstance().unhideMessage("DB_BACKUP_PAGE_MAIL_SERVER_NOT_CONFIGURED");
			} else {
				MessageProvider.getInstance().hideMessage("DB_BACKUP_PAGE_MAIL_SERVER_NOT_CONFIGURED");
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while getting the backup information.", ex);
			throw new APIException("SDBBCK001", "ems.admin.scheduleDBBackup_info_failed");
		}
		return dbBackupInfo;
	}

	@Override
	public Response saveDBBackup(Map<String, Object> parameterMap,User user,HttpServletRequest request) throws APIException {

		Map<String, Object> map = new ConcurrentHashMap<>();
		// Backup stays enabled unless the request sends isDBBackupEnabled false. The password
		// counts as changed only when isPWDChanged is true.
		Boolean isDBBackupEnabled = Boolean.TRUE, isPWDChanged = false;
		String statusMsgKey = "statusMsg";

		try {
			JSONObject jsonObject = new JSONObject();
			
			// A time that fails the check throws a plain Exception, which the catch turns into
			// SDBBCK002.
			if (!SyMUtil.getInstance().checkTimeFormat((String) parameterMap.get("dailyTime"), "hh:mm:ss", true)) {
				throw new Exception("Incorrect time or time format");
			}
			jsonObject.put("dailyTime", parameterMap.get("dailyTime"));

			// dailyDate is copied from the stored schedule, so the request changes only the time
			// of day.
			jsonObject.put("dailyDate", ScheduleDBBackupUtil.getScheduleDBBackupDetails(new JSONObject(), "ScheduledDBBackupTaskScheduler").get("dailyDate"));
			jsonObject.put("noOfBackup", parameterMap.get("noOfBackup"));
			jsonObject.put("backupDir", parameterMap.get("backupDir"));
			jsonObject.put("ENABLE_EMAIL_ALERT", parameterMap.get("enableEmailAlert"));
			// Password protection is always saved as on, whatever the request contains.
			jsonObject.put("ENABLE_PASSWORD_PROTECTION", true);
			jsonObject.put("isPWDChanged", parameterMap.get("isPWDChanged"));
			// The string concatenation stores a missing disablePwd as the text "null".
			jsonObject.put("disablePwd", "" + parameterMap.get("disablePwd"));
			jsonObject.put("timezone", parameterMap.get("timezone"));
			jsonObject.put("loginName",user.getName());
			if (parameterMap.get("isPWDChanged") != null) {
				// A non-Boolean value here, or at the other Boolean casts, throws
				// ClassCastException and is reported as SDBBCK002.
				isPWDChanged = (Boolean) parameterMap.get("isPWDChanged");
			}

			if (isPWDChanged) {
				// When isPWDChanged is true, newBackupPassword is required: without it, toString
				// throws and the save fails with SDBBCK002.
				String newBkpPWD = parameterMap.get("newBackupPassword").toString();
				newBkpPWD=SyMUtil.decodeAsUTF16LE(newBkpPWD);
				String backupPasswordHint = ((parameterMap.get("backupPasswordHint") != null) ? parameterMap.get("backupPasswordHint").toString() : "");

				// The decoded password must be 8 to 25 characters with at least one digit, one
				// lowercase letter, one uppercase letter and one of the listed symbols. It must
				// pass the util's invalid-character check and must not equal the trimmed hint.
				// Example: with hint "Abc12345!" the password "Abc12345!" is rejected.
				if (!(Pattern.matches("^(?=.{8,25}$)(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[~`!@#$%^&*()_\\-+=\\{\\[\\}\\]\\|\\'\\\\:;?\\\\/>.<,]).*$", newBkpPWD)) || (com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil.isBackupPasswordContainsInvalidCharacters(newBkpPWD)) || (newBkpPWD.equals(backupPasswordHint.trim()))) {
					throw new APIException("SDBBCK002", "ems.admin.scheduleDBBackup_save_failed");
				}
				jsonObject.put("NewBackupPassword", newBkpPWD);
				jsonObject.put("BackupPasswordHint", backupPasswordHint);
			}

			String workflowName = "ScheduledDBBackupTask";
			String workEngineId = "DesktopCentral";
			String schedulerName = "ScheduledDBBackupTaskScheduler";
			jsonObject.put("scheduleType", "Daily");
			jsonObject.put("dailyIntervalType", "everyDay");

			// isDBBackupEnabled decides below whether the scheduler is enabled and the task saved,
			// or the scheduler disabled.
			if (parameterMap.get("isDBBackupEnabled") != null) {
				isDBBackupEnabled = (Boolean) parameterMap.get("isDBBackupEnabled");
			}
			if (parameterMap.get("enableEmailAlert") != null) {
				Boolean enable = (Boolean) parameterMap.get("enableEmailAlert");
				// The email address is stored only when alerts are on and an address is given.
				// Push-notify users are saved whenever enableEmailAlert is present, with the flag
				// passed along.
				if (enable && parameterMap.get("emailID") != null) {
					jsonObject.put("EMAIL_ID", parameterMap.get("emailID"));
					 ScheduleDBBackupUtil.updateEmailAlertInfo(jsonObject);
				}
				AdminSettingsAPI adminSettingsHandler = ApiFactoryProvider.getAdminSettingsAPI();
				adminSettingsHandler.savePushNotifyUsers(parameterMap, user, jsonObject, enable);
			}
			if (isDBBackupEnabled) {
				String operationType = String.valueOf(5000);
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE.booleanValue(), schedulerName);

				// Falls back to the logged-in user's customer when no current customer id is set.
				Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
				if (customerId == null) {
					customerId = CustomerInfoUtil.getInstance().getCustomerIDForLoginUser();
				}
				jsonObject.put("customerId", customerId);
				Long taskId = ScheduleDBBackupUtil.saveScheduledValues(workEngineId, operationType, workflowName, null, jsonObject);

				logger.log(Level.FINE, "Task_Id for DBBackup : " + taskId);
			} else {
				ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE.booleanValue(), schedulerName);
			}

			// Runs after the scheduler state and task have been written. Any reply other than
			// validPath becomes a 400 carrying the code and message mapped by the helpers below.
			String responseMsg = ScheduleDBBackupUtil.updateScheduledInfo(jsonObject);
			if(!responseMsg.equalsIgnoreCase("validPath"))
			{
				String errorcode=getStatusCode(responseMsg);
				logger.log(Level.WARNING, "Scheduled DB Backup settings updated failed");
				throw new APIException(Response.Status.BAD_REQUEST, errorcode, getStatusMsg(responseMsg));

			}
			map.put(statusMsgKey, I18N.getMsg("ems.admin.scheduleDBBackup_save_success"));
			logger.log(Level.INFO, "Scheduled DB Backup settings updated successfully");
			// Reached only after a successful update.
			SyMUtil.updateSyMParameter("recoveryKey", String.valueOf(SyMUtil.getCurrentTime()));
			SyMUtil.deleteSyMParameter("mailNotificationRemainingDays");

			if (isPWDChanged) {
				MessageProvider.getInstance().hideMessage("DB_BACKUP_PASSWORD_POLICY_CHANGED");
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Exception while saving database backup scheduler details.", ex);
			// APIExceptions, such as the 400 above or the password rejection, keep their own code;
			// any other failure becomes SDBBCK002.
			if (ex instanceof APIException) {
				throw (APIException) ex;
			}
             throw new APIException("SDBBCK002", "ems.admin.scheduleDBBackup_save_failed");
		}
		return Response.status(Response.Status.CREATED).entity(map).build();

	}
	@Override
	public Response checkBackupPath(String backupdir) throws APIException {
		logger.fine("Scheduled DB Backup Action : Entering checkBackupPath service");
	
		String statusMsg="statusMsg";
		String statusCode="statusCode";
		String errorMsg="errorMsg";
		String errorCode="errorCode";
		Map<String, Object> checkBackupPathResponse= new ConcurrentHashMap<>();
		try {
			// The util's map is reused for the response, so it must accept put and remove.
			checkBackupPathResponse=ScheduleDBBackupUtil.checkBackupPath(backupdir);// Server Response
			String responseValue=(String) checkBackupPathResponse.get("statusMsg");		
			if(responseValue !=null && responseValue.equals("validPath"))
			{
				// Valid path: the raw statusMsg word is replaced by its localized text, and
				// statusCode SDBBCK005 is added with a 200.
				checkBackupPathResponse.put("statusMsg", getStatusMsg("validPath"));
				checkBackupPathResponse.put("statusCode", getStatusCode("validPath"));
				return Response.ok().entity(checkBackupPathResponse).build();
			}
			else
			{
				// Any other word moves into errorMsg and errorCode, and statusMsg is dropped,
				// giving a 400. A null word makes getStatusMsg throw, which is reported as
				// SDBBCK003.
				checkBackupPathResponse.put("errorMsg", getStatusMsg(responseValue));
				checkBackupPathResponse.put("errorCode", getStatusCode(responseValue));
				checkBackupPathResponse.remove(statusMsg);
			}
			

		} catch (Exception ex) {
			logger.log(Level.WARNING, "ScheduleDBBackupServiceImpl : Exception occurred - checkBackupPath() :  ", ex);
			throw new APIException("SDBBCK003", "ems.admin.scheduleDBBackup_file_access_denied");
		} 
		 
		return Response.status(Response.Status.BAD_REQUEST).entity(checkBackupPathResponse).build();
	}
	/**
	 * Maps a status word to its localized message. Words ending in ".loc" are looked up by suffix
	 * and placed inside the reserved-path message. Example: "x.loc" becomes
	 * "scheduleDBBackup_x.loc", whose matching key's text fills the reserved_path template.
	 */
	public static String getStatusMsg(String response) throws Exception
	{
		String responseString=null;
		Map<String, Object> statusMsg= new ConcurrentHashMap<>();
		if(response.endsWith(".loc"))
		{
			response="scheduleDBBackup_"+response;
			String matchKey= getMatchI18NKey(response);
			responseString=I18N.getMsg(matchKey);
			return I18N.getMsg("ems.admin.scheduleDBBackup_reserved_path",new Object[]{responseString});
		}
		// The map is created empty on every call, so this block always fills it. A word outside
		// the six keys then makes toString throw NullPointerException.
		if(statusMsg.get(response) ==null)
		{
			statusMsg.put("success", I18N.getMsg("ems.admin.scheduleDBBackup_save_success"));
			statusMsg.put("validPath", I18N.getMsg("ems.admin.scheduleDBBackup_valid_path"));
			statusMsg.put("emptyPath", I18N.getMsg("ems.admin.scheduleDBBackup_empty_path"));
			statusMsg.put("BackupPathInServerHhome", I18N.getMsg("ems.admin.scheduleDBBackup_path_under_server_home"));
			statusMsg.put("fileAccessDenied", I18N.getMsg("ems.admin.scheduleDBBackup_file_access_denied"));
			statusMsg.put("invalidPath", I18N.getMsg("ems.admin.scheduleDBBackup_invalid_path"));
		}
		return statusMsg.get(response).toString();
		
	}
	
	/**
	 * Maps a status word to its SDBBCK code in the same way as getStatusMsg: every ".loc" word
	 * gives SDBBCK009, and unlisted words throw on toString.
	 */
	public static String getStatusCode(String response)
	{
		Map<String, Object> statusCode= new ConcurrentHashMap<>();
		if(response.endsWith(".loc"))
	
			{
			return "SDBBCK009";
			}
		   
		if(statusCode.get(response) ==null)
		{
			statusCode.put("success", "SDBBCK004");
			statusCode.put("validPath", "SDBBCK005");
			statusCode.put("emptyPath", "SDBBCK006");
			statusCode.put("BackupPathInServerHhome", "SDBBCK007");
			statusCode.put("fileAccessDenied", "SDBBCK003");
			statusCode.put("invalidPath", "SDBBCK008");

		}
		return statusCode.get(response).toString();
		
	}
	
	/**
	 * Returns the first ApplicationResources key for the current locale that ends with the given
	 * suffix. If several keys match, the one returned depends on the bundle's key iteration order.
	 * With no match or on error, it returns the fixed fallback text, which the caller passes on to
	 * I18N.getMsg.
	 */
	public static String getMatchI18NKey(String response)
	{
		try {
			ResourceBundle appResourceBundle = I18N.getResourceBundleFromCache("ApplicationResources", I18N.getLocale());
			Iterator appResourceBundleKeys = appResourceBundle.keySet().iterator();
			while (appResourceBundleKeys.hasNext()) {
				String ifProductNameEqualsKey = (String) appResourceBundleKeys.next();
				if (!ifProductNameEqualsKey.endsWith(response)) {continue;}
				return ifProductNameEqualsKey;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error while Retrieving I18N message", e);
		}
		return "Product Some other features";
	}
	
	@Override
    public Map<String,Object> getMssqlBackupPermissionsInfo(Map mssqlBackupPermissionsCheck) throws APIException { // No I18N
		// A missing flag becomes the text "null", and only "true" in any case parses as true, so
		// hard refresh is off by default.
		boolean isHardRefresh = Boolean.parseBoolean(String.valueOf(mssqlBackupPermissionsCheck.get("isHardRefresh"))); // No I18N
		Map<String, Object> mssqlPermissionsInfoMap = new ConcurrentHashMap<>();
        String dbName = DBUtil.getActiveDBName();
        // Permissions are reported only when the active database is MSSQL and .bak format is
        // enabled. Otherwise the map holds just the false applicability flag.
        if (dbName.equalsIgnoreCase("mssql") && DMDBBackupRestore.isBakFormatEnabled) { //No I18N
            mssqlPermissionsInfoMap.put("isMssqlBakBackupApplicable", Boolean.TRUE);  // No I18N
            try {
				// Uses the other ScheduleDBBackupUtil in server.util, fully qualified because the
				// imported class has the same simple name.
				mssqlPermissionsInfoMap.put("isMssqlBackupDBPermissionsAvailable", com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil.isMssqlDBPermissionsAvailableToTakeBakBackup(isHardRefresh));	// No I18N
				mssqlPermissionsInfoMap.put("isMssqlBackupFolderPermissionsAvailable", com.me.devicemanagement.onpremise.server.util.ScheduleDBBackupUtil.isMssqlServiceUserHasPrevilegeForScheduleDBLocation(isHardRefresh));		// No I18N
				// The error code comes from a system property and defaults to an empty string,
				// which keeps the ConcurrentHashMap free of nulls.
				mssqlPermissionsInfoMap.put("mssqlUserPermissionErrorCode", System.getProperty("mssql_user_permission_error_code", "")); // No I18N
			} catch (Exception e) {
				throw new APIException(e);
			}
        } else {
            mssqlPermissionsInfoMap.put("isMssqlBakBackupApplicable", Boolean.FALSE);  // No I18N
        }
        return mssqlPermissionsInfoMap;
    }

}

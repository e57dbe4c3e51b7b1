/*
 * Turns nginx debug logging on and off, and packages the logs it produces. Enabling checks stored
 * SyM parameters (current mode, force flag, last disable time). It then marks the debug prop
 * active in the web server props, regenerates the conf files, reloads nginx, schedules a one-shot
 * disable task, and records state in SyM parameters and ME-track data. Disabling reverses the prop
 * edit, turns the scheduler off and stores the disable time that gates the next enable. Zipping
 * runs only while the mode is off: it archives the debug folder (whole, or the oldest files that
 * fit the size limit), deletes the folder and prunes older zips.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileOperationsUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerConstants;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.me.devicemanagement.framework.utils.FrameworkConfigurations;
import com.me.devicemanagement.framework.utils.unit.SizeUnit;
import com.me.devicemanagement.onpremise.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackData;
import com.me.devicemanagement.onpremise.server.webserver.nginx.metrack.NginxDebugMETrackHandler;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class NginxDebugUtil{
	private static final Logger NGINX_DEBUG_LOGGER= Logger.getLogger("NginxAccessLog");
	/**
	 * Filled once by init from the static block; DEBUG_DAYS_INTERVAL serves both as the cooldown
	 * after a disable and as the age past which stored zips are deleted, and
	 * MAX_DEBUG_LOGS_SIZE_GB is in gigabytes.
	 */
	public static int DEFAULT_DEBUG_DAYS;
	public static int MAX_DEBUG_DAYS;
	public static int DEBUG_DAYS_INTERVAL;
	public static int MAX_DEBUG_LOGS_SIZE_GB;
	private static NginxDebugUtil nginxDebugUtil = null;

	static {
		init();
	}

	private static void init() {
		// Defaults for when the debug object or a key is missing; the reads run in order and the
		// first failure skips the rest, so keys read before it keep their configured values while
		// later ones stay at these defaults.
		int debugDays=5;
		int maxDebugDays=30;
		int debugDaysInterval=30;
		int maxDebugLogSizeGB=5;
		try {
			debugDays = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("nginxDebugDays");
			maxDebugDays = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("maxNginxDebugDays");
			debugDaysInterval = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("nginxDebugIntervalDays");
			maxDebugLogSizeGB = FrameworkConfigurations.getFrameworkConfigurations().getJSONObject("debug").getInt("maxNginxDebugLogSizeGB");
		} catch (Exception e) {
			getNginxDebugLogger().log(Level.WARNING, "Unable to read maxHeapDumpFiles from framework configurations. Using default value of 5.", e);
		}
		DEFAULT_DEBUG_DAYS=debugDays;
		MAX_DEBUG_DAYS=maxDebugDays;
		DEBUG_DAYS_INTERVAL=debugDaysInterval;
		MAX_DEBUG_LOGS_SIZE_GB = maxDebugLogSizeGB;
		
    }
	
	
    /**
     * Lazily creates the one instance used to reach the instance methods
     * zipAndCleanUpNginxDebugLogsFolder and getUploadFileSizeLimit.
     */
    public static NginxDebugUtil getInstance() {
        if (nginxDebugUtil == null) {
        	nginxDebugUtil = new NginxDebugUtil();
        }
        return nginxDebugUtil;
    }
	
	public static Logger getNginxDebugLogger(){
		return NGINX_DEBUG_LOGGER;
	}
	
	/**
	 * Uses the configured DEFAULT_DEBUG_DAYS as the length of the debug window.
	 */
	public static NginxDebugStatus enableNginxDebugMode(NginxDebugEnableMode nginxDebugEnableMode) {
		return enableNginxDebugMode(nginxDebugEnableMode, DEFAULT_DEBUG_DAYS);	
	}
	
	public static NginxDebugStatus enableNginxDebugMode(NginxDebugEnableMode nginxDebugEnableMode,int debugDays) {
		try {
			if (isNginxDebugEnabled()) {
				NGINX_DEBUG_LOGGER.log(Level.INFO ,"Nginx Debug mode already enabled, returning");
				return NginxDebugStatus.DEBUG_ENABLED_ALREADY;
			}

			// A true force flag skips the cooldown check; the flag is deleted after a successful
			// enable, so it covers one enable only.
			String forceEnable = SyMUtil.getSyMParameter("NGINX_DEBUG_FORCE_ENABLE");
			if (!Boolean.parseBoolean(forceEnable)) {
				String lastDebugDisabledTime = SyMUtil.getSyMParameter("NGINX_DEBUG_DISABLE_TIME");
				if(lastDebugDisabledTime != null) {
					// Example with DEBUG_DAYS_INTERVAL 30: a disable 10 days ago gives diffInDays
					// 10, below 30, so enable is refused; toDays truncates, so 29.9 days counts as
					// 29 and is still refused.
					long lastDebugDisabledTimeMillis = Long.parseLong(lastDebugDisabledTime);
					long currentTimeMillis = System.currentTimeMillis();
					long difference = currentTimeMillis - lastDebugDisabledTimeMillis;
					long diffInDays = TimeUnit.MILLISECONDS.toDays(difference);
					if (diffInDays < DEBUG_DAYS_INTERVAL) {
						NGINX_DEBUG_LOGGER.log(Level.INFO ,"Nginx Debug mode disabled recently, returning");
						return NginxDebugStatus.DEBUG_DISABLED_RECENTLY;
					}
				}
			}

			// The folder is made before the conf is regenerated and nginx reloaded, so it is in
			// place when the debug config takes effect.
			File nginxDebugLogsFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH);
			if(!nginxDebugLogsFolder.exists()) {
				nginxDebugLogsFolder.mkdirs();
			}
			// Enabling writes an empty value here, and the disable path writes "#" for the same
			// key; the conf files must be regenerated before the reload for nginx to pick the
			// change up.
			WebServerUtil.addOrUpdateWebServerProps("enable.nginx.debug","");
			WebServerUtil.generateWebServerConfFiles();
			NginxServerUtils.reloadNginxServer();

			long currentTime = System.currentTimeMillis();
			// Example with a maximum of 30 and a default of 5: a request for 0 or 45 days becomes
			// 5, while 7 stays 7.
			debugDays = validateDebugDays(debugDays);
			// Example: 5 days adds 432,000,000 ms to the current time.
			long debugDisableTime = currentTime + TimeUnit.DAYS.toMillis(debugDays);
			NginxDebugUtil.createNginxDebugDisableTask(debugDisableTime);

			Map<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("NGINX_DEBUG_MODE_ENABLE", "true");
			paramsMap.put("NGINX_DEBUG_DAYS", String.valueOf(debugDays));
			paramsMap.put("NGINX_DEBUG_ENABLE_TIME", String.valueOf(currentTime));

			// The count starts at 1 on the first enable and otherwise increments the stored value,
			// so a stored 3 becomes 4.
			long enableCount = 1L;
			String enableCountStr = SyMUtil.getSyMParameter("NGINX_DEBUG_ENABLE_COUNT");
			if(enableCountStr != null) {
				enableCount = Long.parseLong(enableCountStr);
				enableCount++;
			}
			paramsMap.put("NGINX_DEBUG_ENABLE_COUNT", String.valueOf(enableCount));
			// Parameters are written only after the reload succeeds, so an exception earlier
			// leaves NGINX_DEBUG_MODE_ENABLE unchanged and isNginxDebugEnabled still reports the
			// old state.
			SyMUtil.updateSyMParams(paramsMap);
			SyMUtil.deleteSyMParameter("NGINX_DEBUG_FORCE_ENABLE");

			NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
			meTrackData.setDebugEnabled(true);
			meTrackData.setEnableMode(nginxDebugEnableMode.code);
			meTrackData.setEnableTime(currentTime);
			meTrackData.setDebugDays(debugDays);
			meTrackData.setDebugEnableCount(enableCount);
			NginxDebugMETrackHandler.buildMETrackData(meTrackData);
			
			NGINX_DEBUG_LOGGER.log(Level.WARNING, "Enabled Nginx Debug Mode!");
			return NginxDebugStatus.DEBUG_ENABLED;
		}catch (Exception e) {
			// Any exception returns DEBUG_STATE_CHANGE_EXCEPTION; steps already done, such as the
			// reload, are not undone.
			NGINX_DEBUG_LOGGER.log(Level.SEVERE, "Exception in NginxDebugger task..:",e);
			return NginxDebugStatus.DEBUG_STATE_CHANGE_EXCEPTION;
		}
	}
	

	private static int validateDebugDays(int debugDays) {
		return (debugDays>=1 && debugDays<=MAX_DEBUG_DAYS) ? debugDays : DEFAULT_DEBUG_DAYS;
	}

	public static NginxDebugStatus disableNginxDebugMode() {
		try {
			if (!isNginxDebugEnabled()) {
				NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode not enabled, returning");
				return NginxDebugStatus.DEBUG_DISABLED_ALREADY;
			}

			WebServerUtil.addOrUpdateWebServerProps("enable.nginx.debug","#");
			WebServerUtil.generateWebServerConfFiles();
			NginxServerUtils.reloadNginxServer();
			
			// Turns off the one-shot disable task so it does not fire again after this disable.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.DISABLE, "NginxDebugDisableTask");
			NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
			meTrackData.setDebugEnabled(false);
			NginxDebugMETrackHandler.buildMETrackData(meTrackData);

			long currentTime = System.currentTimeMillis();

			SyMUtil.updateSyMParameter("NGINX_DEBUG_MODE_ENABLE", "false");
			// The enable path's cooldown check reads this timestamp.
			SyMUtil.updateSyMParameter("NGINX_DEBUG_DISABLE_TIME", String.valueOf(currentTime));
			
			List<String> paramsList = new ArrayList<String>();
			paramsList.add("NGINX_DEBUG_DAYS");
			paramsList.add("NGINX_DEBUG_ENABLE_TIME");
			// Only the days and enable time are removed; NGINX_DEBUG_ENABLE_COUNT is kept, so the
			// count accumulates across cycles.
			SyMUtil.deleteSyMParams(paramsList);

			NGINX_DEBUG_LOGGER.log(Level.INFO, "Disabled Nginx Debug Mode!");
			return NginxDebugStatus.DEBUG_DISABLED;
		}catch (Exception e) {
			NGINX_DEBUG_LOGGER.log(Level.SEVERE, "Exception in NginxDebugger task..:",e);
			return NginxDebugStatus.DEBUG_STATE_CHANGE_EXCEPTION;
		}
	}
	
	public void zipAndCleanUpNginxDebugLogsFolder(){
		try {
			// Packaging runs only while debug is off; the zip pruning after this block runs either
			// way.
			if (!isNginxDebugEnabled()) {
				File nginxDebugFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH);
				File[] file;
				if (nginxDebugFolder.exists() && nginxDebugFolder.isDirectory()) {
					file = nginxDebugFolder.listFiles();		
					if (file!=null && file.length>0) {
						LocalDate currentDate = LocalDate.now();
						DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd_MM_yyyy");
						String formattedDate = currentDate.format(dateFormatter);
						// The size is that of the uncompressed folder, and it is compared against
						// the GB limit from getUploadFileSizeLimit.
						long zipSize = FileUtils.sizeOfDirectory(nginxDebugFolder); 
						float debugLogSizeGB = SizeUnit.BYTE.toGigabyte(zipSize).toFloat();
						float debugLogSizeLimitGB = getInstance().getUploadFileSizeLimit();
				
						NginxDebugMETrackData meTrackData = NginxDebugMETrackHandler.getNginxDebugMETrackData();
						meTrackData.setDebugLogSize(zipSize);
						// The name ends in _dd_MM_yyyy.zip, so a second run on the same day
						// targets the same file name.
						String zipFileName = NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH+"_"+formattedDate+".zip";
						
						if (debugLogSizeGB< debugLogSizeLimitGB) {
							NGINX_DEBUG_LOGGER.log(Level.INFO, "Creating Zip File in {0}", zipFileName);
							ApiFactoryProvider.getZipUtilAPI().createZipFile(NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH, zipFileName, false, null);
						}else {
							// Zip only the oldest files that together fit within the upload size limit.
							String uploadLimitExceedCount = SyMUtil.getSyMParameter("NGINX_DEBUG_UPLOAD_LIMIT_EXCEED_COUNT");
							// A missing counter counts as 0, so the first time the limit is
							// exceeded it is stored as 1.
							if(uploadLimitExceedCount == null) {
								uploadLimitExceedCount="0";
							}
							int uploadLimitExceedCountInt = Integer.parseInt(uploadLimitExceedCount);
							uploadLimitExceedCountInt++;
							SyMUtil.updateSyMParameter("NGINX_DEBUG_UPLOAD_LIMIT_EXCEED_COUNT", String.valueOf(uploadLimitExceedCountInt));
							NGINX_DEBUG_LOGGER.log(Level.INFO, "Upload limit exceeded for Nginx Debug Logs. Upload limit: {0} GB, Current size: {1} GB", new Object[] {debugLogSizeLimitGB, debugLogSizeGB});
							meTrackData.setDebugUploadLimitExceedCount(uploadLimitExceedCountInt);
							
							String uploadZipFileName = NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH+"_"+formattedDate+".zip";
							File uploadFolder = new File(NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH);
							if (!uploadFolder.exists()) {
								uploadFolder.mkdirs();
							}
							
							File[] files = nginxDebugFolder.listFiles(); 
							if (files != null) {
								// Sorted oldest first by modification time, so the fitting pass
								// below gives older files priority.
								Arrays.sort(files, Comparator.comparingLong(File::lastModified));
								float totalSize = 0;
								boolean fileCopied = false; 
								for (File debugFile : files) {
									totalSize += debugFile.length(); 
									// A file that would push the running total past the limit is
									// skipped, and later, smaller files may still fit. Example
									// with a 5 GB limit and files of 3, 3 and 1 GB in age order:
									// the first is copied (3), the second would reach 6 and is
									// skipped, and the third brings the total to 4 and is copied.
									if (totalSize > (SizeUnit.GIGABYTE.toByte(debugLogSizeLimitGB).toFloat())) {
										totalSize-=debugFile.length(); 
									}else {
										// Files are staged in the upload folder so only the chosen
										// ones go into the upload zip.
										ApiFactoryProvider.getFileAccessAPI().copyFileWithResponse(debugFile.getCanonicalPath(), NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH+File.separator+debugFile.getName());
										fileCopied = true;
									}
								}
								
								// If no single file fits under the limit, no upload zip is made;
								// the debug folder is still deleted below.
								if (fileCopied) {
									NGINX_DEBUG_LOGGER.log(Level.INFO, "Creating Zip File in {0}", uploadZipFileName);
									ApiFactoryProvider.getZipUtilAPI().createZipFile(NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH, uploadZipFileName, false, null);
								}
								
								// The staging folder is removed after zipping, leaving only the
								// upload zip.
								boolean deleteStatus = FileOperationsUtil.getInstance().deleteFileOrFolder(uploadFolder);
								NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} Upload Folder delete Status : {1}", new Object[] {NginxDebugConstants.NGINX_DEBUG_LOGS_UPLOAD_FOLDER_PATH, deleteStatus});
							}
						}			
			
						// Clean up folder
						boolean deleteStatus = FileOperationsUtil.getInstance().deleteFileOrFolder(nginxDebugFolder);
						// The debug folder is deleted on both branches, including files the size
						// fit skipped.
						NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} Folder delete Status : {1}", new Object[] {NginxDebugConstants.NGINX_DEBUG_LOGS_FOLDER_PATH, deleteStatus});
						
						// ME-track data, with the size and any exceed count set above, is saved
						// only when the folder held files.
						NginxDebugMETrackHandler.buildMETrackData(meTrackData);
					}
				}
			}

			// Clean up zip files older than DEBUG_DAYS_INTERVAL days or if there are more than 1 zip files
			FilenameFilter filter = (directory, name) -> name.contains("nginxdebuglogs") && name.endsWith(".zip");
			// Pruning takes any file in the logs folder whose name contains nginxdebuglogs and
			// ends in .zip.
			File logsDirectory = new File(NginxDebugConstants.LOGS_FOLDER_PATH);
				File[] files = logsDirectory.listFiles(filter);
				// The first pass keeps only the newest matching zip by modification time; for
				// example, three zips leave only the most recent.
				if (files != null && files.length > 1) {
					Arrays.sort(files, Comparator.comparingLong(File::lastModified));
					for (int i = 0; i < files.length-1; i++) {
						boolean deleteStatus = files[i].delete();
						NGINX_DEBUG_LOGGER.log(Level.INFO, "Files more than 1. Deleting {0}", files[i].getCanonicalPath());
						NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} File delete Status : {1}", new Object[] {files[i].getCanonicalPath(), deleteStatus});
					}
				}
				
				// Re-listed because the first pass may have deleted files. The survivor is then
				// deleted too once it is more than DEBUG_DAYS_INTERVAL whole days old; the check
				// is strictly greater, so a zip exactly 30 days old is kept with interval 30.
				files = logsDirectory.listFiles(filter);
				if (files!=null) {
					for (File file : files) {
						long lastModified = file.lastModified();
						long difference = System.currentTimeMillis() - lastModified;
						long diffDays = TimeUnit.MILLISECONDS.toDays(difference);
						if ( diffDays > DEBUG_DAYS_INTERVAL) { 
							boolean deleteStatus = file.delete();
							NGINX_DEBUG_LOGGER.log(Level.INFO, "Files Older than 30 days. Deleting {0}", file.getCanonicalPath());
							NGINX_DEBUG_LOGGER.log(Level.INFO, "{0} File delete Status : {1}", new Object[] {file.getCanonicalPath(), deleteStatus});
						}
					}
				}
				
		}catch(Exception e) {
			// Any exception in packaging or pruning is logged and swallowed, so callers never see
			// a failure.
			NGINX_DEBUG_LOGGER.log(Level.SEVERE, "Problem while creating zip file",e);
		}
	}
	
	public static boolean isNginxDebugEnabled() {
		// A missing parameter or any value other than "true" (case-insensitive) reads as disabled,
		// since Boolean.parseBoolean returns false for null.
		return Boolean.parseBoolean(SyMUtil.getSyMParameter("NGINX_DEBUG_MODE_ENABLE"));
	}
	
   /**
    * Registers a run-once scheduler under the fixed name NginxDebugDisableTask that runs
    * NginxDebugDisableTask at the given time; errors are logged and not rethrown, so enabling
    * still proceeds.
    */
   public static void createNginxDebugDisableTask(long debugDisableTime){
		try{ 
			HashMap schedulerProps = new HashMap();
			schedulerProps.put("workflowName", "NginxDebugDisableTask");
			schedulerProps.put("operationType", String.valueOf(1102));
			schedulerProps.put("schedulerName", "NginxDebugDisableTask");
			schedulerProps.put("taskName", "NginxDebugDisableTask");
			schedulerProps.put("className", NginxDebugDisableTask.class.getName());
			schedulerProps.put("description", "Scheduler to disable Nginx Debug Mode");
			schedulerProps.put("schType", "Once");
			// The pattern puts a single space between date and time, so the split yields exactly
			// the scheduler's date and time fields.
			String dateTime = DateTimeUtil.longdateToString(debugDisableTime, "MM/dd/yyyy HH:mm:ss");
			String[] result = dateTime.split(" ");
			String scheduledDate = result[0];
			String scheduledTime = result[1];
			schedulerProps.put("time", scheduledTime);
			schedulerProps.put("date", scheduledDate);
			long taskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
			// The scheduler is enabled before the task id is checked, whatever createScheduler
			// returned.
			ApiFactoryProvider.getSchedulerAPI().setSchedulerState(SchedulerConstants.ENABLE, "NginxDebugDisableTask");
			// A zero task id is treated as a failed creation and only logged.
			if(taskId!=0) {
				getNginxDebugLogger().log(Level.INFO, "Scheduler created for : {0}","NginxDebugDisableTask");
				NGINX_DEBUG_LOGGER.log(Level.INFO, "Nginx Debug mode will be disabled at {0}", new Date(debugDisableTime));
			}
			else {
				getNginxDebugLogger().log(Level.WARNING, " Error in creating NginxDebugDisableTask");
			}
		}catch(Exception ex) {
			getNginxDebugLogger().log(Level.SEVERE, " Exception in creating NginxDebugDisableTask...: ", ex);
		}
	}
   
  
   /**
    * Returns the whole-gigabyte limit from configuration; callers compare it with float sizes.
    */
   public int getUploadFileSizeLimit() {
	   return MAX_DEBUG_LOGS_SIZE_GB;
	}
}

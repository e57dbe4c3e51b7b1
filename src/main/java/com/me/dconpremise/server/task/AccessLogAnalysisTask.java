package com.me.dconpremise.server.task;

import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.onpremise.server.task.AccessLogAnalysisUtil;
import com.me.devicemanagement.onpremise.start.util.NginxServerUtils;
import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rotates the nginx access logs of the previous day.
 * Zips the access log folder and cleans up based on number of days
 *
 */
public class AccessLogAnalysisTask implements SchedulerExecutionInterface {
	
	private Logger logger = Logger.getLogger("NginxAccessLog");

	@Override
	public void executeTask(Properties taskProps) {
		try {
			if (!NginxServerUtils.isNginxServerRunning()) {
				logger.info("access log is enabled only for nginx");
				return;
			}
			SimpleDateFormat dtf = new SimpleDateFormat("dd");
			// Day-of-month of yesterday as two digits, used to name the rotated files. A run on
			// the 1st gives the previous month's last day, e.g. "31".
			String currentDay = dtf.format(new Date(System.currentTimeMillis() - 86400000));
			AccessLogAnalysisUtil.getInstance().unzipAccessLogs();
			// Performing the log rotation here
			AccessLogAnalysisUtil.getInstance().rotateNginxLog(currentDay);
			AccessLogAnalysisUtil.getInstance().removeTomcatAccessBackupLogs();
			
			//reading the retention settings for the logs folder
			Properties webSettingsProps = WebServerUtil.getWebServerSettings(Boolean.FALSE);

			// A missing or non-numeric setting throws here. The catch below then skips both the
			// cleanup and the final folder zip.
			int logExpiryDays = Integer.parseInt(webSettingsProps.getProperty("nginx.accesslogs"));
			int nginxAccessLogVersion =  Integer.parseInt(webSettingsProps.getProperty("nginx.accesslog.version"));
		    logger.info("Number of days to retain the logs: "+logExpiryDays);
		    logger.info("Nginx access log version: "+nginxAccessLogVersion);

		    //collecting the names of the log files to retain
		    List days = new ArrayList();
		    // The bound is inclusive, so logExpiryDays + 1 days are kept, counting today. With 2
		    // on the 22nd, days 22, 21 and 20 are kept. Names carry only the day of month, so the
		    // same name recurs every month.
		    for(int i = 0;i <= logExpiryDays;i++){
		    	Calendar cal = Calendar.getInstance();
		    	cal.add(Calendar.DAY_OF_MONTH,-i);
				int date = cal.get(Calendar.DAY_OF_MONTH);
				String dateString = date+"";
				if(date<10){
					dateString = "0"+date;
				}
				logger.info("date = "+dateString);

				// agent logs and other logs. files need to be stored for n number of days
				// Eg. access_agent_log_22.log, access_other_log_22.log
				days.add("access_agent_log_" + dateString + ".log");
				days.add("access_other_log_" + dateString + ".log");
				days.add("nginx_error_" + dateString + ".log");

				// loop for getting log files from version 3 to currentversion
				// Eg. access_agent_log_v3_22.log access_other_log_v3_22.log
				for (int version = 3; version <= nginxAccessLogVersion; version++) {
					days.add("access_agent_log_v" + version + "_" + dateString + ".log");
					days.add("access_other_log_v" + version + "_" + dateString + ".log");
				}
		    }
		   logger.info("Deleting the old logs. Following days logs are retained: "+days.toString());
		   // Everything kept is listed in days, built above for the access_logs folder under
		   // server.home.
		   boolean result = AccessLogAnalysisUtil.getInstance().zipLogsAndCleanDirectory(System.getProperty("server.home") + File.separator + "logs" + File.separator + "access_logs", days, logExpiryDays);
		   if (result) {
		    logger.info("Access log zip update and cleanup successful!");
		   }
		   else {
		    logger.info("Failed to perform access log zip task and cleanup.");
		   }
			AccessLogAnalysisUtil.getInstance().zipAccessLogFolder();
		   }
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while access log analysis task", e);
		}
	}
}

/*
 * Runs the static patch database sync. It records who started the update and marks a scheduled
 * task as running, then decides whether the patch tables must be wiped for a full sync. Next it
 * downloads the required files, synchronizes a chain of crawler modules and side files, and
 * publishes the outcome to report parameters and task details. updateTaskDetailsPreDownload builds
 * the bean that performStaticSync reads (task id, user, mode, scan flag), so those two run in that
 * order. performStaticSync in turn drives downloadSQLData, downloadOSDetectionDetails and
 * downloadUploadPatchesJSON, which share the instance fields taskId, remarks and syncHandler,
 * while a per-"patch" running flag in the sync API keeps two syncs from deleting or loading tables
 * at the same time.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.crawler.DBSyncDownloadUtil;
import com.adventnet.sym.server.crawler.DBSyncHandler;
import com.adventnet.sym.server.crawler.util.DBSyncDMSDownloadUtil;
import com.adventnet.sym.server.crawler.util.SyncModule;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.factory.DBSyncDownloadUtilProvider;
import com.adventnet.sym.server.patch.factory.PatchAPIFactoryProvider;
import com.adventnet.sym.server.patch.util.PatchDownloadRequestHandlerUtil;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.patch.util.QuickUpdatesUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DBUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.dc.patch.core.utils.DBSyncUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.vulnerability.core.NetworkDevicesUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.dms.DMSDownloadEvent;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadStatus;
import com.me.devicemanagement.framework.server.downloadmgr.SSLValidationType;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.ChecksumProvider;
import com.me.uems.patch_mgmt.deployment.troubleshooting.util.DeploymentTroubleshootingUtil;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class StaticDBSyncTask{
    private static Logger logger=Logger.getLogger("PatchManagementLogger");
    private static Logger crsLogger=Logger.getLogger("CRSLogger");
	/**
	 * Resolved once when the class loads. It ends with a separator, so appending the downloads
	 * folder name in downloadSQLData gives conf/CRSData/<downloads folder> under the server home.
	 */
	private static final String BASE_DIR=ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "conf" + File.separator + "CRSData" + File.separator;
	/**
	 * Has no trailing separator, so every use appends File.separator before dc-crs or a file name.
	 * performStaticSync deletes this whole folder when isSettingEnabled reports true.
	 */
	private static final String UPDATE_DB_DIR=ApiFactoryProvider.getUtilAccessAPI().getServerHome() + File.separator + "updatedb";	
    /**
     * Holds the last i18n message key chosen for a skipped or failed sync. performStaticSync and
     * downloadSQLData overwrite it before passing it through I18N.getMsg, so it never carries over
     * meaningfully between runs.
     */
    private String remarks = "";
    /**
     * Set from the bean by addEventForUpdateDB and performStaticSync, and read by downloadSQLData
     * when task details are updated. Once it is non-null, it also stops
     * updateTaskDetailsPreDownload from taking the Long "taskId" property on later calls on the
     * same instance.
     */
    private Long taskId=null;
    /**
     * Assigned at the start of performStaticSync and dereferenced throughout downloadSQLData,
     * which is only called from performStaticSync after that assignment.
     */
    private DBSyncHandler syncHandler=null;
    public static boolean isSyncRunning = false; 
    /**
     * Per-instance helper used only to fetch the meta XML into the temp folder before the module
     * chain in downloadSQLData starts.
     */
    DBSyncDownloadUtil dbSyncDownloadUtil = new DBSyncDownloadUtil();
    DCEventLogUtil dcEventLogUtil = null;
    
    /**
     * Only fetches the shared event log helper; no sync state is prepared here, so a new instance
     * starts with taskId, syncHandler and remarks at their defaults.
     */
    public StaticDBSyncTask(){
    	dcEventLogUtil = DCEventLogUtil.getInstance();
    }

	/**
	 * Builds the sync bean from loosely typed task properties, stores the user and sync type as
	 * SyM parameters, logs the start event, and for scheduled runs flips the TaskDetails row to
	 * RUNNING. Missing properties fall back to defaults: user DC-SYSTEM-USER, manual mode, no
	 * scan.
	 */
	public PatchDBSyncBean updateTaskDetailsPreDownload(Properties taskProps){
		PatchDBSyncBean dbSyncProps=new PatchDBSyncBean();
		// The start time is taken once and reused as recent_db_sync_start_time in both mode
		// branches, so the stored start matches the bean.
		dbSyncProps.setTime(System.currentTimeMillis());
		dbSyncProps.setLastPatchSupportedTime(SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME"));
		dbSyncProps.setLastAppSupportedTime(SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME"));
		
		// "taskID" arrives as a String and is parsed with Long.valueOf, so a non-numeric value
		// throws NumberFormatException out of this method before anything is stored.
		if (taskProps.get("taskID") != null) {
			dbSyncProps.setTaskID(Long.valueOf((String) taskProps.get("taskID")));
		}
		// A Long under "taskId" overrides the parsed one, but only while the instance field taskId
		// is still null. For example, props {"taskID":"42","taskId":7L} on a fresh instance give
		// 7, while a second call on the same instance keeps 42.
		if(taskProps.get("taskId") != null && taskId == null ){
			dbSyncProps.setTaskID((Long)taskProps.get("taskId"));
		}
		// The value must be a Boolean; any other type makes the cast throw ClassCastException
		// here.
		if (taskProps.get("isScheduledMode") != null && (Boolean)taskProps.get("isScheduledMode")) {
			dbSyncProps.setIsSchModeStr("true");
		}
		if (taskProps.get("userName") != null) {
			dbSyncProps.setUserName((String)taskProps.get("userName"));
		} else {
			dbSyncProps.setUserName("DC-SYSTEM-USER");
		}
		// The schedule name is compared ignoring case, so "patchtuesdayscheduler" also marks the
		// run as the Tuesday scheduler.
		if(taskProps.get("scheduleName") != null && ((String)taskProps.get("scheduleName")).equalsIgnoreCase("PatchTuesdayScheduler")){
			dbSyncProps.setIsTuesdayScheduler("true");
			 logger.log(Level.INFO,"This is PatchTuesdayScheduled Update DB");
		}
		// Only presence matters: any non-null value, even Boolean.FALSE, marks a local update.
		if (taskProps.get("isLocalDBUpdate") != null) {
			dbSyncProps.setIsLocalDBUpdate("true");
		}
		if (taskProps.get("msgListner") != null) {
			dbSyncProps.setMsgListner((PackageCRSStatusListenerImp)taskProps.get("msgListner"));
		}
		
		// Stored before the mode branch, so the user name is recorded even when the scheduled
		// TaskDetails update below fails.
		SyMUtil.updateSyMParameter("recent_db_sync_done_by", dbSyncProps.getUserName());
		String isSchModeStr = dbSyncProps.getIsSchModeStr();
		// Only a scheduled run touches TaskDetails. The row is fetched by TASK_ID, switched to
		// RUNNING with the current start time and empty remarks, and written back before the sync
		// type and event are recorded.
		if (isSchModeStr != null && isSchModeStr.equalsIgnoreCase("true")) {
			try {
				Persistence persistenceAPI = SyMUtil.getPersistence();
				Row theRow = new Row("TaskDetails");
				theRow.set("TASK_ID", dbSyncProps.getTaskID());
				DataObject pmTaskDetailsDO = persistenceAPI.get("TaskDetails", theRow);
				Row pmTaskDetailsRow = pmTaskDetailsDO.getFirstRow("TaskDetails");
				Long taskIDTemp = (Long)pmTaskDetailsRow.get("TASK_ID");
				String status = "RUNNING";
				Long startTime = new Long(System.currentTimeMillis());
				pmTaskDetailsRow.set("STATUS", status);
				pmTaskDetailsRow.set("STARTTIME", startTime);
				pmTaskDetailsRow.set("REMARKS", "");
				pmTaskDetailsDO.updateRow(pmTaskDetailsRow);
				persistenceAPI.update(pmTaskDetailsDO);
				SyMUtil.updateSyMParameter("recent_db_sync_type", "dc.common.SCHEDULE");
				SyMUtil.updateSyMParameter("recent_db_sync_start_time", dbSyncProps.getTime().toString());
				logger.log(Level.INFO, "This is Scheduled DB Update with taskid ::"+dbSyncProps.getTaskID());
				addEventForUpdateDB(dbSyncProps);
			}
			catch (Exception ex) {
				logger.log(Level.INFO, "Exception : ", ex);
			} 
		} else {
			SyMUtil.updateSyMParameter("recent_db_sync_type", "dc.common.MANUAL");
			SyMUtil.updateSyMParameter("recent_db_sync_start_time", dbSyncProps.getTime().toString());
			logger.log(Level.INFO, "This is Manual DB Update. " + dbSyncProps.getUserName());
			logger.log(Level.INFO, "This is Manual DB Update.");
			addEventForUpdateDB(dbSyncProps);
		}
		String isScanStr =null;
		if (taskProps.get("isScan") != null) {
			isScanStr = (String)taskProps.get("isScan");
		}
		// Boolean.valueOf turns null or anything other than a case-insensitive "true" into false,
		// so an absent "isScan" means no scan.
		dbSyncProps.setScan(Boolean.valueOf(isScanStr));
		// Clears the failure markers of an earlier run, so the new run starts without stale
		// failure state.
		deleteSyncFailedDBParams();
	    return dbSyncProps;
	}
	
	/**
	 * Adds an event under code 3122 for the bean's user and the customer owning the task, with a
	 * remark key that depends on scheduled or manual mode. As a side effect it copies the bean's
	 * task id into the instance field taskId.
	 */
	private void addEventForUpdateDB(PatchDBSyncBean dbSyncProps) {
	   String username = dbSyncProps.getUserName();
	   taskId = dbSyncProps.getTaskID();
	   TaskUtil.getInstance().getTaskNamefromTaskID(taskId);
	   String remarks = null;
 	   // The customer id is resolved from the task id, so the event is scoped to the task's
 	   // customer; with a null task id this lookup receives null.
 	   Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
		String isSchModeStr = dbSyncProps.getIsSchModeStr();
		// Only the exact scheduled flag "true" (any case) selects the scheduled remark; a null
		// flag selects the manual one.
		if(isSchModeStr != null && isSchModeStr.equalsIgnoreCase("true")){
			remarks = "desktopcentral.server.taskengine.scheduled_dbupdate";
		} else {
			remarks = "desktopcentral.server.taskengine.manual_dbupate";
		}
 	  	   
 	    dcEventLogUtil.addEvent(3122, username, null, remarks, "--", false, customerID);
	}

    /**
     * Removes the three crawler parameters that mark a failed zip download, a failed SQL download
     * and a failed SQL dump, so earlier failures are not reported for the new run.
     */
    private void deleteSyncFailedDBParams() {
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("ZIP_DOWNLOAD_FAILED_FILE");
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("SQL_DOWNLOAD_FAILED_FILE");
        DBCrawlerSyncUtil.deleteStaticCrawlerParam("SQL_DUMB_FAILED");
    }

    
	/**
	 * Decides whether the patch tables should be wiped before syncing. It returns false in SAS
	 * mode, when proxyType is 0, or when any check throws; otherwise a low patch count or
	 * incomplete module definitions return true.
	 */
	public static boolean isFullSyncRequired() {
		boolean isFullSyncInprogress = false;
		if (!CustomerInfoUtil.isSAS()) {
			try {
				// With proxyType 0 none of the checks below run and the result stays false.
				if (DownloadManager.getInstance().proxyType != 0) {
					String countStr = EPMPatchUtil.getInstance().getAllPatchesCount();
					// Count "NA" skips the count test, "57" sets the flag because it is below 100,
					// and "250" falls through to the definition check. A null or non-numeric count
					// throws inside the try, which leaves the result false.
					if (!countStr.equalsIgnoreCase("NA") && Integer.valueOf(countStr).intValue() < 100) {
						isFullSyncInprogress = true;
					} else {
						// The four module definitions are read together. A full sync is needed
						// when none of them has a row, or when any row found has
						// DEFINITION_VERSION -1.
						String[] defNames = {"windows-details", "mac-details", "linux-details", "softwaremgmt-details"};
						Criteria defNameCriteria = new Criteria(new Column("DefinitionMetaData", "DEFINITION_NAME"), defNames, QueryConstants.IN);
						DataObject dataObject = DataAccess.get("DefinitionMetaData", defNameCriteria);
						if (dataObject != null && !dataObject.isEmpty()) {
							Criteria versionCriteria = new Criteria(new Column("DefinitionMetaData", "DEFINITION_VERSION"), -1, QueryConstants.EQUAL);
							Iterator iter = dataObject.getRows("DefinitionMetaData", versionCriteria);
							if (iter.hasNext()) {
								isFullSyncInprogress = true;
							}
						} else {								
							isFullSyncInprogress = true;
						}
						
					}
				}
			}
			catch (Exception e) {
				crsLogger.log(Level.SEVERE,"Error while updating version for full sync", e);
			}
		}
		return isFullSyncInprogress;
	}

	
	/**
	 * Fetches the update scan cab file named by the patch DB parameters into the client data
	 * folder, conditionally on the last stored modification time, and registers it in global
	 * metadata. It does nothing unless windows-udpate-enable is exactly "true".
	 */
	public void DownloadWUFile() {
		try {
			logger.log(Level.INFO, "DownloadWUFile");
			PatchUtil patchutil = PatchUtil.getInstance();
			DownloadManager downloadMgr = DownloadManager.getInstance();
			// Loads the proxy configuration before the download manager makes any request.
			patchutil.getProxyConfiguration();
			String IsWUEnabled = patchutil.getPatchDBParameter("windows-udpate-enable");
			if (IsWUEnabled != null && IsWUEnabled.equals("true")) {
				String downloadURL = patchutil.getPatchDBParameter("windows-update-url");
				String updatePath = patchutil.getPatchDBParameter("windows-update-path");
				String cabLocation = DCMetaDataUtil.getInstance().getClientDataDir() + File.separator + updatePath;
				Properties headers = new Properties();
				// The stored update-scan-cab value is sent as If-Modified-Since, so the server may
				// answer with status 10010, which the network device branch in downloadSQLData
				// logs as not modified.
				String time = SyMUtil.getSyMParameter("update-scan-cab");
				if (time != null) {
					headers.put("If-Modified-Since", time);
				}
				DownloadStatus downloadStatus = downloadMgr.downloadFile(downloadURL, cabLocation, null, headers, new SSLValidationType[0]);
				// Every status other than 10010 updates the stored time (when the response carries
				// one), registers wsusscn2.cab in global metadata with replication order 4 and
				// status 0, and regenerates the metadata.
				if (downloadStatus.getStatus() != 10010) {
					String ifModifiedSince = downloadStatus.getLastModifiedTime();
					if (ifModifiedSince != null) {
						SyMUtil.updateSyMParameter("update-scan-cab", ifModifiedSince);
					}
					Properties metaDataProps = new Properties();
					metaDataProps.put("DATA_KEY", "windowsupdate");
					metaDataProps.put("DATA_FILE_NAME", "wsusscn2.cab");
					metaDataProps.put("ORDER_OF_REPLICATION", new Integer(4));
					metaDataProps.put("DATA_STATUS", new Integer(0));
					metaDataProps.put("DATA_FILE_PATH", "client-data/patch-resources");
					DCMetaDataUtil dcmetautil = DCMetaDataUtil.getInstance();
					dcmetautil.addOrUpdateGlobalMetaData(metaDataProps);
					dcmetautil.generateGlobalMetaData();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Runs the whole static sync for a bean prepared by updateTaskDetailsPreDownload. It resets
	 * crawler markers, optionally wipes the patch tables, downloads the required files under the
	 * "patch" running flag and, on success, runs the SQL, OS detection and upload-patches steps in
	 * that order. It returns the bean with statuses filled in, or the bean as it stood when an
	 * outer exception occurred.
	 */
	public PatchDBSyncBean performStaticSync(PatchDBSyncBean dbSyncProps) {
		syncHandler=DBSyncHandler.getInstance();
		// Shares the bean's module status map with the handler, so statuses recorded during module
		// sync land in that map; downloadSQLData copies the handler's map back into the bean at
		// its end.
		syncHandler.moduleSyncStatusCollector = dbSyncProps.getModulesExecutionStatus();
		String userName=dbSyncProps.getUserName(); 
		taskId=dbSyncProps.getTaskID();
		Properties prop = null;
		// 10008 is only a starting value; downloadAllRequiredFiles overwrites it before it is
		// read.
		int downloadStatus=10008;
		String updateType="PatchDBUpdate";
		DownloadManager.getInstance();
		try {
			// Clears two crawler markers left from a previous run before any download starts.
			DBCrawlerSyncUtil.deleteStaticCrawlerParam("CHECK_IS_MODIFIED");
			DBCrawlerSyncUtil.deleteStaticCrawlerParam("SAVE_LAST_CRS_DOWNLOAD_TIME");
			String oldCrawlerRostatus = PatchUtil.getPatchCrawlerParameter("RoSummaryEnabled");
			// A missing RoSummaryEnabled parameter is recorded on the bean as "true".
			oldCrawlerRostatus = Objects.isNull(oldCrawlerRostatus)?"true":oldCrawlerRostatus;
			dbSyncProps.setCrawlerRoStatus(oldCrawlerRostatus);
			
			PatchUtil.getInstance().initiateVulDBRemarks();
			PatchUtil.getInstance().addOrUpdateVulDBRemarksHash("CHECK_FOR_UPDATES", "Completed") ;
			// getPrevSyncTime returns a Long that is unboxed below. -1 means no previous sync and
			// triggers the full-sync branch; null would throw and end in the outer catch.
			Long lastSyncTime = PatchSummaryUtil.getInstance().getPrevSyncTime();
			dbSyncProps.setLastSyncTime(lastSyncTime);
			// When isSettingEnabled is true, the updatedb folder is removed and the module
			// versions and EnterprisePatchManager tables are reset without consulting the running
			// flag. The full-sync branch below is then skipped.
			if (RedhatSettingsUtil.getInstance().isSettingEnabled()) {
				logger.log(Level.INFO,"CN_SUPPORT_SERVER param enabled, going to delete updateDB folder");
				ApiFactoryProvider.getFileAccessAPI().deleteDirectory(UPDATE_DB_DIR);
				syncHandler.updateDBVersionForModules();
				syncHandler.updateDBVersionForScanModules();
				DCApiFactoryProvider.getPatchDBSyncApi().deleteAllTablesInModule("EnterprisePatchManager");
			} else if ((lastSyncTime.longValue() == -1L || isFullSyncRequired()) && !DCApiFactoryProvider.getPatchDBSyncApi().isSyncRunning("patch")) {
				DCApiFactoryProvider.getPatchDBSyncApi().setSyncRunning("patch", true);
				syncHandler.updateDBVersionForModules();
				logger.log(Level.SEVERE,"Last sync time is -1. Hence going to delete all table");
				DCApiFactoryProvider.getPatchDBSyncApi().deleteAllTablesInModule("EnterprisePatchManager");
				DCApiFactoryProvider.getPatchDBSyncApi().setSyncRunning("patch", false);
			}
			try {
				// The flag is taken again for the download and data phases. If another holder has
				// it, the task is marked COMPLETED with the "other process" remark and the sync is
				// flagged as skipped.
				if(!DCApiFactoryProvider.getPatchDBSyncApi().isSyncRunning("patch")){
					DCApiFactoryProvider.getPatchDBSyncApi().setSyncRunning("patch", true);
					dbSyncProps.setUpdateRunning(Boolean.TRUE);
	                SyncModule.setDownloadsFolder(updateType);
	                DBSyncDownloadUtilProvider dbSyncDownloadUtilProvider = PatchAPIFactoryProvider.getDownloadUtilProvider();
					// Only status 0 continues. Every other value marks the static sync as skipped
					// and clears dbupdate_inprogress, so later runs do not see an update in
					// progress.
					downloadStatus = dbSyncDownloadUtilProvider.downloadAllRequiredFiles(updateType, dbSyncProps);
					if(downloadStatus == 0){
						// Each step returns the same bean. The SQL step must come first, because
						// it sets up the handler, the temp folder and the execution statuses the
						// later steps and the caller read.
						dbSyncProps = downloadSQLData(dbSyncProps) ;
                        dbSyncProps = downloadOSDetectionDetails(dbSyncProps);
                        dbSyncProps = downloadUploadPatchesJSON(dbSyncProps);
					} else {	
							dbSyncProps.setStaticSyncSkipped(Boolean.TRUE);
							logger.info("Download Failed, Hence Stop DB Sync task");
							DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "false");
					}
				// Releases the flag after a normal finish. An exception inside this block skips
				// this line, but onException resets the flag on that path.
				DCApiFactoryProvider.getPatchDBSyncApi().setSyncRunning("patch", false);
				} else {
                      	remarks = "dc.patch.updatedb.Currently_some_other_process_is";
	            		prop=UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, I18N.getMsg(remarks, new Object[0]), userName);
	            		UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
	            		dbSyncProps.setStaticSyncSkipped(Boolean.TRUE);
	            }
			}
			catch (Exception excep) {
				onException(excep, userName);		
			}

			// Cleared whatever the download outcome, including the skipped and exception paths of
			// the inner block.
			DBCrawlerSyncUtil.updateStaticCrawlerParam("sql_sync_inprogress", "false");
			Boolean isScan = dbSyncProps.isScan();
			// Scan runs push a status refresh to the message board; other runs detach the task's
			// message board listener instead, provided a task id exists.
			if(isScan != null && isScan){
				UpdateDBTaskUtil.getInstance().sendToMessageBoard(taskId, "showScanStatus()");
			}
			else{
				 logger.log(Level.INFO,"Removing the MessageBoard Listener ");
				 if (taskId != null) {
					 MessageBoard.getInstance().removeListener(taskId);
				 }
			}
		}
		catch (Exception ex) {
	    	logger.log(Level.WARNING, "Caught exception from UpdateDBTask:", ex);
	    	return dbSyncProps;
	    }
	   finally {
	   	 // Runs on every exit, including the early return above, so the bean reports the update as
	   	 // no longer running.
	   	 dbSyncProps.setUpdateRunning(Boolean.FALSE);
		     // Thread-local sync folders are cleared except on the cloud platform.
		     if (!DCApiFactoryProvider.getPatchDBSyncApi().isCloudPlatform()) {
			     SyncModule.clearThreadLocals();
		     }
	   }
		return dbSyncProps;
	}

    /**
     * Brings OSDetection.json.gz into the client data folder, copied from the local updatedb tree
     * when proxyType is 3 or downloaded by key otherwise. OsVersionSyncStatus is set only when
     * that succeeded. Exceptions are logged and the bean is returned, so callers see no exception
     * from the body despite the throws clause.
     */
    public PatchDBSyncBean downloadOSDetectionDetails(PatchDBSyncBean dbSyncProps) throws Exception {
        try {
            	String clientDirPath  = DCMetaDataUtil.getInstance().getClientDataDir();
            	String destFile = clientDirPath + File.separator + "OSDetection.json.gz";
            	String paramName = "OSDetection_json_time";
	    		int proxyType = DownloadManager.getInstance().proxyType;
	    		boolean downloadSuccess = true;
            	
            	// With proxyType 3 nothing is downloaded; the file is copied from
            	// conf/CRSData/updatedb/dc-crs under the server.home system property.
            	if(proxyType==3){
            		logger.log(Level.INFO, "Inside OSDETECTION Copy Process");
            		String baseDir = System.getProperty("server.home")+ File.separator + "conf" + File.separator + "CRSData" + File.separator + 
    						"updatedb" + File.separator + "dc-crs" + File.separator + "OSDetection.json.gz";
            		// A failed copy clears the success flag. A successful copy leaves it true
            		// without adding the file to the database or bumping any version.
            		if(!ApiFactory.getFileAccessAPI().copyFile(baseDir, destFile)){
            			logger.log(Level.INFO, "OsDetection Copy FAILED");
            			downloadSuccess = false;
            			logger.log(Level.INFO, "Error in updateXMLToDB : Cannot move defenition file : " +destFile);
            		}else{
            			logger.log(Level.INFO, "OsDetection Copy Success");
            		}	            	
            		
            	}else{
            		downloadSuccess = true;
            		// The download is attempted only when the dbsync meta reports a version change
            		// for os-detection-gz.
            		if(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("os-detection-gz")) {
	                	String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam(paramName);
	                	Properties header = new Properties();
	                	// An empty stored time is treated like a missing one, so no conditional
	                	// header is sent.
	                	if (lastModifiedTime != null && (!lastModifiedTime.equals(""))) {
	                		header.put("If-Modified-Since", lastModifiedTime);
	                	}
	                	
	                    DMSDownloadEvent dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("os-detection-gz", destFile, true, null, header);
	                    DownloadStatus downloadStatus = null;
	                    if (dmsDownloadEvent != null) {
	                    	downloadStatus = dmsDownloadEvent.getDownloadStatus();
	                    }
	                    // Status 0 keeps success true. The file is added to the database under
	                    // OSVersionBlockID and the server version is bumped only when the response
	                    // carried a Last-Modified time.
	                    if(downloadStatus != null && downloadStatus.getStatus() == 0) {
	                        String lastModified = downloadStatus.getLastModifiedTime();
	                        if (lastModified != null) {
	                            DBCrawlerSyncUtil.updateStaticCrawlerParam(paramName, lastModified);
	                            DCApiFactoryProvider.getPatchDBSyncApi().addStaticFileToDB(destFile, "OSVersionBlockID");
	                            PatchDownloadRequestHandlerUtil.updateVersionInServer("os-detection-gz"); 
		                    }
	                    }  else {
	                    	downloadSuccess = false;
	                    }
	                    // The copy to the updatedb folder also runs for status 10010, where the
	                    // local file was left unchanged; other failures skip it.
	                    if(downloadSuccess ||(downloadStatus != null && downloadStatus.getStatus()==10010)){
	                        String outFilePath = UPDATE_DB_DIR + File.separator + "dc-crs" + File.separator + "OSDetection.json.gz";
	                        if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(
	                                destFile, outFilePath, true))
	                        {
	                            logger.log(Level.INFO,"CN_SUPPORT_SERVER - Copied OSDetection.json.gz from client-data to updateDB folder");
	                        }
	                    }
	                }
	            			else{
	                			logger.log(Level.INFO,"OS Detection json file was not downloaded due to no version change in dbsync-meta.");
	                			downloadSuccess = false;
	                			String outFilePath = UPDATE_DB_DIR + File.separator + "dc-crs" + File.separator + "OSDetection.json.gz";
	                			if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(
	                					destFile, outFilePath, true))
	                			{
	                				logger.log(Level.INFO,"CN_SUPPORT_SERVER - Copied OSDetection.json.gz from client-data to updateDB folder");
	                			}
	                		}
            	}   
            	if(downloadSuccess){
			 	dbSyncProps.setOsVersionSyncStatus(true);
		 	}	
        } catch (Exception ex) {
            logger.log(Level.WARNING,"error occurred when downloading OSDetection.json",ex);
        }

         return dbSyncProps;
    }

    /**
     * Same flow as downloadOSDetectionDetails for upload-patches.json, recorded under
     * UploadPatchesBlockID and tracked by the UploadedPatches_json_time parameter. Its outcome
     * sets UploadPatchesJSONSyncStatus.
     */
    public PatchDBSyncBean downloadUploadPatchesJSON(PatchDBSyncBean dbSyncProps) throws Exception {
        try {
            	String clientDirPath  = DCMetaDataUtil.getInstance().getClientDataDir();
            	String destFile = clientDirPath + File.separator + "upload-patches.json";
	    		String baseDir = System.getProperty("server.home")+ File.separator + "conf" + File.separator + "CRSData" + File.separator + 
					"updatedb" + File.separator + "dc-crs" + File.separator + "upload-patches.json";
	    		String paramName = "UploadedPatches_json_time";
	    		int proxyType = DownloadManager.getInstance().proxyType;
	    		boolean downloadSuccess = true;
            	
            	// With proxyType 3 the file is copied from the local updatedb tree; success leaves
            	// the flag true with no database update.
            	if(proxyType==3){
            		logger.log(Level.INFO, "Inside uploadPatches JSON Copy Process");
            		if(!ApiFactory.getFileAccessAPI().copyFile(baseDir, destFile)){
            			logger.log(Level.INFO, "UploadPatches JSON Copy FAILED");
            			downloadSuccess = false;
            			logger.log(Level.INFO, "Error in updateXMLToDB : Cannot move defenition file : " +destFile);
            		}else{
            			logger.log(Level.INFO, "UploadPatches JSON Copy Success");
            		}	            	
            		
            	}else{
            		downloadSuccess=true;
            		// Download happens only when the dbsync meta reports a version change for
            		// upload-patches.
            		if(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("upload-patches")) {
	                	String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam(paramName);
	                	Properties header = new Properties();
	                	if (lastModifiedTime != null && (!lastModifiedTime.equals("")))	{
	                		header.put("If-Modified-Since", lastModifiedTime);
	                	}
	                	
	                    DMSDownloadEvent dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("upload-patches", destFile, true, null, header);
	                    DownloadStatus downloadStatus = null;
	                    if (dmsDownloadEvent != null) {
	                    	downloadStatus = dmsDownloadEvent.getDownloadStatus();
	                    }
	                    // Status 0 counts as success; the database entry and version bump
	                    // additionally need a Last-Modified time in the response.
	                    if(downloadStatus != null && downloadStatus.getStatus() == 0) {
	                        String lastModified = downloadStatus.getLastModifiedTime();
	                        if (lastModified != null) {
	                            DBCrawlerSyncUtil.updateStaticCrawlerParam(paramName, lastModified);
	                            DCApiFactoryProvider.getPatchDBSyncApi().addStaticFileToDB(destFile, "UploadPatchesBlockID");
	                            PatchDownloadRequestHandlerUtil.updateVersionInServer("upload-patches"); 
		                    }
	                    }  else {
	                    	downloadSuccess = false;
	                    }
	                }else{
	                	downloadSuccess = false;
	                	logger.log(Level.INFO,"Upload patches file download skipped due to no version change in dbsync-meta json");
	                }
            	}   
            	if(downloadSuccess){
			 	dbSyncProps.setUploadPatchesJSONSyncStatus(true);
		 	}
		 	// Unlike the OS detection method, this copy to the updatedb folder is attempted in
		 	// every case, including proxyType 3, failed downloads and skipped downloads.
		 	String outFilePath = UPDATE_DB_DIR + File.separator + "dc-crs" + File.separator + "upload-patches.json";			
			if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(
	                destFile, outFilePath, true))
	            {
	                logger.log(Level.INFO,"CN_SUPPORT_SERVER - Copied upload-patches.json from client-data to updateDB folder");
	            }
        } catch (Exception ex) {
            logger.log(Level.WARNING,"error occurred when downloading OSDetection.json",ex);
        }

         return dbSyncProps;
    }

	@SuppressWarnings("null")
	private PatchDBSyncBean downloadSQLData(PatchDBSyncBean dbSyncProps) {
		HashMap lastReleaseTimeMap=new HashMap();
		Properties prop=new Properties();
		PatchUtil patchUtil= PatchUtil.getInstance();
		DataInputStream in=null;
		PackageCRSStatusListenerImp msgListner=dbSyncProps.getMsgListner();
		// Stays -1 unless the module chain runs; it mirrors executionStatus once the chain ends.
		int completeExecutionStatus=-1;
		List syncList = new ArrayList();
		String windowslastReleaseTime = DBCrawlerSyncUtil.getInstance().getStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME");
		String maclastReleaseTime = DBCrawlerSyncUtil.getInstance().getStaticCrawlerParam("MAC_LAST_RELEASE_TIME");
		String linuxlastReleaseTime = DBCrawlerSyncUtil.getInstance().getStaticCrawlerParam("LINUX_LAST_RELEASE_TIME");
		Properties syncResult = new Properties();
		boolean isNetworkDevicesEnabled = false;
		try
		{
			// Each platform's last release time comes from its crawler parameter when present.
			// Otherwise the maximum UPDATED value of PatchDetails for that PLATFORM_ID (1, 2 or 3
			// below) is stored back as the parameter. When both are absent, the platform gets no
			// entry in the map.
			if (windowslastReleaseTime == null) {
				Long windowslastReleasedTime = null;
				Criteria cri1 = new Criteria(new Column("PMPatchType","PLATFORM_ID"), new Integer(1), QueryConstants.EQUAL);
				windowslastReleasedTime =  (Long)PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
				if(windowslastReleasedTime != null){
					DBCrawlerSyncUtil.getInstance().updateStaticCrawlerParam("WINDOWS_LAST_RELEASE_TIME", windowslastReleasedTime.toString());
					lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleasedTime.toString());
				}
			} else {
				lastReleaseTimeMap.put("WINDOWS_LAST_RELEASE_TIME", windowslastReleaseTime);
			} 
			if (maclastReleaseTime == null) {
				Long maclastReleasedTime = null;
				Criteria cri1 = new Criteria(new Column("PMPatchType","PLATFORM_ID"), new Integer(2), QueryConstants.EQUAL);
				maclastReleasedTime =  (Long)PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
				if(maclastReleasedTime != null){
					DBCrawlerSyncUtil.getInstance().updateStaticCrawlerParam("MAC_LAST_RELEASE_TIME", maclastReleasedTime.toString());
					lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME", maclastReleasedTime.toString());
				}
			} else {
				lastReleaseTimeMap.put("MAC_LAST_RELEASE_TIME", maclastReleaseTime);
			} 
			if (linuxlastReleaseTime == null) {
				Long linuxlastReleasedTime = null;
				Criteria cri1 = new Criteria(new Column("PMPatchType","PLATFORM_ID"), new Integer(3), QueryConstants.EQUAL);
				linuxlastReleasedTime =  (Long)PatchUtil.getInstance().getMaxOfValue(EPMDataProvider.getInstance().getPatchDetailsMaxQuery(), "PatchDetails", "UPDATED", cri1);
				if(linuxlastReleasedTime != null){
					DBCrawlerSyncUtil.getInstance().updateStaticCrawlerParam("LINUX_LAST_RELEASE_TIME", linuxlastReleasedTime.toString());
					lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME", linuxlastReleasedTime.toString());
				}
			} else {
				lastReleaseTimeMap.put("LINUX_LAST_RELEASE_TIME", linuxlastReleaseTime);
			} 
		} catch(Exception ex){
			ex.printStackTrace();
		}
		dbSyncProps.setLastReleaseTimeMap(lastReleaseTimeMap);
		
		// Seeded from the highest SUPPORTEDTIME only when no value was stored before; an existing
		// value is left as it is.
		String lastPatchSupportTime = SyMUtil.getSyMParameter("LAST_PATCH_SUPPORT_TIME");
		if (lastPatchSupportTime == null) {
	      Long lastPatchSupportedTime = null;
	      try {
				lastPatchSupportedTime =  (Long)DBUtil.getMaxOfValue("PatchDetails", "SUPPORTEDTIME", (Criteria)null);
				if(lastPatchSupportedTime != null){
					SyMUtil.updateSyMParameter("LAST_PATCH_SUPPORT_TIME", lastPatchSupportedTime.toString());
				}
	      } catch (Exception ex) {
	        ex.printStackTrace();
	      } 
    	}
  
     // Same seeding for applications, from DCSupportedApplications; a failure is printed and the
     // sync continues.
     String lastApplicationSupportTime = SyMUtil.getSyMParameter("LAST_APPLICATION_SUPPORT_TIME");
     if (lastApplicationSupportTime == null) {
       Long lastApplicationSupportedTime = null;
       try {
         lastApplicationSupportedTime = (Long)DBUtil.getMaxOfValue("DCSupportedApplications", "SUPPORTEDTIME", (Criteria)null);
         if (lastApplicationSupportedTime != null) {
           SyMUtil.updateSyMParameter("LAST_APPLICATION_SUPPORT_TIME", lastApplicationSupportedTime.toString());
         }
       }
       catch (Exception ex) {
         ex.printStackTrace();
       }
     }
     
     // Moves the latest update time into PREVIOUS_DB_UPDATED_TIME before this run can overwrite
     // it; an empty or missing value becomes "--".
     String lastSyncTime = patchUtil.getPatchReportParameter("LATEST_DB_UPDATED_TIME");
 		if(lastSyncTime!= null && ! (lastSyncTime.equals(""))){
 			patchUtil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", lastSyncTime);
 		}else{
 			patchUtil.updatePatchReportParameter("PREVIOUS_DB_UPDATED_TIME", "--");
 		}
		try
		{
			  // Clears the previous run's error details and counts, so a failure in this run
			  // reports only its own values.
			  patchUtil.deletePatchReportParam("LAST_UPDATE_ERROR_CODE");
			  patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_KEY");
			  patchUtil.deletePatchReportParam("LAST_DB_UPDATE_ERROR_MSG_ARGS");
			  patchUtil.deletePatchReportParam("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL");
			  patchUtil.deletePatchReportParam("PATCH_COUNT");
			  patchUtil.deletePatchReportParam("APPLICATIONS_COUNT");
			  
			  patchUtil.deleteSeverityCount();
			  patchUtil.deleteTypeCount();
			  patchUtil.deletePlatformCount();
			  
		      // The handler is reused for every module; initSynchHnd is called before each module
		      // sync below with that module's update name.
		      syncHandler.initSynchHnd("PatchDBUpdate");
		      
			  int proxyType = DownloadManager.getInstance().proxyType;
			  
	          SyncModule.setTempFolder("patch-temp-data");
	          // Except with proxyType 3, stale temp data is deleted before syncing. With proxyType
	          // 3 the temp folder is kept here and in the finally block, which deletes it only for
	          // other proxy types.
	          if (proxyType != 3) {
	              DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getTempFolder());
			  } else {
	        	  //reset module versions and clear the patch tables for a full sync
	        	  syncHandler.updateDBVersionForModules();
	        	  DCApiFactoryProvider.getPatchDBSyncApi().deleteAllTablesInModule("EnterprisePatchManager");
	          }
	          syncHandler.deletePatchDataFolder();
		        
			  
			  // A bean without a listener gets a fresh one, so progress is still reported under
			  // "patchdetails" when the caller supplied none.
			  if(msgListner == null){
			  	 msgListner = new PackageCRSStatusListenerImp();
			  }
		      syncHandler.addListner(msgListner);
		      msgListner.setModuleName("patchdetails");
		      // Fetching the meta XML into the temp folder gates the whole module chain; any
		      // status other than 0 goes to the connection failure branch at the end.
		      int downloadStatus =dbSyncDownloadUtil.getCRSMetaXML(SyncModule.getTempFolder());
		      if(downloadStatus == 0){
				int executionStatus = 0;  
		    	// Every enable flag is fixed at true, so each block guarded by them runs whenever
		    	// its status gate allows.
		    	Boolean enable_win_os_updates =  true;
		    	Boolean enable_win_tp_updates =  true;
		    	
		    	Boolean enable_mac_os_updates =  true;
		    	Boolean enable_mac_tp_updates =  true;
		    	
		    	Boolean enable_linux_os_updates =  true;
		    	Boolean enable_linux_tp_updates =  true;
		    	
		    	Boolean enable_networkdevice_updates =  true;
		    	
		    	isNetworkDevicesEnabled = NetworkDevicesUtil.getInstance().isNetworkDevicesEnabled();
		    	
		    	if(enable_win_os_updates || enable_win_tp_updates){
		    		String module = "windows-details"; 
		    		// The Windows result is taken as it is, while each later platform module only
		    		// replaces executionStatus when its own result is not 1. A result of 0 or 1
		    		// lets the chain go on; for example, Windows 0, mac 1 and Linux 4 leave
		    		// executionStatus 4, so software management, network devices and everything
		    		// after them are skipped.
		    		executionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
		    		syncResult = syncHandler.getModuleSyncResult(module);
		    		if(executionStatus==0){			    	
			    		Properties props =  new Properties();
			    		// Each successful module adds a {platform, flavorId "0"} entry to
			    		// syncList; software management reuses platform 1 and network devices use
			    		// 4.
			    		props.setProperty("platform",String.valueOf(1));
			    		props.setProperty("flavorId","0");
			    		syncList.add(props);
		    		}		    		
		    	}
		    	if(executionStatus == 0 || executionStatus == 1){
		    		if(enable_mac_os_updates || enable_mac_tp_updates){
		    			syncHandler.initSynchHnd("MacPatchDBUpdate");
		    			String module = "mac-details"; 
		    			int macExecutionstatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
			    		if(macExecutionstatus==0){			    	
				    		Properties props =  new Properties();				    		
				    		props.setProperty("platform",String.valueOf(2));
				    		props.setProperty("flavorId","0");
				    		syncList.add(props);
			    		}
			    		if(macExecutionstatus!=1){
				    		executionStatus = macExecutionstatus;
				    		syncResult = syncHandler.getModuleSyncResult(module);
			    		}
		    		}
		    	}
		    	if(executionStatus == 0 || executionStatus == 1){
		    		if(enable_linux_os_updates || enable_linux_tp_updates){
		    			syncHandler.initSynchHnd("LinuxPatchDBUpdate");
		    			String module = "linux-details"; 
		    			int linuxExecutionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
			    		if(linuxExecutionStatus==0){			    	
				    		Properties props =  new Properties();
				    		props.setProperty("platform",String.valueOf(3));
				    		props.setProperty("flavorId","0");
				    		syncList.add(props);
				    		// Whitelisted domains for Linux dependencies are synced only after a
				    		// successful Linux module and only outside SAS.
				    		if (!CustomerInfoUtil.isSAS()) {
				    			EPMPatchUtil.syncWhiteListedDomainForLinuxDependency();
				    		}
			    		}
			    		if(linuxExecutionStatus!=1){
				    		executionStatus = linuxExecutionStatus;
				    		syncResult = syncHandler.getModuleSyncResult(module);
			    		}
					} 
		    	}
		    	if(executionStatus == 0 || executionStatus == 1){
		    			syncHandler.initSynchHnd("SoftwareMgmtDBUpdate");
		    			String module = "softwaremgmt-details"; 
			    		int softmgmtExecutionstatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
			    		// The software management result is stored on the bean whatever its value.
			    		dbSyncProps.setSoftmgmtExecutionstatus(softmgmtExecutionstatus);
			    		if(softmgmtExecutionstatus==0){	
				    		Properties props =  new Properties();
				    		props.setProperty("platform",String.valueOf(1));
				    		props.setProperty("flavorId","0");
				    		syncList.add(props);
				    		// populatePackagetoSoftwarerel runs only when is_swupdates_for_pkgs is
				    		// "false" in any case; the parameter is then set to "true", so later
				    		// syncs skip it.
				    		String isPopulated = SyMUtil.getSyMParameter("is_swupdates_for_pkgs");
				    		if(isPopulated != null && isPopulated.equalsIgnoreCase("false")) {
				    			SWPackageUtil.getInstance().populatePackagetoSoftwarerel();
				    			SyMUtil.updateSyMParameter("is_swupdates_for_pkgs", String.valueOf(true));
				    		}
				    		
				    		// populateSoftwareToPackageName runs when poulate_swname_for_packages
				    		// is "true"; the parameter is then deleted, so it runs once per
				    		// request.
				    		String isSWNamePopulated = SyMUtil.getSyMParameter("poulate_swname_for_packages");
				    		if(isSWNamePopulated != null && isSWNamePopulated.equalsIgnoreCase("true")) {
				    			SWPackageUtil.getInstance().populateSoftwareToPackageName();
				    			SyMUtil.deleteSyMParameter("poulate_swname_for_packages");
				    		}
			    		}
			    		if(softmgmtExecutionstatus!=1){
				    		executionStatus = softmgmtExecutionstatus;
				    		syncResult = syncHandler.getModuleSyncResult(module);
			    		}
		    	}
		    	// Keeps -1 when network devices are not synced; that value is later stored on the
		    	// bean as it is.
		    	int networkdevExecutionstatus = -1;
		    	if(!CustomerInfoUtil.getInstance().isSAS && isNetworkDevicesEnabled && (executionStatus == 0 ||executionStatus == 1) && enable_networkdevice_updates){
		    		syncHandler.initSynchHnd("NetworkDeviceDBUpdate");
		    		networkdevExecutionstatus = syncHandler.synchorinizeModule("ncm-details", SyncModule.getTempFolder());
		    		// Written straight into the handler's shared status collector, which ends up
		    		// in the bean's module status map.
		    		syncHandler.moduleSyncStatusCollector.put("ncm-details", networkdevExecutionstatus);
			    	if(networkdevExecutionstatus==0){	
			    		Properties props =  new Properties();
			    		props.setProperty("platform",String.valueOf(4));
			    		props.setProperty("flavorId","0");
			    		syncList.add(props);
			    	}
			    	if(networkdevExecutionstatus!=1){
			    		executionStatus = networkdevExecutionstatus;
			    	}
		    	}
		    	dbSyncProps.setSyncList(syncList);
		    	int windowsexecutionStatus = -1;
		    	// Everything in this block runs only when the platform chain ended with 0 or 1.
		    	// syncForProductionServer then replaces executionStatus outright, even a 1, before
		    	// the scan modules are added.
		    	if(executionStatus == 0 || executionStatus == 1) {
		    		executionStatus = syncHandler.syncForProductionServer(SyncModule.getTempFolder(), dbSyncProps);

		    		if(enable_win_os_updates || enable_win_tp_updates){
				    	syncHandler.initSynchHnd("PatchScan");
				    	String module = "patch-scan-details-gunzip"; 
				    	// The Windows scan result is always stored on the bean. It replaces
				    	// executionStatus only when it is not 1 and the current status is still 0
				    	// or 1, so the first failure in the chain is the one kept.
				    	windowsexecutionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
				    	dbSyncProps.setWindowsexecutionStatus(windowsexecutionStatus);
					    if(windowsexecutionStatus != 1 ){
					    	if(executionStatus == 0 || executionStatus == 1){
					    		executionStatus = windowsexecutionStatus;
					    		syncResult = syncHandler.getModuleSyncResult(module);
					    	}
						}
		    		}

				    // The vulnerability, server detection and misconfiguration modules do not
				    // change executionStatus. A result other than 1 only overwrites the bean's
				    // Windows status, so the last such result wins and decides the antivirus sync
				    // further down.
				    if(enable_win_os_updates || enable_win_tp_updates){
					    syncHandler.initSynchHnd("VulScan");
					    int vulWindowsExeStatus = syncHandler.synchorinizeModule("vulnerable-scan-data-gunzip", SyncModule.getTempFolder());
					    if(!(vulWindowsExeStatus == 1)) {
					   		dbSyncProps.setWindowsexecutionStatus(vulWindowsExeStatus);
					   	}
				    }

				    if(enable_win_os_updates || enable_win_tp_updates){
					    syncHandler.initSynchHnd("ServerDetectionChecks");
					    int vulWindowsExeStatus = syncHandler.synchorinizeModule("ServerDetectionChecks", SyncModule.getTempFolder());
					    if(!(vulWindowsExeStatus == 1)) {
					   		dbSyncProps.setWindowsexecutionStatus(vulWindowsExeStatus);
					   	}
				    }

					    if(enable_win_os_updates || enable_win_tp_updates){
					    syncHandler.initSynchHnd("MisconfigEngine");
					    int vulWindowsExeStatus = syncHandler.synchorinizeModule("MisconfigEngine", SyncModule.getTempFolder());
					    if(!(vulWindowsExeStatus == 1)) {
					   		dbSyncProps.setWindowsexecutionStatus(vulWindowsExeStatus);
					   	}
				    }

				    if(!CustomerInfoUtil.getInstance().isSAS && isNetworkDevicesEnabled && enable_networkdevice_updates){
				    	
				    	// networkdevExecutionstatus here is the ncm-details result from above;
				    	// this branch uses the same conditions apart from the status gate.
				    	dbSyncProps.setNetworkDeviceexecutionStatus(networkdevExecutionstatus);
				    	syncHandler.initSynchHnd("NetworkDeviceScan");
					    int networkdevicescandataExecutionStatus = syncHandler.synchorinizeModule("networkdevice-scan-data-gunzip", SyncModule.getTempFolder());
					    syncHandler.moduleSyncStatusCollector.put("networkdevice-scan-data-gunzip", networkdevicescandataExecutionStatus);
					    
					    String outFileName = DCMetaDataUtil.getInstance().getClientDataParentDir()+ File.separator + "client-data" + File.separator + "nwdevice-resources" + File.separator+ "NetworkDeviceScanData.json";
					    String sysOidFileName = DCMetaDataUtil.getInstance().getClientDataParentDir()+ File.separator + "client-data" + File.separator + "nwdevice-resources" + File.separator+ "NetworkDeviceSysOid.json";
					    String scanCommandFileName = DCMetaDataUtil.getInstance().getClientDataParentDir()+ File.separator + "client-data" + File.separator + "nwdevice-resources" + File.separator+ "NetworkDeviceScanCommand.json";
					    FileWriter sysOidFile = null;
						FileWriter scanCommandFile = null;
						boolean success = false;
					    int statusCode = 10008;
						try {
							// The request carries tracking properties as form data, no-cache
							// headers, and If-Modified-Since from the stored time when one is
							// present.
							Properties formData =  DCApiFactoryProvider.getDCUtilAccessAPI().getTrackingProps();
				            Properties headers = new Properties();
				            headers.put("Pragma", "no-cache");
				            headers.put("Cache-Control", "no-cache");
				            
			                String oldLastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("networkdevice_scandata_last_modified_time");
			                if (oldLastModifiedTime != null && (!oldLastModifiedTime.equals(""))) {
			                	headers.put("If-Modified-Since", oldLastModifiedTime);
			                }
						    DMSDownloadEvent downloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("network-device-scandata", outFileName, true, formData, headers);
						    DownloadStatus scandatadownloadStatus = null;
						    // statusCode keeps its starting 10008 when no event comes back, which
						    // ends in the download-failed log below.
						    if(downloadEvent != null) {
						    	scandatadownloadStatus = downloadEvent.getDownloadStatus();
						    	statusCode = scandatadownloadStatus.getStatus();
						    } 
							
						   if (statusCode == 0) {
							 // Only status 0 opens both writers, with append false, so each
							 // successful run rewrites NetworkDeviceSysOid.json and
							 // NetworkDeviceScanCommand.json from scratch.
							 sysOidFile = new FileWriter(sysOidFileName, false);
						     scanCommandFile = new FileWriter(scanCommandFileName, false);
							 JSONArray nwDeviceSysOidObj = null;JSONArray nwVendorObj = null;JSONArray nwVendorDeviceObj =null;
							 JSONArray nwDevicePersonalityObj = null;JSONArray nwDeviceCliLoginObj = null;JSONArray nwPersonalityObj = null;JSONArray nwProtocolCombObj = null;
							 JSONArray nwProtocolObj= null;JSONArray nwProtocolInfoObj= null;JSONArray nwRecordInfoObj= null;JSONArray nwCliCommandObj= null;JSONArray nwCliInputRecordObj= null;
							 JSONParser jsonParser = new JSONParser();
							 byte[] jsonFileAsByte = null;
							 logger.log(Level.INFO,"parsing the scan data json");
							 
							 // The downloaded file is read back and decoded with the platform
							 // default charset. A null read gives an empty JSONObject, and every
							 // section lookup then yields null.
							 jsonFileAsByte = ApiFactory.getFileAccessAPI().readFileContentAsArray(com.me.devicemanagement.framework.server.util.DCMetaDataUtil.getInstance().getClientDataParentDir()+ File.separator + "client-data" + File.separator + "nwdevice-resources" + File.separator+ "NetworkDeviceScanData.json");
							 String filecontent = null;
							 if(jsonFileAsByte != null){
								filecontent = new String(jsonFileAsByte);	
							 }
							 JSONObject scanDataJObj = null;
						     if(filecontent != null ){
						    	scanDataJObj = (JSONObject) jsonParser.parse(filecontent);
						     }
						     else{
						    	scanDataJObj = new JSONObject();
						     }
						     
						     // The sysOid file gets three sections: NWDeviceSysOID, NWVendor and
						     // NWVendorDevice. A section missing from the download is written as
						     // null.
						     nwDeviceSysOidObj = (JSONArray) scanDataJObj.get("NWDeviceSysOID");
							 HashMap sysOidJson = new HashMap();
							 sysOidJson.put("NWDeviceSysOID", nwDeviceSysOidObj);
							
							 nwVendorObj = (JSONArray) scanDataJObj.get("NWVendor");
							 sysOidJson.put("NWVendor", nwVendorObj);
							 
							 nwVendorDeviceObj = (JSONArray) scanDataJObj.get("NWVendorDevice");
							 sysOidJson.put("NWVendorDevice", nwVendorDeviceObj);
							 
							 String sysOidJsonString = new JSONObject(sysOidJson).toJSONString();
							 sysOidFile.write(sysOidJsonString);
							 
							 // The remaining nine sections, NWDevicePersonality through
							 // CLIInputRecord, go to the scan command file under the same key
							 // names.
							 nwDevicePersonalityObj = (JSONArray) scanDataJObj.get("NWDevicePersonality");
							 HashMap nwDeviceCommandObjJson = new HashMap();
							 nwDeviceCommandObjJson.put("NWDevicePersonality", nwDevicePersonalityObj);
							 
							 nwDeviceCliLoginObj = (JSONArray) scanDataJObj.get("NWCLILoginParams");
							 nwDeviceCommandObjJson.put("NWCLILoginParams", nwDeviceCliLoginObj);
							 
							 nwPersonalityObj = (JSONArray) scanDataJObj.get("NWPersonality");
							 nwDeviceCommandObjJson.put("NWPersonality", nwPersonalityObj);
							 
							 nwProtocolCombObj = (JSONArray) scanDataJObj.get("NWProtocolCombination");
							 nwDeviceCommandObjJson.put("NWProtocolCombination", nwProtocolCombObj);
							 
							 nwProtocolObj = (JSONArray) scanDataJObj.get("NWProtocol");
							 nwDeviceCommandObjJson.put("NWProtocol", nwProtocolObj);
							 
							 nwProtocolInfoObj = (JSONArray) scanDataJObj.get("ProtocolInformation");
							 nwDeviceCommandObjJson.put("ProtocolInformation", nwProtocolInfoObj);
							 
							 nwRecordInfoObj = (JSONArray) scanDataJObj.get("RecordInformation");
							 nwDeviceCommandObjJson.put("RecordInformation", nwRecordInfoObj);
							 
							 nwCliCommandObj = (JSONArray) scanDataJObj.get("CLICommand");
							 nwDeviceCommandObjJson.put("CLICommand", nwCliCommandObj);
							 
							 nwCliInputRecordObj = (JSONArray) scanDataJObj.get("CLIInputRecord");
							 nwDeviceCommandObjJson.put("CLIInputRecord", nwCliInputRecordObj);
							 
							 scanCommandFile.write(new JSONObject(nwDeviceCommandObjJson).toJSONString());							 
							 // success is set once both files are written but before they are
							 // flushed; the finally block relies on it to flush and close them.
							 success = true;
							 // The change marker is the current time in whole seconds (for
							 // example, 1234567890 ms gives 1234567). Master metadata is then
							 // regenerated for all customers.
							 DCMetaDataUtil.getInstance().addOrUpdateMasterMetaDataParamForAllCustomers("NetworkDeviceScanDataChanged", String.valueOf(System.currentTimeMillis() / 1000));
						     DCMetaDataUtil.getInstance().generateMasterMetaDataForAllCustomers();
						     // The new Last-Modified value is stored only when non-empty, so a
						     // response without one keeps the previous value for the next request.
						     String lastModifiedTime = scandatadownloadStatus.getLastModifiedTime();
						     if (lastModifiedTime != null && (!lastModifiedTime.equals("")))	{
						    	 DBCrawlerSyncUtil.updateStaticCrawlerParam("networkdevice_scandata_last_modified_time", lastModifiedTime);
                		     }
						     logger.log(Level.INFO, "Successfully Downloaded the  File : "+"crs/network-device/NetworkDeviceScanData.json");
						    } else {
						    	// 10010 is logged as not modified, and other codes, including the
						    	// starting 10008, as failed; neither path touches the two split
						    	// files.
						    	if (statusCode == 10010) {
								  logger.log(Level.INFO, "Downloaded File is not modified : "+"crs/network-device/NetworkDeviceScanData.json");
						        } else {
						          logger.log(Level.INFO, " Download Failed for  File : "+"crs/network-device/NetworkDeviceScanData.json");
					            }

						    }
							
						 }catch (Exception ee) {
							ee.printStackTrace();
						 }finally{
							 // On success the writers are flushed and closed here. The existence
							 // check looks at the downloaded file, not at the two written ones.
							 if(success){
								 try{
									File uFile = new File(outFileName);
									sysOidFile.flush();
									sysOidFile.close();
									scanCommandFile.flush();
									scanCommandFile.close();
									if (!uFile.exists()) {
										logger.log(Level.WARNING, "Copying crs/network-device/NetworkDeviceScanData.json to local file system is failed.");
								    } else {
								    	logger.log(Level.WARNING, "Copying crs/network-device/NetworkDeviceScanData.json to local file system is success.");
								    }
								 }catch (Exception ee) {
									ee.printStackTrace();
								 }
							 } else {
								 // After a failure each opened writer is closed in its own try, so
								 // one close failing does not skip the other.
								 try{ if(sysOidFile != null) sysOidFile.close(); }catch (Exception ee) {ee.printStackTrace();}
								 try{ if(scanCommandFile != null) scanCommandFile.close(); }catch (Exception ee) {ee.printStackTrace();}
							 }
						 }
					    // The scan data module result feeds executionStatus under the usual rule;
					    // the outcome of the JSON download itself does not change it.
					    if(executionStatus == 0 || executionStatus == 1){
							    if(!(networkdevicescandataExecutionStatus == 1)) {
							   		executionStatus = networkdevicescandataExecutionStatus;
							   	}
						   }
					    }

					
					  // Keeps -1 when the DLL sync throws. With the current status still 0 or 1,
					  // that -1 then replaces it and fails the sync.
					  int networkdevicedllExecutionStatus = -1;
				    	if(!CustomerInfoUtil.getInstance().isSAS && isNetworkDevicesEnabled && enable_networkdevice_updates){
				    		try {
						    	dbSyncProps.setNetworkDeviceexecutionStatus(networkdevExecutionstatus);
						    	syncHandler.initSynchHnd("NetworkDeviceDLLs");
						    	networkdevicedllExecutionStatus = syncHandler.synchorinizeModule("networkdevice-dll", SyncModule.getTempFolder());
							} catch (Exception e) {
								logger.log(Level.SEVERE,"Exception in NetworkDeviceDLL sync",e);
							}
					    	if(executionStatus == 0 || executionStatus == 1){
							    if(!(networkdevicedllExecutionStatus == 1)) {
							   		executionStatus = networkdevicedllExecutionStatus;
							   	}
					    	}
				    	}
				    
						if(enable_mac_os_updates || enable_mac_tp_updates){
					    	syncHandler.initSynchHnd("MacPatchScan");
					    	String module = "mac-patch-scan-details"; 
					    	// The mac scan result is always stored on the bean and follows the
					    	// usual replacement rule.
					    	int macExecutionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
						    dbSyncProps.setMacexecutionStatus(macExecutionStatus);
						    if(macExecutionStatus != 1 ){
						    	if(executionStatus == 0 || executionStatus == 1){
						    		executionStatus = macExecutionStatus;
						    		syncResult = syncHandler.getModuleSyncResult(module);
						    	}
							}
						}
						
						if(enable_linux_os_updates || enable_linux_tp_updates){
					    	syncHandler.initSynchHnd("LinuxPatchScan");
					    	String module = "linux-patch-scan-details-gunzip"; 
					    	int linuxexecutionStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
					    	// isOfflineMetaGenReq becomes TRUE whenever the Linux scan module
					    	// returns anything but 1, including 0, and is stored on the bean.
					    	Boolean isOfflineMetaGenReq = Boolean.FALSE;
						    if(linuxexecutionStatus != 1 ){
						    	isOfflineMetaGenReq = Boolean.TRUE;
						    	if(executionStatus == 0 || executionStatus == 1){
						    		executionStatus = linuxexecutionStatus;
						    		syncResult = syncHandler.getModuleSyncResult(module);
						    	}
							}
						    dbSyncProps.setOfflineMetaGenReq(isOfflineMetaGenReq );
						}
						// The Linux vulnerability scan and task engine modules run for their side
						// effects only; their results are ignored.
						if(enable_linux_os_updates || enable_linux_tp_updates)
                            {
                                syncHandler.initSynchHnd("LinuxVulScan");
                                syncHandler.synchorinizeModule("linux-vulnerable-patch-scan-details", SyncModule.getTempFolder());

                            }
						
						if(enable_linux_os_updates || enable_linux_tp_updates)
						{
						    syncHandler.initSynchHnd("LinuxTaskEngine");
						    syncHandler.synchorinizeModule("LinuxTaskEngine", SyncModule.getTempFolder());
						}
					    
						boolean enableExternalURL = true;

					    // enableExternalURL is fixed at true, so the three download detail modules
					    // always sync here, in order, under the usual replacement rule.
					    if (enableExternalURL || PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					      logger.log(Level.INFO, "Going to sync downloads zip");
					      String[] modulesToSync = {"patch-download-details", "mac-patch-download-details", "DS-crawler-details"};
					      for (String module : modulesToSync) {
								syncHandler.initSynchHnd(module);
								int syncStatus = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
								if (executionStatus == 0 || executionStatus == 1) {
									if (syncStatus != 1) {
										executionStatus = syncStatus;
										syncResult = syncHandler.getModuleSyncResult(module);
									}
								}
							}
					    }
					    // When direct download is disabled, EXTERNAL_TOOL_STATUS is decided here.
					    // If isChromeDriverTool returns true, the module is skipped and counted as
					    // 1, so the status is "success"; otherwise a module result of 0 or 1 gives
					    // "success" and anything else "failure". The rhyumcache module then syncs
					    // with its result ignored.
					    if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
					    int external_downloader_status;
					    if(isChromeDriverTool())
					    {
					    	external_downloader_status = 1;
					    }
					    else
					    {
					    	syncHandler.initSynchHnd("ExternalDownloader");
					    	external_downloader_status = syncHandler.synchorinizeModule("external-downloader", SyncModule.getTempFolder());
					    }
					    if (external_downloader_status == 0 || external_downloader_status == 1) {
							patchUtil.updatePatchReportParameter("EXTERNAL_TOOL_STATUS", "success");
						}else{
							patchUtil.updatePatchReportParameter("EXTERNAL_TOOL_STATUS","failure");
						}
					    syncHandler.initSynchHnd("RHYumCache");
					    syncHandler.synchorinizeModule("rhyumcache", SyncModule.getTempFolder());
					    }
					    // The repo list manager syncs on every pass through this block and its
					    // result does not affect executionStatus.
					    syncHandler.initSynchHnd("DCRepoListManager");
					    syncHandler.synchorinizeModule("DCRepoListManager", SyncModule.getTempFolder());
					    
					    try{
					    	// The antivirus sync runs only when the bean's Windows status is
					    	// exactly 0, that is, when the last non-1 result among the Windows
					    	// scan modules was 0. In SAS mode the quickUpdate time is cached only
					    	// when the antivirus status is 0.
					    	if(dbSyncProps.getWindowsexecutionStatus() == 0)
					    	{
					    		QuickUpdatesUtil quickUpdatesUtil=new QuickUpdatesUtil();
					    		dbSyncProps.setAvUpdateExecutionStatus(quickUpdatesUtil.staticAVSync(false));
					    	}
					    	if(CustomerInfoUtil.isSAS())
					    	{	
					    		if( dbSyncProps.getAvUpdateExecutionStatus() == 0)
					    		{
					    			CacheAccess.getMapImpl().StaticCache.key("LAST_DBSYNC_TIME").put("quickUpdate", String.valueOf(System.currentTimeMillis()));
					    		}
					    	}			    	
					    }catch(Exception e){
					    	e.printStackTrace();
					    }				    
					    
					    syncHandler.initSynchHnd("DriverDLL");
					    String module = "dcdriverupdates";
					    // The driver DLL and force-update results both feed executionStatus under
					    // the usual rule and are also stored on the bean.
					    int driverDll_status = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
					    if (executionStatus == 0 || executionStatus == 1) {
							if (driverDll_status != 1) {
								executionStatus = driverDll_status;
								syncResult = syncHandler.getModuleSyncResult(module);
							}
						}
					    
					    dbSyncProps.setDriverDll_status(driverDll_status);
					    
					    syncHandler.initSynchHnd("drvForceUpdateExe");
					    module = "drvforceupdate";
					    int drvforceupdate_status = syncHandler.synchorinizeModule(module, SyncModule.getTempFolder());
					    if (executionStatus == 0 || executionStatus == 1) {
							if (drvforceupdate_status != 1) {
								executionStatus = drvforceupdate_status;
								syncResult = syncHandler.getModuleSyncResult(module);
							}
						}
					    dbSyncProps.setDrvforceupdate_status(drvforceupdate_status);
					    
					    // The patch utils and trust agent modules run with their results ignored.
					    syncHandler.initSynchHnd("dcPatchUtilsDll");
					    syncHandler.synchorinizeModule("dcpatchutils", SyncModule.getTempFolder());
					    
					    syncHandler.initSynchHnd("TrustAgent");
					    syncHandler.synchorinizeModule("TrustAgent", SyncModule.getTempFolder());
					    // Outside SAS a domain validation task is started asynchronously with
					    // DBUpdateValidation "true"; this method does not wait for it.
					    if(!CustomerInfoUtil.getInstance().isSAS) {
					    	HashMap taskInfoMap = new HashMap();
					        taskInfoMap.put("taskName", "DomainValidationTask");
					        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
					        Properties userProps = new Properties();
					        userProps.put("DBUpdateValidation", "true");
					        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.me.devicemanagement.onpremise.server.util.DomainValidator", taskInfoMap,userProps);
					    }
		    		}
		    	
		    	// The final status goes to the bean. Below, 0 and 1 count as success and anything
		    	// else as failure, for which the last recorded module result is logged.
		    	completeExecutionStatus = executionStatus;
		    	dbSyncProps.setExecutionStatus(completeExecutionStatus);
		    	if(completeExecutionStatus==0 || completeExecutionStatus==1){
		    		// In a test-environment sync, definition and module metadata files are written
		    		// for the previous version and the time of that run is stored in seconds.
		    		if(TestEnvSync.isTestEnvSync()){
		            	crsLogger.log(Level.INFO, "Going to create xml files for DefinitionMetaData, LocalCRSModuleData, GlobalMetaData");
		            	TestEnvSync testEnvSync = new TestEnvSync();
		            	testEnvSync.createFileforPreviousVersion();
		            	DBCrawlerSyncUtil.updateStaticCrawlerParam("testsyncexecuted", Long.toString(System.currentTimeMillis()/1000));
		            }						
					// Except with proxyType 3, the downloads folder and dbsync-details.json are
					// offered to copyToInternetServerUpdateDBFolder, which only logs when it
					// reports true. The downloads folder is deleted afterwards.
					if (DownloadManager.proxyType != 3) {
						String sourcePath = System.getProperty("server.home") + File.separator + "conf" + File.separator + "dbsync-details.json";
						String internetServerDestPath = ApiFactoryProvider.getUtilAccessAPI().getServerHome() +File.separator + "updatedb" + File.separator + "dc-crs" + File.separator + "dbsync-details.json";
						
						if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(
                                BASE_DIR + SyncModule.getDownloadsFolder(), UPDATE_DB_DIR, false))
                        {
                            logger.log(Level.INFO,"CN_SUPPORT_SERVER - Copied patch downloads folder to updateDB folder");
                        }
						
						if (RedhatSettingsUtil.getInstance().copyToInternetServerUpdateDBFolder(
                                sourcePath, internetServerDestPath, true))
                        {
                            logger.log(Level.INFO,"CN_SUPPORT_SERVER - Copied dbsync-details.json to updateDB folder");
                        }
						
		            	DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getDownloadsFolder());
		            }
                        // The hidden product id cache is dropped after every successful sync, so
                        // it is rebuilt from the new data.
                        ApiFactory.getCacheAccessAPI().removeCache("HIDDEN_PRODUCT_ID_LIST", 2);

		    		crsLogger.log(Level.INFO, "Static Patch DB Sync completed successfully!!");
		    	}else{
		    		crsLogger.log(Level.INFO, "Static Patch DB Sync is failed");
		    		crsLogger.log(Level.INFO, "Result Props: {0}", syncResult);
		    	}
		      }else{
		    	    // Meta XML download failed: the sync status is set false, the failure is
		    	    // reported and the task is marked FAILED with the connection remark.
		    	    dbSyncProps.setSyncStatus(Boolean.FALSE);
		    	    remarks = "dc.patch.updatedb.Failed_to_Connect_to_central";
		    	    String userName=dbSyncProps.getUserName(); 
		            patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
		            UpdateDBTaskUtil.getInstance().showSyncFailedMsg();
			     	patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]"+remarks+"[/i18n]");
			     	prop=UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "FAILED", true, I18N.getMsg(remarks, new Object[0]), userName);
            		UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
            		PatchUtil.addOrUpdateVulDBRemarksHash("CONNECT_TO_SERVER", "Failed") ;
            		PatchUtil.addOrUpdateVulDBRemarksHash("Sync Status", "failed") ;
            		// syncResult is replaced with the crs-meta-data result and forced to failure,
            		// so the finally block publishes its error details.
            		syncResult = syncHandler.getModuleSyncResult("crs-meta-data");
            		syncResult.setProperty("LAST_UPDATE_STATUS", "dc.common.FAILURE");
		      }
		}
		catch (Exception ex) {
			ex.printStackTrace();
	    	logger.log(Level.INFO, "Error occured ", ex);
	    	String msg = "";
	    	if(ex.getMessage() != null)
	    	{	    		
	    		msg=ex.getMessage();
	    		msg=msg.replaceAll("\"", "\\\\\""); 
	    	}
            dbSyncProps.setUpdateRunning(Boolean.FALSE);	
	    	try {
                // An unexpected exception marks the task COMPLETED, not FAILED, with the localized
                // remark followed by the exception message; errors while reporting are printed and
                // swallowed.
                remarks = I18N.getMsg("dc.patch.updatedb.The_update_of_latest_patch", new Object[0])+ex.getMessage();
                String userName=dbSyncProps.getUserName();
               	prop=UpdateDBTaskUtil.getInstance().getUpdateDetailsProp(dbSyncProps.isScan(), "COMPLETED", true, remarks, userName);
        		UpdateDBTaskUtil.getInstance().updateTaskDetails(taskId, prop);
                patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
                DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, SyMUtil.getExceptionTrace(ex).toString(), true);
	   	        patchUtil.updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]"+ex.getMessage());
	   	        syncResult.setProperty("LAST_UPDATE_STATUS", "dc.common.FAILURE");
	   	      } catch (Exception ee) {
                ee.printStackTrace();
             } 
		}
	    finally {
	    	// Runs after success, failure or exception. The result is stored on the bean and, when
	    	// the bean's sync status is false, its LAST_UPDATE_* keys are copied into the report
	    	// parameters, with -1 or empty strings as defaults.
	    	dbSyncProps.setSyncResult(syncResult);
                    if(syncResult != null && !dbSyncProps.isSyncStatus()){
		    	patchUtil.updatePatchReportParameter("LAST_UPDATE_STATUS",syncResult.getProperty("LAST_UPDATE_STATUS"));
		    	patchUtil.updatePatchReportParameter("LAST_UPDATE_ERROR_CODE", syncResult.getProperty("LAST_UPDATE_ERROR_CODE", "-1"));
		    	patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_KEY", syncResult.getProperty("LAST_DB_UPDATE_ERROR_MSG_KEY", ""));
		    	patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_ERROR_MSG_ARGS", syncResult.getProperty("LAST_DB_UPDATE_ERROR_MSG_ARGS", ""));
		    	patchUtil.updatePatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", syncResult.getProperty("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", ""));
	    	 }
		    
			// Cleared on every exit so the next sync is not seen as in progress; the testsync
			// marker is reset only in a test-environment sync.
			DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "false");
			if (TestEnvSync.isTestEnvSync()) {
                DBCrawlerSyncUtil.updateStaticCrawlerParam("testsync", "false");
            }
			patchUtil.checkToShowSyncNowMsg();
			// The patch scan queue is resumed outside SAS.
			if(!CustomerInfoUtil.getInstance().isSAS()) {
				patchUtil.resumePatchScanQueue();
			}
			// The listener is completed and detached, whether the bean supplied it or it was
			// created above.
			if(msgListner != null){
				msgListner.completed();
		      	syncHandler.removeListner(msgListner);
			}
			
			// Matches the proxyType rule at the start: only non-3 proxy types delete the temp
			// folder.
			if(DownloadManager.proxyType != 3) {
          	DCApiFactoryProvider.getPatchDBSyncApi().deleteTempFolder(SyncModule.getTempFolder());
			}
          
			try{
				// Deployment stop files are checked only when the final status is exactly 0 (a
				// status of 1 skips the check); checkForPatches returning 1 or 2 sets the file
				// status true, and any other value sets it false.
				if(dbSyncProps.getExecutionStatus() == 0){
					logger.log(Level.INFO, "Updated Deployment File Status");
					DBSyncUtil dbSyncUtil = new DBSyncUtil();
					int status = dbSyncUtil.checkForPatches();
					if (status == 1 || status == 2) {
						dbSyncProps.setSyncFileStatus(true);
						logger.log(Level.INFO, "Deployment Stop file changes are to be performed.");
					} else {
						dbSyncProps.setSyncFileStatus(false);
						logger.log(Level.INFO, "No changes to be done in deployment stop files.");
					}
				}
			}catch(Exception e){
				logger.log(Level.SEVERE, "Exception occurred while proccessing files for deployment stop.", e);
			}
			// Error group priority is checked under the same exact-0 condition; a change marks the
			// bean for post-sync recalculation.
			if(dbSyncProps.getExecutionStatus() == 0)
            {
                logger.log(Level.INFO,"Checking EPM Error group priority change for server.");
                if(DeploymentTroubleshootingUtil.getInstance().checkIfPriorityChangedForTS())
                {
                    logger.log(Level.INFO,"Priority based recalculation is required for all collections.");
                    dbSyncProps.setPostSyncCalculationRequired(true);
                }
                else 
                {
                    logger.log(Level.INFO,"No priority change for EPM Error Group detected.");
                }
            }
		    try { if(in!=null) in.close();}catch(Exception ex){ex.printStackTrace();}

	    }
		// Runs after the finally block whatever the sync outcome; a failure here is only printed.
		try {
            DCApiFactoryProvider.getPatchDBSyncApi().resetDailyLogonCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Copies the handler's collected module statuses, including the network device entries,
		// back onto the bean for the caller.
		dbSyncProps.setModulesExecutionStatus(syncHandler.moduleSyncStatusCollector);
		return dbSyncProps;	
	}


	/**
	 * Shared failure path for the download phase. It first releases the "patch" running flag so a
	 * later sync is not blocked, then records failure status, sends the failure message with the
	 * stack trace and stores the report text with the exception message.
	 */
	private void onException(Exception excep, String userName) {
        DCApiFactoryProvider.getPatchDBSyncApi().setSyncRunning("patch", false);
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
        DCApiFactoryProvider.getPatchDBSyncApi().sendPatchDbSyncFailMsg(null, SyMUtil.getExceptionTrace(excep).toString(), true);
        PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_REPORT", "[i18n]dc.patch.updatedb.Failed_to_Update_the_Vulnerability_1[/i18n]" + excep.getMessage());
        excep.printStackTrace();
    }    
	
	/*To check whether external tool need to invoke or not*/
		private boolean isChromeDriverTool()
		{
    		// Returns true only when CHROME_TOOL_ACTIVE is "true" in any case. The org cache is
    		// checked first; on a miss the patch DB parameter is read and written to the cache,
    		// and a missing parameter is also written there, as null, and yields false.
    		boolean isSkipEnabled = false;
    		String skipChromeTool = CacheAccess.getStringImpl().OrgCache.key("CHROME_TOOL_ACTIVE").get();
    		if (skipChromeTool != null) {
    			isSkipEnabled = skipChromeTool.equalsIgnoreCase("true");
    		}
    		else
    		{
    			logger.log(Level.INFO, "Fetching Chrome Driver check from PatchDBDetails");
    			skipChromeTool = PatchUtil.getInstance().getPatchDBParameter("CHROME_TOOL_ACTIVE");
    			if (skipChromeTool != null) {
        			CacheAccess.getStringImpl().OrgCache.key("CHROME_TOOL_ACTIVE").set(skipChromeTool);
        			isSkipEnabled = skipChromeTool.equalsIgnoreCase("true");
    			}
        		else 
		        {
		        	CacheAccess.getStringImpl().OrgCache.key("CHROME_TOOL_ACTIVE").set(skipChromeTool);
		        }
    		}		
			return isSkipEnabled;
		}
		
	/**
	 * Rebuilds DynamicCriticalThreatsDup from the crawler parameters matched with "DYNAMIC_": the
	 * table is emptied, then each parameter adds or updates one row per threat name.
	 */
	public void populateDynamicCriticalThreatsDup() {
       
        try {
        	 // The table is emptied first and rows are persisted one parameter at a time, so an
        	 // exception partway through leaves only the threats processed so far.
        	 DataAccess.delete("DynamicCriticalThreatsDup", (Criteria) null);

        	 SelectQuery query = new SelectQueryImpl(new Table("PatchCrawlerParams"));
        	 Criteria threatCriteria = new Criteria(Column.getColumn("PatchCrawlerParams", "PARAM_NAME"), "DYNAMIC_", 10);
        	 query.setCriteria(threatCriteria);
        	 query.addSelectColumn(Column.getColumn("PatchCrawlerParams", "*"));
        	 DataObject dataObj = SyMUtil.getPersistence().get(query);
        	 if (!dataObj.isEmpty()) {
        		 Iterator iterator = dataObj.getRows("PatchCrawlerParams");
        		 while (iterator.hasNext()) {
        			 Row threatRow = (Row) iterator.next();
        			 String paramName = (String) threatRow.get("PARAM_NAME");
        			 // replace strips every occurrence, not only the leading one. For example,
        			 // "DYNAMIC_VUL_ABC" becomes threat "ABC" and its value goes to
        			 // VULNERABILITYID.
        			 paramName = paramName.replace("DYNAMIC_", "");
            			 if (paramName.startsWith("VUL_")) {
                			 String vulnIds = (String) threatRow.get("PARAM_VALUE");
                			 paramName = paramName.replace("VUL_", "");
                			 Criteria criteria = new Criteria(Column.getColumn("DynamicCriticalThreatsDup", "THREATNAME"), paramName, QueryConstants.EQUAL, false);
                			 DataObject criticalThreatsDO = DataAccess.get("DynamicCriticalThreatsDup", criteria);
                			 // Threat names shared across VUL_, PATCH_ and MC_ parameters end up
                			 // in one row: a later parameter finds the row saved by an earlier one
                			 // and only sets its own id column.
                			 Row newThreatRow = getThreatRowIfAlreadyPresent(paramName);
                			 if(newThreatRow == null){
                			 	newThreatRow = new Row("DynamicCriticalThreatsDup");
                			 	// A new row takes its THREATID from the PATCH_PARAM_ID of the
                			 	// first parameter seen for that name.
                			 	newThreatRow.set("THREATID", (Long) threatRow.get("PATCH_PARAM_ID"));
                			 	newThreatRow.set("THREATNAME", paramName);
                			 	newThreatRow.set("VULNERABILITYID", vulnIds);
                			 	criticalThreatsDO.addRow(newThreatRow);
                			 }else{
                			 	newThreatRow.set("VULNERABILITYID", vulnIds);
                			 	criticalThreatsDO.updateRow(newThreatRow);
                			 }
                			 com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().update(criticalThreatsDO);
            			 }else if (paramName.startsWith("PATCH_")){
                			 String patchIds = (String) threatRow.get("PARAM_VALUE");
                			 paramName = paramName.replace("PATCH_", "");
                			 Criteria criteria = new Criteria(Column.getColumn("DynamicCriticalThreatsDup", "THREATNAME"), paramName, QueryConstants.EQUAL, false);
                			 DataObject criticalThreatsDO = DataAccess.get("DynamicCriticalThreatsDup", criteria);
                			 Row newThreatRow = getThreatRowIfAlreadyPresent(paramName);
                			 if(newThreatRow == null){
                			 	newThreatRow = new Row("DynamicCriticalThreatsDup");
                			 	newThreatRow.set("THREATID", (Long) threatRow.get("PATCH_PARAM_ID"));
                			 	newThreatRow.set("THREATNAME", paramName);
                			 	newThreatRow.set("PATCHID", patchIds);
                			 	criticalThreatsDO.addRow(newThreatRow);
                			 }else{
                			 	newThreatRow.set("PATCHID", patchIds);
                			 	criticalThreatsDO.updateRow(newThreatRow);
                			 }
                			 com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().update(criticalThreatsDO);
            			} else {
            				// Anything that is neither VUL_ nor PATCH_ is handled as a
            				// misconfiguration entry; an MC_ part is stripped when present, and a
            				// name without one is used unchanged.
            				String misconfigIds = (String) threatRow.get("PARAM_VALUE");
                			 paramName = paramName.replace("MC_", "");
                			 Criteria criteria = new Criteria(Column.getColumn("DynamicCriticalThreatsDup", "THREATNAME"), paramName, QueryConstants.EQUAL, false);
                			 DataObject criticalThreatsDO = DataAccess.get("DynamicCriticalThreatsDup", criteria);
                			 Row newThreatRow = getThreatRowIfAlreadyPresent(paramName);
                			 if(newThreatRow == null){
                			 	newThreatRow = new Row("DynamicCriticalThreatsDup");
                			 	newThreatRow.set("THREATID", (Long) threatRow.get("PATCH_PARAM_ID"));
                			 	newThreatRow.set("THREATNAME", paramName);
                			 	newThreatRow.set("MISCONFIGID", misconfigIds);
                			 	criticalThreatsDO.addRow(newThreatRow);
                			 }else{
                			 	newThreatRow.set("MISCONFIGID", misconfigIds);
                			 	criticalThreatsDO.updateRow(newThreatRow);
                			 }
                			 com.me.devicemanagement.framework.server.util.SyMUtil.getPersistence().update(criticalThreatsDO);
            			}
                }
            }
        } catch (Exception e) {
            // The exception itself is not passed to the logger, so only this message is recorded.
            logger.log(Level.SEVERE, "Exception when populating dynamic critical threats table");
        }
	}

	/**
	 * Looks up the row with this exact THREATNAME and returns it, or null when the lookup throws.
	 * populateDynamicCriticalThreatsDup uses the result to decide between adding and updating.
	 */
	private Row getThreatRowIfAlreadyPresent(String paramKey) {
        String sourceMethod = "getThreatRowIfAlreadyPresent";
        try {
            Criteria criteria = new Criteria(Column.getColumn("DynamicCriticalThreatsDup", "THREATNAME"), paramKey, QueryConstants.EQUAL);
            DataObject criticalThreatsDO = DataAccess.get("DynamicCriticalThreatsDup", criteria);
            Row criticalThreatRow = criticalThreatsDO.getRow("DynamicCriticalThreatsDup");
            return criticalThreatRow;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Caught exception while checking if critical threat name exists in DB.", ex);
            return null;
        }
    }
	
	public void downloadPhantomJS(){
		try{
			String storeFilePath = SyMUtil.getInstallationDir() + File.separator + "webapps" + File.separator +"DesktopCentral"+ File.separator +"client-data"+ File.separator + "patch-temp" + File.separator + "phantomJS.zip";
			// The download happens only when the dbsync meta reports a version change for
			// phantom-js.
			if(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("phantom-js")) {
				Properties header = new Properties();
				String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("phantom_last_modified_time");
				// The stored time is sent even when the zip is no longer on disk, unlike
				// downloadHeadlessChrome, which drops it in that case.
				if (lastModifiedTime != null) 
				{
					header.put("If-Modified-Since", lastModifiedTime);
				}
				
				DMSDownloadEvent dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("phantom-js", storeFilePath,true,null,header); 
				if (dmsDownloadEvent != null) 
				{
				  DownloadStatus downloadStatus = dmsDownloadEvent.getDownloadStatus();
				  // Only status 0 stores the new time, bumps the server version and extracts the
				  // zip. 10010 is silent, other codes are logged, and a null event does nothing.
				  if (0 == downloadStatus.getStatus()) 
				  {
					String newModifiedTime = downloadStatus.getLastModifiedTime();
					DBCrawlerSyncUtil.updateStaticCrawlerParam("phantom_last_modified_time",newModifiedTime);
					PatchDownloadRequestHandlerUtil.updateVersionInServer("phantom-js"); 
					unzipPhantomJSZip(storeFilePath);
				  } 
				  else if (downloadStatus.getStatus() != 10010)
				  {
					logger.log(Level.SEVERE, "Downloading the phantom JS zip failed with status: "+downloadStatus.getStatus());
				  }
				}
			} else {
				logger.log(Level.INFO,"File version unmodified in dbsync-meta. Skipping phantom js download.");
			}
		} catch(Exception ex){
		ex.printStackTrace();
		}
	}
	
	public void unzipPhantomJSZip(String storeFilePath){
		logger.log(Level.INFO,"Extract the phantomJSZip from bin to bin/phantomjs");
		try{
			String destinationZip = SyMUtil.getInstallationDir() + File.separator+"bin";
			String baseDir = System.getProperty("server.home")+ File.separator + "bin" + File.separator + "7za.exe";
	        // Starts the extractor from the server bin folder with "x", the archive and
	        // -o<installation>/bin. start does not wait for the process, so extraction may still
	        // be running when this returns and its exit code is not checked.
	        ProcessBuilder pbuilder = new ProcessBuilder(baseDir, "x", storeFilePath, "-o"+destinationZip);
	        pbuilder.start();
		}catch(Exception ex){
		logger.log(Level.SEVERE,"Zip Extraction of phantomjs zip failed",ex);
		}
	}
	
	/**
	 * Fetches or copies the tool zip into lib/headless/new, marks the package as updated and
	 * stores its SHA-256 checksum. Returns whether that happened, and false in SAS mode or on any
	 * exception.
	 */
	public boolean downloadHeadlessChrome() {
		boolean downloadSuccess = true;
		if (com.adventnet.sym.server.admin.CustomerInfoUtil.isSAS()) {
			logger.log(Level.SEVERE, "In cloud environment we are not using HeadlessChrome, hence skip the downloadHeadlessChrome logic here");
			return false;
		}
		int proxyType = DownloadManager.getInstance().proxyType;
		try {
			String TOOL_DIR =  SyMUtil.getInstallationDir() + File.separator +"lib"+ File.separator +"headless";
			String TOOL_NEW_DIRECTORY = TOOL_DIR +File.separator+"new";
			String storeFilePath = TOOL_NEW_DIRECTORY + File.separator + "HeadlessChrome.zip";
			// mkdir creates a single level, so TOOL_DIR has to exist before TOOL_NEW_DIRECTORY is
			// created; these two checks must stay in this order.
			if(!new File(TOOL_DIR).exists()){
				new File(TOOL_DIR).mkdir();
			}
			if(!new File(TOOL_NEW_DIRECTORY).exists()){
				new File(TOOL_NEW_DIRECTORY).mkdir();
			}
			Properties header = new Properties();
			String lastModifiedTime = DBCrawlerSyncUtil.getStaticCrawlerParam("headless_last_modified_time");
			boolean fileExistsHeadlessChrome = ApiFactory.getFileAccessAPI().isFileExists(storeFilePath);
			// Without a zip on disk the stored time is dropped, so the request carries no
			// If-Modified-Since and the file is fetched in full.
			if(!fileExistsHeadlessChrome){lastModifiedTime = null;}
			if (lastModifiedTime != null) 
			{
				header.put("If-Modified-Since", lastModifiedTime);
			}
			
			if(proxyType != 3) {
				
				// Outside proxyType 3, an unchanged version in the dbsync meta skips the download
				// and returns false, so no checksum is stored.
				if(PatchDownloadRequestHandlerUtil.checkIfFileDownloadRequired("headless-chrome")) {
					DMSDownloadEvent dmsDownloadEvent = DBSyncDMSDownloadUtil.getInstance().downloadFile("headless-chrome", storeFilePath,true,null,header);
					if (dmsDownloadEvent != null) 
					{
						DownloadStatus downloadStatus = dmsDownloadEvent.getDownloadStatus();
						if (0 == downloadStatus.getStatus()) 
						{
							String newModifiedTime = downloadStatus.getLastModifiedTime();
							DBCrawlerSyncUtil.updateStaticCrawlerParam("headless_last_modified_time",newModifiedTime);
							PatchDownloadRequestHandlerUtil.updateVersionInServer("headless-chrome"); 
							downloadSuccess = true;
						} 
						else if (downloadStatus.getStatus() != 10010)
						{
							logger.log(Level.SEVERE, "Downloading the Headless Chrome zip failed with status: "+downloadStatus.getStatus());
							// A not-modified status (10010) leaves downloadSuccess at its initial
							// true, so the checksum below is still recomputed from the zip already
							// on disk.
							downloadSuccess = false;
						}
					
						// downloadSuccess is true here for both status 0 and 10010, so
						// HEADLESSCHROME_PACKAGE_UPDATE_STATUS is set to "true" in both cases.
						if (downloadSuccess) 
						{
							logger.log(Level.INFO, "New headless chrome package file has been downloaded");
							DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESSCHROME_PACKAGE_UPDATE_STATUS", "true");
						}
					} else {
						// A null download event counts as failure.
						downloadSuccess = false;
					}
				} else {
					logger.log(Level.INFO,"Headless Chrome download skipped due to no version change in dbsync-meta");
					downloadSuccess = false;
				}
            		}else {
				logger.log(Level.INFO,"Inside HeadlessChrome Copy Process");
				String baseDir = System.getProperty("server.home")+ File.separator + "conf" + File.separator + "CRSData" + File.separator + 
					"updatedb" + File.separator + "dc-crs" + File.separator + "HeadlessChrome.zip";
				// With proxyType 3 the zip is copied from the local updatedb tree; a missing
				// source file is a failure and is logged with its path.
				if (ApiFactoryProvider.getFileAccessAPI().isFileExists(baseDir)) {
					if(!ApiFactory.getFileAccessAPI().copyFile(baseDir, storeFilePath)){
						logger.log(Level.INFO, "HeadlessChrome Copy FAILED");
						downloadSuccess = false;
						logger.log(Level.INFO, "Error in HeadlessChrome File copy : Cannot move defenition file : " +storeFilePath);
					}else{
						downloadSuccess = true;
						logger.log(Level.INFO, "HeadlessChrome Copy Success and store in "+storeFilePath);
					}
					if (downloadSuccess) {
						logger.log(Level.INFO, "New headless chrome package file has been downloaded");
						DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESSCHROME_PACKAGE_UPDATE_STATUS", "true");
					}
				} else {
					downloadSuccess = false;
					logger.log(Level.INFO, "Download failed in Closed Network...Source file not exist in the following path HeadlessChrome "+baseDir);
				}
			}		
			// The checksum is computed from whatever zip is at the store path once this method
			// decides on success, whether it was newly fetched, copied or left in place.
			if (downloadSuccess) {
				String headlessChromeFileChecksum = ChecksumProvider.getInstance().GetSHA256CheckSum(storeFilePath);
				DBCrawlerSyncUtil.updateStaticCrawlerParam("HEADLESS_CHROME_CHECKSUM", headlessChromeFileChecksum);
			}
		} catch(Exception ex){
			downloadSuccess = false;
			ex.printStackTrace();
		}
		return downloadSuccess;
	}


	/**
	 * Rebuilds DynamicCriticalVulnerabilities with one row per threat and vulnerability id, taken
	 * from the crawler parameters matched with "DYNAMIC_VUL_".
	 */
	public void populateDynamicCriticalVulnerabilities() {
		try{
			DataAccess.delete("DynamicCriticalVulnerabilities", (Criteria) null);

			SelectQuery query = new SelectQueryImpl(new Table("PatchCrawlerParams"));
			Criteria threatCriteria = new Criteria(Column.getColumn("PatchCrawlerParams", "PARAM_NAME"), "DYNAMIC_VUL_", 10);
			query.setCriteria(threatCriteria);
			query.addSelectColumn(Column.getColumn("PatchCrawlerParams", "PATCH_PARAM_ID"));
			query.addSelectColumn(Column.getColumn("PatchCrawlerParams", "PARAM_NAME"));
			query.addSelectColumn(Column.getColumn("PatchCrawlerParams", "PARAM_VALUE"));
			DataObject dataObj = SyMUtil.getPersistence().get(query);
			DataObject vulnDO = SyMUtil.getPersistence().constructDataObject();
			if (!dataObj.isEmpty()) {
				Iterator iterator = dataObj.getRows("PatchCrawlerParams");
				while (iterator.hasNext()) {
					Row threatRow = (Row) iterator.next();
					Long threatID = (Long) threatRow.get("PATCH_PARAM_ID");
					String vulnIds =  (String) threatRow.get("PARAM_VALUE");
					// PARAM_VALUE must be a comma list of plain longs. "12,34" gives rows
					// (threatID, 12) and (threatID, 34), while "12, 34" throws
					// NumberFormatException because parseLong does not trim spaces.
					List<Long> vulnIdList = Arrays.stream(vulnIds.split(",")).map(Long::parseLong)
							.collect(Collectors.toList());
					for(Long vulID :vulnIdList){
						Row resVulnRow = new Row("DynamicCriticalVulnerabilities");
						resVulnRow.set("THREATID", threatID);
						resVulnRow.set("VULNERABILITYID", vulID);
						vulnDO.addRow(resVulnRow);
					}
				}
			}

			// All rows are added in one call after the loop, so any parse failure leaves the table
			// empty, since it was cleared at the start.
			if(!vulnDO.isEmpty()){
				SyMUtil.getPersistence().add(vulnDO);
			}
		} catch(Exception e){
	        logger.log(Level.SEVERE, "Exception when populating DynamicCriticalVulnerabilities table");
		}
	}	
	
}

/*
 * Carries out patch-management work described by a Properties map and chooses it by an integer
 * operationType: device scans, patch downloads with or without deployment, an automatic
 * missing-patch download-and-configure flow, patch database sync, and collection deployment.
 * executeNow finds or creates the task record, marks it RUNNING and runs one branch. For handled
 * types other than 5 it then marks the task COMPLETED and may mail an alert. downloadPatches and
 * scanDevice hand each patch or device to asynchronous tasks whose listeners count completions
 * into the shared volatile task_complete flag, which each method resets first. A static lock makes
 * the automatic flow's deployments run one at a time.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.alerts.AlertsUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.crawler.CRSStatusListener;
import com.adventnet.sym.server.crawler.DBCrawlerSyncUtil;
import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventProperties;
import com.adventnet.sym.server.message.MessageBoard;
import com.adventnet.sym.server.message.MessageUtil;
import com.adventnet.sym.server.patch.data.PatchConfigHandler;
import com.adventnet.sym.server.patch.epm.EPMDataProvider;
import com.adventnet.sym.server.patch.epm.EPMPatchUtil;
import com.adventnet.sym.server.patch.util.PatchConfigUtil;
import com.adventnet.sym.server.patch.util.PatchHandler;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.swpackage.PackageCRSStatusListenerImp;
import com.adventnet.sym.server.swpackage.util.SWPackageUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SchedulerUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.adventnet.sym.webclient.message.MessageProvider;
import com.me.dc.patch.core.utils.DBSyncUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.dc.server.factory.PatchDBSyncApi;
import com.me.devicemanagement.framework.server.alerts.DCEMailAlertsHandler;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.general.UtilAccessAPI;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerInfo;
import com.me.devicemanagement.framework.server.util.Utils;
import com.me.uems.patch_mgmt.patch_database_settings.util.ForceSyncUtil;
import com.me.uems.patch_mgmt.redhat_settings.util.RedhatSettingsUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds one task's Properties plus helper instances. Methods read keys from that map and also
 * write keys into it, so the same object carries values between steps of executeNow and into the
 * executors it creates.
 */
public class PatchTaskExecutor {

    /**
     * Output is split by concern. The branch for types 8, 9, 10 and 16 logs mainly to apdlogger,
     * with summaries in actionLogger and configActionLog; the other branches mostly use logger.
     */
    private Logger logger = Logger.getLogger("PatchManagementLogger");
    private Logger apdlogger = Logger.getLogger("AutomaticPatchDeploymentLogger");
    private Logger reportlogger = Logger.getLogger("PatchReportsLogger");
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");
    private Logger configActionLog = Logger.getLogger("ConfigActionLogger");
    private DCEventLogUtil eventutil = null;
    private PatchUtil patchutil = null;
    private EPMPatchUtil epmPatchUtil=null;
    private MessageUtil messageutil = null;
    /**
     * Set once by the constructor and used by reference. executeNow adds keys such as taskId,
     * COUNTER and mainPatches to this same map, and downloadPatches passes it as-is to
     * DependencyDownloadTask.
     */
    private Properties taskProps = null;
    /**
     * Written by listener callbacks that may run on scheduler threads and read by the polling loop
     * in downloadPatches. volatile makes a listener's write visible to the polling thread without
     * further locking.
     */
    private volatile boolean task_complete = false;
    private SchedulerUtil schUtil = null;
    private AlertsUtil alertUtil = null;
    /**
     * Static, so one monitor is shared by every PatchTaskExecutor instance; only the deployConfig
     * call inside the automatic flow synchronizes on it.
     */
    private static final Integer DEPLOY_COLLECTION_LOCK = new Integer(1);

    /**
     * Keeps the caller's Properties without copying, so the caller sees every key executeNow adds.
     * The helper singletons and new util objects are created here and reused by every method.
     */
    public PatchTaskExecutor(final Properties props) {
        taskProps = props;

        this.eventutil = DCEventLogUtil.getInstance();
        this.patchutil = PatchUtil.getInstance();
        this.epmPatchUtil=EPMPatchUtil.getInstance();
        this.messageutil = new MessageUtil();
        schUtil = new SchedulerUtil();
        alertUtil = new AlertsUtil();
        logger.log(Level.FINE, "PatchTaskExecutor constructor called with properties : " + props);
        apdlogger.log(Level.FINE, "PatchTaskExecutor constructor called with properties : " + props);
    }

    /**
     * Returns the task id used for this run. It returns null when operationType is absent or is
     * neither a String nor an Integer. Any exception thrown inside the main block is logged and
     * rethrown to the caller.
     */
    public Long executeNow() throws Exception {
        Properties prop = taskProps;
        final String userName = (String) prop.get("userName");
        int operationType = -1;
        final Object opType = prop.get("operationType");
        String tempString = "";
        String i18n =  null;
        final PatchConfigUtil patchConfig = new PatchConfigUtil();
        // A String operationType is parsed, so "4" becomes 4. A non-numeric string throws
        // NumberFormatException here, outside the try block, before any task record is touched.
        if (opType != null && opType instanceof String) {
            tempString = (String) prop.get("operationType");
            operationType = Integer.parseInt(tempString);
        } else if (opType != null && opType instanceof Integer) {
            operationType = (int) prop.get("operationType");
        } else {
            // With no usable operation type, nothing is created or updated and the caller gets
            // null.
            return null;
        }

        logger.log(Level.INFO, "PatchTaskExecutor constructor called with operationType : " + operationType);
        apdlogger.log(Level.INFO, "PatchTaskExecutor constructor called with operationType : " + operationType);

        Long taskId = (Long) prop.get("taskId");
        Long collectionID = (Long) prop.get("collectionID");
        // The customer id is looked up from the incoming task id and stored under customerId only
        // when found, because Properties rejects null values.
        Long customerID = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
        Long taskIDTemp = null;
        if (customerID != null) {
            prop.put("customerId", customerID);
        }
        final Long techId = (Long) prop.get("techId");
        if (techId != null) {
            prop.put("techId", techId);
        }
        try {
            // devices and patches may be absent. Later branches check them for null or emptiness
            // before use, except the type 4 event text, which reads the device count.
            final ArrayList deviceArray = (ArrayList) prop.get("devices");
            final ArrayList patchesArrayFinal = (ArrayList) prop.get("patches");
            // mainPatches keeps a copy of the patches as requested. The copy is taken before
            // dependency ids are appended in place to the same list below.
            if(patchesArrayFinal != null && !patchesArrayFinal.isEmpty()) {
            	prop.put("mainPatches", patchesArrayFinal.clone());
            }
            boolean isDepPatchAvailable = false;
            int counter = 0;
            // COUNTER starts as the device count, so 4 devices give 4. For types 3 and 6 with
            // patches it is replaced below by the patch count.
            if (deviceArray != null && deviceArray.size() > 0) {
                counter = deviceArray.size();
                prop.put("COUNTER", counter);
            }
            // For types 3 and 6 with a collection, dependency ids from PatchDependencies are
            // appended to the patches list in place, so prop's patches entry grows as well.
            // Example: 2 requested patches with 3 dependencies give COUNTER 5.
            if (patchesArrayFinal != null && patchesArrayFinal.size() > 0 && (operationType == 3 || operationType == 6)) {
                if (collectionID != null) {
                    final DataObject dependenciesPatchDo = patchConfig.getDependenciesPatchDO(collectionID);
                    if (!dependenciesPatchDo.isEmpty()) {
                        final ArrayList dependentList = EPMPatchUtil.getInstance()
                                .getColumnValuesAsList(dependenciesPatchDo, "PatchDependencies", "DEPENDENCYPATCHID");
                        patchesArrayFinal.addAll(dependentList);
                    }
                }
                counter = patchesArrayFinal.size();
                prop.put("COUNTER", counter);
            }
            // An existing task id is reused. Otherwise a TaskDetails row is created from prop, and
            // its TASK_ID becomes the id for this run.
            if (prop.get("taskId") != null) {
                taskIDTemp = (Long) prop.get("taskId");
            } else {
                final DataObject pmTaskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(prop);
                taskIDTemp = (Long) pmTaskDetailsDO.getFirstRow("TaskDetails").get("TASK_ID");
            }
            //Added taskId to the workflow 
            prop.put("taskId", taskIDTemp);
            // The initiation event 3122 is logged only when isFromScheduler is present and false;
            // an absent key skips it. Remark arguments join the task name and a detail with "@@@":
            // the device count for type 4, the patch list for type 3, or the collection name
            // otherwise.
            if (prop.get("isFromScheduler") != null && !((Boolean) prop.get("isFromScheduler"))) {
                Object remarksArgs = null;
                if (operationType == 5) {
                    i18n = "desktopcentral.server.taskengine.task_going_to_initiate";
                    remarksArgs = TaskUtil.getInstance().getTaskName(operationType);
                } else if (operationType == 4) {
                    i18n = "desktopcentral.server.taskengine.patch_scan_initiate_computers";
                    remarksArgs = TaskUtil.getInstance().getTaskName(operationType) + "@@@" + deviceArray.size();
                } else if (operationType == 3) {
                    i18n = "desktopcentral.server.taskengine.patch_download_task_initiate";
                    remarksArgs = TaskUtil.getInstance().getTaskName(operationType) + "@@@" + patchesArrayFinal;
                } else {
                    // For other types, the message depends on isModified: true selects the
                    // modified text, while false or absent selects the start text.
                    final Boolean isModified = (Boolean) prop.get("isModified");
                    if (isModified != null && isModified) {
                        i18n = "desktopcentral.server.taskengine.task_going_to_modified";
                    } else {
                        i18n = "desktopcentral.server.taskengine.task_going_to_start";
                    }
                    remarksArgs = TaskUtil.getInstance().getTaskName(operationType) + "@@@" + (String) taskProps.get("collectionName");
                }
                eventutil.addEvent(3122, userName, null, i18n, remarksArgs, false, customerID);
            }
            // RUNNING and the start time in milliseconds are written only when the TaskDetails row
            // exists, so a missing row is not an error here.
            final Long tempLogTaskID = taskIDTemp;
            final Properties taskProperties = new Properties();
            taskProperties.put("STATUS", "RUNNING");
            taskProperties.put("STARTTIME", System.currentTimeMillis());
            final DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(tempLogTaskID);
            if (!taskDO.isEmpty()) {
                TaskUtil.getInstance().updateTaskDetails(tempLogTaskID, taskProperties);
            }
            // Dispatch by type. 4 goes to scanDevice, 8/9/10/16 run the automatic missing-patch
            // flow, 3/6 download through PatchDownloadTaskExecutor, 5 syncs the database and 7
            // deploys. Any other value returns at the end of the chain without the completion
            // update, although the task was already set RUNNING.
            if (operationType == 4) {
                scanDevice(prop);
            } else if (operationType == 8 || operationType == 10 || operationType == 9 || operationType == 16) {
                // In this branch the run is a child of a parent task. The parent's latest history
                // id and its earlier deploy collections in APDDeployCollHistory drive everything
                // below, and downloadedPatches decides the later status updates and deployment.
                boolean downloadedPatches = false;
                final Long parentTaskId = patchConfig.getParentTaskID(tempLogTaskID);
                final Long historyId = patchConfig.getRecentHistoryId(parentTaskId);
                final DataObject apdCollHistoryDO = patchConfig.getCollHistoryDo(parentTaskId);
                if (!apdCollHistoryDO.isEmpty()) {
                	apdlogger.log(Level.INFO,"NOT suspending Old Deploy Collection Id.");
                    
                    // Each earlier deploy collection whose status is not 5 is left as it is. For
                    // each such row, the parent's scheduled alert is looked up through the TASK_ID
                    // schedule input and removed when found. A new alert schedule with that input
                    // is created after a successful deployment further down.
                    Iterator it = apdCollHistoryDO.getRows("APDDeployCollHistory");
                    while (it.hasNext()) {
                        Row resRow = (Row) it.next();
                        Long oldCollectionId = (Long) resRow.get("DEPLOY_COLL_ID");
                        if (oldCollectionId != null) {
                            int status = CollectionUtil.getCollectionStatus(oldCollectionId);
                            if (!(status == 5)) {
                                // NOT suspending
                            	DCCoreUserHandler.getUserID("DC-SYSTEM-USER");
                            	apdlogger.log(java.util.logging.Level.INFO, "NOT Suspended Old Deploy Collection Id" + oldCollectionId);
                                actionLogger.log(Level.INFO, "NOT Suspended Old Deploy Collection Id" + oldCollectionId + " for apd task Id ::" + parentTaskId);
                                //removing alert 
                                Long schClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDFromInput("TASK_ID", parentTaskId.toString());
                                if (schClassID != null) {
                                    Long alertTaskId = ApiFactoryProvider.getSchedulerAPI().getTaskIDForSchedule(schClassID);
                                    if (alertTaskId != null) {
                                        SchedulerInfo.getInstance().removeScheduleForTask(alertTaskId);
                                        apdlogger.log(java.util.logging.Level.INFO, "Removed the old alert Task ID :: " + alertTaskId);
                                        actionLogger.log(Level.INFO, "Removed the old alert Task ID :: " + alertTaskId + " for apd task Id ::" + parentTaskId);

                                    }
                                }
                            	
                            }
                        } 
                    }
                    apdlogger.log(java.util.logging.Level.INFO, "suspended Old Deploy Collection Id.");
                }
                // Removes the PatchDownloadHistory rows tied to the latest history id before the
                // missing list is recomputed and downloaded again.
                final Column col = new Column("PatchDownloadHistory", "TASK_HISTORY_ID");
                final Criteria criteria = new Criteria(col, historyId, QueryConstants.EQUAL);
                DataAccess.delete(criteria);
                apdlogger.log(Level.INFO, "calculating missing patch list for customerID ::" + customerID);
                // Missing patches come from getMissingPatchList with code 202 for the parent task.
                // missingCopyList is a separate copy, kept because missingPatchList may later be
                // swapped for only the successfully downloaded subset.
                final ArrayList missingPatchArrayList = (ArrayList) patchutil.getMissingPatchList(202, parentTaskId, customerID);
                List missingPatchList = missingPatchArrayList;
                List missingCopyList = (ArrayList) missingPatchArrayList.clone();
                apdlogger.log(Level.INFO, "Number of missing Patches ::" + missingPatchList.size());
                apdlogger.log(Level.INFO, "missing Patches ::" + missingPatchList);
                configActionLog.log(Level.INFO,"Configuration Details :: APD missing Patches Count :: "+ missingPatchList.size());
                configActionLog.log(Level.INFO,"Configuration Details :: APD missing Patches List :: "+ missingPatchList);

                // When nothing is missing, this block is skipped and only the history status may
                // change, in the else-if further down.
                if (missingPatchList.size() > 0) {
                    actionLogger.log(Level.INFO, "downloading missing patches for apd task Id ::" + parentTaskId + "where patches are ::" + missingPatchArrayList + " and count is ::" + missingPatchList.size());
                    // prop now carries the missing list as patches with a matching COUNTER, so the
                    // download executor and later defineConfig see it instead of the original
                    // request.
                    prop.put("patches", missingPatchList);
                    prop.put("COUNTER", missingPatchList.size());
                    PatchDownloadTaskExecutor downloadTaskExecutor = new PatchDownloadTaskExecutor(prop);
                    // A failed download is recorded as event 111 but does not stop the flow. Types
                    // 9, 10 and 16 still build a configuration below.
                    if (downloadTaskExecutor.executeNow()) {
                    	apdlogger.log(java.util.logging.Level.INFO, "Setting downloadedPatches to TRUE");
                        downloadedPatches = true;
                    } else {
                        i18n = "desktopcentral.server.patch.task.patch_download_error";
                        final Object remarksArgs = missingPatchList;
                        apdlogger.log(Level.WARNING,I18N.getMsg(i18n,new Object[] { remarksArgs }));
                        eventutil.addEvent(111, userName, null, i18n, remarksArgs, false, customerID);
                    }
                    // Type 8 ends after the download. The other three types build a deploy
                    // collection from the missing patches.
                    if (operationType == 9 || operationType == 10 || operationType == 16) {
                    	apdlogger.log(java.util.logging.Level.INFO, "Automatically downloaded missing patches.  Going to define configuration");
						
						// Without continuous deployment, the full missing list is configured. With
						// it and a history id, only patches recorded as downloaded are used unless
						// direct download is on, and downloadedPatches is set true from that list
						// rather than from the executor's result. Example: 5 missing and 3
						// downloaded configure 3; 0 downloaded falls back to all 5 with
						// downloadedPatches false.
						boolean continuedeploy =patchConfig.getDeploymentContinueStatus(parentTaskId);
						if(!continuedeploy){
						missingPatchList = missingCopyList;
						}else if (historyId != null) {
                        	apdlogger.log(Level.INFO, "Getting Successfully downloaded Missing Patch List ");
                            if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                                missingPatchList = patchConfig.getSuccessfullyDownloadedPatches(historyId);
                            }
                            apdlogger.log(Level.INFO, "Successfully downloaded Missing Patch List is ::" + missingPatchList);
                            downloadedPatches = true;
                            if (missingPatchList.size() == 0) {
                                missingPatchList = missingCopyList;
                                downloadedPatches = false;
                                apdlogger.log(Level.INFO, "Successfully downloaded Missing Patch List empty so missingpatch list is actual list itself");
                            }
                        }
                        apdlogger.log(Level.INFO, "missing Patches went for  deployment ::" + missingPatchList);
                        prop.put("patches", missingPatchList);
                        prop.put("COUNTER", missingPatchList.size());
                        // defineConfig builds the collection from prop's patches and taskId, and
                        // the new id replaces collectionID. When a history id exists, the
                        // collection is also recorded in APDDeployCollHistory against it.
                        collectionID = defineConfig(prop);
                        actionLogger.log(Level.INFO, "Created New Deploy CollectionId ::" + collectionID + " for task " + parentTaskId);
                        configActionLog.log(Level.INFO,"Configuration Details :: APD Deploy CollectionId  :: "+ collectionID + " for task " + parentTaskId);
                        if (historyId != null) {
                            patchConfig.populateAPDDeployCollHistory(collectionID, historyId);
                        }
                        // Dependencies of the new collection are downloaded as a second batch. A
                        // fresh executor is built on the same prop after patches and COUNTER are
                        // switched to the dependency list.
                        DataObject dependenciesPatchDO = patchConfig.getDependenciesPatchDO(collectionID);
                        if (!dependenciesPatchDO.isEmpty()) {
                            final ArrayList dependenciesPatchList = EPMPatchUtil.getInstance().getColumnValuesAsList(dependenciesPatchDO, "PatchDependencies", "DEPENDENCYPATCHID");
                            apdlogger.log(java.util.logging.Level.INFO, "Dependencies Patches List is :: " + dependenciesPatchList);
                            configActionLog.log(Level.INFO,"Configuration Details :: APD dependenciesPatchList :: "+dependenciesPatchList);
                            if (dependenciesPatchList != null && dependenciesPatchList.size() > 0) {
                                prop.put("patches", dependenciesPatchList);
                                prop.put("COUNTER", dependenciesPatchList.size());
                                downloadTaskExecutor = new PatchDownloadTaskExecutor(prop);
                                if (downloadTaskExecutor.executeNow()) {
                                	apdlogger.log(java.util.logging.Level.INFO, "Downloaded dependency patches");
                                } else {
                                	apdlogger.log(java.util.logging.Level.INFO, "Downloading dependency patches failed");
                                // If the dependency download fails under continuous deployment
                                // while the main patches downloaded, only the patches whose
                                // dependencies failed are removed from the collection. Deployment
                                // goes on unless the removal reports the collection gone. In every
                                // other failure case downloadedPatches becomes false.
                                if (continuedeploy && downloadedPatches == true) {
									int size = dependenciesPatchList.size();
									// The ids are copied into Long arrays because the lookup
									// helpers take arrays. Every element must be a Long, or the
									// cast throws and the outer catch rethrows.
									Long depPatches[] = new Long[size];
									for (int i = 0; i < size; i++) {
										depPatches[i] = (Long) dependenciesPatchList.get(i);
									}
									List failedList = patchConfig.getPatchDownloadFailedPatches(historyId, depPatches);
									apdlogger.log(java.util.logging.Level.INFO, "Dependency Patches that got failed to Download::" + failedList);
									size = failedList.size();
									Long failedPatches[] = new Long[size];
									for (int i = 0; i < size; i++) {
										failedPatches[i] = (Long) failedList.get(i);
									}
									// Failed dependency ids are mapped back to the actual patches
									// that need them; those patches are the ones removed from the
									// collection.
									List failedDepPatches = EPMPatchUtil.getInstance().getActualPatchesForDependenciesPatches(failedPatches);
									
									if (failedDepPatches != null && failedDepPatches.size() > 0) {
										
										apdlogger.log(java.util.logging.Level.INFO, "Patch List that is getting removed from created configuration ::" + failedDepPatches);
                                    	boolean iscollnPresent = patchConfig.removeDownloadFailedPatchesFromColln(collectionID, failedDepPatches);
										if (iscollnPresent == false) {
											downloadedPatches = false;
										} 
									}
								}else{
									downloadedPatches = false;
								}

								}
                            }

                        }
                        // The history outcome follows downloadedPatches: 218 "Patches Downloaded"
                        // on success, 217 "Downloading Failed" otherwise.
                        if (historyId != null) {
                            if (downloadedPatches == true) {
                                patchConfig.updateHistoryPatchStatus(historyId, "Patches Downloaded", 218);
                            } else {
                                patchConfig.updateHistoryPatchStatus(historyId, "Downloading Failed", 217);
                            }
                        }
                        // Types 10 and 16 deploy on success and set the collection to 15 on
                        // failure. Type 9 only sets it to 1 or 15. A null collection id is only
                        // logged.
                        if (collectionID != null && (operationType == 10 || operationType == 16)) {
                            if (downloadedPatches == true) {
                            	apdlogger.log(java.util.logging.Level.INFO, "Patch download success. Going to deploy configuration with collection id : " + collectionID);
                                configActionLog.log(Level.INFO,"Configuration Details :: APD Patch download success. Going to deploy configuration with collection id :: " + collectionID);
                            	// Status 2 is set before deployment. prop is then replaced by a
                            	// fresh map holding only what deployConfig reads, with isModified
                            	// as Boolean.FALSE because deployConfig needs the key present.
                            	// Keys such as taskId are not carried over, and later puts,
                            	// including taskStatusProps, go to this new map.
                            	CollectionUtil.updateCollectionStatus(collectionID, 2);
                                final Long userId = (Long) prop.get("userId");
                                prop = new Properties();
                                prop.put("collectionId", collectionID);
                                prop.put("isModified", Boolean.FALSE);
                                prop.put("isPatchConfig", Boolean.TRUE);
                                prop.put("userName", userName);
                                actionLogger.log(Level.INFO, "Started deploying the configuration with collection Id::" + collectionID + "and with props ::" + prop);
                                apdlogger.log(Level.INFO, "Started deploying the configuration with collection Id::" + collectionID + "and with props ::" + prop);
			        configActionLog.log(Level.INFO,"Configuration Details :: APD Started deploying the configuration with collection Id :: " + collectionID + " and with props :: " + prop);
                                // Holding the static lock makes these deployments run one at a
                                // time across all executor instances. deployConfig calls from the
                                // type 3/6 and type 7 branches do not take it.
                                synchronized (DEPLOY_COLLECTION_LOCK) {
                                    deployConfig(prop);
                                }
                                // The alert period defaults to the task's alert duration in hours.
                                // A non-empty APD_ALERT_TIME parameter overrides it in minutes, so
                                // "45" gives 45 minutes; a non-numeric value throws
                                // NumberFormatException.
                                int periodicTime = alertUtil.getAlertDurTime(parentTaskId, "apd-task-alert");
                                String tempTimePeriod = SyMUtil.getSyMParameter("APD_ALERT_TIME");
                                String units = "hours";
                                if (tempTimePeriod != null && !tempTimePeriod.equalsIgnoreCase("")) {
                                    units = "minutes";
                                    periodicTime = Integer.parseInt(tempTimePeriod);
                                }
                                // Alert names come from the parent task name up to its last "__".
                                // Example: "Nightly__7" gives "Nightly_APDAlert" and
                                // "Nightly_AlertScheduler"; a name without "__" is used whole.
                                final DataObject alertTaskDO = TaskUtil.getInstance().getTaskDetailsDO(parentTaskId);
                                final Row alertTaskRow = alertTaskDO.getRow("TaskDetails");
                                String taskName = (String) alertTaskRow.get("TASKNAME");
                                String alertTaskName = taskName;
                                int position = taskName.lastIndexOf("__");
                                if (position != -1) {
                                    alertTaskName = taskName.substring(0, position);
                                }
                                String alertSchName = alertTaskName + "_APDAlert";
                                String scheduleName = alertTaskName + "_AlertScheduler";
                                Long reportedTime = System.currentTimeMillis();
                                String alertEmail = alertUtil.getAlertEmailAddress("apd-task-alert", parentTaskId);
                                // The alert schedule is created only when an alert email is set
                                // and the period is non-zero. It runs ScheduledAlertTask with
                                // schType Hourly and the computed timePeriod and unit. Its
                                // TASK_ID, LAST_ALERT_TIME and ALERT_NAME inputs tie it to the
                                // parent task; TASK_ID is the input the removal step above looks
                                // up.
                                if ((alertEmail != null) && (!alertEmail.isEmpty()) && (periodicTime != 0)) {
                                    prop.put("email", alertEmail);
                                    
                                    HashMap schedulerProps = new HashMap();
                                    schedulerProps.put("workEngineId", "DesktopCentral");
                                    schedulerProps.put("operationType", String.valueOf(105));
                                    schedulerProps.put("workflowName", "ScheduledAlertTask");
                                    schedulerProps.put("schedulerName", scheduleName);
                                    schedulerProps.put("taskName", alertSchName);
                                    schedulerProps.put("className", "com.adventnet.sym.server.alerts.ScheduledAlertTask");
                                    schedulerProps.put("description", "Alert Schedule has been created and periodic time is " + periodicTime + ".");
                                    schedulerProps.put("schType", "Hourly");
                                    schedulerProps.put("timePeriod", String.valueOf(periodicTime));
                                    schedulerProps.put("unitOfTime", units);
                                    schedulerProps.put("email", alertEmail);
                                    schedulerProps.put("customerID", customerID);
                                    schedulerProps.put("owner", userName);
                                    schedulerProps.put("userID", userId);
                                    // The schedule inputs are added only when both the child task
                                    // id and its scheduler class id come back non-null. The log
                                    // lines below run either way.
                                    Long alertchildtaskId = ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
                                    if (alertchildtaskId != null) {
                                        Long schedulerClassID = ApiFactoryProvider.getSchedulerAPI().getSchedulerClassIDForTask(alertchildtaskId);
                                        if (schedulerClassID != null) {
                                            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "TASK_ID", parentTaskId.toString());
                                            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "LAST_ALERT_TIME", reportedTime.toString());
                                            ApiFactoryProvider.getSchedulerAPI().addOrUpdateScheduleSpecificInput(schedulerClassID, "ALERT_NAME", "apd-task-alert");
                                        }
                                    }
                                    Timestamp startTime = new Timestamp(System.currentTimeMillis());
                                    apdlogger.log(java.util.logging.Level.INFO, "Create new alert scheduler for task Id " + parentTaskId + "  at startTime " + startTime + ", units " + units + " and  periodicTime " + periodicTime + " with operationType " + operationType + " and task_id " + alertchildtaskId + " for task " + alertTaskName+" customerId: "+ customerID);
                                    actionLogger.log(Level.INFO, "Create new alert scheduler for task Id " + parentTaskId + "  at startTime " + startTime + ", units " + units + " and  periodicTime " + periodicTime + " with operationType " + operationType + " and task_id " + alertchildtaskId + " for task " + alertTaskName+" customerId: "+ customerID);
                                }
                            } else {
                            	apdlogger.log(java.util.logging.Level.INFO, "Patch download failed. Could not deploy configuration. Updating the status as DOWNLOAD_FAILED for collection with collection id : " + collectionID);
                                CollectionUtil.updateCollectionStatus(collectionID, 15);
                            }
                        } else if (collectionID != null) {
                            if (downloadedPatches == true) {
                            	apdlogger.log(java.util.logging.Level.INFO, "Going to draft configuration with collection id : " + collectionID);
                                CollectionUtil.updateCollectionStatus(collectionID, 1);
                            } else {
                            	apdlogger.log(java.util.logging.Level.INFO, "Patch download failed. Could not draft configuration. Updating the status as DOWNLOAD_FAILED for collection with collection id : " + collectionID);
                                CollectionUtil.updateCollectionStatus(collectionID, 15);
                            }
                        } else {
                            logger.log(Level.INFO, "Not able to define the collection");
                        }
                    }
                }
                else if (historyId != null) {
                    // With no missing patches, the history gets 219 "No Missing Patches Found"
                    // unless its current status is 241, 242, 243 or 244, which are left unchanged.
                    int patchStatusId = patchConfig.getPatchStatus(historyId);
                    if (!(patchStatusId == 241 || patchStatusId == 242 || patchStatusId == 243 || patchStatusId == 244)) {
                        patchConfig.updateHistoryPatchStatus(historyId, "No Missing Patches Found", 219);
                    }
                }
            } else if (operationType == 3 || operationType == 6) {
                // Types 3 and 6 reuse prop, including any dependency ids appended earlier. Type 6
                // deploys only after the executor reports success, and it goes through
                // deployConfig, which reads collectionId and needs an isModified key.
                PatchDownloadTaskExecutor downloadTaskExecutor = new PatchDownloadTaskExecutor(prop);
                if (downloadTaskExecutor.executeNow() && operationType == 6) {
                    deployConfig(prop);
                }
            } else if (operationType == 5) {
                // Type 5 syncs the patch database. downloadSyncStopFile(true) returning 0 lets the
                // sync go on. Any other value records the failure and its URL, clears
                // dbupdate_inprogress and throws, and the outer catch logs and rethrows.
                final DBSyncUtil dbSyncUtil = new com.me.dc.patch.core.utils.DBSyncUtil();
                PatchDBSyncApi patchDBSyncApi = DCApiFactoryProvider.getPatchDBSyncApi();
                // ForceSync still at "false" marks a normal sync, which applies the downloaded
                // sync details through updateDatabase(false). A forced sync skips that call.
                boolean isNormalSync = DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams("ForceSync", "false").equalsIgnoreCase("false");
                if (patchDBSyncApi.downloadSyncStopFile(true) == 0) {
                    if (isNormalSync) {
                        // A ChangesOccuredInSync value other than "0" is copied to
                        // deployment_stop_time and then reset to "0", so the next normal sync does
                        // not copy it again.
                        String updateTime = DCApiFactoryProvider.getPatchDBSyncApi().getForceSyncParams("ChangesOccuredInSync", "0");
                        if (!updateTime.equalsIgnoreCase("0")) {
                            DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("deployment_stop_time", updateTime);
                            DCApiFactoryProvider.getPatchDBSyncApi().addForceSyncParams("ChangesOccuredInSync", "0");

                        }
                        // The sync details file has been downloaded successfully at this point.
                        dbSyncUtil.updateDatabase(false);
                    }
                    // With dbsyncstop at "false", the vulnerability database update is queued.
                    // Otherwise the sync is marked initiated and only logged, and
                    // dbupdate_inprogress is cleared when the force-sync details also report
                    // dbsyncstop as true.
                    if (patchDBSyncApi.getForceSyncParams("dbsyncstop", "false").equalsIgnoreCase("false")) {
                        updateVulnerabilityDataBase(prop);
                    } else {
                        patchDBSyncApi.addForceSyncParams("syncInitiated", "true");
                        logger.log(Level.INFO, "DB Sync has been Stopped at " + patchDBSyncApi.getForceSyncParams("stop_sync_time", ""));
                        if (prop.get("isScheduled") != null && (Boolean) prop.get("isScheduled")) {
                            logger.log(Level.INFO, "Scheduled Sync was skipped for Customer as sync has been stopped at:" + Utils.getEventTime(System.currentTimeMillis()));
                        }
                        if (ForceSyncUtil.getForceSyncDetailsParam("dbsyncstop").equalsIgnoreCase("true")) {
                            DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "false");
                        }
                    }
                } else {
                    logger.log(Level.INFO, "Download of file dbsync-details.json failed. Sync is skipped.");
                    DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "false");
                    PatchUtil.getInstance().updatePatchReportParameter("LAST_UPDATE_STATUS", "dc.common.FAILURE");
                    UtilAccessAPI utilAccessAPI = ApiFactoryProvider.getUtilAccessAPI();
                    String baseUrl = utilAccessAPI.getCrsBaseUrl();
                    PatchUtil.getInstance().updatePatchReportParameter("LAST_DB_UPDATE_DOWNLOAD_FAILED_URL", baseUrl + "/crs/dbsync-details.json");
                    throw new Exception("DB Sync Details File failed to download.");
                }
            } else if (operationType == 7) {
                // Type 7 deploys straight from prop. deployConfig reads collectionId and returns
                // false without deploying when it or isModified is absent.
                deployConfig(prop);
            } else {
                return taskIDTemp;
            }
            // Type 5 skips this completion update. The other handled types are marked COMPLETED
            // with generated remarks, or with a default text when the remarks are null or empty.
            if (operationType != 5) {
                final Properties taskStatusProps = new Properties();
                taskStatusProps.put("STATUS", "COMPLETED");
                taskStatusProps.put("COMPLETIONTIME", System.currentTimeMillis());
                String taskRemarks = patchutil.generateTaskRemarks(tempLogTaskID);
                if (taskRemarks == null || taskRemarks.equals("")) {
                    taskRemarks = "Task is successfully completed";
                }
                taskStatusProps.put("REMARKS", taskRemarks);
                final DataObject taskDetailsDO = TaskUtil.getInstance().getTaskDetailsDO(tempLogTaskID);
                // As with RUNNING, the completion is written only when the TaskDetails row still
                // exists; taskStatusProps is also stored in prop either way.
                if (!taskDetailsDO.isEmpty()) {
                    TaskUtil.getInstance().updateTaskDetails(tempLogTaskID, taskStatusProps);
                }
                prop.put("taskStatusProps", taskStatusProps);
                final PatchUtil patchUtil = PatchUtil.getInstance();
                // Mail content is built for the child task, but the alert address and the JSON
                // TaskID come from its parent. With no address, neither the mail nor the mobile
                // notification is sent.
                final Properties mailProps = patchUtil.getMailContentProperties(tempLogTaskID, operationType);
                final Long parentTaskId = patchConfig.getParentTaskID(tempLogTaskID);
                String email = alertUtil.getAlertEmailAddress("apd-task-alert", parentTaskId);
                if ((email != null) && (!email.isEmpty())) {
                    final JSONObject jsonObj = new JSONObject();
                    jsonObj.put("TaskID", parentTaskId);
                    String module = "APDTask";
                    jsonObj.put("AlertType", "APDTask");
                    jsonObj.put("mailProps", mailProps);
                    jsonObj.put("ChildTaskID", tempLogTaskID);
                    jsonObj.put("OperationType", operationType);
                    jsonObj.put("Email", email);
                    DCEMailAlertsHandler.getInstance().sendEMailAlerts("apd-task-alert", module, jsonObj);
                    patchConfig.sendOldAPDMobileNotification(parentTaskId);
                    logger.log(Level.INFO, "Successfully sent mail with mail properties : " + mailProps);
                    apdlogger.log(java.util.logging.Level.INFO, "Successfully sent mail with mail properties : " + mailProps);
                }
            }
            return taskIDTemp;
        } catch (final Exception ex) {
            logger.log(Level.INFO, "Unable to execute the task ", ex);
            throw ex;
        }
    }

    /**
     * Downloads the patches in "patches" through pooled ExternalPatchDownloadTask runs, waits for
     * all of them, then updates collection and history status. Returns false when the status
     * check below judges the download failed, or when the main block throws.
     */
    public boolean downloadPatches(Properties properties, int operationType) {
        // collectionID, dloadhistoryId and dloadtaskId may each be null. A null collectionID skips
        // every collection status update below, and a null dloadhistoryId skips the standalone
        // history update.
        final Long collectionID = (Long) properties.get("collectionID");
        final ArrayList patchesArray = (ArrayList) properties.get("patches");
        final ArrayList failedArray = new ArrayList();
        final Long dloadhistoryId = (Long) properties.get("dloadhistoryId");
        final Long dloadtaskId =  (Long) properties.get("dloadtaskId");
        // isSWTab is compared as a string later, so any value is turned into text with toString.
        // customer_id defaults to 0 when absent and is passed to each download task.
        String isFromSW = "false";
        if (properties.get("isSWTab") != null) {
            isFromSW = properties.get("isSWTab").toString();
        }
        Long customer_id = 0L;
        if (properties.get("customer_id") != null) {
        	customer_id = (Long) properties.get("customer_id");
        }
        // This copy of the patch ids is written into the download history, separate from the list
        // used for dispatch.
        ArrayList missingCopyList = null;
        if (patchesArray != null) {
            missingCopyList = (ArrayList) patchesArray.clone();
        }
        
        // With a task id, the download is recorded as initiated (236). This goes either on the
        // parent task, after its older download history is cleared, or on dloadtaskId when only a
        // dloadhistoryId was given. Failures here are printed and do not stop the download.
        Long taskID = (Long) properties.get("taskId");
        if (taskID != null) {
            PatchConfigUtil patchConfig = new PatchConfigUtil();
            Long historyId = patchConfig.getHistoryIdFromChildTask(taskID);
            try {
                Properties execProp = new Properties();
                if (historyId != null) {
                    execProp.put("LAST_RESULT", "Download Initiated");
                    execProp.put("LAST_RESULT_ID", Integer.valueOf(236));
                    execProp.put("REMARKS", "dc.patch.apd.download_initiated_remarks");
                    Long parentTaskId = patchConfig.getParentTaskID(taskID);
                    patchConfig.removeOldDownloadHistory(parentTaskId, historyId);
                    patchConfig.addTOPatchDownloadHistory(historyId, missingCopyList);
                    patchConfig.addOrUpdateTaskExecutionDetails(parentTaskId, execProp);
                } else if (dloadhistoryId != null) {
                    execProp.put("LAST_RESULT", "Download Initiated");
                    execProp.put("LAST_RESULT_ID", Integer.valueOf(236));
                    execProp.put("REMARKS", "dc.patch.apd.download_initiated_remarks");
                    patchConfig.addOrUpdateTaskExecutionDetails(dloadtaskId, execProp);
                    patchConfig.addTOPatchDownloadHistory(dloadhistoryId, missingCopyList);
                } 
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        final Long customerID = (Long) properties.get("customerId");
        final String userName = (String) properties.get("userName");

        // downloadAgain and forceDownload default to "false" and false, and each is passed
        // unchanged to every download task.
        String downloadAgain = (String) properties.get("downloadAgain");
        if (downloadAgain == null) {
            downloadAgain = "false";
        }

        Boolean forceDownload = (Boolean) properties.get("forceDownload");
        if (forceDownload == null) {
            forceDownload = false;
        }

        // Reset before any task is dispatched, so only completions counted for this call can set
        // the flag again.
        task_complete = false;
        final int size;
        boolean dloadPatches = true;
        String i18n = null;
        long startTime = 0;
        try {
            startTime = System.currentTimeMillis();
            SyMUtil.updateSyMParameter("PACTH_DOWNLOAD_STARTTIME", String.valueOf(startTime));
            // The start time is also stored as the PACTH_DOWNLOAD_STARTTIME parameter. startTime /
            // 1000, in seconds, is later passed to generateProductXML.
            apdlogger.log(Level.WARNING, "downloadPatches() start time is  {0} and long value is : {1} ", new Object[] { new Timestamp(startTime), startTime / 1000 });
            ArrayList failedPatches = null, failedFiles = null;
            String isBinaryUpdated = (String) properties.get("isBinaryUpdated");
            if (patchesArray != null && patchesArray.size() > 0) {
            	// A linked collection is set to 13 before any download begins.
            	if (collectionID != null) {
            		CollectionUtil.updateCollectionStatus(collectionID,13);
            	}
                size = patchesArray.size();
                if (size > 1) {
                    patchutil.generateTaskRemarks(taskID);
                }
                // Counts finished downloads. The call that brings counter up to the patch count
                // sets task_complete, so 3 patches need 3 calls. synchronized keeps concurrent
                // callbacks from losing increments. taskStopped is only stored and returned here.
                final DCTaskListener listener = new DCTaskListener() {
                    private int noOfPatches = size;
                    private int counter = 0;
                    private boolean taskStopped = false;

                    @Override
                    public synchronized void taskCompleted() {
                        counter++;
                        apdlogger.log(java.util.logging.Level.FINE, "In downloadPatches, noOfPatches is :: " + noOfPatches + " and counter is :: " + counter);
                        if (noOfPatches == counter) {
                        	apdlogger.log(java.util.logging.Level.FINE, "In downloadPatches, task_complete is set to true");
                            task_complete = true;
                        } else {
                        	apdlogger.log(java.util.logging.Level.FINE, "In downloadPatches, task_complete is false");
                        }
                    }

                    @Override
                    public boolean getTaskStopped() {
                        return taskStopped;
                    }

                    @Override
                    public void setTaskStopped(boolean stopped) {
                        taskStopped = stopped;
                    }
                };
                // With direct download no download tasks run, so the wait is ended at once. In SAS
                // mode from the software tab, each patch instead gets software package details
                // recorded for userID.
                if(PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                	logger.log(Level.INFO, "Skip ExternalPatchDownloadTask due to DirectDownloadEnabled");
                	task_complete = true;
                	if (CustomerInfoUtil.isSAS() && isFromSW.equalsIgnoreCase("true")) {
                		Long userId = (Long) properties.get("userID");
                    	for (int i = 0; i < size; i++) {
                            final Long patchId = (Long) patchesArray.get(i);
                            SWPackageUtil.getInstance().addOrUpdateSWPacakgeDetails(patchId, userId, null, customer_id);
                    	}
                    }
                } else {
	                // Patches already in status 223 or 246, and patches with failed files, are
	                // captured before dispatch. If either list is non-empty, it later triggers
	                // UpdateCollectionVersionTask.
	                failedPatches = new PatchConfigUtil().getDownloadPatchesByStatus(patchesArray, new Integer[]{223, 246}, isBinaryUpdated);
	                failedFiles = new PatchConfigUtil().getFailedFilesFromPathces(patchesArray);
	                for (int i = 0; i < size; i++) {
	                    final Long patchId = (Long) patchesArray.get(i);
	                    logger.log(Level.INFO, "executing for Patch " + patchId);
	                    i18n = "desktopcentral.server.patch.task.patch_download_started";
	                    // The patch name only feeds the action log message; the download itself
	                    // uses the patch id.
	                    final Object i18NArgs = epmPatchUtil.getPatchName(patchId);
	                    actionLogger.log(Level.INFO, I18N.getMsg(i18n, new Object[] { i18NArgs }));
	                    try {
	                        final HashMap taskInfoMap = new HashMap();
	                        taskInfoMap.put("taskName", "ExternalPatchDownload");
	                        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
	                        final Integer isUpload = (Integer) properties.get("isUpload");
	                        // The pool is chosen by the first match: upload flag, Red Hat patch,
	                        // Windows 10 feature pack, PMPatchActions entry, platform other than
	                        // 1, else downloadPool. The platform is looked up before these checks,
	                        // even for uploads.
	                        int platForm = EPMDataProvider.getInstance().getPlatformType(patchId);
	                        if (isUpload != null) {
	                            taskInfoMap.put("poolName", "uploadPool");
	                        } else if (RedhatSettingsUtil.getInstance().isRedHatPatchSelected(patchId)) {
	                            taskInfoMap.put("poolName", "redhatDownloadPool");
	                        } else if (patchutil.isWindows10FeaturePackUpdate(patchId)) {
	                            taskInfoMap.put("poolName", "largedwnPool");
	                        }  else if (EPMPatchUtil.getInstance().hasEntryInPMPatchActions(patchId)) {
	                            taskInfoMap.put("poolName", "officePatchDownloadPool");
	                        } else {
	                            if (platForm != 1) {
	                                taskInfoMap.put("poolName", "macDownloadPool");
	                            } else
	                            {
	                                taskInfoMap.put("poolName", "downloadPool");
	                                // The size is divided by 1073741824 (2^30). Example:
	                                // 1610612736 gives 1.5 and moves to largedwnPool, while
	                                // exactly 1073741824 gives 1.0 and stays in downloadPool.
	                                final Long lSize = patchutil.getPatchSize(patchId);
	                                Double patchSize = lSize.doubleValue();
	                                patchSize = patchSize / 1073741824;
	                                if (patchSize > 1.0) {
	                                    taskInfoMap.put("poolName", "largedwnPool");
	                                }
	                            }
	                        }
	                        // Each task gets the shared listener, so its completion feeds the
	                        // counter above. userName is added only when set because Properties
	                        // rejects null values.
	                        final Properties userProps = new Properties();
	                        userProps.put("patchId", patchId);
	
	                        userProps.put("taskId", taskID);
	
	                        userProps.put("downloadAgain", downloadAgain);
	                        userProps.put("listener", listener);
	                        userProps.put("isSWTab", isFromSW);
	                        userProps.put("customer_id", customer_id);
	                        
	                        userProps.put("forceDownload", forceDownload);
	                        if (userName != null) {
	                            userProps.put("userName", userName);
	                        }
	                        ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.ExternalPatchDownloadTask", taskInfoMap, userProps);
	                    } catch (final Exception ex) {
	                        // A patch whose task could not be scheduled is counted as completed,
	                        // so the count can still reach the patch total.
	                        logger.log(Level.INFO, "Error executing the task ", ex);
	                        listener.taskCompleted();
	                    }
	                }
                }
                // For Linux patches, downloadDependenciesForLinux runs first.
                // DependencyDownloadTask then runs inline on this thread with the constructor's
                // taskProps, not this method's properties argument.
                Long[] patchList = (Long[]) patchesArray.toArray(new Long[patchesArray.size()]);
                if (EPMDataProvider.getInstance().isLinuxPlatFormPatches(patchList)) {
                    patchutil.downloadDependenciesForLinux(patchesArray);
                    final HashMap depdlTaskInfoMap = new HashMap();
                    depdlTaskInfoMap.put("taskName", "DependencyDownloadTask");
                    depdlTaskInfoMap.put("schedulerTime", System.currentTimeMillis());
                    logger.log(Level.INFO, "After Linux Patch Download - Starting Dependency Download Schedule");
                    DependencyDownloadTask ddt = new DependencyDownloadTask();
                    ddt.executeTask(taskProps);
                }
            } else {
                // An empty or null patch list only records event 111, with a null message key
                // since i18n is still unset.
                logger.log(Level.INFO, "List for downloading the patches from external site is empty or null");
                eventutil.addEvent(111, userName, null, i18n, null, false, customerID);
            }
            // Polls once per second until task_complete is set, with the first check only after
            // one sleep. Every 30 polls, about 30 seconds, interim remarks are regenerated and the
            // counter restarts.
            int genCounter = 0;
            do {
                Thread.sleep(1000l);
                genCounter++;
                if (genCounter >= 30) {
                    patchutil.generateTaskRemarks(taskID, 3, false);
                    genCounter = 0;
                }
            } while (!task_complete);
            apdlogger.log(java.util.logging.Level.FINE, "In while where task_complete is ::" + task_complete);
            // Final download remarks are written into TaskDetails through the
            // dc.patch.util.downloadremarks1 message. Errors here are printed and ignored.
            try {
                final Properties remarkProps = new Properties();
                final String dloadRemarks = patchutil.generateTaskRemarks(taskID, 3, true);
                remarkProps.put("REMARKS", I18N.getMsg("dc.patch.util.downloadremarks1", new Object[] { dloadRemarks }));
                TaskUtil.getInstance().updateTaskDetails(taskID, remarkProps);
            } catch (final Exception e) {
                e.printStackTrace();
            }
            try {
            	// The download counts as a success when getPatchStatusInStore returns true, or
            	// when continuous deployment is enabled and every patch failed. The collection
            	// then gets 14 unless direct download is on. Otherwise the result becomes false
            	// and the collection gets 15.
            	boolean contDeploy = new PatchConfigUtil().isContDeploymentEnabled(collectionID);
            	boolean isAllPatchFailed = new PatchConfigUtil().allPatchesDownloadFailedStatus(patchesArray);
                if (epmPatchUtil.getPatchStatusInStore(patchesArray) || (contDeploy && isAllPatchFailed)) {
                	apdlogger.log(java.util.logging.Level.INFO, "updating CollectionStatus to success");
                    if (collectionID != null) {
                    	apdlogger.log(java.util.logging.Level.INFO, "updating CollectionStatus to success for collectionID ::" + collectionID);
                        if (!PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                            CollectionUtil.updateCollectionStatus(collectionID, 14);
                        }
                    }
                } else {
                	apdlogger.log(java.util.logging.Level.INFO, "updating CollectionStatus to failed");
                    dloadPatches = false;
                    if (collectionID != null) {
                    	apdlogger.log(java.util.logging.Level.INFO, "updating CollectionStatus to failed for collectionID ::" + collectionID);
                        CollectionUtil.updateCollectionStatus(collectionID, 15);
                    }
                }
                // For a standalone download history, store data is copied into the history and
                // counts are read from a JSON keyed by status code. The failure count comes from
                // key 223, and the task type comes from the TYPE column of the dloadtaskId
                // TaskDetails row.
                if (dloadhistoryId != null) {
                    PatchConfigUtil patchConfigUtil = new PatchConfigUtil();
                    epmPatchUtil.updateDownloadHistoryWithStoreData(dloadhistoryId, patchesArray);
                    JSONObject patchJson = patchConfigUtil.getDloadPatchCountJsonForHistory(dloadhistoryId);
                    int success = patchJson.getInt("222");
                    int failure = patchJson.getInt("223");
                    int patchesWithFailedFiles = patchConfigUtil.getDloadFailedFileCountForHistory(dloadhistoryId);

                    int available = patchJson.getInt("221");
                    success = success + available;
                    Properties execProp = new Properties();
                    Row taskRow = null;
                    DataObject taskDO = TaskUtil.getInstance().getTaskDetailsDO(dloadtaskId);
                    taskRow = taskDO.getRow("TaskDetails");
                    Integer opType = (Integer) taskRow.get("TYPE");
                    // Failure is recorded when there are failed patches or patches with failed
                    // files. Example: failure 2 with no failed files gives "Downloading Failed".
                    // The linked deploy collection gets 15 or 1 on the same test.
                    if (failure != 0 || patchesWithFailedFiles != 0) {
                        patchConfigUtil.updateHistoryPatchStatus(dloadhistoryId, "Downloading Failed", 217);
                    } else {
                        patchConfigUtil.updateHistoryPatchStatus(dloadhistoryId, "Patches Downloaded", 218);
                    }
                    // getcurrentExecuDetails fills execProp from the history for that task type,
                    // and the result replaces the task's execution details.
                    execProp = patchConfigUtil.getcurrentExecuDetails(dloadhistoryId, opType, execProp, Boolean.TRUE);
                    logger.log(Level.INFO, "updating TaskExecutionDetails table with execProp  :: " + execProp);
                    patchConfigUtil.addOrUpdateTaskExecutionDetails(dloadtaskId, execProp);
                    // A deploy collection linked to this history follows the same failure test as
                    // the history status, so failed patches or failed files leave it at 15.
                    Long deployCollId = patchConfigUtil.getDeployCollIdFromHistoryId(dloadhistoryId);
                    if (deployCollId != null) {
                        if (failure != 0 || patchesWithFailedFiles != 0) {
                            CollectionUtil.updateCollectionStatus(deployCollId, 15);
                        } else {
                            CollectionUtil.updateCollectionStatus(deployCollId, 1);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                // Test-group collections that contain any of these patches get their
                // collection-to-patch XML regenerated.
                ArrayList collList = new PatchConfigUtil().getTestGroupCollnForPatches(patchesArray);
                if (collList != null && collList.size() > 0) {
                    logger.log(Level.INFO, "Generating collection to patch XMLs");
                    PatchUtil.getInstance().generateCollToPatchXML(collList);
                    logger.log(Level.INFO, "Generated collection to patch XMLs");
                }
                // Without direct download, product XML is regenerated from startTime in seconds,
                // an async patch task with OPERATION_TYPE 1 is queued, and global metadata is
                // rebuilt. Only SyMException is caught here; any other exception reaches the outer
                // catch and makes the method return false.
                if (PatchUtil.getInstance().isDSDirectDownloadEnabled()) {
                    logger.log(Level.INFO, "Skip generation of patch products zip");
                } else {
                    final PatchHandler patchhandler = PatchHandler.getInstance();
                    patchhandler.generateProductXML(startTime / 1000);
                    final Properties pro = new Properties();
                    pro.setProperty("OPERATION_TYPE", String.valueOf(1));
                    patchutil.executeAsAsynTask(pro);
                    DCMetaDataUtil.getInstance().generateGlobalMetaData();
                }
            } catch (SyMException ex) {
                logger.log(Level.WARNING, "Caught exception while generating patchmeta data", ex);
            }
            
            // The failed patches and files captured before dispatch schedule
            // UpdateCollectionVersionTask. A null collectionID or isBinaryUpdated is sent as an
            // empty string because Properties rejects null values.
            if ((failedPatches != null && failedPatches.size() > 0) || (failedFiles != null && failedFiles.size() > 0)) {
            	HashMap taskInfoMap = new HashMap();
            	taskInfoMap.put("schedulerTime", System.currentTimeMillis());
				String taskClassName = "com.adventnet.sym.server.patch.task.UpdateCollectionVersionTask";
				Properties customProps = new Properties();
				customProps.put("failedPatches", failedPatches);
				customProps.put("isBinaryUpdated", isBinaryUpdated == null ? "" : isBinaryUpdated);
				customProps.put("failedFiles", failedFiles);
				customProps.put("collectionID", collectionID == null ? "" : collectionID);
				
				ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(taskClassName, taskInfoMap, customProps);
            }
        } catch (final Exception e) {
            // Any exception in the main block, including an interrupted sleep in the wait loop,
            // makes the result false.
            logger.log(Level.INFO, "Exception occured while executing the patch download workflow " + e.getMessage());
            e.printStackTrace();
            dloadPatches = false;
        }
        apdlogger.log(java.util.logging.Level.INFO, "end of downloadPatches where dloadPatches is ::" + dloadPatches);
        if (taskID != null) {
            // The MessageBoard listener for this task is removed whatever the outcome, but only
            // when a task id was given.
            MessageBoard.getInstance().removeListener(taskID);
        }
        return dloadPatches;
    }

    /**
     * Deploys the collection under collectionId through PatchConfigHandler with type 7. Returns
     * false only when the isModified key or collectionId is absent; an exception during deployment
     * is printed and the method still returns true.
     */
    public boolean deployConfig(Properties properties) throws SyMException {
    	// Writes operationType 7 into the caller's map, so the caller sees the change after the
    	// call.
    	properties.put("operationType", 7);
        final Long taskID = (Long) properties.get("taskId");
        final Long collectionId = (Long) properties.get("collectionId");
		try {
            if (properties.get("isModified") != null && collectionId != null) {
                String userName = (String) properties.get("userName");
                List oldFilterDOList = (List)properties.get("oldFilterDOList");
                // Both replica-window flags default to false when absent. A non-Boolean value
                // fails the cast and ends in the catch below, which still returns true.
                Boolean oldRWType = (boolean)(properties.get("OLD_REPWINDOW_TYPE")!=null ? properties.get("OLD_REPWINDOW_TYPE"):Boolean.FALSE);
                Boolean newRWType = (boolean)(properties.get("IS_REPWINDOW_ENABLED")!=null ? properties.get("IS_REPWINDOW_ENABLED"):Boolean.FALSE);
                PatchConfigHandler.getInstance().deployCollection(collectionId,7,oldFilterDOList,userName,oldRWType,newRWType);
                
            } else {
            	 configActionLog.log(Level.INFO,"isModified or collectionID properties are null while invoking the deployConfig method in DCTaskExecutor. Hence the configuration is not deployed");
            	 return false;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return true;
    }

    /**
     * Starts a scan of each device in devices and registers a group notification for the whole
     * set. It returns true once that is done, without waiting for scan results, and returns false
     * on any exception.
     */
    public boolean scanDevice(final Properties properties) {
        try {
            // Every device is scanned with operation type 1, whatever type the caller ran.
            final int operationType = 1;
            final Long taskID = (Long) properties.get("taskId");
            Boolean isAgentInstall = (Boolean) properties.get("isAgentInstall");
            Boolean isPatchScan = (Boolean) properties.get("isPatchScan");
            final String userName = (String) properties.get("userName");
            final Long customerId = (Long) properties.get("customerId");
            final Long techId = (Long) properties.get("techId");

            Integer scanType = null;
            boolean waitForTimeout = true;
            if (properties.get("WAIT_SCAN_TIMEOUT") != null && "false".equalsIgnoreCase((String)properties.get("WAIT_SCAN_TIMEOUT"))) {
                //Do not wait for the scan timeout when WAIT_SCAN_TIMEOUT is false
                waitForTimeout = false;
            }
            if (properties.get("SCAN_TYPE") != null) {
                // SCAN_TYPE must be a numeric string such as "2". Anything else throws, and the
                // method returns false.
                scanType = Integer.valueOf((String) properties.get("SCAN_TYPE"));
            }
            long actualTimer = -1L;
            // The timeout in milliseconds is the event timeout for code 2 times 60000, so 30 gives
            // 1800000. It becomes the group event timeout below.
            final long timeout = DCApiFactoryProvider.getScanUtilAPI().getEventTimeout(2)*60l*1000l;
            String i18n = null;
            task_complete = false;
            if (isAgentInstall == null) {
                isAgentInstall = Boolean.FALSE;
            }
            if (isPatchScan == null) {
                isPatchScan = Boolean.FALSE;
            }
            final ArrayList deviceArray = (ArrayList) properties.get("devices");
            if (deviceArray != null && deviceArray.size() > 0) {
                final int size = deviceArray.size();
                if (size > 1) {
                    patchutil.generateTaskRemarks(taskID);
                }
                // Counts finished device scans and sets task_complete when every device has
                // reported, matching the download listener's counting rule.
                final DCTaskListener listener = new DCTaskListener() {
                    private int noOfDevices = size;
                    private int counter = 0;
                    private boolean taskStopped = false;

                    @Override
                    public void taskCompleted() {
                        counter++;
                        if (noOfDevices == counter) {
                            task_complete = true;
                        }
                    }

                    @Override
                    public boolean getTaskStopped() {
                        return taskStopped;
                    }

                    @Override
                    public void setTaskStopped(final boolean stopped) {
                        taskStopped = stopped;
                    }
                };
                for (int i = 0; i < size; i++) {
                    try {
                        // The patch-scan status flag is checked before each dispatch. When it is
                        // set, rows still in 227 are marked failed, task_complete is set and the
                        // remaining devices are not scanned.
                        if (RemoteResourceUtil.getInstance().getPatchScanStatus()) {
                            final Column scanCrit = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
                            final Criteria cry = new Criteria(scanCrit, Integer.valueOf(227), QueryConstants.EQUAL);
                            final PatchUtil util = PatchUtil.getInstance();
                            util.updateScanStatusToFail(cry);
                            task_complete = true;
                            break;
                        }
                        final Long deviceId = (Long) deviceArray.get(i);
                        final HashMap taskInfoMap = new HashMap();
                        taskInfoMap.put("taskName", "ScanDevice");
                        taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                        final Properties userProps = new Properties();
                        userProps.put("deviceId", deviceId);
                        userProps.put("taskId", taskID);
                        userProps.put("operationType", operationType);
                        userProps.put("isAgentInstall", isAgentInstall);
                        userProps.put("isPatchScan", isPatchScan);
                        if (scanType != null) {
                            userProps.put("SCAN_TYPE", scanType);
                        }
                        userProps.put("listener", listener);
                        if (userName != null) {
                            userProps.put("userName", userName);
                        }
                        //added below logs to track scan status
                        if (isPatchScan == false) {
                            logger.log(Level.INFO, "Started to scan resource " + deviceId + " for identifying the patch status.");
                        }
                        // The scan is started through the notification service. A failure for one
                        // device is logged and the loop moves on to the next.
                        DCApiFactoryProvider.getNotificationServiceAPI().initiatePatchScan(deviceId, userProps, taskInfoMap);
                    } catch (Exception ex) {
                        logger.log(Level.INFO, "Error executing the task ", ex);
                    }
                }
            } else {
                logger.log(Level.INFO, "Device List for Inventory and Scanning is empty or null");
                task_complete = true;
            }
            // The scan-status flag read in the loop is cleared after dispatch, whether or not it
            // stopped the loop.
            RemoteResourceUtil.getInstance().setPatchScanStatus(false);
            final Column scanStatusCol = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
            final Criteria scanStatusCriteria = new Criteria(scanStatusCol, Integer.valueOf(227), QueryConstants.EQUAL);
            final Properties cprop = new Properties();
            // These values go to the notifier with the device ids as group ids for
            // PATCH_SCAN_ONDEMAND. Each must be non-null because Properties rejects null values,
            // so a missing customerId makes the method return false.
            cprop.put("deviceArray", deviceArray);
            cprop.put("customerId", customerId);
            cprop.put("taskID", taskID);
            cprop.put("userName", userName);
            cprop.put("techId", techId);
            cprop.put("event", "DEVICE_EVENT");
            GroupEventProperties gEventProps = new GroupEventProperties();
            gEventProps.setCustomProperties(cprop);
            gEventProps.setTimeOut(timeout);
            GroupEventNotifier.getInstance().addGroupIdsForNotification(deviceArray, GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND, gEventProps);
            
            return true;
        } catch (final Exception e) {
            logger.log(Level.INFO, "Exception occured while executing the inventory and scanning workflow " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads every PatchClientScanStatus row whose status is 227, for all resources rather than one
     * task's devices.
     */
    public DataObject getScanStatusDO() throws DataAccessException {
        final Column scanStatusCol = Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID");
        final Criteria statusCriteria = new Criteria(scanStatusCol, Integer.valueOf(227), QueryConstants.EQUAL);
        final DataObject resourceStatusDO = SyMUtil.getPersistence().get("PatchClientScanStatus", statusCriteria);
        return resourceStatusDO;
    }

    /**
     * Each resource in the given rows that also appears in deviceArray is set to status 226 with
     * the timeout remark and error code 5104. Rows for other resources are left untouched, and
     * contains compares the Long ids by equality.
     */
    public void onScanTimeout(final DataObject resourceStatusDO, final ArrayList deviceArray) throws DataAccessException {
        final Iterator iterator = resourceStatusDO.get("PatchClientScanStatus", "RESOURCE_ID");
        while (iterator.hasNext()) {
            final Long resourceId = (Long) iterator.next();
            if (deviceArray.contains(resourceId)) {
                patchutil.updateClientScanStatus(resourceId, 0, 226, "dc.patch.server.task.scanning_time_out");
                PatchUtil.updatePatchScanFailedErrorCode(resourceId, 5104);
            }
        }
    }

    /**
     * When the devices include WAN resources and NIO is disabled, pending operations of type 1 are
     * cleared for them. Then final scan remarks are generated; errors there are printed and
     * ignored.
     */
    public void onScanComplete(final ArrayList deviceArray, final Long taskID, final String userName, final Long customerId, final Long techId) throws Exception {
        final WANHandler wanHandler = WANHandler.getInstance();
        if (wanHandler.containsWANResource(deviceArray)) {
            final AgentRequestHandler agentRequestHandler = AgentRequestHandler.getInstance();
            if (!agentRequestHandler.isNIOEnabled()) {
                wanHandler.clearResourceOperations(1, deviceArray);
            }
        }
        final Properties remarkProps = new Properties();
        try {
            final String scanRemarks = patchutil.generateTaskRemarks(taskID, 1, true);
            remarkProps.put("REMARKS", I18N.getMsg("dc.patch.util.scanremarks", new Object[] { scanRemarks }));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SAS mode skips the sync entirely. Otherwise stale sync messages are hidden, the patch scan
     * queue is suspended, dbupdate_inprogress is set to "true" and the progress message is shown,
     * all before UpdateDBTask is queued on syncPool.
     */
    public void updateVulnerabilityDataBase(final Properties properties) {
        if (CustomerInfoUtil.isSAS) {
            logger.log(Level.INFO, "Sync is not applicable");
        } else {
            try {
                MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_DOWNLOAD_FAILED");
                MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_CHECKSUM_MISMATCH");
                MessageProvider.getInstance().hideMessage("PATCH_DB_SYNC_NOW");
                MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_DUMB_FAILED");
                MessageProvider.getInstance().hideMessage("PATCH_DB_SQL_SYNC_FAILED");
                MessageProvider.getInstance().hideMessage("PATCH_DB_ZIP_SYNC_FAILED");
                MessageProvider.getInstance().hideMessage("VUL_DB_NOT_UPTODATE");
                patchutil.suspendPatchScanQueue();
                DBCrawlerSyncUtil.updateStaticCrawlerParam("dbupdate_inprogress", "true");
                MessageProvider.getInstance().unhideMessage("VUL_DB_UPDATE_PROGRESS");

                final Long taskID = (Long) properties.get("taskId");
                final String userName = (String) properties.get("userName");
                final HashMap taskInfoMap = new HashMap();
                taskInfoMap.put("taskName", "UpdateDB");
                taskInfoMap.put("schedulerTime", System.currentTimeMillis());
                taskInfoMap.put("poolName", "syncPool");
                final Properties userProps = new Properties();
                if (userName != null) {
                    userProps.put("userName", userName);
                }
                // Optional keys are copied only when present. isLocalDBUpdate is sent as the
                // string "true" whatever its value.
                if (properties.get("isScheduled") != null) {
                    userProps.put("isScheduledMode", properties.get("isScheduled"));
                }
                if (properties.get("isLocalDBUpdate") != null) {
                    userProps.put("isLocalDBUpdate", "true");
                }
                if(properties.get("scheduleName") != null){
                	userProps.put("scheduleName", properties.get("scheduleName"));	
                }
                // A CRS status listener built for this task id is passed along with the id itself.
                CRSStatusListener msgListner = new PackageCRSStatusListenerImp(taskID);
                userProps.put("msgListner", msgListner);
                userProps.put("taskId", taskID);
                ApiFactoryProvider.getSchedulerAPI().executeAsynchronously("com.adventnet.sym.server.patch.task.UpdateDBTask", taskInfoMap, userProps);

                logger.log(Level.INFO, "executing for update db " + taskID);
            } catch (Exception e) {
                // Errors are logged and not rethrown, so executeNow's type 5 branch returns
                // normally even when queuing fails.
                logger.log(Level.INFO, "Exception occured while executing the updateVulnerability workflow due to : " + e.getMessage(),e);
            }
        }
    }

    /*
    * Without Normalization, to create collection with
    * all the donwloading missing patches.
    * */
    private Long defineConfig(Properties properties) {

        // patches must hold the ids to include. The collection is created for the taskId in prop,
        // which executeNow has set to the child task's id.
        final ArrayList patchList = (ArrayList) properties.get("patches");
        PatchConfigUtil patchConfig = new PatchConfigUtil();
        Long taskID = (Long) properties.get("taskId");
        Long collectionID = patchConfig.collectionForMissingPatches(patchList, taskID);
        return collectionID;
    }
   
}

/*
 * Extends the device-management task utility with names for task ids that the parent class leaves
 * unresolved, and with a table of task counts for the dashboard. Callers reach it through
 * getInstance. getTaskName consults the parent first and only then falls back to a fixed
 * id-to-name chain. getTaskCount builds its table from parent getTaskDetails queries, keyed either
 * by task id or by status.
 */
package com.adventnet.sym.server.util;

import com.me.devicemanagement.framework.server.task.DeviceMgmtTaskUtil;

import java.util.Hashtable;
import java.util.logging.Logger;

public class TaskUtil extends DeviceMgmtTaskUtil {
  /**
   * Created on the first getInstance call and reused by every later call.
   */
  private static TaskUtil taskUtil = null;
  private Logger logger = Logger.getLogger(TaskUtil.class.getName());

  public static TaskUtil getInstance() {
    if(taskUtil == null) {
      taskUtil = new TaskUtil();
    }
    return taskUtil;
  }
  public String getTaskName(int taskId){
    // The parent answer wins whenever it is anything other than "--". Local names apply only to
    // ids the parent does not know.
    String taskName=super.getTaskName(taskId);
    // Ids matched by no branch below keep "--". For example, id 16 gives "Scan,Download and
    // Deploy", while id 2 stays "--".
    if(taskName.equalsIgnoreCase("--")){
        if(taskId == 1 || taskId == 4){
            taskName = "ScanDevice";
        }else if(taskId == 7){
            taskName = "ConfigDeploy";
        }
        else if(taskId == 6){
            taskName = "DownloadPatchAndDeploy";
        }else if(taskId == 3){
            taskName = "DownloadPatch";
        }else if(taskId == 800){
            taskName = "UnInstall";
        }else if(taskId == 5){
            taskName = "UpdateDB";
        }else if(taskId == 13){
            taskName = "ExternalSPDownload";
        }else if(taskId == 1200){
            taskName = "SPDownloadInstall"; 
        }else if(taskId == 11){
          taskName = "AgentInstall";
        }else if(taskId == 12){
          taskName = "AgentUninstall";
        }
        else if(taskId == 10 || taskId == 16){
            taskName = "Scan,Download and Deploy";
        }
        else if(taskId == 9){
            taskName = "Scan,Download and Define";
        }
        else if(taskId==8) {
            taskName = "Scan and Download";
        }
        else if(taskId == 99) {
            taskName = "inventory_scan";
        }else if(taskId == 97) {
            taskName = "inventory_scheduled_scan";
        }else if(taskId == 50) {
            taskName = "ADUpdateTask";
        }else if(taskId == 2000) {
          taskName = "SoftwareCRSSyncTemplate";
        }else if(taskId == 6500) {
        taskName = "SoMAdSynchTask";
        }else if(taskId == 105){
            taskName = "AlertTask";
        }else if(taskId == 106){
            taskName = "TrackEvaluationTask";
        }
        else if(taskId==17){
            taskName="RetryAgentInstallTask";
        }
        else if(taskId==21){
            taskName="DSInstallTask";
        }
        else if(taskId==22){
            taskName="DSUnInstallTask";
        }   else if(taskId==701){
            taskName="NetworkDiscovery";
        }  else if(taskId==702){
            taskName="NetworkDeviceScan";
        }
        else if(taskId==705){
            taskName="NetworkDeviceDeployTask";
        }               
   
        
    }

    return taskName;
  }
 
  public Hashtable getTaskCount() {
      Hashtable hmTaskCount = new Hashtable();
      // The SCAN entry sums ids 4 and 15. The name lookup above instead maps 1 and 4 to
      // ScanDevice, so the two id sets differ.
      Integer ScanTaskCount =  getTaskDetails(4, null)+getTaskDetails(15, null);
      hmTaskCount.put("SCAN", ScanTaskCount);
      hmTaskCount.put("SCAN_DOWNLOAD" , getTaskDetails(8, null));
      // Ids 10 and 16 are added together, matching the pair that getTaskName treats as one task
      // kind.
      Integer DeployTaskCount =  getTaskDetails(10, null)+ getTaskDetails(16, null);
      hmTaskCount.put("SCAN_DOWNLOAD_DEPLOY" , DeployTaskCount); 
      hmTaskCount.put("DOWNLOAD_DEPLOY" , getTaskDetails(6, null));
      hmTaskCount.put("DOWNLOAD", getTaskDetails(3, null));
      hmTaskCount.put("UPDATEDB", getTaskDetails(5, null));
      // Id 0 with a status string asks for a count by status instead of by task type.
      hmTaskCount.put("COMPLETED" ,getTaskDetails(0, "COMPLETED"));
      hmTaskCount.put("SCHEDULED", getTaskDetails(0, "SCHEDULED"));
      hmTaskCount.put("RUNNING", getTaskDetails(0, "RUNNING"));
      return hmTaskCount;
  }
}

/*
 * The scheduler entry point that starts a patch scan on one device. It reads the listener, device,
 * task and scan options from the task properties and stops early for unmanaged devices. In normal
 * mode it records the scan as initiated, clears earlier scan errors and launches the patch exe. In
 * demo mode it sets in-progress and completed statuses one second apart and stamps the report time
 * instead. A failure records a failure status with the exception message, and the listener is told
 * the task completed on every path, including early returns.
 */
package com.adventnet.sym.server.patch.task;

import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.DCTaskListener;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Class is the entry point for the Actual Scanning of Patches Handle the
 * Invocation of ScanTask from Task Scheduler. 1. This is the first entry point
 * for ScanTask 2. ScanTask stats the Exe to handle the patch scanning.
 */
public class ScanTask implements SchedulerExecutionInterface {

    private Logger logger = Logger.getLogger("PatchManagementLogger");
    DCEventLogUtil eventutil = null;
    PatchUtil patchutil = null;
    /**
     * taskId and listener are kept in fields so that stopTask can use the listener from the last
     * executeTask call.
     */
    Long taskId = null;
    DCTaskListener listener = null;

    /**
     * Default Constructor to initialize PatchUtil, DCEventlogUtil
     */
    public ScanTask() {
        eventutil = DCEventLogUtil.getInstance();
        patchutil = PatchUtil.getInstance();
    }

    /**
     * This Method is entry point for any Scan Task Operation
     */
    @Override
    public void executeTask(Properties taskProps) {
        logger.log(Level.INFO, "********************** Executing Scan Task**************************");
        String resourceName = null;
        Long deviceId = null;
        Long customerId = null;
        try {
            listener = (DCTaskListener) taskProps.get("listener");
            deviceId = (Long) taskProps.get("deviceId");
            taskId = (Long) taskProps.get("taskId");
            Boolean isPatchScan = (Boolean) taskProps.get("isPatchScan");
            Integer operationType = (Integer) taskProps.get("operationType");
            customerId = TaskUtil.getInstance().getCustomerIDFromTaskID(taskId);
            // With no "SCAN_TYPE" property, 0 is passed to the patch exe.
            Integer scanType = 0;
            if(taskProps.get("SCAN_TYPE") != null) {
            	scanType = (Integer) taskProps.get("SCAN_TYPE");
            }

            // With no deviceId nothing is done, but the listener is still notified and the success
            // line is still logged.
            if (deviceId != null) {
                Properties deviceProp = new Properties();
                deviceProp.put("taskId", taskId);
                deviceProp.put("operationType", operationType);

                if (!SoMUtil.getInstance().isManagedComputer(deviceId)) {
                    logger.log(Level.INFO, "Entered Computer Not Managed flow in ScanTask---- Exiting now... ");
                    // Returning here still runs the finally block, so the listener is notified,
                    // but the success log line is skipped.
                    return;
                }
                resourceName = SoMUtil.getInstance().getComputerName(deviceId);
                deviceProp.setProperty("DEVICENAME", resourceName);
                if(isPatchScan != null) {
                deviceProp.setProperty("isPatchScan", isPatchScan.toString());
            }
                logger.log(Level.INFO, "Executing the Scan Task for resource : " + resourceName);
                if (!ApiFactoryProvider.getDemoUtilAPI().isDemoMode()) {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    // The status and state codes are passed to updateClientScanStatus unchanged.
                    patchUtil.updateClientScanStatus(deviceId, 3, 227,
                            "dc.common.SCANNING_INITIATED");
                    // Earlier scan errors are cleared before the exe is launched, so errors from a
                    // previous run are not shown with the new scan.
                    PatchUtil.deletePatchScanError(deviceId);
                    RemoteResourceUtil.getInstance().executePatchExe(deviceId, "PATCH_SCAN", taskId, scanType);
                    logger.log(Level.INFO, "executed patch scan exe");
                } else {
                    PatchUtil patchUtil = PatchUtil.getInstance();
                    patchUtil.updateClientScanStatus(deviceId, 1, 227,
                            "dc.common.SCANNING_IN_PROGRESS");
                    PatchUtil.deletePatchScanError(deviceId);
                    // This pause only makes the demo status go from in progress to completed after
                    // about one second.
                    Thread.sleep(1000);
                    patchUtil.updateClientScanStatus(deviceId, 2, 228,
                            "dc.patch.util.Scanning_completedsuccessfully");
                    String scanTime = Long.toString(System.currentTimeMillis());
                    patchUtil.updatePatchReportParameter("REPORT_GENERATED_ON", scanTime);
                    return;
                }

            }
        } catch (SyMException ex) {
            logger.log(Level.INFO, "SyMException occured while executing ScanTask !!!" + ex);
            PatchUtil patchUtil = PatchUtil.getInstance();
            // deviceId may still be null here if the failure happened before it was read from the
            // properties.
            patchUtil.updateClientScanStatus(
                    deviceId, 0, 226, ex.getMessage(), null);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception occured while executing ScanTask !!!" + e);
            PatchUtil patchUtil = PatchUtil.getInstance();
            // Unlike the SyMException branch, this call passes "NO_I18N" as the last argument with
            // the raw exception message.
            patchUtil.updateClientScanStatus(deviceId, 0, 226, e.getMessage(), "NO_I18N");
            e.printStackTrace();
        } finally {
            if (listener != null) {
                // Runs after every path, including the returns inside the try block, so the
                // scheduler always gets taskCompleted.
                listener.taskCompleted();
            }
        }
        logger.log(Level.INFO, "********************** Executed Scan Task Successfully **************************");
    }

    /**
     * Notifies the listener stored by the last executeTask call; it does nothing if no listener
     * was set.
     */
    public void stopTask() {
        if (listener != null) {
            listener.taskCompleted();
        }

    }

}

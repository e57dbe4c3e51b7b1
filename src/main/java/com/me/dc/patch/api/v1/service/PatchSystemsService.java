/*
 * Handles the patch REST operations for managed systems: it reports scan progress, starts and
 * stops patch scans, builds per-system and technician-scope summaries, regenerates patch reports
 * per customer and checks whether devices run on Linux. The scan path goes in order. scanSystems
 * converts the requested ids, then asks checkWANResource whether any device is remote. It resolves
 * the devices through PatchUtil.getDeviceList with the caller's login, enforces the client limit,
 * writes scan status 227 to PatchClientScanStatus and hands a task to DCTaskExecutor.
 * stopPatchScan looks for rows still at 227 and marks them failed. getSystemSummary reuses
 * getScanStatus for its in-progress flag.
 */
package com.me.dc.patch.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.agent.request.AgentRequestHandler;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifier;
import com.adventnet.sym.server.devicemanagement.framework.groupevent.GroupEventNotifierConstants;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.adventnet.sym.server.patch.util.PatchSummaryUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.adventnet.sym.server.taskengine.DCTaskExecutor;
import com.adventnet.sym.server.util.DCEventLogUtil;
import com.adventnet.sym.server.util.RemoteResourceUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.server.util.TaskUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.patch.api.v1.model.systems.SystemsSummary;
import com.me.dc.patch.util.PatchUtils;
import com.me.dc.patch.util.Utils;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.seconelinelogger.SecurityOneLineLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.core.Response;

public class PatchSystemsService {
    
    /**
     * Diagnostic logger for errors and informational messages in this service.
     */
    private static Logger logger = Logger.getLogger("PatchManagementLogger");
    /**
     * Separate logger for user-initiated actions such as starting and stopping scans, so they can
     * be traced apart from diagnostics.
     */
    private Logger actionLogger = Logger.getLogger("PatchActionLogger");


    /**
     * Passes the result of PatchUtils straight through, with no wrapping or error translation of
     * its own.
     */
    public HashMap getBuildScanCompatibility() throws DCAPIException {
        return PatchUtils.getInstance().getBuildScanCompatibility();
    }

    /**
     * Returns a map with "inProgress" and "scanall_enabled". A null or empty resourceID passes an
     * empty list to getScanResult. Non-numeric text makes parseLong throw, and that is reported as
     * an internal error. getSystemSummary passes String.valueOf of its id, so a null id arrives
     * here as "null" and ends the same way.
     */
    public HashMap getScanStatus(Long loginId, String resourceID) throws DCAPIException {

        HashMap hashMap = new HashMap();
        String sourceMethod = "getScanStatus";
        try {
            logger.log(Level.INFO, sourceMethod + " resourceID :: " + resourceID);
            List<Long> resourceList = new ArrayList();

            if (resourceID != null && !resourceID.equals("")) {
                resourceList.add(Long.parseLong(resourceID));
            }

            Hashtable scanInfoHash = PatchUtil.getInstance().getScanResult(resourceList, loginId);

            // Unboxing cast: if getScanResult leaves out INPROGRESS_COUNT, this throws and is
            // reported as an internal error. "inProgress" is true when at least one scan is
            // running.
            int inProgCount = (Integer) scanInfoHash.get("INPROGRESS_COUNT");
            hashMap.put("inProgress", inProgCount > 0 ? true : false);
            hashMap.put("scanall_enabled", DCApiFactoryProvider.getScanUtilAPI().isScanAllEnabled());

            return hashMap;

        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " Exception occured while retrieving scan Progress ", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        }
    }

    /**
     * The map's "systems" entry holds device ids as strings; without it, every device of the
     * customer is scanned. The result is "isRemoteMachines", or a "status"/"message" pair. Raised
     * DCAPIExceptions keep their own code.
     */
    public HashMap scanSystems(Long loginId, Long customerID, Map selectedDevicesList, String userName) throws DCAPIException {
        HashMap hashMap = new HashMap();
        HashMap LogData = new HashMap();
        actionLogger.log(Level.INFO,"Patch Scan Manually initiated for :: " + selectedDevicesList + "  by ::" + userName);
        List<Long> deviceList = new ArrayList();
        try {
            // Conversion failures here are reported as INSUFFICIENT_DATA rather than an internal
            // error, because they come from bad input.
            if (selectedDevicesList != null && selectedDevicesList.containsKey("systems")) {
                List<String> selectedDevicesStr = (List) selectedDevicesList.get("systems");
                // Arrays.asList gives a fixed-size list; later steps replace deviceList instead of
                // changing it.
                deviceList = Arrays.asList(Utils.convertStringArrayToLongArray(selectedDevicesStr.toArray()));
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Patch Management : Exception occured while converting device list", ex);
            throw new DCAPIException(DCAPIErrorCodes.INSUFFICIENT_DATA,
                "Resource list is not valid", new String[0]);
        }
        // The WAN check runs before any status row is touched. If it finds a remote device, only
        // isRemoteMachines is returned and no scan is started.
        if (checkWANResource(deviceList, userName, customerID)) {
            hashMap.put("isRemoteMachines", "true");
            SecurityOneLineLogger.log("Patch Management", "Patch Scan", hashMap.toString(), Level.INFO);
            return hashMap;
        }

        // Failure values are set first, so the early return for an empty device list reports
        // failure without more work.
        hashMap.put("status", "failed");
        hashMap.put("message", "Scan initiation failed");
        try {
            // Both branches pass through getDeviceList with loginId, so only devices it returns
            // are scanned, whether the set comes from the whole customer or from the requested
            // ids.
            if (deviceList == null || deviceList.isEmpty()) {
                Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);
                deviceList = PatchUtil.getInstance().getDeviceList(custCri, loginId);
            } else {
                Criteria custCri = new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"), deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN);
                deviceList = PatchUtil.getInstance().getDeviceList(custCri, loginId);
            }
            if (deviceList == null || deviceList.isEmpty()) {
                // Returning inside try still runs the finally block, which then logs LogData while
                // it is still empty.
                SecurityOneLineLogger.log("Patch Management", "Patch Scan", hashMap.toString(), Level.INFO);
                return hashMap;
            }
            //changes screen behaviour according to configured settings for maximum clients limit [start] 
            if (DCApiFactoryProvider.getScanUtilAPI().isTimeoutBlockEnabled(2)) {
                // Operation type 2 selects the scan limits, and -1 means no limit. Example: with
                // maxClients 500, a request for 600 devices is rejected at once. A request for 300
                // is rejected if isMaxClientsReached reports that adding 300 passes the limit;
                // otherwise a cache entry for 300 clients is added with the configured timeout.
                int maxClients = DCApiFactoryProvider.getScanUtilAPI().getMaxClientsForScan(2);
                if (maxClients != -1) {
                    int timeOut = DCApiFactoryProvider.getScanUtilAPI().getClientTimeout(2);
                    if (deviceList.size() > maxClients) {
                        // Raised inside try, but the catch block rethrows DCAPIExceptions
                        // unchanged, so the caller gets PRECONDITION_FAILED with maxClients and
                        // timeOut as message arguments.
                        throw new DCAPIException(Response.Status.PRECONDITION_FAILED,DCAPIErrorCodes.SCAN_CLIENTS_LIMIT_EXCEEDED, "dc.common.scan.clients.limit.exceeded",new String[]{maxClients + "", timeOut + ""});
                    } else {
                        if (DCApiFactoryProvider.getScanUtilAPI().isMaxClientsReached(2, deviceList.size())) {
                            throw new DCAPIException(Response.Status.PRECONDITION_FAILED,DCAPIErrorCodes.SCAN_CLIENTS_LIMIT_EXCEEDED, "dc.common.scan.clients.limit.exceeded",new String[]{maxClients + "", timeOut + ""});
                        }
                        DCApiFactoryProvider.getScanUtilAPI().addCacheEntry(2, deviceList.size(), timeOut);
                    }
                }
            }
          //End Changes Screen behaviour According to Configured max client limits.

            Criteria deviceCriteria = new Criteria(new Column("PatchClientScanStatus", "RESOURCE_ID"), deviceList.toArray(new Long[deviceList.size()]), QueryConstants.IN);

            // Rows are marked as scanning (status 227) before the task runs. stopPatchScan finds
            // running scans by this same status value, so the two must stay in step.
            UpdateQuery updateQuery = new UpdateQueryImpl("PatchClientScanStatus");
            updateQuery.setUpdateColumn("SCAN_STATUS_ID", 227);
            updateQuery.setUpdateColumn("REMARKS", "dc.common.SCANNING_IN_PROGRESS");
            updateQuery.setUpdateColumn("REMARKS_ARGS", null);
            updateQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
            updateQuery.setCriteria(deviceCriteria);
            SyMUtil.getPersistence().update(updateQuery);
            // stopPatchScan sets this flag to TRUE; starting a scan sets it back to FALSE.
            RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.FALSE);

            // Task input: the resolved device list, its size as COUNTER, operation type 4, and the
            // requesting user and technician.
            Properties properties = new Properties();
            properties.put("devices", deviceList);
            properties.put("COUNTER", deviceList.size());
            properties.put("operationType", 4);
            properties.put("isAgentInstall", false);
            properties.put("userName", userName);
            properties.put("techId", loginId);

            // The task row is created first so that its TASK_ID can be added to the properties
            // before executeNow receives them.
            DataObject taskDetailsDO = TaskUtil.getInstance().createTaskDetailsDO(properties);
            Row taskRow = taskDetailsDO.getRow("TaskDetails");
            Long taskID = (Long) taskRow.get("TASK_ID");
            properties.put("taskId", taskID);

            DCTaskExecutor taskScheduler = new DCTaskExecutor();
            taskScheduler.executeNow(properties);


            // Success is reported only after executeNow returns; a failure from it goes to the
            // catch block and leaves the failure values in place.
            hashMap.put("status", "inProgress");
            hashMap.put("message", "Scan initiated successfully");
            LogData.putAll(hashMap);
            LogData.put("scan inititated by", loginId);
            LogData.put("resources", selectedDevicesList);

        } catch (Exception e) {
            LogData.put("message", "Error while initiating patch scan");
            LogData.put("status", "failure");
            LogData.put("scan inititated by", loginId);
            LogData.put("resources", selectedDevicesList);
            actionLogger.log(Level.WARNING, "Patch Management :: Exception while processing scan systems ", e);
            // DCAPIExceptions such as the client-limit error keep their status and code; anything
            // else becomes an internal error.
            if (e instanceof DCAPIException) {
                throw (DCAPIException) e;
            } else {
                throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                    "dc.rest.api_internal_error", new String[0]);
            }
        } finally {
            // Runs on success, on failure and on the empty-list return, so each attempt that gets
            // past the WAN check leaves an audit line.
            SecurityOneLineLogger.log("Patch Management", "Patch Scan", LogData.toString(), Level.INFO);
        }
        return hashMap;
    }

    /**
     * A null or empty resourceID stops every scan with status 227; otherwise only that resource's
     * scan is stopped. Finding nothing to stop is not an error: it returns status "failure" with
     * "Scan not in progress".
     */
    public HashMap stopPatchScan(String resourceID, Long loginId, String userName) throws DCAPIException {
        actionLogger.log(Level.INFO,"going to stop patch scan for " + resourceID);
        HashMap hashMap = new HashMap();
        HashMap logData = new HashMap();
        try {


            List<Long> resourceList = new ArrayList();

            if (resourceID != null && !resourceID.isEmpty()) {
                resourceList.add(Long.parseLong(resourceID));
            }

            // Set before the lookup, so it changes even when no scan turns out to be running.
            RemoteResourceUtil.getInstance().setPatchScanStatus(Boolean.TRUE);

            // 227 is the in-progress value that scanSystems writes.
            Criteria scanStatusCriteria = new Criteria(Column.getColumn("PatchClientScanStatus", "SCAN_STATUS_ID"), Integer.valueOf(227), QueryConstants.EQUAL);

            if (!resourceList.isEmpty()) {
                Criteria resourceCriteria = new Criteria(Column.getColumn("PatchClientScanStatus", "RESOURCE_ID"), resourceList.toArray(), QueryConstants.IN);
                scanStatusCriteria = scanStatusCriteria.and(resourceCriteria);
            }

            DataObject scannedDO = SyMUtil.getPersistence().get("PatchClientScanStatus", scanStatusCriteria);
            if (!scannedDO.isEmpty()) {
                // The same criteria are reused, so only the rows just found are marked failed.
                PatchUtils.getInstance().updateScanStatusToFail(loginId,scanStatusCriteria);

                actionLogger.log(Level.INFO, "invoking clearResourceOperations in stopPatchScan");
                // Pending WAN resource operations are cleared only when NIO is off, matching
                // checkWANResource, which only checks WAN resources when NIO is off.
                if (!AgentRequestHandler.getInstance().isNIOEnabled()) {
                    WANHandler.getInstance().clearResourceOperations(1);
                }

                actionLogger.log(Level.INFO,"Patch Scan Manually Stopped by :" + userName);
                GroupEventNotifier.getInstance().clearAction(GroupEventNotifierConstants.PATCH_SCAN_ONDEMAND);

                hashMap.put("status", "success");
                hashMap.put("message", "Stop scan success");
            } else {
                hashMap.put("status", "failure");
                hashMap.put("message", "Scan not in progress");
            }
            logData.putAll(hashMap);

        } catch (Exception exp) {
            logData.put("status", "failure");
            logData.put("message", "Error occurred while retrieving scan progress");
            actionLogger.log(Level.WARNING, "Exception occured while retrieving scan Progress ", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        } finally {
            SecurityOneLineLogger.log("Patch Management", "Patch Scan", logData.toString(), Level.INFO);
        }
        return hashMap;
    }

    /**
     * Returns false at once for MSP setups or when NIO is enabled. Otherwise it logs a
     * manual-scan-started event, before the WAN result is known, and asks WANHandler whether any
     * device is remote.
     */
    private boolean checkWANResource(List<Long> selectedDevicesList, String userName, Long customerID) throws DCAPIException {

        DCEventLogUtil dcEventLogUtil = DCEventLogUtil.getInstance();
        try {
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            boolean isNSEnabled = AgentRequestHandler.getInstance().isNIOEnabled();

            if ((!isMSP) && (!isNSEnabled)) {
                List clientsList = selectedDevicesList;

                // With no explicit devices, the customer's device list is read under the PatchMgmt
                // login rather than the caller's, and the event records a scan of all resources.
                if ((clientsList == null) || (clientsList.isEmpty())) {
                    Criteria custCri = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL);

                    Long loginId = DCCoreUserHandler.getLoginId("PatchMgmt");
                    clientsList = PatchUtil.getInstance().getDeviceList(custCri, loginId);

                    dcEventLogUtil.addEvent(123, userName, null, "desktopcentral.webclient.patch.manual_scan_started_for_all_resources", null, false);
                } else {

                    // Example: customerID 5 with 3 devices logs the event with a null customer.
                    // With 1 device, or with a null customerID and several devices, the customer
                    // comes from the first device. Changing customerID here does not affect the
                    // caller's value.
                    if ((customerID != null) && (clientsList.size() > 1)) {
                        customerID = null;
                    } else {
                        customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) clientsList.get(0));
                    }
                    dcEventLogUtil.addEvent(123, userName, null, "desktopcentral.webclient.patch.manual_scan_started", Integer.valueOf(clientsList.size()), false, customerID);
                }

                logger.log(Level.INFO, "Patch Management : List of resources to check " + clientsList);

                boolean wanClient = WANHandler.getInstance().containsWANResource(clientsList);
                return wanClient;
            }
            return false;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Patch Management : Exception occured while checking for WAN resources", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        }
    }

    /**
     * A missing taskId becomes -1 before the PatchUtils call. The scan flag is then added under
     * "isScanInProgress".
     */
    public HashMap getSystemSummary(Long resourceId, Long taskId, Long loginId) throws DCAPIException {
        try {
            taskId = (taskId == null) ? -1 : taskId;
            HashMap summaryData = PatchUtils.getInstance().getSystemSummary(resourceId, taskId, loginId);
            summaryData.put("isScanInProgress", this.getScanStatus(loginId, String.valueOf(resourceId)).get("inProgress"));
            return summaryData;
        } catch(DCAPIException ex) {
            throw ex;
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Exception occured getting SystemSummary ", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        }
    }


    /**
     * Counts come from the ScopePatchReports row linked to the technician through
     * SUMMARY_SCOPE_ID. If no row matches, the SystemsSummary is returned with its default values.
     */
    public SystemsSummary systemTabCounts(Long loginId, Long customerID) throws DCAPIException {
        String sourceMethod = "systemTabCounts";
        SystemsSummary systemsSummary = new SystemsSummary();
        try {
            int managedcount = SoMUtil.getInstance().getManagedComputersCount(null);
            // Example: 250 managed computers refresh the technician reports (type 12) before
            // reading. 0 or 1000 and more skip the refresh and read whatever is stored.
            if ((managedcount > 0) && (managedcount < 1000)) {
                logger.log(Level.INFO, "Patch Management : Systems : Calculating the system counts alone as the managed computer count is:" + managedcount);
                PatchSummaryUtil.getInstance().checkAndUpdateTechReports(loginId, customerID, 12);
            }

            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("TechnicianScopeRel"));
            selectQuery.addJoin(new Join("TechnicianScopeRel", "ScopePatchReports", new String[] {
                "SUMMARY_SCOPE_ID"
            }, new String[] {
                "SUMMARY_SCOPE_ID"
            }, Join.INNER_JOIN));

            Criteria criteria = new Criteria(Column.getColumn("TechnicianScopeRel", "TECH_ID"), loginId, QueryConstants.EQUAL);

            // In MSP setups the scope is narrowed to the summary scope of the current customer,
            // taken from CustomerInfoUtil rather than the customerID argument.
            if (CustomerInfoUtil.getInstance().isMSP()) {

                Criteria custCriteria = new Criteria(Column.getColumn("TechnicianScopeRel", "SUMMARY_SCOPE_ID"),
                    PatchUtil.getInstance().getSummaryScopeIdForCustomer(CustomerInfoUtil.getInstance().getCustomerId()),
                    QueryConstants.EQUAL);
                criteria = criteria.and(custCriteria);
            }
            selectQuery.setCriteria(criteria);


            DataObject dataObject = DataAccess.get(selectQuery);

            if (!dataObject.isEmpty()) {
                // Only the first matching row is read, even if the technician has several scope
                // rows.
                Row row = dataObject.getFirstRow("ScopePatchReports");
                systemsSummary.setManaged((Integer) row.get("TOTAL_SYSTEMS"));
                systemsSummary.setHighlyVulnerable((Integer) row.get("HIGHLY_VULNERABLE_COUNT"));
                systemsSummary.setVulnerable((Integer)row.get("MODERATE_VULNERABLE_COUNT"));
                systemsSummary.setHealthy((Integer)row.get("HEALTHY_COUNT"));
            }
        } catch (Exception exp) {
            logger.log(Level.WARNING, sourceMethod + " Exception occurred while getting system tab counts ", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        }
        return systemsSummary;
    }

    /**
     * A null customerID regenerates reports for every customer in the database. For each customer,
     * either a technician summary or a resource summary is requested, as isTechSummaryRequired
     * decides.
     */
    public HashMap generateTechSummary(Long customerID, Long loginID, String userName) throws DCAPIException {
        HashMap status = new HashMap();
        String responseMsg = "failed";
        logger.log(Level.INFO, "Going to update patch report...");
        try {
            PatchReportHandler reportHandler = new PatchReportHandler();
            Long[] customerArray = null;
            // If the customer array is empty, the loop does not run, and the result has status
            // "failed" next to the message "Tech summary updated".
            if (customerID == null) {
                customerArray = CustomerInfoUtil.getInstance().getCustomerIdsFromDB();
            } else {
                customerArray = new Long[]{customerID};
            }
            for (int i = 0; i < customerArray.length; i++) {
                Properties prop = new Properties();
                prop.put("userName", userName);
                prop.put("customerId", customerArray[i]);
                prop.put("TECH_ID", loginID);
                boolean isTechSummaryReq = PatchUtil.getInstance().isTechSummaryRequired(loginID, customerArray[i]);
                if (isTechSummaryReq) {
                    prop.put("IS_TECH_SUMMARY", "true");
                } else {
                    prop.put("IS_RES_SUMMARY", "true");
                }
                // Customers are handled one after another; if one fails, those before it are
                // already updated and the method still throws an internal error.
                reportHandler.updatePatchStatus(prop);
                responseMsg = "updated";
            }
            status.put("message", "Tech summary updated");
        } catch (Exception exp) {
            logger.log(Level.WARNING, "Caught exception while updating patch report.......", exp);
            throw new DCAPIException(DCAPIErrorCodes.INTERNAL_ERROR,
                "dc.rest.api_internal_error", new String[0]);
        }
        status.put("status", responseMsg);
        return status;
    }

    /**
     * Returns "" for null or empty input, "Success" when isLinuxComputers reports false, and
     * "showNotSupportedMsg" when it reports true. A non-numeric id throws NumberFormatException,
     * which is not caught here.
     */
    public String isLinuxPlatFormComputers(String resourceStr) {
        String ans = "";
        Long[] resList = null;
        if ((resourceStr != null) && (!resourceStr.isEmpty())) {
            List resourceIdList = convertAsLongList(resourceStr, ",");
            resList = (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]);
            boolean isLinuxPlatFrom = PatchUtil.getInstance().isLinuxComputers(resList);
            if (isLinuxPlatFrom == false) {
                ans = "Success";
            } else {
                ans = "showNotSupportedMsg";
            }
        }
        return ans;
    }

    /**
     * StringTokenizer treats each character of delim as a separator and skips empty tokens, and
     * repeats are dropped while keeping first-seen order. Example: "5,7,,5" gives [5, 7].
     */
    private List convertAsLongList(String str, String delim) {

        StringTokenizer stt = new StringTokenizer(str, delim);
        List list = new ArrayList();
        while (stt.hasMoreTokens()) {
            String temp = stt.nextToken();
            Long tempid = Long.valueOf(temp);
            if (!list.contains(tempid)) {
                list.add(tempid);
            }
        }
        return list;
    }

}

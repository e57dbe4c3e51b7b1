/*
 * Keeps a per-task pending counter in the PendingDataPostingtoSDP table and uses it to drive a
 * scheduled re-posting of prohibited-software exception requests to SDP.
 * addorupdatePendingDataPostingSDP creates or increments the counter row.
 * schedulePendingDataProcess registers the scheduler that runs executeTask. executeTask reads the
 * counter for task 1, loads requests with approval status 4, turns each into a map through
 * getProhSWRequestDetails and posts it through SdpProhibitSWPost. After each successful post,
 * decrementofPendingDataPostingSDP lowers the counter and switches the scheduler off once it
 * reaches zero, while an unreachable server or a failed reply stops the run and stores the reason
 * as remarks on the rows still left in the batch.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.inventory.InvProhibitedSWReqUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered under its own class name in schedulePendingDataProcess, which is how the scheduler is
 * pointed at executeTask.
 */
public class PendingDataUpdatorTask implements SchedulerExecutionInterface {
    private static PendingDataUpdatorTask pendingdatautil = null;
    public static PendingDataUpdatorTask getInstance() {
      // Created on the first call and returned on every later call.
      if (pendingdatautil == null) pendingdatautil = new PendingDataUpdatorTask();
      return pendingdatautil;
   }
    
    
    /**
     * Every method logs to the shared SDPLogger, and warnings carry the caught exception.
     */
    private static Logger sdpLogger = Logger.getLogger("SDPLogger");

    /**
     * Posts the pending prohibited software requests to SDP
     */
    public void executeTask(Properties taskProps) {
        // Any exception, including a reply that is not valid JSON, is caught at the end and
        // logged, which ends this run without changing the counter any further.
        try {
            sdpLogger.log(Level.INFO,"PendingDataUpdatorTask :: executeTask Executing Task ****************");

            SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));
            ArrayList columnList = new ArrayList();
            columnList.add(new Column("PendingDataPostingtoSDP", "PENDINGCOUNT"));
            columnList.add(new Column("PendingDataPostingtoSDP", "TASKNAME"));
            columnList.add(new Column("PendingDataPostingtoSDP", "TASK_ID"));
            query.addSelectColumns(columnList);
            Row pendingDataRow = null;
            
            // Only the counter for task 1 is read; addorupdatePendingDataPostingSDP names that
            // task ProhibitData when it creates the row.
            Criteria pendingTaskCrit = new Criteria(new Column("PendingDataPostingtoSDP", "TASK_ID"),1,QueryConstants.EQUAL);
            query.setCriteria(pendingTaskCrit);

            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");
                     
            // With no counter row, or a count of zero or less, nothing is queried or posted in
            // this run.
            if (iterator.hasNext()) {
                pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
                long pendingCount = (Long)pendingDataRow.get("PENDINGCOUNT");
                if(pendingCount>0){
                SelectQuery selectQuery = new SelectQueryImpl(new Table("InvSWProhibitedExcReq"));
                ArrayList columnLists = new ArrayList();
                columnLists.add(new Column("InvSWProhibitedExcReq","RESOURCE_ID"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_ID"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_NAME"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "REQUESTED_USER_NAME"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "REQUEST_MESSAGE"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "SOFTWARE_VERSION"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "CC_LIST"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "ADMIN_MESSAGE"));
                columnLists.add(new Column("InvSWProhibitedExcReq", "REQUESTED_AT"));
                selectQuery.addSelectColumns(columnLists);
                
                // Selects requests whose approval status is 4, the same value put into the maps on
                // the failure paths below.
                Criteria pendingCrit = new Criteria(new Column("InvSWProhibitedExcReq", "PSW_APPROVAL_STATUS"),4,QueryConstants.EQUAL);
                selectQuery.setCriteria(pendingCrit);
                DataObject DO = SyMUtil.getPersistence().get(selectQuery);
                Iterator pendingiter = DO.getRows("InvSWProhibitedExcReq");
                
                while(pendingiter.hasNext()){
                    Row pendingrow = (Row)pendingiter.next();
                    HashMap map = new HashMap();
                    map =getProhSWRequestDetails(map, pendingrow);
                    // getProhSWRequestDetails adds STATUS only after every field has been copied,
                    // so a row whose details failed to load is skipped without being posted or
                    // counted.
                    if (!map.containsKey("STATUS")) {
                        continue;
                    }
                    
                    String customerId = String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
                    String sdpStatusValue = SdpProhibitSWPost.getInstance().sendRequestToSdp(map, true);
                    // Starts as the localized not-reachable text so it can be compared with the
                    // reply and used as remarks; once a real reply is parsed below, it is
                    // overwritten with that reply's message.
                    String messageValue = I18N.getMsg("dc.admin.helpdeskserver.sdpnotreachable",new Object[0]);
                    
                    // The reply is compared case-insensitively with the not-reachable text. On a
                    // match the run ends: each later row in the batch goes to
                    // addOrUpdateSDPRequestDetails with that text as remarks, status 4 and "--" as
                    // the request id. The counter is not decremented, so the scheduler stays
                    // enabled.
                    if(sdpStatusValue !=null && sdpStatusValue.equalsIgnoreCase(messageValue)){
                        while (pendingiter.hasNext()) {
                            Row pendingdatarow = (Row)pendingiter.next();
                            HashMap dataMap = new HashMap(); 
                            dataMap =getProhSWRequestDetails(dataMap, pendingdatarow);
                            dataMap.put("REMARKS", messageValue);
                            dataMap.put("PSW_APPROVAL_STATUS", 4);
                            dataMap.put("SDP_REQUEST_ID","--");
                            SdpProhibitSWPost.getInstance().addOrUpdateSDPRequestDetails(dataMap, Long.valueOf(customerId));
                        }
                        return;
                    }
                    JSONObject responseJSON = new JSONObject(sdpStatusValue);
                    String statusValue = "";
                    // Two reply shapes are handled, chosen by whether the raw text contains
                    // response_status. That shape has response_status.status and an optional
                    // messages array; the other has operation.result with its own status and
                    // message.
                    if(sdpStatusValue != null && sdpStatusValue.contains("response_status")){
                        responseJSON = new JSONObject(sdpStatusValue);
                        JSONObject operationResponse = responseJSON.getJSONObject("response_status");
                        statusValue = operationResponse.getString("status");
                        JSONArray messages = operationResponse.optJSONArray("messages");
                        // Only a failed reply with messages keeps a message, taken from the first
                        // entry. For example, status "failed" with messages [{"message":"Invalid
                        // input"}] gives "Invalid input". Any other case clears it, so a failed
                        // reply without messages ends up with the remarks "failed.".
                        if (messages != null && statusValue.equalsIgnoreCase("failed")) {
                            JSONObject messageObject = messages.optJSONObject(0);
			                messageValue = messageObject.optString("message");
                        } else {
                            messageValue = "";
                        }
                    }else{
                        responseJSON = new JSONObject(sdpStatusValue);
                        JSONObject operationResponse = responseJSON.getJSONObject("operation");
                        JSONObject resultofResponse = operationResponse.getJSONObject("result");
                        // The casts expect status and message to be JSON strings; a missing key
                        // throws from get and is caught by the outer handler.
                        statusValue = (String)resultofResponse.get("status");
                        messageValue = (String)resultofResponse.get("message");
                    }
                    
                    // On failure the remarks read "<status>.<message>", for example
                    // "failed.Invalid input". This row and the remaining rows are saved with them
                    // and the run stops.
                    if(statusValue.equalsIgnoreCase("failed")) {
                        messageValue = statusValue+"."+messageValue;
                        map.put("REMARKS", messageValue);
                        map.put("PSW_APPROVAL_STATUS", 4);
                        map.put("SDP_REQUEST_ID","--");
                        // The row whose post failed is recorded first, then every later row in the
                        // batch is recorded with the same remarks.
                        SdpProhibitSWPost.getInstance().addOrUpdateSDPRequestDetails(map, Long.valueOf(customerId));
                        while (pendingiter.hasNext()) {
                            Row pendingdatarow = (Row)pendingiter.next();
                            HashMap dataMap = new HashMap(); 
                            dataMap =getProhSWRequestDetails(dataMap, pendingdatarow);
                            dataMap.put("REMARKS", messageValue);
                            dataMap.put("PSW_APPROVAL_STATUS", 4);
                            dataMap.put("SDP_REQUEST_ID","--");
                            SdpProhibitSWPost.getInstance().addOrUpdateSDPRequestDetails(dataMap, Long.valueOf(customerId));
                        }
                        return;
                    }
                    // Each successful post lowers the task 1 counter by one before the reply is
                    // handed on. When the count was 1, the scheduler is turned off after this
                    // post.
                    decrementofPendingDataPostingSDP(1);
                    SdpProhibitSWPost.getInstance().processPendingUpdator(map, sdpStatusValue);
                }
                }
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"executeTask Error while posting the pending data to sdp ",e);
        }
    }

    /**
     * Copies the request columns into the given map and adds the current customer id as a string.
     * It also adds the device's domain name, looked up by RESOURCE_ID, and finally STATUS 1. The
     * same map is filled and returned. If any step throws, for example a null RESOURCE_ID failing
     * at longValue, the error is logged and the map comes back partly filled without STATUS.
     */
    public  HashMap getProhSWRequestDetails(HashMap map, Row pendingrow){
        try{
            String customerId = String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
            Long resourceId = (Long)pendingrow.get("RESOURCE_ID");
            map.put("RESOURCE_ID",pendingrow.get("RESOURCE_ID"));
            map.put("SOFTWARE_NAME",pendingrow.get("SOFTWARE_NAME"));
            map.put("SOFTWARE_VERSION",pendingrow.get("SOFTWARE_VERSION"));
            map.put("REQUESTED_USER_NAME",pendingrow.get("REQUESTED_USER_NAME"));
            map.put("REQUEST_MESSAGE",pendingrow.get("REQUEST_MESSAGE"));
            map.put("CUSTOMER_ID",customerId);
            InvProhibitedSWReqUtil.getInstance();
            String domainname = InvProhibitedSWReqUtil.getDomainName(resourceId.longValue());
            map.put("DOMAIN_NETBIOS_NAME",domainname);
            map.put("SOFTWARE_ID",pendingrow.get("SOFTWARE_ID"));
            map.put("ADMIN_MESSAGE",pendingrow.get("ADMIN_MESSAGE"));
            map.put("REQUESTED_AT",pendingrow.get("REQUESTED_AT"));
            map.put("CC_LIST",pendingrow.get("CC_LIST"));
            map.put("STATUS",1);
        }
        catch(Exception e){
            sdpLogger.log(Level.WARNING, "getProhSWRequestDetails Error while getting Prohibit software details",e);
        }
        return map;
    }

    /**
     * Creates the scheduler that posts the pending data to SDP, if it is not created already
     */
    public void schedulePendingDataProcess() {
        try {
            String schedulerName = "PendingDataPostingScheduler";
         
            // Returns early when a scheduler with this name already exists, so repeated calls
            // create it only once.
            if (ApiFactoryProvider.getSchedulerAPI().isScheduleCreated(schedulerName)) {
                return;
            }

            String workflowName = "PendingDataStatusTask";
            String workEngineId = "DesktopCentral";

            HashMap schedulerProps = new HashMap();
            schedulerProps.put("workEngineId", workEngineId);
            schedulerProps.put("operationType", String.valueOf(7002));
            schedulerProps.put("workflowName", workflowName);
            schedulerProps.put("schedulerName", schedulerName);
            schedulerProps.put("taskName", "PendingDataStatusTask");
            schedulerProps.put("className", "com.adventnet.sym.server.sdp.PendingDataUpdatorTask");
            schedulerProps.put("description", "pending data posting to SDP");
            // The properties ask for the Hourly schedule type with a period of 2 minutes.
            // className points back at this class, so the scheduler runs this class's executeTask.
            schedulerProps.put("schType", "Hourly");
            schedulerProps.put("timePeriod", "2");
            schedulerProps.put("unitOfTime", "minutes");
            
            sdpLogger.log(Level.INFO,"PendingDataUpdatorTask :: schedulePendingDataProcess PendingDataStatusTask Scheduler created successfully");
            ApiFactoryProvider.getSchedulerAPI().createScheduler(schedulerProps);
            
        } catch (Exception ex) {
            sdpLogger.log(Level.WARNING, "schedulePendingDataProcess Error while creating PendingDataPostingScheduler scheduler",ex);
        }
    }
    

    /**
     * this method is used to decrement the pending count in table
     */
    public void decrementofPendingDataPostingSDP(int taskID){
        // Reads the counter row for taskID and writes back one less. When the count read was 1,
        // and so is now 0, PendingDataPostingScheduler is disabled. Example: 3 becomes 2 and the
        // scheduler stays on; 1 becomes 0 and the scheduler is switched off. If no row exists,
        // nothing changes. Errors are logged, not thrown.
        try{
            SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));
            ArrayList columnList = new ArrayList();
            columnList.add(new Column("PendingDataPostingtoSDP", "PENDINGCOUNT"));
            columnList.add(new Column("PendingDataPostingtoSDP", "TASKNAME"));
            columnList.add(new Column("PendingDataPostingtoSDP", "TASK_ID"));
            query.addSelectColumns(columnList);
            Row pendingDataRow = null;
            Persistence per = SyMUtil.getPersistence();
        
            Criteria critforTaskId = new Criteria(new Column("PendingDataPostingtoSDP","TASK_ID"),taskID,QueryConstants.EQUAL);
            query.setCriteria(critforTaskId);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");

            if (iterator.hasNext()) {
                pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
                long pendingCount = (Long)pendingDataRow.get("PENDINGCOUNT");
                pendingDataRow.set("PENDINGCOUNT", pendingCount-1);
                dataObject.updateRow(pendingDataRow);
                per.update(dataObject);
                if(pendingCount ==1){
                    ApiFactoryProvider.getSchedulerAPI().setSchedulerState(false, "PendingDataPostingScheduler");  
                }
            }
        }catch(Exception e){
            sdpLogger.log(Level.WARNING, "Exception while decrementing the pending count",e);
        }
    }
    
    public void addorupdatePendingDataPostingSDP(Integer taskID){
        // Increments the counter for taskID, or inserts a new row with count 1 when none exists.
        // It does not change the scheduler's state. Errors are logged, not thrown.
        try{
            SelectQueryImpl query = new SelectQueryImpl(new Table("PendingDataPostingtoSDP"));  
            query.addSelectColumn(new Column("PendingDataPostingtoSDP", "*")); 
            Row pendingDataRow = null;
            Persistence per = SyMUtil.getPersistence();
            Criteria c1 = new Criteria(new Column("PendingDataPostingtoSDP","TASK_ID"),taskID,QueryConstants.EQUAL);
            query.setCriteria(c1);
            DataObject dataObject = SyMUtil.getPersistence().get(query);
            Iterator iterator = dataObject.getRows("PendingDataPostingtoSDP");
            
            if (iterator.hasNext()) {
                pendingDataRow = dataObject.getFirstRow("PendingDataPostingtoSDP");
                long pendingCount = (Long)pendingDataRow.get("PENDINGCOUNT");
                pendingDataRow.set("PENDINGCOUNT", pendingCount+1);
                dataObject.updateRow(pendingDataRow);
                per.update(dataObject);
            }else{
                DataObject postStatusObject = new WritableDataObject();
                Row row = new Row("PendingDataPostingtoSDP");
                // Only task 1 gets a TASKNAME (ProhibitData); rows for other task ids are inserted
                // without one.
                if(taskID == 1)
                    row.set("TASKNAME","ProhibitData");
                row.set("PENDINGCOUNT",1);
                row.set("TASK_ID",taskID);
                postStatusObject.addRow(row);
                per.add(postStatusObject);
            }
        }catch(Exception e){
            sdpLogger.log(Level.WARNING,"addorupdatePendingDataPostingSDP Exception while add or update the pendingdata in table",e);
        }
    }
}

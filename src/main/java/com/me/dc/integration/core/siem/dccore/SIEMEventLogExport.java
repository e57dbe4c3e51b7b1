/*
 * Posts event log entries, page by page, to a remote analyzer server as a scheduled task. Each
 * pass, executeTask calls getEventLogData, which fetches entries from the lastEventId cursor,
 * moves lastEventId and lastSyncTime to the last entry, and sets breakNextPage. The page is then
 * POSTed with the "process" action. A 202 reply stores both values as integration parameters and
 * advances the page count. Other replies or exceptions are mapped to a localized message, mailed,
 * and end the loop. All four mutable fields are shared state between the two methods, and
 * currentPage is set only when the object is built.
 */
package com.me.dc.integration.core.siem.dccore;

import com.adventnet.client.view.web.HttpReqWrapper;
import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.siem.fw.SIEMIntegrationFWUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.ems.framework.common.siem.api.v1.eventlog.controller.EventLogAPIController;
import com.me.ems.framework.common.siem.api.v1.eventlog.model.ActionLogAPIModel;

import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SIEMEventLogExport implements SchedulerExecutionInterface {
    private static final Logger LOGGER =
            Logger.getLogger(SIEMEventLogExport.class.getName());
    /**
     * Counts pages in the run. It is never sent with the fetch and only limits how many pages are
     * posted.
     */
    int currentPage = 1;
    /**
     * True means fetch another page. Only getEventLogData sets it true, after a successful fetch
     * while currentPage is below the maximum, and every failure path clears it.
     */
    boolean breakNextPage = false;
    long lastSyncTime = 0;
    private final int maximumPageToBePosted = 30;
    /**
     * Fetch cursor. It advances in memory when a page is fetched but is stored only after a 202
     * reply.
     */
    String lastEventId;

    @Override
    public void executeTask(Properties props) {
        LOGGER.log(Level.INFO, "{0} - ELA Data Sync Schedular started.....", new Object[]{"SIEM_DATA_SYNC_TASK"});
        lastEventId = SIEMIntegrationCoreUtil.getLastEventLogId();

        do {
            try{
                JSONObject dataJson = getEventLogData(currentPage);

                // No "data" key means the fetch found nothing or failed, so the run ends without
                // posting or sending mail.
                if(dataJson.optJSONArray("data")==null){
                    LOGGER.log(Level.INFO, "{0} - no event log data available", new Object[]{"SIEM_DATA_SYNC_TASK"});
                    return;
                }

                Properties requestProperties = SolutionUtil.getInstance().getServerSettings("ELA");

                JSONObject processObj =  SIEMIntegrationFWUtil.callEventLogAnalyzer(dataJson, "POST", requestProperties, "process");

                // The code is compared as a string, so both a numeric 202 and a string "202"
                // match.
                if(processObj != null && String.valueOf(processObj.get("responseCode")).equals("202")){
                    LOGGER.log(Level.INFO, "{0} - Data posted successfully to ELA Server..", new Object[]{"SIEM_DATA_SYNC_TASK"});
                    // Saving here, after a success, means a failed post leaves the stored cursor
                    // on the previous page.
                    SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastEventId", String.valueOf(lastEventId));
                    SolutionUtil.getInstance().updateIntegrationParameter("ELA_lastSyncTime", String.valueOf(lastSyncTime));
                    SolutionUtil.getInstance().updateIntegrationParameter("ELA_mailRetry", "false");
                    currentPage++;
                }else if (processObj != null){
                    JSONObject response = new JSONObject(processObj.get("responseData").toString());
                    String errorCode = "";
                    String errMsg="";
                    if(response.has("ERROR_CODE")){
                        LOGGER.log(Level.SEVERE, "{1} - ELA server down.. {0}",new Object[] {response.get("ERROR_CODE"), "SIEM_DATA_SYNC_TASK"});
                        errorCode = response.get("ERROR_CODE").toString();
                        errMsg = I18N.getMsg("dc.admin.ela_post_failed.connectivity.issues", new Object[]{});
                    }else if(response.has("status") && (response.get("status").equals(1003002) || response.get("status").equals(400))){
                        errorCode = String.valueOf(response.get("status"));
                        // Only a 400 whose message mentions "Application" gets the application
                        // wording. Status 1003002 always gets the device wording.
                        if(response.has("message") && response.getString("message").contains("Application") && response.get("status").equals(400)){
                            errMsg = I18N.getMsg("dc.admin.ela_post_failed.disabled.issues", new Object[]{"Application"});
                        }else {
                            errMsg = I18N.getMsg("dc.admin.ela_post_failed.disabled.issues", new Object[]{"device"});
                        }
                    }else if(response.has("ERROR") && response.get("ERROR").equals("AT001")){
                        errorCode = response.get("ERROR").toString();
                        errMsg = I18N.getMsg("dc.admin.ela_post_failed.token.issues", new Object[]{});
                    }
                    // If no branch above matched, errorCode and errMsg are still empty strings,
                    // and they are logged and mailed as they are.
                    LOGGER.log(Level.SEVERE, "{2} - Data not posted  to ELA Server.. got {0} and the response code {1}",new Object[] {errMsg, errorCode, "SIEM_DATA_SYNC_TASK"});
                    SIEMIntegrationCoreUtil.sendMailForELAIntegration(errMsg);
                    breakNextPage = false;
                }else{
                    LOGGER.log(Level.INFO, "{0} - Data Not posted to ELA Server..", new Object[]{"SIEM_DATA_SYNC_TASK"});
                    SIEMIntegrationCoreUtil.sendMailForELAIntegration("Internal Server Error");
                    breakNextPage = false;
                }
            }catch (Exception e) {
                LOGGER.log(Level.WARNING, "{1} - ELA posting failed {0}",new Object[] {e.getMessage(), "SIEM_DATA_SYNC_TASK"});
                SIEMIntegrationCoreUtil.sendMailForELAIntegration("Internal server error");
                breakNextPage = false;
            }
        }while(breakNextPage && maximumPageToBePosted >= currentPage);
    }

    /**
     * Returns {"data", "applicationKey"} when entries exist. Otherwise it returns an object
     * without "data", which executeTask treats as nothing to post.
     */
    public JSONObject getEventLogData(int currentPage) {
        LOGGER.log(Level.INFO,"getting eventlogs");
        JSONObject resultJSON = new JSONObject();
        List<HashMap<String, Object>> messageResponse = null;
        try {
            HttpReqWrapper httpReqWrapper = new HttpReqWrapper("/" + System.getProperty("contextDIR"));
            httpReqWrapper.setParameter("format", "json");
            // The cursor is passed to the event log API as a request attribute.
            httpReqWrapper.setAttribute("eventLogId", lastEventId);
            EventLogAPIController eventController = new EventLogAPIController();
            ActionLogAPIModel eventLogAPIModel = eventController.getEventLog(httpReqWrapper);
            LOGGER.log(Level.INFO, "{0} - {1}", new Object[]{"SIEM_DATA_SYNC_TASK", eventLogAPIModel.toString()});
            // A missing response list or missing metadata yields only the API's error message and
            // code.
            if(eventLogAPIModel.getMessageResponse()==null || eventLogAPIModel.getMetadata()==null) {
                LOGGER.log(Level.INFO,"{0} - no eventlogs found", new Object[] {"SIEM_DATA_SYNC_TASK"});
                String errorMessage= eventLogAPIModel.getErrormsg();
                String errorCode=eventLogAPIModel.getErrorcode();
                resultJSON.put("errorMessage", errorMessage);
                resultJSON.put("errorCode", errorCode);
                breakNextPage = false;
                return resultJSON;
            } else {
                LOGGER.log(Level.INFO,"{0} - eventlogs found", new Object[] {"SIEM_DATA_SYNC_TASK"});
            }
            messageResponse = eventLogAPIModel.getMessageResponse();
            // Both the cursor and the sync time come from the last entry in the list. An empty
            // list gives index -1, which throws and is handled by the catch below.
            lastSyncTime = Long.parseLong((String) messageResponse.get(messageResponse.size()-1).get("eventTime"));
            lastEventId = (String) messageResponse.get(messageResponse.size()-1).get("eventLogId");
            resultJSON.put("data", messageResponse);
            resultJSON.put("applicationKey", SolutionUtil.getInstance().getIntegrationParamsValue("ELA_appKey"));
            if(currentPage < maximumPageToBePosted){
                breakNextPage = true;
            } else {
                breakNextPage = false;
            }
        } catch (Exception e) {
            // The object built so far is returned, and the cleared flag stops further pages.
            LOGGER.log(Level.WARNING, "{0}- Exception while getting from getting auditlogs - {1}", new Object[]{"SIEM_DATA_SYNC_TASK", e});
            breakNextPage = false;
        }
        return resultJSON;
    }

}

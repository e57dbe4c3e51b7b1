/*
 * Serves the event log API by running a table view and wrapping its rows in an ActionLogAPIModel.
 * getEventLog prepares the ViewContext with the view parameters, the request attribute and render
 * type 8. setPagination then applies page and pageLimit to the table view state,
 * CSRSqlTableController renders the view as JSON, formateJsonByParam turns that JSON into a list
 * of row maps, and constructResponseJson fills the model. Any failure on this path is written into
 * error fields on the same model by setErrorDetails instead of being thrown.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.core;

import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.WebViewAPI;
import com.me.ems.framework.common.api.utils.APIException;
import com.me.ems.framework.common.siem.api.v1.eventlog.model.ActionLogAPIModel;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

public class EventLogAPIUtil {
    private static final Logger LOGGER = Logger.getLogger(EventLogAPIUtil.class.getName());
    
    public static ActionLogAPIModel getEventLog(ViewContext vc, HttpServletRequest request) {
        ActionLogAPIModel eventLogModel = new ActionLogAPIModel();
        try {
            String params = WebViewAPI.getParamsForView(vc.getModel().getViewConfiguration(), request);
            vc.setStateOrURLStateParam("_D_RP", params, true);
            request.setAttribute("VIEW_CTX",vc);
            vc.setRenderType(8);
            TableViewState tableViewState = (TableViewState) vc.getViewState();
            // Runs before getModelAsJSON so the rows fetched afterwards already reflect the
            // requested page.
            setPagination(tableViewState, request, vc);
            LOGGER.info("Pagination and RenderType updated in ViewContext");
            CSRSqlTableController controller = new CSRSqlTableController();
            JSONObject result = controller.getModelAsJSON(vc);
            List<HashMap<String, Object>> eventLogsList = formateJsonByParam(result, request, vc);
            constructResponseJson(eventLogsList, eventLogModel, request, vc);
        }
        catch (APIException apiException) {
            // Validation failures from setPagination keep their own code and message, for example
            // IAM0023 for a pageLimit of 50.
            setErrorDetails(eventLogModel, apiException.getErrorMsg(), apiException.getErrorCode(), request.getRequestURI(), String.valueOf(Response.Status.NO_CONTENT));
        }
        catch (Exception e) {        
            // Any other failure, including a non-numeric page or pageLimit value, produces the
            // generic GENERIC0005 error.
            setErrorDetails(eventLogModel, "Error Occured while getting event log", "GENERIC0005", request.getRequestURI(), String.valueOf(Response.Status.INTERNAL_SERVER_ERROR));
        }
        return eventLogModel;
    }

    /**
     * Acts only when a page parameter is present. pageLimit then defaults to 5000 and must lie
     * between 100 and 5000 inclusive, and an empty pageLimit is rejected with its own error.
     */
    public static void setPagination(TableViewState tableViewState, HttpServletRequest request, ViewContext viewCtx) throws APIException {
        int maximumLength =5000;
        if(request.getParameter("page")!=null){
            int pageNumber=Integer.parseInt(request.getParameter("page"));
            if ((request.getParameter("pageLimit") != null) && (request.getParameter("pageLimit").equals(""))) {
                LOGGER.severe("Pagelength should not be empty");
                throw new APIException("IAM0003", "PageLimit should not be empty");
            }
            int pageLength =request.getParameter("pageLimit")==null ? maximumLength : Integer.parseInt(request.getParameter("pageLimit"));
            if (!((pageLength >= 100) && (pageLength <= maximumLength))) {
                LOGGER.severe("Pagelength is between greater than or equals 100 or less than equals 5000");
                throw new APIException("IAM0023", "PageLimit should be between 100 and 5000");
            }
            // Example: page 3 with pageLimit 100 gives a from-index of 201 and a stored page
            // length of 99.
            int index = (((pageNumber - 1 ) * pageLength ) + 1);
            tableViewState.setFromIndex(index);
            tableViewState.setPageLength(pageLength - 1);
        }
        else {
            // Without a page parameter, a request whose context carries an eventLogId attribute
            // gets page length 4999; otherwise the view state keeps its own paging.
            if(viewCtx.getRequest().getAttribute("eventLogId")!=null){
                tableViewState.setPageLength(4999);
            }
        }
    }
    
    
    public static List<HashMap<String, Object>> formateJsonByParam(JSONObject jsonObject,HttpServletRequest request,ViewContext vc) throws Exception {
        LOGGER.info("JSON format as response");
        return ActionLogAPIDataProvider.convertintoJsonform(jsonObject, request, vc);
    }
    
    public static void constructResponseJson(List<HashMap<String, Object>> eventlogs, ActionLogAPIModel eventLogModel, HttpServletRequest request, ViewContext vc) {
        LOGGER.info("Constructing responsejson for eventlog");
        // Applies the same 5000 default. When page is absent, pageLimit was never validated, so a
        // non-numeric value throws here and ends in the generic error.
        int pageLength =request.getParameter("pageLimit")==null ? 5000 : Integer.parseInt(request.getParameter("pageLimit"));
        eventLogModel.setMessageResponse(eventlogs);
        // Paging metadata is added only for paged requests.
        if(request.getParameter("page")!=null) {
            eventLogModel.setMetadata(ActionLogAPIMetaDataProvider.generateMetaData(request,vc,pageLength));
        }
        eventLogModel.setStatus("success");
        eventLogModel.setMessageversion("v1");
        eventLogModel.setMessagetype("auditLogs");
    }
    
    /**
     * Clears the response list and the metadata so that an error model carries only the message,
     * the code and the request URI.
     */
    public static void setErrorDetails(ActionLogAPIModel eventLogModel, String errorMessage, String errorCode, String uri, String httpStatus) {
        eventLogModel.setMessageResponse(null);
        eventLogModel.setMetadata(null);
        eventLogModel.setErrormsg(errorMessage);
        eventLogModel.setUrl(uri);
        eventLogModel.setErrorcode(errorCode);
    }
}

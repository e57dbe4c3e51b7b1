/*
 * Declares the ticket operations of the integrated help desk; HelpDeskFactory returns
 * SdpRequestImpl's instance under this type, so callers use only these methods.
 */
package com.adventnet.sym.server.sdp;

import java.util.HashMap;
import java.util.Properties;

/**
 * Ticket operations on the integrated help desk.
 */
public interface HelpDeskRequestInterface {
    String addRequest(Properties propRequest, String typeOfRequest, boolean isNotTrial, boolean isWorkLogEnabled);

    String retreiveTemplateData(String templatePayload, String method, String templateUrl);

    /**
     * Edit, close, worklog, notes, resolution and details address an existing ticket by its
     * requestId, while deleteRequest and addWorklogForTrialTicket take a work order value instead.
     */
    String editRequest(Properties propRequest, HashMap resPropMap, String requestId);

    String closeRequest(Properties propRequest, String requestId);

    void deleteRequest(String workOrderValue);

    String addWorklog(Properties propRequest, HashMap resPropMap, String requestId);

    String addNotes(Properties notesProps, String requestId);

    String addResolution(Properties notesProps, String requestId);

    String addWorklogForTrialTicket(String workOrderValue, Properties propRequest);

    String addAttachment(String requestID, String fileName, String resourceId);

    String getRequestDetails(String requestId);
}

package com.me.ems.framework.common.siem.api.v1.eventlog.core;

import com.adventnet.client.components.table.CSRSqlTableController;
import com.adventnet.client.view.web.ViewContext;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The paging facts of a paged action log request: the page asked for, its length, and how many
 * entries and pages the view holds.
 */
class ActionLogAPIMetaDataProvider {
    private static final Logger LOGGER = Logger.getLogger(ActionLogAPIMetaDataProvider.class.getName());

    static HashMap<String, Object> generateMetaData(HttpServletRequest request, ViewContext vc, int pageLength) {
        long totalRecords = 0;
        try {
            totalRecords = new CSRSqlTableController().getCount(vc);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while counting the event logs", ex);
        }
        HashMap<String, Object> metaData = new HashMap<>();
        metaData.put("page", Integer.parseInt(request.getParameter("page")));
        metaData.put("pageLimit", pageLength);
        metaData.put("totalRecords", totalRecords);
        metaData.put("totalPages", (totalRecords + pageLength - 1) / pageLength);
        return metaData;
    }
}

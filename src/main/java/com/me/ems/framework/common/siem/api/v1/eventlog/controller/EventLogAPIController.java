/*
 * Reads the EventLog table directly, turns each row into a map and wraps the page in an
 * ActionLogAPIModel. The caller keeps its place by sending back the largest eventLogId it has
 * seen, so repeated calls walk the log in id order. An empty page and any exception both come back
 * as a failure model rather than a thrown error.
 */
package com.me.ems.framework.common.siem.api.v1.eventlog.controller;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.ems.framework.common.siem.api.v1.eventlog.model.ActionLogAPIModel;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The action (event) log for log collectors: the entries after the event id in the request's
 * "eventLogId" attribute, oldest first, at most PAGE_SIZE a call, with their remarks in the
 * server's language.
 */
public class EventLogAPIController {
    private static final Logger LOGGER = Logger.getLogger(EventLogAPIController.class.getName());
    private static final int PAGE_SIZE = 500;

    public ActionLogAPIModel getEventLog(HttpServletRequest request) {
        ActionLogAPIModel model = new ActionLogAPIModel();
        model.setMessagetype("auditLogs");
        model.setMessageversion("v1");
        try {
            Object lastEventId = request.getAttribute("eventLogId");
            SelectQuery query = new SelectQueryImpl(Table.getTable("EventLog"));
            query.addSelectColumn(Column.getColumn("EventLog", "*"));
            // A missing attribute counts as 0, so the first call starts from the beginning; an
            // attribute whose text is not a whole number makes Long.valueOf throw, which ends in
            // INTERNAL_ERROR.
            query.setCriteria(new Criteria(Column.getColumn("EventLog", "EVENT_ID"), Long.valueOf(lastEventId == null ? "0" : lastEventId.toString()), QueryConstants.GREATER_THAN));
            query.addSortColumn(new SortColumn(Column.getColumn("EventLog", "EVENT_ID"), true));
            List<HashMap<String, Object>> entries = new ArrayList<HashMap<String, Object>>();
            // The query itself has no limit; the loop stops after PAGE_SIZE rows, so a backlog of
            // 1200 entries takes three calls returning 500, 500 and 200.
            for (Iterator it = DataAccess.get(query).getRows("EventLog"); it.hasNext() && entries.size() < PAGE_SIZE;) {
                Row row = (Row) it.next();
                String args = (String) row.get("EVENT_REMARKS_ARGS");
                HashMap<String, Object> entry = new HashMap<String, Object>();
                entry.put("eventLogId", String.valueOf(row.get("EVENT_ID")));
                entry.put("eventId", row.get("EVENT_TYPE"));
                entry.put("eventTime", String.valueOf(row.get("EVENT_TIMESTAMP")));
                // The timestamp is read as epoch milliseconds; eventTime keeps the raw number and
                // eventTimeISO its UTC form, for example 0 becomes 1970-01-01T00:00:00Z.
                entry.put("eventTimeISO", Instant.ofEpochMilli((Long) row.get("EVENT_TIMESTAMP")).toString());
                entry.put("username", row.get("LOGON_USER_NAME"));
                // Remark arguments are stored as one string joined by @@@ and split back into the
                // message's arguments; with none, the message key is formatted with an empty
                // array.
                entry.put("remarks", I18N.getMsg((String) row.get("EVENT_REMARKS"), args == null ? new Object[0] : (Object[]) args.split("@@@")));
                entries.add(entry);
            }
            if (entries.isEmpty()) {
                model.setStatus("failure");
                model.setErrorcode("NO_CONTENT");
                model.setErrormsg("No event logs after " + lastEventId);
                return model;
            }
            HashMap<String, Object> metadata = new HashMap<String, Object>();
            metadata.put("count", entries.size());
            metadata.put("pageLimit", PAGE_SIZE);
            model.setStatus("success");
            model.setMessageResponse(entries);
            model.setMetadata(metadata);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the event logs", e);
            model.setStatus("failure");
            model.setErrorcode("INTERNAL_ERROR");
            model.setErrormsg(e.getMessage());
        }
        return model;
    }
}

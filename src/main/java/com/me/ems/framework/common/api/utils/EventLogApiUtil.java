package com.me.ems.framework.common.api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.i18n.I18N;
import com.me.ems.framework.common.api.v1.eventlog.model.EventLogAPIModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent event log: the query over EventLog with each event's module (EventCode), and the
 * mapping of a row's fields into EventLogAPIModel.
 */
public class EventLogApiUtil {

    private static EventLogApiUtil eventLogApiUtil = null;

    public static EventLogApiUtil getInstance() {
        if (eventLogApiUtil == null) {
            eventLogApiUtil = new EventLogApiUtil();
        }
        return eventLogApiUtil;
    }

    /**
     * The latest {@code limit} events of the major module and of the comma-separated other modules,
     * newest first.
     */
    public SelectQuery getEventLogQuery(Integer limit, String majorModule, String otherModules) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EventLog"));
        query.addJoin(new Join("EventLog", "EventCode", new String[]{"EVENT_TYPE"}, new String[]{"EVENT_ID"}, Join.INNER_JOIN));
        for (String column : new String[]{"EVENT_TYPE", "EVENT_REMARKS", "EVENT_REMARKS_ARGS", "LOGON_USER_NAME", "EVENT_TIMESTAMP"}) {
            query.addSelectColumn(Column.getColumn("EventLog", column));
        }
        query.addSelectColumn(Column.getColumn("EventCode", "EVENT_MODULE_LABEL"));
        query.addSelectColumn(Column.getColumn("EventCode", "SUB_MODULE_LABEL"));
        List<String> modules = new ArrayList<>();
        modules.add(majorModule);
        if (otherModules != null && !otherModules.trim().isEmpty()) {
            for (String module : otherModules.split(",")) {
                modules.add(module.trim());
            }
        }
        query.setCriteria(new Criteria(Column.getColumn("EventCode", "EVENT_MODULE_LABEL"), modules.toArray(), QueryConstants.IN));
        query.addSortColumn(new SortColumn(Column.getColumn("EventLog", "EVENT_TIMESTAMP"), false));
        query.setRange(new Range(0, limit));
        return query;
    }

    /**
     * Events of the major module show their own sub-module; events of another module show that
     * module as the sub-module of the major one.
     */
    public void getEventLogModule(String module, String subModule, String majorModule, EventLogAPIModel eventLogModel) {
        eventLogModel.setModule(I18N.getMsg(majorModule));
        eventLogModel.setSubModule(I18N.getMsg(majorModule.equals(module) ? subModule : module));
    }

    public void getEventType(Integer eventType, EventLogAPIModel eventLogModel) {
        eventLogModel.setEventId(eventType);
    }

    /**
     * The remarks key in words, its arguments separated by "@@@" as the event log stores them.
     */
    public void getEventRemarks(String eventRemarks, String eventRemarksArgs, EventLogAPIModel eventLogModel) {
        Object[] args = eventRemarksArgs == null ? new Object[0] : eventRemarksArgs.split("@@@");
        eventLogModel.setRemarks(I18N.getMsg(eventRemarks, args));
    }

    public void getUserName(String userName, EventLogAPIModel eventLogModel) {
        eventLogModel.setUserName(userName);
    }
}

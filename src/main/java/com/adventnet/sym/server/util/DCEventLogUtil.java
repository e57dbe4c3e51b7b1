package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Adds entries to the action log (EventLog): the event type, the user, the message key and its
 * arguments, and the customer; entries about a patch download also name the task and patch
 * (EventToPatch).
 */
public class DCEventLogUtil extends com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil {
    private static Logger logger = Logger.getLogger(DCEventLogUtil.class.getName());
    private static DCEventLogUtil dcEventLogUtil = null;

    public static synchronized DCEventLogUtil getInstance() {
        if (dcEventLogUtil == null) {
            dcEventLogUtil = new DCEventLogUtil();
        }
        return dcEventLogUtil;
    }

    public Long addEvent(int eventType, String userName, String eventItem, String remarks, Object remarksArgs, boolean isImportant) {
        return addEvent(eventType, userName, eventItem, remarks, remarksArgs, isImportant, null);
    }

    public Long addEvent(int eventType, String userName, String eventItem, String remarks, boolean isImportant, Long customerId) {
        return addEvent(eventType, userName, eventItem, remarks, null, isImportant, customerId);
    }

    /** Adds the entry and returns its id; null when it could not be stored. */
    public Long addEvent(int eventType, String userName, String eventItem, String remarks, Object remarksArgs, boolean isImportant, Long customerId) {
        try {
            Row row = new Row("EventLog");
            row.set("EVENT_TYPE", eventType);
            row.set("LOGON_USER_NAME", userName);
            row.set("EVENT_ITEM", eventItem);
            row.set("EVENT_REMARKS", remarks);
            row.set("EVENT_REMARKS_ARGS", remarksArgs == null ? null : String.valueOf(remarksArgs));
            row.set("IS_IMPORTANT", isImportant);
            row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
            row.set("CUSTOMER_ID", customerId);
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            return (Long) DataAccess.add(dataObject).getFirstValue("EventLog", "EVENT_ID");
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while adding event " + eventType + " " + remarks, ex);
            return null;
        }
    }

    /** Adds the entry about a patch of a download task. */
    public void addEventToPatch(Long taskId, Long patchId, int eventType, String remarks, Object remarksArgs, Long customerId) {
        Long eventId = addEvent(eventType, "DC-SYSTEM-USER", null, remarks, remarksArgs, false, customerId);
        if (eventId == null) {
            return;
        }
        try {
            Row row = new Row("EventToPatch");
            row.set("EVENT_ID", eventId);
            row.set("TASK_ID", taskId);
            row.set("PATCH_ID", patchId);
            WritableDataObject dataObject = new WritableDataObject();
            dataObject.addRow(row);
            DataAccess.add(dataObject);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception while linking event " + eventId + " to patch " + patchId, ex);
        }
    }
}

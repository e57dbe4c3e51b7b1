package com.adventnet.sym.server.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's DCEventLogUtil: the framework's event log, with entries that have no message
 * arguments and entries about a patch of a download task (linked in EventToPatch).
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

    public Long addEvent(int eventType, String userName, String eventItem, String remarks, boolean isImportant, Long customerId) {
        return addEvent(eventType, userName, eventItem, remarks, null, isImportant, customerId);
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

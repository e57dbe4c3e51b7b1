package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the event log (EventLog): what happened (event type, the items it concerns, remark
 * message key with its arguments, "@@@"-joined), who did it, when, how important, and for which
 * customer.
 */
public class DCEventLogUtil {
    private static final Logger LOGGER = Logger.getLogger(DCEventLogUtil.class.getName());
    private static DCEventLogUtil dcEventLogUtil = null;

    public static synchronized DCEventLogUtil getInstance() {
        if (dcEventLogUtil == null) {
            dcEventLogUtil = new DCEventLogUtil();
        }
        return dcEventLogUtil;
    }

    /** Logs the event for the current customer; returns its id, null when it could not be stored. */
    public Long addEvent(int eventType, String userName, Object eventItem, String remarks, Object remarksArgs, Boolean isImportant) {
        return addEvent(eventType, userName, eventItem, remarks, remarksArgs, Boolean.TRUE.equals(isImportant), CustomerInfoUtil.getInstance().getCustomerId());
    }

    public Long addEvent(int eventType, String userName, Object eventItem, String remarks, Object remarksArgs, boolean isImportant, Long customerId) {
        try {
            Row row = new Row("EventLog");
            row.set("EVENT_TYPE", eventType);
            row.set("LOGON_USER_NAME", userName == null ? EventConstant.DC_SYSTEM_USER : userName);
            row.set("EVENT_ITEM", eventItem == null ? null : String.valueOf(eventItem));
            row.set("EVENT_REMARKS", remarks);
            row.set("EVENT_REMARKS_ARGS", remarksArgs == null ? null : String.valueOf(remarksArgs));
            row.set("IS_IMPORTANT", isImportant);
            row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
            row.set("CUSTOMER_ID", customerId);
            DataObject dobj = new WritableDataObject();
            dobj.addRow(row);
            return (Long) SyMUtil.getPersistence().add(dobj).getFirstValue("EventLog", "EVENT_ID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while logging event " + eventType + " " + remarks, ex);
            return null;
        }
    }
}

package com.me.devicemanagement.framework.server.eventlog;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the event log (EventLog): what happened (event type and remark message key with its
 * arguments, "@@@"-joined), who did it, when, and for which customer.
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

    /**
     * Logs the event for the current customer, or for all customers (no customer) when
     * isAllCustomers is true.
     */
    public void addEvent(int eventType, String userName, HashMap resourceMap, String remarks, Object remarksArgs, Boolean isAllCustomers) {
        Long customerId = Boolean.TRUE.equals(isAllCustomers) ? null : CustomerInfoUtil.getInstance().getCustomerId();
        addEvent(eventType, userName, resourceMap, remarks, remarksArgs, isAllCustomers, customerId);
    }

    public void addEvent(int eventType, String userName, HashMap resourceMap, String remarks, Object remarksArgs, Boolean isAllCustomers, Long customerId) {
        try {
            Row row = new Row("EventLog");
            row.set("EVENT_TYPE", eventType);
            row.set("LOGON_USER_NAME", userName == null ? EventConstant.DC_SYSTEM_USER : userName);
            row.set("EVENT_REMARKS", remarks);
            row.set("EVENT_REMARKS_ARGS", remarksArgs == null ? null : String.valueOf(remarksArgs));
            row.set("EVENT_TIMESTAMP", System.currentTimeMillis());
            row.set("CUSTOMER_ID", customerId);
            DataObject dobj = new WritableDataObject();
            dobj.addRow(row);
            SyMUtil.getPersistence().add(dobj);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while logging event " + eventType + " " + remarks, ex);
        }
    }
}

package com.adventnet.sym.server.mdm.util;

import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.me.devicemanagement.framework.server.eventlog.DCEventLogUtil;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Writes the event log entries of mobile devices.
 */
public class MDMEventLogHandler {

    private static MDMEventLogHandler mdmEventLogHandler;

    public static MDMEventLogHandler getInstance() {
        if (mdmEventLogHandler == null) {
            mdmEventLogHandler = new MDMEventLogHandler();
        }
        return mdmEventLogHandler;
    }

    /** An event of the customer on the item (or the device resourceId when it is given), with the remark's arguments as given. */
    public void MDMEventLogEntry(int eventId, Long resourceId, String userName, String remarks, String remarksArgs, Long customerId) {
        Object eventItem = resourceId == null ? remarksArgs : ManagedDeviceHandler.getInstance().getDeviceName(resourceId);
        DCEventLogUtil.getInstance().addEvent(eventId, userName, eventItem, remarks, remarksArgs, false, customerId);
    }

    /** An event of the customer with no item, with the remark's arguments joined by "@@@". */
    public void addEvent(int eventId, String userName, String remarks, List remarksArgs, Long customerId, long eventTime) {
        String args = remarksArgs == null || remarksArgs.isEmpty() ? null : (String) remarksArgs.stream().map(String::valueOf).collect(Collectors.joining("@@@"));
        DCEventLogUtil.getInstance().addEvent(eventId, userName, null, remarks, args, false, customerId);
    }

    /** An event about the device (named by its name), with the remark's arguments joined by "@@@"; logged at the time of the call. */
    public void addEvent(int eventId, Long resourceId, String userName, String remarks, List remarksArgs, long customerId, long eventTime) {
        String args = remarksArgs == null || remarksArgs.isEmpty() ? null : (String) remarksArgs.stream().map(String::valueOf).collect(Collectors.joining("@@@"));
        DCEventLogUtil.getInstance().addEvent(eventId, userName, ManagedDeviceHandler.getInstance().getDeviceName(resourceId), remarks, args, false, customerId);
    }
}

/*
 * Stores one InvTechnicianEvent row per call, stamped with the server's current time in
 * milliseconds.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Inventory events of technicians (InvTechnicianEvent: the technician, the event type and when),
 * kept for the summary generation that follows them.
 */
public class InvEventHandler {

    private static Logger logger = Logger.getLogger("InvSummaryGenerationLog");

    /**
     * Builds a one-row WritableDataObject and adds it through DataAccess. A failure is logged and
     * not rethrown, so the caller cannot tell whether the event was stored.
     */
    public static void addInvTechnicianEvent(int eventType, Long technicianId) {
        try {
            WritableDataObject eventDO = new WritableDataObject();
            Row row = new Row("InvTechnicianEvent");
            row.set("TECH_ID", technicianId);
            row.set("EVENT_TYPE", eventType);
            row.set("EVENT_TIME", System.currentTimeMillis());
            eventDO.addRow(row);
            DataAccess.add(eventDO);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while adding event " + eventType + " of technician " + technicianId, e);
        }
    }
}

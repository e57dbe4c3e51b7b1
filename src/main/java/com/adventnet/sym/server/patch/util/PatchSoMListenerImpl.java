/*
 * Listener for SoM computer events that converts each event array to JSON with PatchQueueUtil and
 * puts it on the patch listener queue, tagged with an event type code. Computer-moved, not-managed
 * and deleted events are queued in the same way. Domain additions are ignored. A null array is
 * logged and dropped. Exceptions are logged at WARNING and not passed back to the caller.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.patch.data.PatchListenerDataProcessor;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PatchSoMListenerImpl extends AbstractSoMListenerImpl {

    private static final Logger PATCH_MGMT_LOGGER = Logger.getLogger("PatchManagementLogger");
    private static final String SOURCE_CLASS = "PatchSoMListenerImpl";

    /**
     * Does nothing, so domain-add events never reach the patch queue.
     */
    @Override
    public void domainsAdded(final SoMEvent[] somEventArr) {
    	
    }

    
    @Override
    public void computerAgentMoved(final SoMEvent[] somEventArr) {
        try {
            // A null array is only logged, and nothing is queued.
            if (somEventArr == null) {
                PATCH_MGMT_LOGGER.log(Level.WARNING, "computerAgentMoved somEventArr is NULL :: ClassName " + SOURCE_CLASS);
            } else {
                final JSONObject data = new JSONObject();
                // The events go under the key "somEvent". The queue consumer reads that key
                // together with the type code.
                data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
                // 13: computer agent moved
                PatchListenerDataProcessor.addToPatchListenerQueue(data, 13);
            }
        } catch (final Exception e) {
            // Any failure in conversion or queueing is logged here, and the event is lost.
            PATCH_MGMT_LOGGER.log(Level.WARNING, "Exception in computerAgentMoved ", e);
        }
    }

    
    /**
     * Same flow as computerAgentMoved, with only the type code different.
     */
    @Override
    public void computersNotManaged(final SoMEvent[] somEventArr) {
        try {
            if (somEventArr == null) {
                PATCH_MGMT_LOGGER.log(Level.WARNING, "computersNotManaged somEventArr is NULL :: ClassName " + SOURCE_CLASS);
            } else {
                final JSONObject data = new JSONObject();
                data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
                // 14: computers not managed
                PatchListenerDataProcessor.addToPatchListenerQueue(data, 14);
            }
        } catch (final Exception e) {
            PATCH_MGMT_LOGGER.log(Level.WARNING, "Exception in computersNotManaged ", e);
        }
    }

    
    /**
     * Same flow again, with the code for deleted computers.
     */
    @Override
    public void computersDeleted(final SoMEvent[] somEventArr) {
        try {
            if (somEventArr == null) {
                PATCH_MGMT_LOGGER.log(Level.WARNING, "computersDeleted somEventArr is NULL :: ClassName " + SOURCE_CLASS);
            } else {
                final JSONObject data = new JSONObject();
                data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
                // 15: computers deleted
                PatchListenerDataProcessor.addToPatchListenerQueue(data, 15);
            }
        } catch (final Exception e) {
            PATCH_MGMT_LOGGER.log(Level.WARNING, "Exception in computersDeleted ", e);
        }
    }
}

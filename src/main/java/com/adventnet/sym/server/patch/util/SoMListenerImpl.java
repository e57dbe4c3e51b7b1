/*
 * Turns computer and domain change events into queued patch work instead of handling them in the
 * callback itself. Each callback logs and drops a null array, converts the events with
 * PatchQueueUtil into one JSON array stored under the key "somEvent", and passes that object to
 * PatchListenerDataProcessor with an integer code for the kind of change. Every payload has the
 * same shape, so the code (5, 6, 7, 23, 9, 10, 11 or 12) is the only thing in a queued entry that
 * tells one kind of change from another. Exceptions are caught and logged rather than passed back
 * to the event source.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.adventnet.sym.server.patch.data.PatchListenerDataProcessor;
import com.adventnet.sym.server.patch.report.PatchReportHandler;
import com.me.devicemanagement.framework.server.admin.SoMEvent;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Overrides the AbstractSoMListenerImpl callbacks, and holds no state between calls apart from the
 * two fields set when the object is built.
 */
public class SoMListenerImpl extends AbstractSoMListenerImpl 
{

	private PatchReportHandler patchReportHandler = null;
    /**
     * Every failure and null-input warning from this class goes to the logger named
     * "PatchQueueLogger", not to a logger named after the class, so look there when events seem to
     * be missing.
     */
    private Logger reportlogger = Logger.getLogger("PatchQueueLogger");

    public SoMListenerImpl() {
        this.patchReportHandler = new PatchReportHandler();
    }

    /**
     * Queues added computers under code 5. A null array is logged and dropped, but an empty array
     * is not checked here and is converted and queued like any other.
     */
    @Override
    public void computersAdded(final SoMEvent[] somEventArr) {
        try {
            // Returning before any queue work means null input leaves a log line and no queued
            // entry.
            if (somEventArr == null) {
                this.reportlogger.log(Level.WARNING, "computersAdded somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            // The whole array becomes a single payload, so one queue entry carries every event
            // from this call rather than one entry per computer.
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
            // Code 5 marks additions. The callbacks below build the same payload and differ only
            // in this number, so a change to one code must keep it distinct from the others.
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 5);
        }
        catch (final Exception e) {
            this.reportlogger.log(Level.WARNING, "Sym Exception while generating meta data when computers added for patch", e);
        }
    }

    /**
     * Follows the same flow as computersAdded but uses code 6, and logs failures at SEVERE instead
     * of WARNING.
     */
    @Override
    public void computersDeleted(final SoMEvent[] somEventArr) {
        try {
            if (somEventArr == null) {
                this.reportlogger.log(Level.WARNING, "computersDeleted somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 6);
        }
        catch (final Exception e) {
            this.reportlogger.log(Level.SEVERE, "Sym Exception while generating meta data when computers removed for patch", e);
        }
    }

    /**
     * Domain additions go through the same conversion and are queued under code 7.
     */
    @Override
    public void domainsAdded(final SoMEvent[] somEventArr) {
        try {
            if (somEventArr == null) {
                this.reportlogger.log(Level.WARNING, "domainsAdded somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 7);
        }
        catch (final Exception e) {
            this.reportlogger.log(Level.WARNING, "Exception while generating meta data when domains added for patch", e);
        }
    }

    /**
     * Domain deletions are accepted, but nothing is queued or logged for them.
     */
    @Override
    public void domainsDeleted(final SoMEvent[] somEventArr) {
    }

    /**
     * Managed domains use code 23. The codes are not sequential across callbacks, so match them by
     * value rather than by their order in this class.
     */
    @Override
    public void domainsManaged(final SoMEvent[] somEventArr) {
        try {
            if (somEventArr == null) {
                this.reportlogger.log(Level.WARNING, "domainsManaged somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEventArr));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 23);
        }
        catch (final Exception e) {
            this.reportlogger.log(Level.WARNING, "Exception while generating meta data when domains managed for patch", e);
        }
    }
    
    /**
     * Computers that become managed are queued under code 9, and failures are logged at SEVERE.
     */
    @Override
    public void computersManaged(final SoMEvent[] somEvents) {
        try {
            if (somEvents == null) {
                this.reportlogger.log(Level.WARNING, "computersManaged somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEvents));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 9);
        }
        catch (final Exception ex) {
            this.reportlogger.log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Managed Section..", ex);
        }
    }
    
    /**
     * Agent status changes are queued under code 10, with the same null check and payload shape as
     * the other callbacks.
     */
    @Override
    public void computersAgentStatusChanged(final SoMEvent[] somEvents) 
    {
    	try {
    		if (somEvents == null) {
    			this.reportlogger.log(Level.WARNING, "computersAgentStatusChanged somEventArr is NULL :: ClassName SoMListenerImpl");
    			return;
    		}
    		final JSONObject data = new JSONObject();
    		data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEvents));
    		PatchListenerDataProcessor.addToPatchListenerQueue(data, 10);
    	}
    	catch (final Exception ex) {
    		this.reportlogger.log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Managed Section..", ex);
    	}
    }
    
    /**
     * Computers that stop being managed are queued under code 11.
     */
    @Override
    public void computersNotManaged(final SoMEvent[] somEvents) {
        try {
            if (somEvents == null) {
                this.reportlogger.log(Level.WARNING, "computersNotManaged somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEvents));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 11);
        }
        catch (final Exception ex) {
            this.reportlogger.log(Level.SEVERE, "Exception in regenerate Patch Summary Req, Computers Not Managed Section..", ex);
        }
    }
    
    /**
     * Agent moves are queued under code 12, the last of the computer event codes used here.
     */
    @Override
    public void computerAgentMoved(final SoMEvent[] somEvents) {
        try {
            if (somEvents == null) {
                this.reportlogger.log(Level.WARNING, "computerAgentMoved somEventArr is NULL :: ClassName SoMListenerImpl");
                return;
            }
            final JSONObject data = new JSONObject();
            data.put("somEvent", PatchQueueUtil.getInstance().somEventToJsonArray(somEvents));
            PatchListenerDataProcessor.addToPatchListenerQueue(data, 12);
        }
        catch (final Exception ex) {
            this.reportlogger.log(Level.SEVERE, "Exception in regenerate branch to platform details, Computers Not Managed Section..", ex);
        }
    }
}

package com.me.mdm.server.audit;

import com.me.devicemanagement.framework.server.queue.DCQueueData;

/**
 * Turns a queued audit item (its queueData a JSON text) into event log entries.
 */
public interface AuditLogHandlerInterface {

    void addEventLogEntry(DCQueueData dcQueueData) throws Exception;
}

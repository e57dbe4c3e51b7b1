package com.adventnet.sym.server.queue;

/**
 * Queue names of the SoM module, inherited by DCQueueConstants.
 */
public interface SoMQueueConstants {
}

package com.adventnet.sym.server.ldap;

/**
 * Called when one Active Directory tree has synced, and once more when the sync of every domain
 * has completed.
 */
public interface ADTreeSyncListener {

    void adSyncCompleted(ADTreeSyncEvent adTreeSyncEvent);

    void unifiedADSyncCompleted(ADTreeSyncEvent[] adTreeSyncEvents);
}

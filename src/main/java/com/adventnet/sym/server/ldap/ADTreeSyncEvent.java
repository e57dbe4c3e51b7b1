package com.adventnet.sym.server.ldap;

/**
 * Tells the listeners that the sync of an Active Directory tree has completed.
 */
public class ADTreeSyncEvent {
}

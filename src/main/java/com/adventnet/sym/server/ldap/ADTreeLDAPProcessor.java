package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.ldap.task.LDAPSynchListenerImpl;

/**
 * The tree-sync processor of MSP servers (loaded by name by AsyncAdTreeSyncProcessor): the lists
 * are stored as on other servers.
 */
public class ADTreeLDAPProcessor extends LDAPSynchListenerImpl {
}

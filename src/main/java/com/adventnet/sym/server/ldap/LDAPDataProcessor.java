package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.activedir.ADQueueList;

import java.util.Properties;

/**
 * Takes one list of directory objects of a tree sync (AsynADTreeSynchTask hands it over with the
 * task's properties: customerId, lastSynchTime, isFullSync ...).
 */
public interface LDAPDataProcessor {

    void processADObjects(ADQueueList adQueueList, Properties taskProps) throws Exception;
}

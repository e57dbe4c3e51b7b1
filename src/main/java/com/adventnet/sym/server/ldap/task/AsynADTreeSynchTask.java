/*
 * Scheduler task that takes the adQueueList and listener from the task properties and has the
 * listener process the list, passing the same properties on.
 */
package com.adventnet.sym.server.ldap.task;

import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.ldap.LDAPDataProcessor;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands one list of a domain's tree sync (adQueueList) to its processor (listener).
 */
public class AsynADTreeSynchTask implements SchedulerExecutionInterface {
    private static Logger logger = Logger.getLogger("SoMLogger");

    @Override
    public void executeTask(Properties props) {
        ADQueueList adQueueList = (ADQueueList) props.get("adQueueList");
        // The listener property must implement LDAPDataProcessor. A failed cast or a processing
        // error is logged as severe and not rethrown.
        try {
            ((LDAPDataProcessor) props.get("listener")).processADObjects(adQueueList, props);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while syncing the directory objects of " + adQueueList.domainNetBIOSName, e);
        }
    }
}

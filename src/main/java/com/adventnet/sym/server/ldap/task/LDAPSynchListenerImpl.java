package com.adventnet.sym.server.ldap.task;

import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.ldap.ADTreeSyncHandler;
import com.adventnet.sym.server.ldap.LDAPDataProcessor;
import com.me.idps.core.sync.asynch.DirectoryDataReceiver;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * Stores a list of directory objects of a domain as the customer's directory objects
 * (DirectoryDataReceiver). After a domain's last list the tree-sync listeners are told; isComplete
 * tells that the whole sync has completed.
 */
public class LDAPSynchListenerImpl implements LDAPDataProcessor {
    public Boolean isComplete = Boolean.FALSE;

    @Override
    public void processADObjects(ADQueueList adQueueList, Properties taskProps) throws Exception {
        ArrayList<Properties> objects = new ArrayList<>();
        for (Object item : adQueueList) {
            Properties object = new Properties();
            for (Map.Entry<?, ?> attribute : ((Map<?, ?>) item).entrySet()) {
                if (attribute.getValue() != null) {
                    object.put(attribute.getKey(), attribute.getValue());
                }
            }
            objects.add(object);
        }
        new DirectoryDataReceiver().proccessFetchedADData(objects, adQueueList.domainNetBIOSName, (Long) taskProps.get("customerId"),
                adQueueList.containedResourceType, adQueueList.totalSize, adQueueList.startIndex, adQueueList.endIndex,
                adQueueList.isFirstList, adQueueList.isLastList);
        if (adQueueList.isLastList) {
            ADTreeSyncHandler.adSyncCompleted(Boolean.TRUE.equals(isComplete));
        }
    }
}

/*
 * Keeps the set of nominated agent resource IDs in an org-level cache under one key, and fills it
 * from the NominatedAgents table when the cache has no value. One shared instance serves all
 * callers. add and remove each read the current set, change it and write the whole set back, and
 * are synchronized with each other so their updates don't overlap. contains, getAll and reload are
 * not synchronized.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DBUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NominatedRedhatAgentsCache {
    
    private final Logger logger = Logger.getLogger("PatchManagementLogger");
    private static NominatedRedhatAgentsCache instance;
     
    private NominatedRedhatAgentsCache () {
         
    }
    
    public static synchronized NominatedRedhatAgentsCache getInstance() {
        if (instance==null) {
            instance=new NominatedRedhatAgentsCache();
        } 
        return instance;
    }
    
    public synchronized void add (Long... resourceIds) {
        // getAll always returns a present Optional, so orElseGet only guards; repeated IDs
        // collapse, e.g. {5} plus add(5, 7) gives {5, 7}.
        HashSet resourceList = getAll().orElseGet(HashSet::new);
        resourceList.addAll(Arrays.asList(resourceIds));
        setResourceList (resourceList);
    }
    
    public synchronized void remove(Long... resourceIds) {
        HashSet resourceList = getAll().orElseGet(HashSet::new);
        // An empty set has nothing to remove, so the cache write is skipped.
        if(!resourceList.isEmpty()) {
            resourceList.removeAll(Arrays.asList(resourceIds));
            setResourceList(resourceList);
        }
    }
    
    public boolean contains (Long resourceId) {
        Optional<HashSet> resourceList = getAll();
        return resourceList.map(list -> list.contains (resourceId))
                            .orElse(false);
    }
    
    public Optional<HashSet> getAll () {
        HashSet nominatedAgents= (HashSet) CacheAccess.getSetImpl().OrgCache.key("NOMINATED_REDHAT_AGENTS").get();
        // A null here means the key holds no value yet, so the set is loaded from the table.
        if (nominatedAgents==null) {
            // If the table read fails, an empty set is stored and returned instead.
            nominatedAgents = getResourceListFromDB().orElseGet(HashSet::new);
            setResourceList(nominatedAgents);
        }
        return Optional.of(nominatedAgents);
    }
    
    public void reload() {
        // Replaces whatever is cached with the table's current rows, or with an empty set if the
        // read fails.
        setResourceList (getResourceListFromDB().orElseGet(HashSet::new));
    }
    
    private void setResourceList(HashSet nominatedAgents) {
        CacheAccess.getSetImpl().OrgCache.key("NOMINATED_REDHAT_AGENTS").set(nominatedAgents);
    }
    
    private Optional<HashSet> getResourceListFromDB () {
        try {
            HashSet nominatedAgents = new HashSet<>();
            DataObject dataObject=DBUtil.getDataObjectFromDB("NominatedAgents", 
                    new String[]{"RESOURCE_ID"});
            // A null or empty result gives an empty set; only an exception gives Optional.empty.
            if (dataObject!=null && !dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("NominatedAgents");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    Long ID = (Long)row.get("RESOURCE_ID");
                    nominatedAgents.add(ID);
                }
            }
            return Optional.of(nominatedAgents);
        } catch (Exception ex) {
            logger.log (Level.SEVERE, "Exception at getResourceListFromDB : ",ex);
            return Optional.empty();
        }
    }
     
}

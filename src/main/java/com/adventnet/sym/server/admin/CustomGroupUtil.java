/*
 * Keeps the custom group listeners in a static list that CustomGroupFactory walks on every add and
 * delete. Besides the inherited lookups, it counts a set of resources by their domain.
 */
package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's CustomGroupUtil: the framework's custom group lookups, the listeners told of
 * custom group changes, and the domains of group members.
 */
public class CustomGroupUtil extends com.me.devicemanagement.framework.server.customgroup.CustomGroupUtil {
    private static Logger logger = Logger.getLogger(CustomGroupUtil.class.getName());
    private static CustomGroupUtil customGroupUtil = null;
    /**
     * Copy-on-write, so CustomGroupFactory can iterate while listeners are added or removed
     * without a ConcurrentModificationException. Package-private so that class can read it.
     */
    static final List<CustomGroupListener> LISTENERS = new CopyOnWriteArrayList<CustomGroupListener>();

    public static synchronized CustomGroupUtil getInstance() {
        if (customGroupUtil == null) {
            customGroupUtil = new CustomGroupUtil();
        }
        return customGroupUtil;
    }

    public void addCustomGroupListener(CustomGroupListener listener) {
        // The contains check keeps each listener registered once, so it is not told twice of the
        // same change.
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeCustomGroupListener(CustomGroupListener listener) {
        LISTENERS.remove(listener);
    }

    /** How many of the resources sit in each domain (NetBIOS name). */
    public Map<String, Long> getResourcesDomainList(Long[] resourceIds) {
        Map<String, Long> domains = new HashMap<String, Long>();
        try {
            // Example: resources in domains CORP, CORP and LAB give {CORP=2, LAB=1}. Ids with no
            // Resource row add nothing, and a null domain is counted under a null key.
            for (Iterator it = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), resourceIds, QueryConstants.IN)).getRows("Resource"); it.hasNext();) {
                String domain = (String) ((Row) it.next()).get("DOMAIN_NETBIOS_NAME");
                domains.put(domain, domains.containsKey(domain) ? domains.get(domain) + 1 : 1L);
            }
        } catch (Exception ex) {
            // On failure the counts gathered so far, possibly none, are returned instead of an
            // exception.
            logger.log(Level.WARNING, "Exception while getting domains of resources", ex);
        }
        return domains;
    }
}

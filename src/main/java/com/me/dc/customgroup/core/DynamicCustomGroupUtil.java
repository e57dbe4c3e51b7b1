package com.me.dc.customgroup.core;

import com.adventnet.sym.server.admin.CustomGroupingHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dynamic custom groups: their members are selected by a stored query (DynamicCustomGroupQuery).
 */
public class DynamicCustomGroupUtil {
    private static Logger logger = Logger.getLogger(DynamicCustomGroupUtil.class.getName());

    /**
     * For each group, whether its members can be computed: true when the group's member query is
     * stored, false when its criteria are not available to compute them from.
     */
    public static Map checkDynamicCGContainsNonVisibleCriteria(List<Long> groupIds) throws Exception {
        Map<Long, Boolean> isTargetComputable = new HashMap<Long, Boolean>();
        for (Long groupId : groupIds) {
            String query = new CustomGroupingHandler().getDCGSQLQuery(groupId);
            isTargetComputable.put(groupId, query != null && !query.trim().isEmpty());
        }
        logger.log(Level.FINE, "Dynamic groups computable: {0}", isTargetComputable);
        return isTargetComputable;
    }
}

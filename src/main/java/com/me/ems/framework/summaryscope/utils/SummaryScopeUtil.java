/*
 * Lists the summary scopes of one type from the SummaryScopeDefn table, through one shared
 * instance that getInstance creates on first use.
 */
package com.me.ems.framework.summaryscope.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Summary scopes defined in SummaryScopeDefn.
 */
public class SummaryScopeUtil {
    private static SummaryScopeUtil summaryScopeUtil = null;
    private static Logger logger = Logger.getLogger(SummaryScopeUtil.class.getName());

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static SummaryScopeUtil getInstance() {
        if (summaryScopeUtil == null) {
            summaryScopeUtil = new SummaryScopeUtil();
        }
        return summaryScopeUtil;
    }

    /**
     * Reads each SummaryScopeDefn row whose SCOPE_TYPE equals scopeType and collects its
     * SUMMARY_SCOPE_ID in row order. For example, CUSTOM_GROUP (4) gives the ids of all
     * custom-group scopes.
     */
    public List<Long> getAllScopeIdsByScopeType(Integer scopeType) {
        List<Long> scopeIds = new ArrayList<Long>();
        try {
            DataObject scopeDO = DataAccess.get("SummaryScopeDefn", new Criteria(Column.getColumn("SummaryScopeDefn", "SCOPE_TYPE"), scopeType, QueryConstants.EQUAL));
            Iterator rows = scopeDO.getRows("SummaryScopeDefn");
            while (rows.hasNext()) {
                scopeIds.add((Long) ((Row) rows.next()).get("SUMMARY_SCOPE_ID"));
            }
        } catch (Exception e) {
            // Any failure of the read is logged, and the ids gathered so far are returned, so
            // callers get an empty or partial list instead of an exception.
            logger.log(Level.SEVERE, "Exception while getting the scopes of type " + scopeType, e);
        }
        return scopeIds;
    }
}

/*
 * Finds the saved view filters that have a condition on any column of the system health report and
 * deletes them from DCViewFilter. The one delete method first gathers the report's column ids. It
 * then walks every saved filter, reads its criteria through DCViewFilterUtil, and deletes the
 * filter at its first matching condition.
 */
package com.adventnet.sym.server.patch.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilter;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The saved view filters (DCViewFilter) of the patch reports.
 */
public class PopulateViewFiltersUtil {

    private static final Logger LOGGER = Logger.getLogger("PatchMgmtLogger");
    private static PopulateViewFiltersUtil populateViewFiltersUtil = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance; later calls return
     * the stored one.
     */
    public static synchronized PopulateViewFiltersUtil getInstance() {
        if (populateViewFiltersUtil == null) {
            populateViewFiltersUtil = new PopulateViewFiltersUtil();
        }
        return populateViewFiltersUtil;
    }

    /** Deletes each saved filter with a condition on a column of the system health report. */
    public void deleteEachSystemHealthViewFilter() throws Exception {
        Set<Long> healthColumnIDs = new HashSet<>();
        // The ids come from the CRColumns rows of the report's column details; a filter matches
        // when any criterion's column id is in this set, so an empty set deletes nothing.
        Iterator<Row> columns = DCViewFilterUtil.getInstance().getCRColumnDetailsDO(String.valueOf(DCViewConstants.SYSTEM_HEALTH_REPORT)).getRows("CRColumns");
        while (columns.hasNext()) {
            healthColumnIDs.add((Long) columns.next().get("COLUMN_ID"));
        }
        // A null Criteria loads every DCViewFilter row, so each saved filter gets checked.
        DataObject filterDO = DataAccess.get("DCViewFilter", (Criteria) null);
        Iterator<Row> filters = filterDO.getRows("DCViewFilter");
        while (filters.hasNext()) {
            Long filterID = (Long) filters.next().get("DCVIEWFILTER_ID");
            DCViewFilter filter = DCViewFilterUtil.getInstance().getCriteriaJSONForFilter(filterID);
            for (DCViewFilterCriteria criteria : filter.getCriteriaList()) {
                if (healthColumnIDs.contains(criteria.getColumnID())) {
                    DataAccess.delete("DCViewFilter", new Criteria(Column.getColumn("DCViewFilter", "DCVIEWFILTER_ID"), filterID, QueryConstants.EQUAL));
                    LOGGER.log(Level.INFO, "Deleted the system health view filter {0}", filterID);
                    // Stops at the first matching condition, so a filter with several health
                    // columns is deleted and logged once.
                    break;
                }
            }
        }
    }
}

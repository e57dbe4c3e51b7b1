package com.me.devicemanagement.framework.server.dcViewFilter;

import com.adventnet.ds.query.Criteria;
import com.me.devicemanagement.framework.common.api.v1.model.DCViewFilterCriteria;

/**
 * Turns a view filter condition on a column that needs more than a plain comparison into a query
 * Criteria, or into SQL text for views built from native SQL.
 */
public interface DCViewFilterHandler {

    Criteria getDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria);

    String getNativeDCViewFilterCriteria(DCViewFilterCriteria dcViewFilterCriteria);
}

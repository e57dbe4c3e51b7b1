package com.me.devicemanagement.framework.server.util.query.basics.criteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import java.util.function.Function;

/**
 * The comparison of a column that where/and/or named; it completes the criteria and hands back
 * the query to chain on.
 */
public class EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> {
    private final Column column;
    private final Function<Criteria, EcCriteria<RETURN_TYPE>> setter;

    public EcCriteriaComparator(Column column, Function<Criteria, EcCriteria<RETURN_TYPE>> setter) {
        this.column = column;
        this.setter = setter;
    }

    public EcCriteria<RETURN_TYPE> equal(Object value) {
        return setter.apply(new Criteria(column, value, QueryConstants.EQUAL));
    }
}

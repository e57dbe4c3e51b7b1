package com.me.devicemanagement.framework.server.util.query.basics.criteria;

/**
 * Changes the criteria of a query.
 */
public class CriteriaModifier<QUERY_TYPE> {
    private final EcCriteria<QUERY_TYPE> query;

    public CriteriaModifier(EcCriteria<QUERY_TYPE> query) {
        this.query = query;
    }
}

package com.me.devicemanagement.framework.server.util.query.basics.criteria;

/**
 * Creates criteria on the columns of a query.
 */
public class CriteriaCreator<QUERY_TYPE> {
    private final EcCriteria<QUERY_TYPE> query;

    public CriteriaCreator(EcCriteria<QUERY_TYPE> query) {
        this.query = query;
    }
}

package com.me.devicemanagement.framework.server.util.query.basics.criteria;

/**
 * The criteria already set on a query, to be joined with the next by AND or OR.
 */
public class AndOrAlone<QUERY_TYPE, RETURN_TYPE> {
    private final SetCriteriaPart<QUERY_TYPE, RETURN_TYPE> setCriteriaPart;

    public AndOrAlone(SetCriteriaPart<QUERY_TYPE, RETURN_TYPE> setCriteriaPart) {
        this.setCriteriaPart = setCriteriaPart;
    }
}

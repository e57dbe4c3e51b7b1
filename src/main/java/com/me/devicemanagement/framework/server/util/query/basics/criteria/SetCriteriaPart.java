/*
 * Writes criteria into its owner query through getCriteria and setCriteria, then returns a
 * separate returnValue query, so the query edited and the query chained on may differ. The column
 * forms build an EcCriteriaComparator holding a method reference back to where, and or or here, so
 * the comparison step ends in the same write.
 */
package com.me.devicemanagement.framework.server.util.query.basics.criteria;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;

/**
 * Sets, ANDs or ORs a criteria into the owner query and hands back the query to chain on.
 */
public class SetCriteriaPart<QUERY_TYPE, RETURN_TYPE> {
    private final EcCriteria<QUERY_TYPE> owner;
    private final EcCriteria<RETURN_TYPE> returnValue;

    public SetCriteriaPart(EcCriteria<QUERY_TYPE> owner, EcCriteria<RETURN_TYPE> returnValue) {
        this.owner = owner;
        this.returnValue = returnValue;
    }

    /**
     * Replaces whatever criteria the owner had.
     */
    public EcCriteria<RETURN_TYPE> where(Criteria criteria) {
        owner.setCriteria(criteria);
        return returnValue;
    }

    public EcCriteria<RETURN_TYPE> and(Criteria criteria) {
        Criteria current = owner.getCriteria();
        // With no criteria yet, the new one becomes the whole criteria; otherwise it is joined, so
        // existing A followed by and(B) gives A.and(B).
        owner.setCriteria(current == null ? criteria : current.and(criteria));
        return returnValue;
    }

    public EcCriteria<RETURN_TYPE> or(Criteria criteria) {
        Criteria current = owner.getCriteria();
        owner.setCriteria(current == null ? criteria : current.or(criteria));
        return returnValue;
    }

    private Column column(String tableName, String columnName) {
        return Column.getColumn(tableName, columnName);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> where(String tableName, String columnName) {
        // The comparator calls this::where once equal(...) supplies the value.
        return new EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE>(column(tableName, columnName), this::where);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> where(String columnName) {
        // A bare column name is taken from the owner's base table.
        return where(owner.getBaseTable().getTableName(), columnName);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> and(String tableName, String columnName) {
        return new EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE>(column(tableName, columnName), this::and);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> and(String columnName) {
        return and(owner.getBaseTable().getTableName(), columnName);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> or(String tableName, String columnName) {
        return new EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE>(column(tableName, columnName), this::or);
    }

    public EcCriteriaComparator<QUERY_TYPE, RETURN_TYPE> or(String columnName) {
        return or(owner.getBaseTable().getTableName(), columnName);
    }
}

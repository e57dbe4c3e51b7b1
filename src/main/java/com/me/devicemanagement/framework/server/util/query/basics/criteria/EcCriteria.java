/*
 * Contract for a query that carries one Criteria and lets callers set or extend it fluently. Each
 * of where, and and or comes in two kinds: one takes a finished Criteria and returns the query,
 * the others name a column and return an EcCriteriaComparator whose comparison completes the
 * criteria.
 */
package com.me.devicemanagement.framework.server.util.query.basics.criteria;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;
import java.util.function.Consumer;

/**
 * A query whose criteria are built fluently: where/and/or take a Criteria, or a column whose
 * comparison follows (where("Resource", "CUSTOMER_ID").equal(id)).
 */
public interface EcCriteria<QUERY_TYPE> {
    Table getBaseTable();

    boolean isPostgres();

    Criteria getCriteria();

    void setCriteria(Criteria criteria);

    AndOrAlone<QUERY_TYPE, QUERY_TYPE> prevCriteria();

    /**
     * where sets the criteria, while and or or combine with what is already set; the forms given
     * only a column name leave the table to the implementation.
     */
    QUERY_TYPE where(Criteria criteria);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> where(String tableName, String columnName);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> where(String columnName);

    QUERY_TYPE and(Criteria criteria);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> and(String tableName, String columnName);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> and(String columnName);

    QUERY_TYPE or(Criteria criteria);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> or(String tableName, String columnName);

    EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> or(String columnName);

    CriteriaModifier<QUERY_TYPE> getCriteriaModifier();

    CriteriaCreator<QUERY_TYPE> getCriteriaCreator();

    void acceptCriteriaModifier(Consumer<CriteriaModifier<QUERY_TYPE>> criteriaModifier);

    void acceptCriteriaCreator(Consumer<CriteriaCreator<QUERY_TYPE>> criteriaCreator);
}

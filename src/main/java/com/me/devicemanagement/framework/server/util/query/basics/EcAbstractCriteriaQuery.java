/*
 * Holds a wrapped query object and its base table, and offers where/and/or chaining on it by
 * forwarding each call to one SetCriteriaPart built in the constructor. QUERY_TYPE is the concrete
 * subclass itself. The calls that take a Criteria cast their result back to it so chaining stays
 * on the subclass type. The calls that take column names return a comparator typed to come back to
 * QUERY_TYPE. Whether the database is Postgres is looked up once, when the class loads, and every
 * instance shares that answer.
 */
package com.me.devicemanagement.framework.server.util.query.basics;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Table;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.AndOrAlone;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.CriteriaCreator;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.CriteriaModifier;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.EcCriteria;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.EcCriteriaComparator;
import com.me.devicemanagement.framework.server.util.query.basics.criteria.SetCriteriaPart;

import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class EcAbstractCriteriaQuery<QUERY_TYPE extends EcAbstractCriteriaQuery<QUERY_TYPE, ACTUAL_TYPE>, ACTUAL_TYPE> implements EcCriteria<QUERY_TYPE> {
    private static final Logger LOGGER = Logger.getLogger("EcAbstractQuery");

    protected final ACTUAL_TYPE query;
    protected final Table baseTable;
    protected final SetCriteriaPart<QUERY_TYPE, QUERY_TYPE> setCriteriaPart;
    /**
     * Static and set only by the initializer below. It stays false if the lookup throws, including
     * when the active DB name is null and the equalsIgnoreCase call fails.
     */
    private static boolean isPostgres = false;

    static {
        try {
            // The match ignores case, so "Postgres" or "POSTGRES" also set the flag. Any other
            // name leaves it false.
            isPostgres = DBUtil.getActiveDBName().equalsIgnoreCase("postgres");
            LOGGER.info(() -> "In Ec Query. Is Postgres used as DB [" + isPostgres + "]");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking DB Server.", e);
        }
    }

    protected EcAbstractCriteriaQuery(ACTUAL_TYPE query, Table baseTable) {
        this.query = query;
        this.baseTable = baseTable;
        // This instance fills both roles of the criteria part, so every where/and/or call on this
        // query works through this one part.
        this.setCriteriaPart = new SetCriteriaPart<>(this, this);
    }

    @Override
    public Table getBaseTable() {
        return baseTable;
    }

    @Override
    public boolean isPostgres() {
        return isPostgres;
    }

    @Override
    public AndOrAlone<QUERY_TYPE, QUERY_TYPE> prevCriteria() {
        // A new wrapper is built on each call, but every wrapper shares the single
        // setCriteriaPart, so no wrapper carries state of its own.
        return new AndOrAlone<>(setCriteriaPart);
    }

    @Override
    public QUERY_TYPE where(Criteria criteria) {
        // The part's result is cast unchecked to QUERY_TYPE so callers keep the subclass type for
        // further chaining. The same cast is used in and(Criteria) and or(Criteria).
        return (QUERY_TYPE) setCriteriaPart.where(criteria);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> where(String tableName, String columnName) {
        return setCriteriaPart.where(tableName, columnName);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> where(String columnName) {
        return setCriteriaPart.where(columnName);
    }

    @Override
    public QUERY_TYPE and(Criteria criteria) {
        return (QUERY_TYPE) setCriteriaPart.and(criteria);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> and(String tableName, String columnName) {
        return setCriteriaPart.and(tableName, columnName);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> and(String columnName) {
        return setCriteriaPart.and(columnName);
    }

    @Override
    public QUERY_TYPE or(Criteria criteria) {
        return (QUERY_TYPE) setCriteriaPart.or(criteria);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> or(String tableName, String columnName) {
        return setCriteriaPart.or(tableName, columnName);
    }

    @Override
    public EcCriteriaComparator<QUERY_TYPE, QUERY_TYPE> or(String columnName) {
        return setCriteriaPart.or(columnName);
    }

    @Override
    public CriteriaModifier<QUERY_TYPE> getCriteriaModifier() {
        // A new modifier is made on each call; callers that need the same one across steps must
        // keep the returned object.
        return new CriteriaModifier<>(this);
    }

    @Override
    public CriteriaCreator<QUERY_TYPE> getCriteriaCreator() {
        return new CriteriaCreator<>(this);
    }

    @Override
    public void acceptCriteriaModifier(Consumer<CriteriaModifier<QUERY_TYPE>> criteriaModifier) {
        // Builds a fresh modifier for this query and runs the consumer on it before returning.
        // Nothing is handed back to the caller.
        criteriaModifier.accept(getCriteriaModifier());
    }

    @Override
    public void acceptCriteriaCreator(Consumer<CriteriaCreator<QUERY_TYPE>> criteriaCreator) {
        // Same pattern as acceptCriteriaModifier, but with a fresh criteria creator.
        criteriaCreator.accept(getCriteriaCreator());
    }

}

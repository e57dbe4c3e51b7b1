/*
 * Wraps a SelectQueryImpl on one table and adds to it step by step: selected columns, joins,
 * criteria, a row range and sort columns. The inner classes SelectFrom, JoinTable and JoinOn each
 * hold one pending choice and add to the outer query before handing the EcSelectQuery back, so a
 * whole query reads as a single chain. build() hands the same SelectQuery to Built, which runs it
 * through DataAccess or the read-only persistence.
 */
package com.me.devicemanagement.framework.server.util.query.select;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.query.basics.EcAbstractCriteriaQuery;

/**
 * A select query built fluently: EcSelectQuery.from("A").select(column).selectFrom("B").columns(...)
 * .innerJoin("B").on("ID").equals("A", "B_ID").where(...).range(1, 20).sort(...).build(), then
 * read through DataAccess or the read-only persistence.
 */
public class EcSelectQuery extends EcAbstractCriteriaQuery<EcSelectQuery, SelectQuery> {

    /**
     * Private, so every query starts from from(); the table name fills both the SelectQueryImpl
     * and the second superclass argument.
     */
    private EcSelectQuery(String tableName) {
        super(new SelectQueryImpl(Table.getTable(tableName)), Table.getTable(tableName));
    }

    public static EcSelectQuery from(String tableName) {
        return new EcSelectQuery(tableName);
    }

    @Override
    public Criteria getCriteria() {
        // Criteria live in the wrapped SelectQuery itself, so criteria set through SetCriteriaPart
        // end up in what build() returns.
        return query.getCriteria();
    }

    @Override
    public void setCriteria(Criteria criteria) {
        query.setCriteria(criteria);
    }

    public EcSelectQuery select(Column column) {
        query.addSelectColumn(column);
        return this;
    }

    public SelectFrom selectFrom(String tableName) {
        return new SelectFrom(tableName);
    }

    public JoinTable innerJoin(String tableName) {
        return new JoinTable(tableName, Join.INNER_JOIN);
    }

    public JoinTable leftJoin(String tableName) {
        return new JoinTable(tableName, Join.LEFT_JOIN);
    }

    /** Rows from the start-th (from 1) on, at most count of them. */
    public EcSelectQuery range(int start, int count) {
        // For page 3 at 20 rows per page, call range(41, 20), since start is (3 - 1) * 20 + 1.
        query.setRange(new Range(start, count));
        return this;
    }

    public EcSelectQuery sort(String tableName, String columnName, boolean ascending) {
        // Each call adds a further sort column after those already added.
        query.addSortColumn(new SortColumn(Column.getColumn(tableName, columnName), ascending));
        return this;
    }

    public Built build() {
        // Built shares this query object and gets no copy, so later calls on the builder still
        // change it.
        return new Built(query);
    }

    /** Columns of one table to select. */
    public class SelectFrom {
        private final String tableName;

        SelectFrom(String tableName) {
            this.tableName = tableName;
        }

        public EcSelectQuery column(String columnName) {
            return select(Column.getColumn(tableName, columnName));
        }

        /**
         * With no names nothing is added and the builder is returned unchanged.
         */
        public EcSelectQuery columns(String... columnNames) {
            for (String columnName : columnNames) {
                select(Column.getColumn(tableName, columnName));
            }
            return EcSelectQuery.this;
        }
    }

    /** A table to join: on(its column).equals(joined table, column). */
    public class JoinTable {
        private final String tableName;
        private final int joinType;

        JoinTable(String tableName, int joinType) {
            this.tableName = tableName;
            this.joinType = joinType;
        }

        public JoinOn on(String columnName) {
            return new JoinOn(tableName, columnName, joinType);
        }
    }

    public class JoinOn {
        private final String tableName;
        private final String columnName;
        private final int joinType;

        JoinOn(String tableName, String columnName, int joinType) {
            this.tableName = tableName;
            this.columnName = columnName;
            this.joinType = joinType;
        }

        public EcSelectQuery equals(String joinedTableName, String joinedColumnName) {
            // The joined table comes first: innerJoin("B").on("ID").equals("A", "B_ID") adds
            // Join("A", "B", {"B_ID"}, {"ID"}, INNER_JOIN), matching A.B_ID to B.ID. This
            // equals(String, String) overloads Object.equals and does not override it.
            query.addJoin(new Join(joinedTableName, tableName, new String[]{joinedColumnName}, new String[]{columnName}, joinType));
            return EcSelectQuery.this;
        }
    }

    /** The finished query, to be read. */
    public static class Built {
        private final SelectQuery query;

        Built(SelectQuery query) {
            this.query = query;
        }

        public SelectQuery getSelectQuery() {
            return query;
        }

        public DataObject getThroughDataAccess() throws DataAccessException {
            return DataAccess.get(query);
        }

        /**
         * Declares plain Exception rather than DataAccessException.
         */
        public DataObject getThroughReadOnlyPersistence() throws Exception {
            return SyMUtil.getReadOnlyPersistence().get(query);
        }
    }
}

/*
 * Holds one ready-built select query together with the primary table, primary column and
 * per-customer delete limit it was built for. The nested builder collects joins, further columns,
 * criteria and batch size, and build() turns them into an immutable model whose query is fixed at
 * construction.
 */
package com.me.mdm.server.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A select of one table's primary column (with joins and criteria), a batch at a time, and the
 * most rows that may be deleted through it per customer (null: no limit).
 */
public class QueryDataModel {

    private final String primaryTableName;
    private final String primaryColumn;
    private final SelectQuery selectQuery;
    private final Integer totalDeleteCountPerCustomer;

    /**
     * The query is assembled once here, so builder calls made after build() do not change this
     * model.
     */
    private QueryDataModel(SelectQueryBuilder builder) {
        this.primaryTableName = builder.primaryTableName;
        this.primaryColumn = builder.primaryColumn;
        this.totalDeleteCountPerCustomer = builder.totalDeleteCountPerCustomer;
        SelectQuery query = new SelectQueryImpl(Table.getTable(primaryTableName));
        // Joins are added first so the columns and criteria below can name joined tables.
        for (Join join : builder.joins) {
            query.addJoin(join);
        }
        // The primary column is always the first selected column, ahead of any secondary ones.
        query.addSelectColumn(Column.getColumn(primaryTableName, primaryColumn));
        for (Column column : builder.secondaryColumns) {
            query.addSelectColumn(column);
        }
        // A null criteria leaves the query unfiltered, selecting every row of the joined tables.
        query.setCriteria(builder.criteria);
        // The range starts at row 0 and spans batchCount rows, so with the default of 5000 one run
        // returns at most 5000 rows, always counted from the start of the result.
        query.setRange(new Range(0, builder.batchCount));
        this.selectQuery = query;
    }

    public String getPrimaryTableName() {
        return primaryTableName;
    }

    public String getPrimaryColumn() {
        return primaryColumn;
    }

    public SelectQuery getSelectQuery() {
        return selectQuery;
    }

    public Integer getTotalDeleteCountPerCustomer() {
        return totalDeleteCountPerCustomer;
    }

    public static class SelectQueryBuilder {
        private final String primaryTableName;
        private final String primaryColumn;
        /**
         * Empty by default, so a model built without joins or secondary columns selects only the
         * primary column.
         */
        private List<Join> joins = new ArrayList<>();
        private List<Column> secondaryColumns = new ArrayList<>();
        private Criteria criteria;
        private int batchCount = 5000;
        private Integer totalDeleteCountPerCustomer;

        public SelectQueryBuilder(String primaryTableName, String primaryColumn) {
            this.primaryTableName = primaryTableName;
            this.primaryColumn = primaryColumn;
        }

        /** Further columns selected with the primary one (e.g. the rest of the table's key). */
        public SelectQueryBuilder setSecondaryColumns(List<Column> secondaryColumns) {
            // The list itself is stored, so changes made to it before build() show up in the
            // query.
            this.secondaryColumns = secondaryColumns;
            return this;
        }

        public SelectQueryBuilder setJoins(ArrayList<Join> joins) {
            this.joins = joins;
            return this;
        }

        public SelectQueryBuilder setCriteria(Criteria criteria) {
            this.criteria = criteria;
            return this;
        }

        /**
         * The batch size becomes the row count of the query's range; the default is 5000.
         */
        public SelectQueryBuilder setBatchCount(int batchCount) {
            this.batchCount = batchCount;
            return this;
        }

        public SelectQueryBuilder setTotalDeleteCountPerCustomer(Integer totalDeleteCountPerCustomer) {
            this.totalDeleteCountPerCustomer = totalDeleteCountPerCustomer;
            return this;
        }

        /**
         * Each call builds a separate model with its own query from the builder's current state.
         */
        public QueryDataModel build() {
            return new QueryDataModel(this);
        }
    }
}

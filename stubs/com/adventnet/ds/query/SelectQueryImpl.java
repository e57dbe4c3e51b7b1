package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the vendor query library's SELECT query: base table, columns, joins, criteria, sort,
 * range, group by and distinct, turned into SQL text by the database adapter's SQL generator. */
public class SelectQueryImpl implements SelectQuery {
    private List<Column> selectColumns = new ArrayList<>();
    private List<Join> joins = new ArrayList<>();
    private List<Table> tables = new ArrayList<>();
    private List<SortColumn> sortColumns = new ArrayList<>();
    private Criteria criteria;
    private Range range;
    private GroupByClause groupByClause;
    private boolean distinct;

    public SelectQueryImpl(Table baseTable) {
        tables.add(baseTable);
    }

    public void addSelectColumn(Column column) {
        selectColumns.add(column);
    }

    public void addSelectColumn(Column column, int index) {
        selectColumns.add(Math.min(index, selectColumns.size()), column);
    }

    public void addSelectColumns(List columns) {
        selectColumns.addAll(columns);
    }

    public List getSelectColumns() {
        return selectColumns;
    }

    public void removeSelectColumn(Column column) {
        selectColumns.remove(column);
    }

    public void addJoin(Join join) {
        joins.add(join);
        Table ref = join.getReferencedTable();
        if (!tables.contains(ref)) {
            tables.add(ref);
        }
        if (!tables.contains(join.getBaseTable())) {
            tables.add(join.getBaseTable());
        }
    }

    public List getJoins() {
        return joins;
    }

    public void removeJoin(Join join) {
        joins.remove(join);
        tables.remove(join.getReferencedTable());
    }

    public List getTableList() {
        return tables;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addSortColumn(SortColumn sortColumn) {
        sortColumns.add(sortColumn);
    }

    public void addSortColumns(List columns) {
        sortColumns.addAll(columns);
    }

    public List getSortColumns() {
        return sortColumns;
    }

    public void removeSortColumn(SortColumn sortColumn) {
        sortColumns.remove(sortColumn);
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Range getRange() {
        return range;
    }

    public void setGroupByClause(GroupByClause groupByClause) {
        this.groupByClause = groupByClause;
    }

    public GroupByClause getGroupByClause() {
        return groupByClause;
    }

    /** adds the column to the GROUP BY clause (creating the clause when there is none) */
    public void addGroupByColumn(Column column) {
        if (groupByClause == null) {
            groupByClause = new GroupByClause(new ArrayList());
        }
        groupByClause.getGroupByColumns().add(column);
    }

    /** whether a derived table or a derived column (a sub-query) is part of the query */
    public boolean containsSubQuery() {
        for (Table table : tables) {
            if (table instanceof DerivedTable) {
                return true;
            }
        }
        for (Column column : selectColumns) {
            if (column instanceof DerivedColumn) {
                return true;
            }
        }
        return false;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    @Override
    public Object clone() {
        try {
            SelectQueryImpl copy = (SelectQueryImpl) super.clone();
            copy.selectColumns = new ArrayList<>(selectColumns);
            copy.joins = new ArrayList<>(joins);
            copy.tables = new ArrayList<>(tables);
            copy.sortColumns = new ArrayList<>(sortColumns);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "SELECT " + selectColumns + " FROM " + tables.get(0) + " " + joins + " WHERE " + criteria
                + " ORDER BY " + sortColumns;
    }
}

package com.adventnet.ds.query;

import java.util.List;

/* Stand-in for the vendor query library's SELECT query type. */
public interface SelectQuery extends Query {
    void addSelectColumn(Column column);

    void addSelectColumns(List columns);

    void addSelectColumn(Column column, int index);

    List getSelectColumns();

    void removeSelectColumn(Column column);

    void addJoin(Join join);

    List getJoins();

    void removeJoin(Join join);

    List getTableList();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addSortColumn(SortColumn sortColumn);

    void addSortColumns(List sortColumns);

    List getSortColumns();

    void removeSortColumn(SortColumn sortColumn);

    void setRange(Range range);

    Range getRange();

    void setGroupByClause(GroupByClause groupByClause);

    GroupByClause getGroupByClause();

    void addGroupByColumn(Column column);

    boolean containsSubQuery();

    void setDistinct(boolean distinct);

    boolean isDistinct();

    Object clone();
}

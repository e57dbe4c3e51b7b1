package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the vendor query library's GROUP BY clause with its optional HAVING criteria. The
 * list holds Column or GroupByColumn entries. */
public class GroupByClause implements Cloneable {
    private final List groupByColumns;
    private final Criteria havingCriteria;

    public GroupByClause(List groupByColumns) {
        this(groupByColumns, null);
    }

    public GroupByClause(List groupByColumns, Criteria havingCriteria) {
        this.groupByColumns = groupByColumns == null ? new ArrayList() : new ArrayList(groupByColumns);
        this.havingCriteria = havingCriteria;
    }

    public List getGroupByColumns() {
        return groupByColumns;
    }

    public Criteria getCriteriaForHavingClause() {
        return havingCriteria;
    }
}

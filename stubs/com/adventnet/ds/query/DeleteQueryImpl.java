package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/* Stand-in for the vendor query library's DELETE query: table, criteria and joins (rows of the
 * table that match the criteria over the joined tables are deleted). */
public class DeleteQueryImpl implements DeleteQuery {
    private final String tableName;
    private final List<Join> joins = new ArrayList<>();
    private Criteria criteria;

    public DeleteQueryImpl(String tableName) {
        this.tableName = tableName;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void addJoin(Join join) {
        joins.add(join);
    }

    public List getJoins() {
        return joins;
    }

    public String getTableName() {
        return tableName;
    }

    @Override
    public String toString() {
        return "DELETE FROM " + tableName + " WHERE " + criteria;
    }
}

package com.adventnet.ds.query;

import java.util.List;

/* Stand-in for the vendor query library's DELETE query type. */
public interface DeleteQuery extends Query {
    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List getJoins();

    String getTableName();
}

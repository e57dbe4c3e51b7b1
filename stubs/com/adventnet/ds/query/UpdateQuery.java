package com.adventnet.ds.query;

import java.util.List;
import java.util.Map;

/* Stand-in for the vendor query library's UPDATE query type. */
public interface UpdateQuery extends Query {
    void setUpdateColumn(String columnName, Object value);

    Map<String, Object> getUpdateColumnsMap();

    void setCriteria(Criteria criteria);

    Criteria getCriteria();

    void addJoin(Join join);

    List getJoins();

    String getTableName();
}

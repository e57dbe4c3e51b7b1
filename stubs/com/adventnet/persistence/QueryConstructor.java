package com.adventnet.persistence;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/* Stand-in for the vendor persistence library's query builder: a select of some columns of one table
 * under a criteria. */
public class QueryConstructor {
    public static SelectQuery get(String tableName, Criteria criteria, String[] columnNames) {
        SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
        for (String columnName : columnNames) {
            query.addSelectColumn(Column.getColumn(tableName, columnName));
        }
        query.setCriteria(criteria);
        return query;
    }
}

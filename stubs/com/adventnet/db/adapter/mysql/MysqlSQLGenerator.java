package com.adventnet.db.adapter.mysql;

import com.adventnet.db.adapter.SQLGenerator;

/* Stand-in for the vendor persistence library's MySQL SQL generator (base of the server's
 * DCMysqlSQLGenerator): MySQL's row range clause. */
public class MysqlSQLGenerator extends SQLGenerator {
    @Override
    protected String getRangeClause(int offset, int count) {
        return "LIMIT " + count + " OFFSET " + offset;
    }
}

package com.adventnet.db.adapter.mssql;

import com.adventnet.db.adapter.SQLGenerator;

/* Stand-in for the vendor persistence library's SQL Server SQL generator (base of the server's
 * DCMssqlSQLGenerator): SQL Server's row range clause. */
public class MssqlSQLGenerator extends SQLGenerator {
    @Override
    protected String getRangeClause(int offset, int count) {
        return "OFFSET " + offset + " ROWS FETCH NEXT " + count + " ROWS ONLY";
    }
}

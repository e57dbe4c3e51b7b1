package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.SQLGenerator;

/* Stand-in for the vendor persistence library's PostgreSQL SQL generator (base of the server's
 * DCPostgresSQLGenerator): PostgreSQL's row range clause. */
public class PostgresSQLGenerator extends SQLGenerator {
    @Override
    protected String getRangeClause(int offset, int count) {
        return "LIMIT " + count + " OFFSET " + offset;
    }
}

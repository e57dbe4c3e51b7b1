// Stand-in for the database function through which the patch summary's upsert SQL texts
// (sql/sql-templates.properties 50048) read a derived query handed to them as a quoted SQL
// literal (PatchDBUtil encodes it so): the rows of the query, as a table. Registered with H2 as
// DC_QUERY_ROWS (schema/sym-patch-server.sql).
package standin.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class QueryRows {

    public static ResultSet rows(Connection connection, String sql) throws SQLException {
        return connection.createStatement().executeQuery(sql);
    }
}

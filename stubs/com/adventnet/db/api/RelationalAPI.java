/*
 * Runs query objects and SQL text over JDBC through one shared instance that is created on first
 * use. For a query object, startParameters is called before the generator writes the SQL and
 * endParameters is called in a finally block; the list that startParameters returned is then bound
 * to a PreparedStatement in order from index 1, after toJdbc converts each value. A DataSet that
 * executeQuery returns keeps its statement, which is closed here only when the query fails.
 * Methods that are given no connection open one from PersistenceInitializer and close it
 * themselves. Any DBName other than mysql or mssql, null included, selects the postgres generator.
 */
package com.adventnet.db.api;

import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.persistence.PersistenceInitializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Stand-in for the vendor persistence library's relational access (com.adventnet.db.api.RelationalAPI)
 * over the embedded H2 database: connections, query objects run with their values as parameters,
 * plain SQL text run as given, and the SQL text of query objects. The SQL generator is the one of the
 * database adapter named by db.adapter in conf/server.properties: the server's DCPostgresSQLGenerator
 * (postgres, the default), DCMysqlSQLGenerator (mysql) or DCMssqlSQLGenerator (mssql), so every
 * SELECT passes their getSQLForSelect.
 */
public class RelationalAPI {
    private static final Logger LOGGER = Logger.getLogger("PersistenceLogger");
    private static RelationalAPI instance = null;
    private SQLGenerator generator;

    public static synchronized RelationalAPI getInstance() {
        if (instance == null) {
            instance = new RelationalAPI();
        }
        return instance;
    }

    /** the adapter's SQL generator (created on first use) */
    public synchronized SQLGenerator getSQLGenerator() {
        if (generator == null) {
            String adapter = PersistenceInitializer.getConfigurationValue("DBName");
            String className = "mysql".equalsIgnoreCase(adapter) ? "com.adventnet.db.adapter.mysql.DCMysqlSQLGenerator"
                    : "mssql".equalsIgnoreCase(adapter) ? "com.adventnet.db.adapter.mssql.DCMssqlSQLGenerator"
                    : "com.adventnet.db.adapter.postgres.DCPostgresSQLGenerator";
            try {
                generator = (SQLGenerator) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("No SQL generator " + className + " for the adapter " + adapter, e);
            }
        }
        return generator;
    }

    public Connection getConnection() throws SQLException {
        return PersistenceInitializer.getConnection();
    }

    public DataSet executeQuery(Query query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> parameters = SQLGenerator.startParameters();
        String sql;
        try {
            sql = getSQLGenerator().getSQLForSelect(query);
        } finally {
            SQLGenerator.endParameters();
        }
        PreparedStatement statement = prepare(connection, sql, parameters);
        try {
            return new DataSet(statement.executeQuery(), statement);
        } catch (SQLException e) {
            statement.close();
            LOGGER.log(Level.FINE, "Query failed: {0}", sql);
            throw e;
        }
    }

    public DataSet executeQuery(String sql, Connection connection) throws SQLException {
        Statement statement = connection.createStatement();
        try {
            return new DataSet(statement.executeQuery(sql), statement);
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
    }

    public int executeUpdate(PreparedStatement statement) throws SQLException {
        return statement.executeUpdate();
    }

    public int executeUpdate(String sql, Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            return statement.executeUpdate(sql);
        }
    }

    /** runs SQL text on a connection of its own */
    public void execute(String sql) throws SQLException {
        try (Connection connection = getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public void execute(Connection connection, String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    /** runs an update or delete query object on a connection of its own; returns the rows changed */
    public int executeUpdate(Query query) throws QueryConstructionException, SQLException {
        try (Connection connection = getConnection()) {
            return executeUpdate(query, connection);
        }
    }

    public int executeUpdate(Query query, Connection connection) throws QueryConstructionException, SQLException {
        List<Object> parameters = SQLGenerator.startParameters();
        String sql;
        try {
            sql = query instanceof UpdateQuery ? getSQLGenerator().getSQLForUpdate((UpdateQuery) query)
                    : getSQLGenerator().getSQLForDelete((DeleteQuery) query);
        } finally {
            SQLGenerator.endParameters();
        }
        try (PreparedStatement statement = prepare(connection, sql, parameters)) {
            return statement.executeUpdate();
        }
    }

    public String getSelectSQL(Query query) throws QueryConstructionException {
        return getSQLGenerator().getSQLForSelect(query);
    }

    public String getUpdateSQL(UpdateQuery query) throws QueryConstructionException {
        return getSQLGenerator().getSQLForUpdate(query);
    }

    public String getDeleteSQL(DeleteQuery query) throws QueryConstructionException {
        return getSQLGenerator().getSQLForDelete(query);
    }

    public void truncateTable(String tableName) throws SQLException {
        execute(getSQLGenerator().getSQLForTruncate(tableName));
    }

    /** a value as JDBC takes it (a char as text, a java.util.Date as a timestamp) */
    public static Object toJdbc(Object value) {
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    public static PreparedStatement prepare(Connection connection, String sql, List<Object> parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, toJdbc(parameters.get(i)));
            }
        } catch (SQLException e) {
            statement.close();
            throw e;
        }
        return statement;
    }
}

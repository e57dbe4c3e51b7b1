/*
 * Builds each statement by walking the query object recursively: unions, derived tables and
 * derived columns call getSQLForSelect again, while criteria, columns and functions each render
 * their own part. Each startParameters must be paired with an endParameters on the same thread,
 * and the lists nest, so value always adds to the innermost one. The abstract getRangeClause is
 * the one method a subclass must supply, and it is passed a zero-based offset: a range starting at
 * 11 for 10 rows gives offset 10 and count 10.
 */
package com.adventnet.db.adapter;

import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.DerivedTable;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UnionQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * Stand-in for the vendor persistence library's SQL generator, the common part of the database
 * adapters' generators (PostgresSQLGenerator, MysqlSQLGenerator, MssqlSQLGenerator): it turns query
 * objects into SQL text. While RelationalAPI collects parameters on the current thread (execution of
 * a query object), every value becomes a "?" and is added to the parameter list; otherwise (the text
 * that getSelectSQL and its kin hand to the caller) values are written as SQL literals. Table and
 * column names are written unquoted, as the schema files write them, unless they hold characters that
 * only a quoted name may hold. Rows of a join are updated or deleted through H2's _ROWID_.
 */
public abstract class SQLGenerator {

    /** parameter lists of the statements being generated on this thread, innermost last (a
     *  generator may run a query of its own while rewriting one) */
    private static final ThreadLocal<java.util.Deque<List<Object>>> PARAMETERS = ThreadLocal.withInitial(java.util.ArrayDeque::new);
    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** from now on, values of generated SQL on this thread go into the returned list as parameters */
    public static List<Object> startParameters() {
        List<Object> parameters = new ArrayList<>();
        PARAMETERS.get().push(parameters);
        return parameters;
    }

    /** ends what the matching startParameters began */
    public static void endParameters() {
        PARAMETERS.get().poll();
    }

    private static List<Object> currentParameters() {
        return PARAMETERS.get().peek();
    }

    /** the row range clause that ends a SELECT of this database */
    protected abstract String getRangeClause(int offset, int count);

    public String getSQLForSelect(Query query) throws QueryConstructionException {
        if (query instanceof UnionQuery) {
            UnionQuery union = (UnionQuery) query;
            return "(" + getSQLForSelect(union.getLeftQuery()) + ")" + (union.isRetainDuplicateRows() ? " UNION ALL " : " UNION ")
                    + "(" + getSQLForSelect(union.getRightQuery()) + ")";
        }
        if (!(query instanceof SelectQuery)) {
            throw new QueryConstructionException("Not a select query: " + query);
        }
        SelectQuery select = (SelectQuery) query;
        StringBuilder sql = new StringBuilder("SELECT ");
        if (select.isDistinct()) {
            sql.append("DISTINCT ");
        }
        List<Column> columns = select.getSelectColumns();
        if (columns.isEmpty()) {
            sql.append('*');
        }
        for (int i = 0; i < columns.size(); i++) {
            sql.append(i > 0 ? ", " : "").append(column(columns.get(i), true));
        }
        List<Table> tables = select.getTableList();
        sql.append(" FROM ").append(table(tables.get(0)));
        sql.append(joins(select.getJoins()));
        if (select.getCriteria() != null) {
            sql.append(" WHERE ").append(criteria(select.getCriteria()));
        }
        GroupByClause groupBy = select.getGroupByClause();
        if (groupBy != null) {
            List<?> groupColumns = groupBy.getGroupByColumns();
            if (!groupColumns.isEmpty()) {
                sql.append(" GROUP BY ");
                for (int i = 0; i < groupColumns.size(); i++) {
                    Object entry = groupColumns.get(i);
                    Column column = entry instanceof GroupByColumn ? ((GroupByColumn) entry).getGroupByColumn() : (Column) entry;
                    sql.append(i > 0 ? ", " : "").append(column(column, false));
                }
            }
            if (groupBy.getCriteriaForHavingClause() != null) {
                sql.append(" HAVING ").append(criteria(groupBy.getCriteriaForHavingClause()));
            }
        }
        List<SortColumn> sortColumns = select.getSortColumns();
        if (!sortColumns.isEmpty()) {
            sql.append(" ORDER BY ");
            for (int i = 0; i < sortColumns.size(); i++) {
                SortColumn sort = sortColumns.get(i);
                String expression = sortExpression(sort.getColumn(), columns);
                if (!sort.isCaseSensitive()) {
                    expression = "LOWER(" + expression + ")";
                }
                sql.append(i > 0 ? ", " : "").append(expression).append(sort.isAscending() ? " ASC" : " DESC");
            }
        }
        Range range = select.getRange();
        if (range != null) {
            sql.append(' ').append(getRangeClause(Math.max(range.getStartIndex() - 1, 0), range.getNumberOfObjects()));
        }
        return sql.toString();
    }

    public String getSQLForUpdate(UpdateQuery query) throws QueryConstructionException {
        StringBuilder sql = new StringBuilder("UPDATE ").append(name(query.getTableName())).append(" SET ");
        int i = 0;
        for (Map.Entry<String, Object> entry : query.getUpdateColumnsMap().entrySet()) {
            sql.append(i++ > 0 ? ", " : "").append(name(entry.getKey())).append(" = ").append(operand(entry.getValue(), false));
        }
        sql.append(where(query.getTableName(), query.getJoins(), query.getCriteria()));
        return sql.toString();
    }

    public String getSQLForDelete(DeleteQuery query) throws QueryConstructionException {
        return "DELETE FROM " + name(query.getTableName()) + where(query.getTableName(), query.getJoins(), query.getCriteria());
    }

    /** INSERT of the given columns, values as parameters */
    public String getSQLForInsert(String tableName, List<String> columnNames) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columnNames.size(); i++) {
            names.append(i > 0 ? ", " : "").append(name(columnNames.get(i)));
            marks.append(i > 0 ? ", " : "").append('?');
        }
        return "INSERT INTO " + name(tableName) + " (" + names + ") VALUES (" + marks + ")";
    }

    public String getSQLForTruncate(String tableName) {
        return "TRUNCATE TABLE " + name(tableName);
    }

    private String where(String tableName, List<Join> joins, Criteria criteria) throws QueryConstructionException {
        if (joins == null || joins.isEmpty()) {
            return criteria == null ? "" : " WHERE " + criteria(criteria);
        }
        String rowId = name(tableName) + "._ROWID_";
        return " WHERE " + rowId + " IN (SELECT " + rowId + " FROM " + name(tableName) + joins(joins)
                + (criteria == null ? "" : " WHERE " + criteria(criteria)) + ")";
    }

    private String joins(List<Join> joins) throws QueryConstructionException {
        StringBuilder sql = new StringBuilder();
        for (Join join : joins) {
            sql.append(join.getJoinType() == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ")
                    .append(table(join.getReferencedTable())).append(" ON ");
            if (join.getCriteria() != null) {
                sql.append(criteria(join.getCriteria()));
                continue;
            }
            String[] base = join.getBaseColumns();
            String[] referenced = join.getReferencedColumns();
            for (int i = 0; i < base.length; i++) {
                sql.append(i > 0 ? " AND " : "").append(name(join.getBaseTableAlias())).append('.').append(name(base[i]))
                        .append(" = ").append(name(join.getReferencedTableAlias())).append('.').append(name(referenced[i]));
            }
        }
        return sql.toString();
    }

    private String table(Table table) throws QueryConstructionException {
        if (table instanceof DerivedTable) {
            return "(" + getSQLForSelect(((DerivedTable) table).getSubQuery()) + ") " + name(table.getTableAlias());
        }
        String text = name(table.getTableName());
        return table.getTableAlias().equals(table.getTableName()) ? text : text + " " + name(table.getTableAlias());
    }

    /** a table or column name: unquoted when plain, else quoted as written */
    protected String name(String name) {
        return PLAIN_NAME.matcher(name).matches() ? name : "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** ORDER BY entry: a select column's alias when the sort names that alias, else the column */
    private String sortExpression(Column sort, List<Column> columns) throws QueryConstructionException {
        if (sort.getTableAlias() == null && sort.getFunctionName() == null && sort.getColumnName() != null) {
            for (Column column : columns) {
                if (sort.getColumnName().equalsIgnoreCase(column.getColumnAlias())
                        && (column.getFunctionName() != null || column instanceof DerivedColumn || column instanceof CaseExpression)) {
                    return name(column.getColumnAlias());
                }
            }
        }
        return column(sort, false);
    }

    private String column(Column column, boolean withAlias) throws QueryConstructionException {
        String expression;
        boolean computed = true;
        if (column instanceof DerivedColumn) {
            expression = "(" + getSQLForSelect(((DerivedColumn) column).getSubQuery()) + ")";
        } else if (column instanceof CaseExpression) {
            CaseExpression caseExpression = (CaseExpression) column;
            StringBuilder sb = new StringBuilder("CASE");
            for (Object[] when : caseExpression.getWhens()) {
                sb.append(" WHEN ").append(criteria((Criteria) when[0])).append(" THEN ").append(operand(when[1], true));
            }
            if (caseExpression.hasElse()) {
                sb.append(" ELSE ").append(operand(caseExpression.getElseValue(), true));
            }
            expression = sb.append(" END").toString();
        } else if (column.getFunctionName() != null) {
            expression = function(column.getFunctionName(), column.getFunctionArguments());
        } else {
            computed = false;
            String columnName = "*".equals(column.getColumnName()) ? "*" : name(column.getColumnName());
            expression = column.getTableAlias() == null ? columnName : name(column.getTableAlias()) + "." + columnName;
            if (column.isDistinct()) {
                expression = "DISTINCT " + expression;
            }
        }
        String alias = column.getColumnAlias();
        if (withAlias && alias != null && !"*".equals(alias)
                && (computed || !alias.equalsIgnoreCase(column.getColumnName()))) {
            expression += " AS " + name(alias);
        }
        return expression;
    }

    private String function(String functionName, Object[] args) throws QueryConstructionException {
        if ("DUMMY_COL".equalsIgnoreCase(functionName)) {
            return operand(args[0], true);
        }
        if ("SURROUND_WITH_QUOTES".equalsIgnoreCase(functionName)) {
            String quoted = ((Column) args[0]).getColumnName();
            return "\"" + (PLAIN_NAME.matcher(quoted).matches() ? quoted.toUpperCase() : quoted) + "\"";
        }
        if ("AND".equalsIgnoreCase(functionName)) {
            functionName = "BITAND";
        }
        StringBuilder sb = new StringBuilder(functionName).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(operand(args[i], true));
        }
        sb.append(')');
        // a count is an INTEGER column of the query library, as its callers read it
        return "COUNT".equalsIgnoreCase(functionName) ? "CAST(" + sb + " AS INTEGER)" : sb.toString();
    }

    /** a column expression or a value; a value standing alone (select list, function argument) is
     *  typed with a CAST so that the database knows the parameter's type */
    private String operand(Object value, boolean typed) throws QueryConstructionException {
        if (value instanceof Column) {
            return column((Column) value, false);
        }
        String text = value(value);
        if (!typed || value == null || currentParameters() == null) {
            return text;
        }
        String type = value instanceof Long ? "BIGINT" : value instanceof Integer ? "INTEGER"
                : value instanceof Boolean ? "BOOLEAN" : value instanceof Number ? "DOUBLE PRECISION" : "VARCHAR";
        return "CAST(" + text + " AS " + type + ")";
    }

    /** "?" with the value added to the parameters, or the value as a SQL literal */
    private String value(Object value) {
        List<Object> parameters = currentParameters();
        if (parameters != null) {
            parameters.add(value);
            return "?";
        }
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "TRUE" : "FALSE";
        }
        if (value instanceof java.util.Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format((java.util.Date) value) + "'";
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    private static String escapeLike(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    protected String criteria(Criteria criteria) throws QueryConstructionException {
        String text;
        if (criteria.isComposite()) {
            text = "(" + criteria(criteria.getLeftCriteria()) + " " + criteria.getOperator() + " "
                    + criteria(criteria.getRightCriteria()) + ")";
        } else {
            text = "(" + comparison(criteria) + ")";
        }
        return criteria.isNegate() ? "NOT " + text : text;
    }

    private String comparison(Criteria criteria) throws QueryConstructionException {
        String column = column(criteria.getColumn(), false);
        Object value = criteria.getValue();
        int comparator = criteria.getComparator();
        boolean ignoreCase = !criteria.isCaseSensitive();
        if (ignoreCase) {
            column = "LOWER(" + column + ")";
        }
        boolean in = comparator == QueryConstants.EQUAL || comparator == QueryConstants.IN;
        boolean notIn = comparator == QueryConstants.NOT_EQUAL || comparator == QueryConstants.NOT_IN;
        if (value instanceof DerivedColumn) {
            String subQuery = "(" + getSQLForSelect(((DerivedColumn) value).getSubQuery()) + ")";
            if (in || notIn) {
                return column + (in ? " IN " : " NOT IN ") + subQuery;
            }
            return column + " " + operator(comparator) + " " + subQuery;
        }
        if (value instanceof Column) {
            String other = column((Column) value, false);
            return column + " " + operator(comparator) + " " + (ignoreCase ? "LOWER(" + other + ")" : other);
        }
        if (in || notIn) {
            List<Object> list = values(value);
            boolean hasNull = list.remove(null);
            if (list.isEmpty()) {
                if (hasNull) {
                    return column + (in ? " IS NULL" : " IS NOT NULL");
                }
                return in ? "1 = 0" : "1 = 1";
            }
            StringBuilder sql = new StringBuilder(column).append(list.size() == 1 ? (in ? " = " : " <> ") : (in ? " IN (" : " NOT IN ("));
            for (int i = 0; i < list.size(); i++) {
                Object one = ignoreCase && list.get(i) instanceof String ? ((String) list.get(i)).toLowerCase() : list.get(i);
                sql.append(i > 0 ? ", " : "").append(value(one));
            }
            if (list.size() > 1) {
                sql.append(')');
            }
            if (hasNull) {
                return in ? sql + " OR " + column + " IS NULL" : sql + " AND " + column + " IS NOT NULL";
            }
            return sql.toString();
        }
        if (comparator == QueryConstants.BETWEEN || comparator == QueryConstants.NOT_BETWEEN) {
            List<Object> list = values(value);
            return column + (comparator == QueryConstants.BETWEEN ? " BETWEEN " : " NOT BETWEEN ") + value(list.get(0))
                    + " AND " + value(list.get(1));
        }
        if (value == null) {
            throw new QueryConstructionException("A null value can't be compared with " + operator(comparator) + ": " + criteria);
        }
        String text = value.toString();
        if (ignoreCase) {
            text = text.toLowerCase();
        }
        switch (comparator) {
            case QueryConstants.LIKE:
            case QueryConstants.NOT_LIKE:
                return column + (comparator == QueryConstants.LIKE ? " LIKE " : " NOT LIKE ") + value(text.replace('*', '%'));
            case QueryConstants.CONTAINS:
            case QueryConstants.NOT_CONTAINS:
                return column + (comparator == QueryConstants.CONTAINS ? " LIKE " : " NOT LIKE ") + value("%" + escapeLike(text) + "%");
            case QueryConstants.STARTS_WITH:
                return column + " LIKE " + value(escapeLike(text) + "%");
            case QueryConstants.ENDS_WITH:
                return column + " LIKE " + value("%" + escapeLike(text));
            default:
                return column + " " + operator(comparator) + " " + value(ignoreCase && value instanceof String ? text : value);
        }
    }

    private static String operator(int comparator) throws QueryConstructionException {
        switch (comparator) {
            case QueryConstants.EQUAL:
            case QueryConstants.IN:
                return "=";
            case QueryConstants.NOT_EQUAL:
            case QueryConstants.NOT_IN:
                return "<>";
            case QueryConstants.GREATER_EQUAL:
                return ">=";
            case QueryConstants.GREATER_THAN:
                return ">";
            case QueryConstants.LESS_EQUAL:
                return "<=";
            case QueryConstants.LESS_THAN:
                return "<";
            case QueryConstants.LIKE:
                return "LIKE";
            case QueryConstants.NOT_LIKE:
                return "NOT LIKE";
            default:
                throw new QueryConstructionException("Unknown comparator " + comparator);
        }
    }
}

package com.adventnet.client.components.table.web;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewController;
import com.adventnet.db.adapter.SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.dcViewFilter.DCViewFilterUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the platform web client's table view controller (com.adventnet.client): a table view
 * is the rows of its configured SQL (ViewConfiguration.SQL_STRING, each ${NAME} replaced by
 * getVariableValue, followed by getSorting) or, without SQL, of its base table
 * (ViewConfiguration.BASE_TABLE, joined to the tables of its ViewJoin rows) narrowed by setCriteria. ${SCRITERIA} is
 * the view filter of the request parameter criteriaJSON, its values as parameters; the request parameters SEARCH_COLUMN
 * and SEARCH_VALUE keep the rows whose column of that name contains the value. One page, as the view's paging state says,
 * becomes the view model; getModelAsJSON gives {"name", "TableModel": {"columns", "rows", "totalRecords"}}.
 */
public class TableViewController implements ViewController {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

    protected Row getViewConfigurationRow(ViewContext viewCtx) throws Exception {
        DataObject configuration = viewCtx.getModel().getViewConfiguration();
        if (configuration.isEmpty()) {
            throw new Exception("No view named " + viewCtx.getUniqueId());
        }
        return configuration.getFirstRow("ViewConfiguration");
    }

    public String getSQLString(ViewContext viewCtx) throws Exception {
        Row view = getViewConfigurationRow(viewCtx);
        String template = (String) view.get("SQL_STRING");
        if (template == null) {
            // the query is made once per rendering: the page and the count read the one kept
            SelectQuery kept = (SelectQuery) viewCtx.getTransientState("SELECT_QUERY");
            SelectQuery query = kept != null ? kept : fetchAndCacheSelectQuery(viewCtx);
            // a controller whose own fetchAndCacheSelectQuery builds the query without keeping it
            // gets its criteria set here, after the query is built, as for every other view
            if (viewCtx.getTransientState("SELECT_QUERY") != query) {
                setCriteria(query, viewCtx);
            }
            return RelationalAPI.getInstance().getSelectSQL(query);
        }
        Matcher matcher = VARIABLE.matcher(template);
        StringBuffer sql = new StringBuffer();
        List<Object> parameters = new ArrayList<>();
        while (matcher.find()) {
            matcher.appendReplacement(sql, Matcher.quoteReplacement(getVariableValue(viewCtx, matcher.group(1), parameters)));
        }
        matcher.appendTail(sql);
        viewCtx.setTransientState("SQL_PARAMETERS", parameters);
        String sorting = getSorting(viewCtx);
        return sorting == null || sorting.isEmpty() ? sql.toString() : sql + " " + sorting;
    }

    /**
     * The variable's value; SCRITERIA's with the values the SQL generator wrote into it as parameters ("?", added
     * to parameters) while its text holds one "?" per value (a subclass may set that text aside).
     */
    private String getVariableValue(ViewContext viewCtx, String variableName, List<Object> parameters) {
        if (!"SCRITERIA".equals(variableName)) {
            return getVariableValue(viewCtx, variableName);
        }
        List<Object> values = SQLGenerator.startParameters();
        String value;
        try {
            value = getVariableValue(viewCtx, variableName);
        } finally {
            SQLGenerator.endParameters();
        }
        if (value != null && value.chars().filter(c -> c == '?').count() == values.size()) {
            parameters.addAll(values);
        }
        return value;
    }

    /**
     * "(1=1)" and-ed with each condition of the request's criteriaJSON ({"criteria": [{"columnID", "comparator",
     * "searchValue": [...]}]}); the CRColumns row of the column id names the table (as the view's SQL names it),
     * column and data type, and DCViewFilterUtil makes the condition.
     */
    private String getFilterCriteria(ViewContext viewCtx) {
        Object criteriaJSON = viewCtx.getStateParameter("criteriaJSON");
        StringBuilder text = new StringBuilder("(1=1)");
        if (criteriaJSON == null) {
            return text.toString();
        }
        try {
            JSONArray conditions = new JSONObject(String.valueOf(criteriaJSON)).getJSONArray("criteria");
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.getJSONObject(i);
                Row column = DataAccess.get("CRColumns", new Criteria(Column.getColumn("CRColumns", "COLUMN_ID"), Long.valueOf(condition.get("columnID").toString()), QueryConstants.EQUAL)).getRow("CRColumns");
                if (column == null) {
                    throw new IllegalArgumentException("No view column " + condition.get("columnID"));
                }
                List<String> searchValues = new ArrayList<>();
                JSONArray values = condition.optJSONArray("searchValue");
                for (int v = 0; values != null && v < values.length(); v++) {
                    searchValues.add(values.get(v).toString());
                }
                String comparator = condition.optString("comparator", null);
                boolean between = "between".equalsIgnoreCase(comparator);
                String value = searchValues.isEmpty() ? null : between ? searchValues.get(0) : String.join("$@$", searchValues);
                String tableName = (String) column.get("TABLE_NAME");
                Criteria criteria = DCViewFilterUtil.getInstance().getDCViewFilterCriteria((String) column.get("DATA_TYPE"), tableName, (String) column.get("COLUMN_NAME"),
                        comparator, condition.optString("customComparator", null), value, between && searchValues.size() > 1 ? searchValues.get(1) : null);
                if (criteria == null) {
                    throw new IllegalArgumentException("Unknown comparator " + comparator);
                }
                SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
                query.setCriteria(criteria);
                String sql = RelationalAPI.getInstance().getSelectSQL(query);
                text.append(" AND ").append(sql.substring(sql.indexOf(" WHERE ") + " WHERE ".length()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("The filter of view " + viewCtx.getUniqueId() + " could not be read", e);
        }
        return text.toString();
    }

    /**
     * The query of a view without SQL: all columns of its base table, each named "Table.COLUMN" as the views' column
     * configurations and transformers name them, joined as its ViewJoin rows say (the referenced table under
     * REFERENCED_TABLE_ALIAS when one is given), and the joined tables' columns that its column configuration names.
     */
    public SelectQuery getSelectQuery(Object customViewId, ViewContext viewCtx) throws Exception {
        String baseTable = (String) getViewConfigurationRow(viewCtx).get("BASE_TABLE");
        SelectQuery query = new SelectQueryImpl(Table.getTable(baseTable));
        for (String column : MetaDataUtil.getTableDefinitionByName(baseTable).getColumnNames()) {
            query.addSelectColumn(Column.getColumn(baseTable, column, baseTable + "." + column));
        }
        List<String> joined = new ArrayList<>();
        Iterator<Row> joins = DataAccess.get("ViewJoin", new Criteria(Column.getColumn("ViewJoin", "VIEWNAME"), viewCtx.getUniqueId(), QueryConstants.EQUAL)).getRows("ViewJoin");
        while (joins.hasNext()) {
            Row join = joins.next();
            String alias = (String) join.get("REFERENCED_TABLE_ALIAS");
            Table referenced = alias == null ? Table.getTable((String) join.get("REFERENCED_TABLE")) : Table.getTable((String) join.get("REFERENCED_TABLE"), alias);
            query.addJoin(new Join(Table.getTable((String) join.get("BASE_TABLE")), referenced, new String[]{(String) join.get("BASE_COLUMN")},
                    new String[]{(String) join.get("REFERENCED_COLUMN")}, (Integer) join.get("JOIN_TYPE")));
            joined.add(alias == null ? (String) join.get("REFERENCED_TABLE") : alias);
        }
        // a joined table's column shows when the view's column configuration names it "Table.COLUMN"
        Row tableView = viewCtx.getModel().getViewConfiguration().getRow("ACTableViewConfig");
        if (tableView != null && !joined.isEmpty()) {
            Iterator<Row> columns = DataAccess.get("ACColumnConfiguration", new Criteria(Column.getColumn("ACColumnConfiguration", "CONFIGNAME"), tableView.get("COLUMNCONFIGLIST"), QueryConstants.EQUAL)).getRows("ACColumnConfiguration");
            while (columns.hasNext()) {
                String[] alias = ((String) columns.next().get("COLUMNALIAS")).split("\\.", 2);
                if (alias.length == 2 && joined.contains(alias[0])) {
                    query.addSelectColumn(Column.getColumn(alias[0], alias[1], alias[0] + "." + alias[1]));
                }
            }
        }
        return query;
    }

    /** The view's query, narrowed by setCriteria and sorted by setSortColumn, kept for the rendering. */
    protected SelectQuery fetchAndCacheSelectQuery(ViewContext viewCtx) throws Exception {
        SelectQuery query = (SelectQuery) viewCtx.getTransientState("SELECT_QUERY");
        if (query == null) {
            query = getSelectQuery(null, viewCtx);
            setCriteria(query, viewCtx);
            setSortColumn(query, viewCtx);
            viewCtx.setTransientState("SELECT_QUERY", query);
        }
        return query;
    }

    /** Narrows the query of a view without SQL. */
    public void setCriteria(SelectQuery query, ViewContext viewCtx) {
    }

    /** Sorts by the state parameter sortColumn ("Table.COLUMN"), descending when sortOrder is desc. */
    public void setSortColumn(SelectQuery query, ViewContext viewCtx) throws Exception {
        Object sortColumn = viewCtx.getStateParameter("sortColumn");
        if (sortColumn != null && String.valueOf(sortColumn).contains(".")) {
            String[] parts = String.valueOf(sortColumn).split("\\.", 2);
            query.addSortColumn(new SortColumn(Column.getColumn(parts[0], parts[1]), !"desc".equalsIgnoreCase(String.valueOf(viewCtx.getStateParameter("sortOrder")))));
        }
    }

    /**
     * A state or request value of that name; SCRITERIA without one is the request's view filter; any other
     * criteria variable without one holds for every row.
     */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        Object value = viewCtx.getStateParameter(variableName);
        if (value != null) {
            return String.valueOf(value);
        }
        if ("SCRITERIA".equals(variableName)) {
            return getFilterCriteria(viewCtx);
        }
        return variableName.toUpperCase().contains("CRITERIA") ? "(1=1)" : "";
    }

    /** The ORDER BY of the view's SQL; none by default. */
    public String getSorting(ViewContext viewCtx) throws Exception {
        return "";
    }

    private List<Object[]> rows(ViewContext viewCtx, List<String> columns) throws Exception {
        List<Object[]> rows = new ArrayList<>();
        viewCtx.setTransientState("SQL_PARAMETERS", null);
        String sql = getSQLString(viewCtx);
        List<Object> parameters = (List<Object>) viewCtx.getTransientState("SQL_PARAMETERS");
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.prepare(connection, sql, parameters == null ? new ArrayList<>() : parameters);
             DataSet dataSet = new DataSet(statement.executeQuery(), statement)) {
            int columnCount = dataSet.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                columns.add(dataSet.getColumnName(i));
            }
            // a column of the view's query keeps its alias as written, whatever case the database gives it
            SelectQuery query = (SelectQuery) viewCtx.getTransientState("SELECT_QUERY");
            for (Object column : query == null ? List.of() : query.getSelectColumns()) {
                String alias = ((Column) column).getColumnAlias();
                for (int i = 0; alias != null && i < columns.size(); i++) {
                    if (columns.get(i).equalsIgnoreCase(alias)) {
                        columns.set(i, alias);
                    }
                }
            }
            while (dataSet.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 1; i <= columnCount; i++) {
                    row[i - 1] = dataSet.getValue(i);
                }
                rows.add(row);
            }
        }
        Object searchColumn = viewCtx.getStateParameter("SEARCH_COLUMN");
        Object searchValue = viewCtx.getStateParameter("SEARCH_VALUE");
        if (searchColumn != null && searchValue != null) {
            int index = columns.indexOf(String.valueOf(searchColumn));
            if (index < 0) {
                throw new Exception("No column " + searchColumn + " in view " + viewCtx.getUniqueId());
            }
            String text = String.valueOf(searchValue).toLowerCase();
            rows.removeIf(row -> row[index] == null || !String.valueOf(row[index]).toLowerCase().contains(text));
        }
        return rows;
    }

    private static List<Object[]> page(List<Object[]> rows, TableViewState state) {
        if (state.getPageLength() <= 0) {
            return rows;
        }
        int from = Math.min(Math.max(state.getFromIndex() - 1, 0), rows.size());
        return rows.subList(from, Math.min(from + state.getPageLength(), rows.size()));
    }

    public long getCount(ViewContext viewCtx) throws Exception {
        return rows(viewCtx, new ArrayList<>()).size();
    }

    public TableViewModel createViewModel(ViewContext viewCtx) throws Exception {
        List<String> columns = new ArrayList<>();
        List<Object[]> rows = page(rows(viewCtx, columns), (TableViewState) viewCtx.getViewState());
        DefaultTableModel model = new DefaultTableModel(new Vector<>(columns), 0);
        for (Object[] row : rows) {
            model.addRow(row);
        }
        TableTransformerContext context = new TableTransformerContext();
        context.setViewContext(viewCtx);
        context.setRequest(viewCtx.getRequest());
        return new TableViewModel(model, context);
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        List<String> columnNames = new ArrayList<>();
        List<Object[]> all = rows(viewContext, columnNames);
        JSONArray rows = new JSONArray();
        for (Object[] row : page(all, (TableViewState) viewContext.getViewState())) {
            JSONArray json = new JSONArray();
            for (Object value : row) {
                json.put(value == null ? JSONObject.NULL : value);
            }
            rows.put(json);
        }
        JSONObject tableModel = new JSONObject().put("columns", new JSONArray(columnNames)).put("rows", rows).put("totalRecords", all.size());
        return new JSONObject().put("name", viewContext.getUniqueId()).put("TableModel", tableModel);
    }
}

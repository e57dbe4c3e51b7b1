package com.adventnet.client.components.table.web;

import com.adventnet.client.components.table.TableViewState;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.client.view.web.ViewController;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for the platform web client's SQL table view controller (com.adventnet.client): the view's
 * SQL (ViewConfiguration.SQL_STRING) with each ${NAME} variable replaced by getVariableValue, run to
 * give the table model as JSON: {"name", "TableModel": {"columns", "rows", "totalRecords"}}, one page
 * as the view's paging state says. Subclasses adjust the SQL and the variables.
 */
public class DMSqlViewRetrieverAction implements ViewController {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}");

    public String getSQLString(ViewContext viewCtx) throws Exception {
        DataObject configuration = viewCtx.getModel().getViewConfiguration();
        if (configuration.isEmpty()) {
            throw new Exception("No view named " + viewCtx.getUniqueId());
        }
        String template = (String) configuration.getFirstRow("ViewConfiguration").get("SQL_STRING");
        Matcher matcher = VARIABLE.matcher(template);
        StringBuffer sql = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sql, Matcher.quoteReplacement(getVariableValue(viewCtx, matcher.group(1))));
        }
        matcher.appendTail(sql);
        return sql.toString();
    }

    /** A state or request value of that name; a criteria variable without one holds for every row. */
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        Object value = viewCtx.getStateParameter(variableName);
        if (value != null) {
            return String.valueOf(value);
        }
        return variableName.toUpperCase().contains("CRITERIA") ? "(1=1)" : "";
    }

    public JSONObject getModelAsJSON(ViewContext viewContext) throws Exception {
        String sql = getSQLString(viewContext);
        TableViewState state = (TableViewState) viewContext.getViewState();
        JSONArray columns = new JSONArray();
        JSONArray rows = new JSONArray();
        int total = 0;
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            try (DataSet dataSet = RelationalAPI.getInstance().executeQuery(sql, connection)) {
                int columnCount = dataSet.getColumnCount();
                for (int i = 1; i <= columnCount; i++) {
                    columns.put(dataSet.getColumnName(i));
                }
                while (dataSet.next()) {
                    boolean onPage = state.getPageLength() <= 0 || (total >= state.getFromIndex() && total < state.getFromIndex() + state.getPageLength());
                    if (onPage) {
                        JSONArray row = new JSONArray();
                        for (int i = 1; i <= columnCount; i++) {
                            row.put(dataSet.getValue(i) == null ? JSONObject.NULL : dataSet.getValue(i));
                        }
                        rows.put(row);
                    }
                    total++;
                }
            }
        }
        JSONObject tableModel = new JSONObject().put("columns", columns).put("rows", rows).put("totalRecords", total);
        return new JSONObject().put("name", viewContext.getUniqueId()).put("TableModel", tableModel);
    }
}

package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

/*
 * Stand-in for the platform web client's cell context of table views (com.adventnet.client): the
 * current row of the page, the column being rendered (by index, -1 for a column the model lacks)
 * and its configuration row (ACColumnConfiguration), and the request.
 */
public class TableTransformerContext extends TransformerContext {

    private HttpServletRequest request;
    private TableModel model;
    private int row = -1;
    private Row columnConfiguration;

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    void setRow(TableModel model, int row) {
        this.model = model;
        this.row = row;
        for (int i = 0; i < model.getColumnCount(); i++) {
            setAssociatedPropertyValue(model.getColumnName(i), model.getValueAt(row, i));
        }
    }

    public void setColumnConfiguration(DataObject columnConfiguration) throws Exception {
        this.columnConfiguration = columnConfiguration.getFirstRow("ACColumnConfiguration");
    }

    public void setColumnIndex(int column) {
        String name = column >= 0 && model != null ? model.getColumnName(column) : (String) (columnConfiguration == null ? null : columnConfiguration.get("COLUMNALIAS"));
        Object value = column >= 0 && model != null && row >= 0 ? model.getValueAt(row, column) : null;
        setProperty(name, getDisplayName(), columnConfiguration, value);
    }

    public void setDisplayName(String displayName) {
        setProperty(getPropertyName(), displayName, getColumnConfigRow(), getPropertyValue());
    }
}

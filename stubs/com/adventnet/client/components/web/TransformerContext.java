package com.adventnet.client.components.web;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the platform web client's cell rendering context (com.adventnet.client.components.web):
 * what a column transformer gets for one cell: the view, the column's property and value, the other
 * columns' values of the row, the column's display name and configuration row, and the attributes the
 * transformer sets for rendering.
 */
public class TransformerContext {

    private ViewContext viewContext;
    private String propertyName;
    private Object propertyValue;
    private String displayName;
    private Row columnConfigRow;
    private final Map<String, Object> associatedPropertyValues = new HashMap<>();
    private final HashMap renderedAttributes = new HashMap();

    public ViewContext getViewContext() {
        return viewContext;
    }

    public void setViewContext(ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }

    /** Moves to a cell: the column's property, display name and configuration, and the cell's value. */
    public void setProperty(String propertyName, String displayName, Row columnConfigRow, Object propertyValue) {
        this.propertyName = propertyName;
        this.displayName = displayName;
        this.columnConfigRow = columnConfigRow;
        this.propertyValue = propertyValue;
        this.renderedAttributes.clear();
    }

    public String getDisplayName() {
        return displayName;
    }

    public Row getColumnConfigRow() {
        return columnConfigRow;
    }

    public void setAssociatedPropertyValue(String propertyName, Object value) {
        associatedPropertyValues.put(propertyName, value);
    }

    public Object getAssociatedPropertyValue(String propertyName) {
        return associatedPropertyValues.get(propertyName);
    }

    public HashMap getRenderedAttributes() {
        return renderedAttributes;
    }
}

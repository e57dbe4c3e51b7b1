package com.adventnet.client.components.table.web;

import javax.swing.table.TableModel;

/*
 * Stand-in for the platform web client's table view model (com.adventnet.client): one page of a
 * table view, with the context its column transformers render cells in.
 */
public class TableViewModel {

    private final TableModel tableModel;
    private final TableTransformerContext transformerContext;

    public TableViewModel(TableModel tableModel, TableTransformerContext transformerContext) {
        this.tableModel = tableModel;
        this.transformerContext = transformerContext;
    }

    public Object getTableModel() {
        return tableModel;
    }

    public TableTransformerContext getTableTransformerContext() {
        return transformerContext;
    }

    public TableIterator getTableIterator() {
        return new TableIterator(tableModel, transformerContext);
    }
}

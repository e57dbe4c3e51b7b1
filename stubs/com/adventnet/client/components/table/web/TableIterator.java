package com.adventnet.client.components.table.web;

import javax.swing.table.TableModel;

/*
 * Stand-in for the platform web client's table iterator (com.adventnet.client): walks the rows of a
 * table view's page; each row's values become the transformer context's associated values.
 */
public class TableIterator {

    private final TableModel model;
    private final TableTransformerContext context;
    private int currentRow = -1;
    private int currentColumn = -1;

    public TableIterator(TableModel model, TableTransformerContext context) {
        this.model = model;
        this.context = context;
    }

    public void setCurrentRow(int row) {
        this.currentRow = row;
    }

    public void setCurrentColumn(int column) {
        this.currentColumn = column;
    }

    public boolean nextRow() {
        if (currentRow + 1 >= model.getRowCount()) {
            return false;
        }
        currentRow++;
        context.setRow(model, currentRow);
        return true;
    }
}

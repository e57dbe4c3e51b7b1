package com.adventnet.client.components.table.web;

import com.adventnet.client.components.web.TransformerContext;

/*
 * Stand-in for the platform web client's column transformer (com.adventnet.client): renders a cell
 * of a table view; by default every column is shown with its value as it is ("VALUE").
 */
public class ColumnTransformer {

    public boolean canRenderColumn(TransformerContext context) throws Exception {
        return true;
    }

    public void renderCell(TransformerContext context) throws Exception {
        context.getRenderedAttributes().put("VALUE", context.getPropertyValue());
    }
}

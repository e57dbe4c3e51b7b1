package com.adventnet.sym.webclient.common.transformer;

import com.adventnet.client.components.table.web.ColumnTransformer;
import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.Row;
import com.adventnet.sym.webclient.utils.TransformerUtils;
import javax.servlet.http.HttpServletRequest;

/**
 * Column transformer of the table views: a column whose configuration names a ROLE is shown only
 * to users in that role; cells show the column's value and headers its display name.
 */
public class NewViewRolecheckerTransformer extends ColumnTransformer {

    /** Alias of the column whose cell is being rendered. */
    protected String columnAlias;

    public boolean canRenderColumn(TransformerContext tableContext) throws Exception {
        return checkIfColumnRendererable(tableContext);
    }

    protected boolean checkIfColumnRendererable(TransformerContext tableContext) throws Exception {
        Row columnConfig = tableContext.getColumnConfigRow();
        Object role = columnConfig == null ? null : columnConfig.get("ROLE");
        if (role == null) {
            return true;
        }
        HttpServletRequest request = tableContext.getViewContext().getRequest();
        return TransformerUtils.isUserInRole(request, role.toString());
    }

    public void renderCell(TransformerContext tableContext) {
        columnAlias = tableContext.getPropertyName();
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getPropertyValue());
    }

    public void renderHeader(TransformerContext tableContext) {
        tableContext.getRenderedAttributes().put("VALUE", tableContext.getDisplayName());
    }
}

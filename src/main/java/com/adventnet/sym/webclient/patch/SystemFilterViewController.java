package com.adventnet.sym.webclient.patch;

import com.adventnet.client.components.table.web.DCEmberSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;

/**
 * SQL view controller of the patch views filtered by system: ${CUST_ID} in the view's SQL is the
 * current customer.
 */
public class SystemFilterViewController extends DCEmberSqlViewController {

    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) {
        if (variableName.equals("CUST_ID")) {
            return String.valueOf(CustomerInfoUtil.getInstance().getCustomerId());
        }
        return super.getVariableValue(viewCtx, variableName);
    }
}

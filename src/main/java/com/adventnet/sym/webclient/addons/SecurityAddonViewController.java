/*
 * Narrows the security add-on resource list before the parent view logic runs. For the view
 * "addonResourceView", rows are limited to ManagedComputer.MANAGED_STATUS 61. When a specific
 * custom group id is passed in the request, they are further limited to that group's resource ids.
 * Any failure is logged, and the query is left as it was.
 */
package com.adventnet.sym.webclient.addons;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.dc.server.addons.SecurityAddonHandler;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class SecurityAddonViewController extends DCViewRetrieverAction {
    private static String sourceClass = SecurityAddonViewController.class.getName();
    private static Logger logger = Logger.getLogger("SecurityAddonLogger");

    @Override
    public void setCriteria(SelectQuery sq, ViewContext viewContext) {
        String sourceMethod = "setCriteria";

        HttpServletRequest request = viewContext.getRequest();
        String cgID = request.getParameter("customGroup");
        String viewName = viewContext.getUniqueId();

        Criteria cri = null;
        try {
            // The criteria is built for every view, but it is applied only to addonResourceView.
            cri = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(61), QueryConstants.EQUAL);
            if (viewName.equals("addonResourceView")) {
                // A missing, empty or "all" customGroup keeps just the status filter.
                if((cgID != null) && (!cgID.isEmpty()) && (!cgID.equalsIgnoreCase("all"))) {
                    SecurityAddonHandler addonHandler = new SecurityAddonHandler();
                    // A non-numeric customGroup makes Long.parseLong throw. Control then jumps to
                    // the catch, which skips both sq.setCriteria and super.setCriteria.
                    cri = cri.and(new Criteria(Column.getColumn("Computer", "RESOURCE_ID"), addonHandler.fetchResourcesForCG(Long.parseLong(cgID)).toArray(), QueryConstants.IN));
                }
                sq.setCriteria(cri);
            }
            super.setCriteria(sq, viewContext);
        } catch (Exception ee) {
            SyMLogger.error(logger, sourceClass, sourceMethod, "Exception while setting the criteria for the viewName: " + viewName, ee);
        }
    }
}

/*
 * Serves the SQL-backed declined-patch details view, resolving the query's named placeholders from
 * the request and the logged-in user. getSQLString logs the query built by the parent class, and
 * getSorting passes the parent's sorting through unchanged. SUBJOIN and SCRITERIA1 work as a pair:
 * users without the All_Managed_Computer role get a join to UserResourceMapping as alias urm, and
 * a filter on urm.LOGIN_ID that depends on that alias. SCRITERIA extends the parent's criterion
 * with platform, product and group filters.
 */
package com.me.uems.patch_mgmt.decline_patch.webclient;

import com.adventnet.client.components.table.web.DCEmberSqlViewController;
import com.adventnet.client.view.web.ViewContext;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.authentication.DCCoreUserHandler;
import com.adventnet.sym.webclient.patch.SystemFilterViewController;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class DeclinePatchController extends DCEmberSqlViewController {
    private static String className = SystemFilterViewController.class.getName();
    private static Logger logger = Logger.getLogger(className);

    @Override
    public String getSQLString(ViewContext viewCtx) throws Exception {
        String sQuery = super.getSQLString(viewCtx);
        logger.log(Level.INFO, "Decline Patch Details View Query  ---- "+ sQuery);
        return sQuery;
    }
    
    @Override
    public String getSorting(ViewContext viewCtx) throws Exception
    {
        String sorting=super.getSorting(viewCtx);
        return sorting;

    }

    /**
     * Handles SUBJOIN, CUST_ID, SCRITERIA and, for non-admin users, SCRITERIA1 itself. Every other
     * name falls through to the parent.
     */
    @Override
    public String getVariableValue(ViewContext viewCtx, String variableName) 
    {
        String uniqueID = viewCtx.getUniqueId();
        HttpServletRequest request = viewCtx.getRequest();
        logger.log(Level.INFO, "Patch Managemnet System : ViewName : "+uniqueID);
        
        if (variableName.equals("SUBJOIN")) {
            Long loginID = SYMClientUtil.getLoginId(request);
            String userJoin = "";
            // Holding All_Managed_Computer counts as admin here, and admins get an empty join, so
            // they see all computers.
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            if (isAdmin != true) {
                userJoin = "inner join UserResourceMapping urm on mc.RESOURCE_ID = urm.RESOURCE_ID ";
            }
            return userJoin;
        }

        if (variableName.equals("CUST_ID")) {
            Long custId = CustomerInfoUtil.getInstance().getCustomerId();
            return custId.toString();
        }
        if (variableName.equals("SCRITERIA")) {
            // The parent's criterion is the base, and each filter below is appended with a leading
            // " and ".
            String crit = super.getVariableValue(viewCtx, variableName);	
            String platFormId=request.getParameter("platform");
            String productId=request.getParameter("productId");
            // A value of "" or "-1" means no filter. Example: platform=2 and productId=55 append "
            // and Platform.PLATFORM_ID=2 and  pad.PRODUCTID=55 ". Non-numeric values make parseInt
            // or parseLong throw out of this method.
            if(platFormId != null && productId != null && !platFormId.equals("") && !platFormId.equals("-1") &&!productId.equals("") && !productId.equals("-1"))
            {
                crit += " and Platform.PLATFORM_ID="+Integer.parseInt(platFormId)+" and  pad.PRODUCTID="+Long.parseLong(productId)+" ";
            }
            else if(productId != null && !productId.equals("") && !productId.equals("-1"))
            {
                crit += " and pad.PRODUCTID="+Long.parseLong(productId)+" ";
            }
            else if(platFormId != null && !platFormId.equals("") && !platFormId.equals("-1"))
            {
                crit += " and Platform.PLATFORM_ID="+Integer.parseInt(platFormId)+" ";
            }
            String groupResourceId = request.getParameter("groupResourceId");
            // Only null and "-1" are skipped, so an empty groupResourceId reaches Long.parseLong,
            // which throws.
            if(groupResourceId != null && !groupResourceId.equalsIgnoreCase("-1"))
            {
                    crit += " and dp.GROUP_RESOURCE_ID="+Long.parseLong(groupResourceId)+" ";
            }
            return crit;

        }
        else if (variableName.equals("SCRITERIA1")) {
            Long loginID = SYMClientUtil.getLoginId(request);
            boolean isAdmin = DCCoreUserHandler.isUserInRole(loginID, "All_Managed_Computer");
            // Admins skip this return and fall through to the parent's value for SCRITERIA1.
            if (isAdmin != true) {
                return " and urm.LOGIN_ID =" + loginID;
            }
        }
       
        String crit = super.getVariableValue(viewCtx, variableName);
        // A null from the parent becomes an empty string, so the placeholder is replaced by
        // nothing rather than by "null".
        if (crit == null) {
            crit = "";
        }
        return crit;
    }
}

/*
 * Limits the declined custom groups table to groups shared with the current customer by appending
 * custom group share criteria, then runs the base criteria step. The integer lists and false flags
 * go unchanged to the shared helper. Any exception is logged and swallowed.
 */
package com.me.uems.patch_mgmt.decline_patch.webclient;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.customgroup.CustomGroupCoreUtil;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeclinedCustomGroupsTRAction extends DCViewRetrieverAction
{
    private static String className = DeclinedCustomGroupsTRAction.class.getName();
    private static Logger out = Logger.getLogger(className);
    
    @Override
    public void setCriteria(final SelectQuery selectQuery, final ViewContext viewCtx) {
        try {
            final Long customerId = CustomerInfoUtil.getInstance().getCustomerId();
            CustomGroupCoreUtil.getInstance().appendCGShareCriteria(selectQuery, customerId, Arrays.asList(new Integer[] { Integer.valueOf(1) }), Arrays.asList(new Integer[] { Integer.valueOf(1), Integer.valueOf(5), Integer.valueOf(2), Integer.valueOf(10) }), false, false);
            // Inside the try, so if appending the share criteria throws, the base criteria step is
            // skipped entirely.
            super.setCriteria(selectQuery,viewCtx);
            out.log(Level.FINE,"Finished DeclinedCustomGroupsTRAction.setCriteria()");
        }
        catch (Exception ee) {
            out.log(Level.SEVERE,"Exception while transforming the data for declined Custom group table : ",ee);
        }
    }
}

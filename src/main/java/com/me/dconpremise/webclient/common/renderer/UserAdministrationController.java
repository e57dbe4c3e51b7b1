/*
 * Narrows the user administration list query before the parent view retriever runs it. It keeps
 * only rows whose IntegratedApplicationUsers status is null or 2 and ANDs that onto the query's
 * existing criteria. It then optionally adds an invalid-email filter and an account status filter,
 * both driven by request parameters. It also puts last-logon details into a request attribute and
 * shows or hides a mail-server warning message.
 */
package com.me.dconpremise.webclient.common.renderer;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.sym.webclient.common.DCViewRetrieverAction;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DMIAMEncoder;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.ems.onpremise.uac.core.UserManagementUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserAdministrationController extends DCViewRetrieverAction {

    private static String className = UserAdministrationController.class.getName();

    private static Logger logger = Logger.getLogger("UserManagementLogger");

    @Override
    public void setCriteria(SelectQuery selectQuery, ViewContext viewCtx) {
        try {
            HttpServletRequest request = viewCtx.getRequest();

            Criteria dcusercriteria = new Criteria(new Column("IntegratedApplicationUsers", "STATUS"), null, QueryConstants.EQUAL);
            Criteria sdphiddenCrit = new Criteria(new Column("IntegratedApplicationUsers", "STATUS"), ((Integer) 2), QueryConstants.EQUAL);
            dcusercriteria = dcusercriteria.or(sdphiddenCrit);
            Criteria criteria = dcusercriteria.and(selectQuery.getCriteria());

            request.setAttribute("UserLastLogon", ApiFactoryProvider.getDCUserHandler().userLastLogonDetails());

            String invalidEmail = DMIAMEncoder.encodeSQLForNonPatternContext(request.getParameter("invalidEmail"));
            // A missing status parameter becomes -1, which skips the status filter below. A
            // non-numeric value throws NumberFormatException, which is caught below, so none of
            // this method's criteria or message changes are applied.
            Integer status = request.getParameter("status") != null
                    ? Integer.valueOf(request.getParameter("status")) : -1;
            // Only the value "true", in any letter case, turns on the invalid-email filter.
            if (invalidEmail != null && invalidEmail.equalsIgnoreCase(Boolean.TRUE.toString())) {

                List<String> duplicateEmails = new UserManagementUtil().getDuplicateUserEmails();
                // An email counts as invalid when it is null, empty or in the list from
                // getDuplicateUserEmails. These three tests are ORed, then ANDed onto the rest.
                Criteria invalidMailCriteria = new Criteria(Column.getColumn("AaaContactInfo", "EMAILID"), null, QueryConstants.EQUAL)
                    .or(new Criteria(Column.getColumn("AaaContactInfo", "EMAILID"), "", QueryConstants.EQUAL));
                invalidMailCriteria = invalidMailCriteria
                    .or(new Criteria(Column.getColumn("AaaContactInfo", "EMAILID"), duplicateEmails.toArray(), QueryConstants.IN));
                criteria = criteria != null ? criteria.and(invalidMailCriteria) : invalidMailCriteria;

            }
            // Zero is a real status value. Only negative values, including the -1 default, skip
            // this filter.
            if (status >= 0) {
                Criteria statusCriteria = new Criteria(Column.getColumn("AaaAccountStatusExtn", "STATUS"), status, QueryConstants.EQUAL);
                criteria = criteria != null ? criteria.and(statusCriteria) : statusCriteria;
            }
            // The query's criteria are replaced only when something was built, so on the null path
            // the original criteria stay untouched.
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }
            if (!ApiFactoryProvider.getMailSettingAPI().isMailServerConfigured()) {
                MessageProvider.getInstance().unhideMessage("USER_ADMIN_PAGE_MAIL_SERVER_NOT_CONFIGURED");
            }
            else {
                MessageProvider.getInstance().hideMessage("USER_ADMIN_PAGE_MAIL_SERVER_NOT_CONFIGURED");
            }
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, className + ":setCritetia:: Exception while setting Active Session Criteria.",
                    e);
        }
        // This call sits outside the try, so the parent's handling still runs when building the
        // filters failed.
        super.setCriteria(selectQuery, viewCtx);
    }

}

package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMDBUtil;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Apple account-driven user enrollment: a personal device enrolls with its user's Managed Apple
 * ID through the discovery JSON of a template (type 13).
 */
public class AppleAccountDrivenUserEnrollmentHandler extends AdminEnrollmentHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static final int ACCOUNT_DRIVEN_USER_ENROLLMENT = 13;

    /** The account-driven user enrollment template of the token; fails when there is none. */
    public Row getTemplate(String templateToken) throws Exception {
        Criteria criteria = new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TOKEN"), templateToken, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"), ACCOUNT_DRIVEN_USER_ENROLLMENT, QueryConstants.EQUAL));
        Row template = MDMUtil.getPersistence().get("EnrollmentTemplate", criteria).getRow("EnrollmentTemplate");
        if (template == null) {
            throw new Exception("No account driven user enrollment template for the token");
        }
        return template;
    }

    /**
     * Before the user signs in: the template must exist and the Managed Apple ID must be of one of
     * the template's domains.
     */
    public void doPreCheckForAccountDrivenUserEnrollment(String managedAppleId, String templateToken) throws Exception {
        Row template = getTemplate(templateToken);
        String domain = managedAppleId.substring(managedAppleId.lastIndexOf('@') + 1);
        Iterator domains = MDMUtil.getPersistence().get("AppleUserEnrollmentTemplateDomains",
                new Criteria(Column.getColumn("AppleUserEnrollmentTemplateDomains", "TEMPLATE_ID"), template.get("TEMPLATE_ID"), QueryConstants.EQUAL)).getRows("AppleUserEnrollmentTemplateDomains");
        for (Object domainName : MDMDBUtil.getColumnValuesAsList(domains, "DOMAIN_NAME")) {
            if (domain.equalsIgnoreCase((String) domainName)) {
                return;
            }
        }
        LOGGER.log(Level.INFO, "Managed Apple ID {0} is not of a domain of the template", managedAppleId);
        throw new Exception("The Managed Apple ID is not of a domain of the template");
    }

    /**
     * The token the device sends after its user signed in (templateToken, erid): it must name this
     * template and an enrollment request made through it.
     */
    public void verifyDeviceForAccountDrivenUserEnrollment(Map<String, String> token, String templateToken) throws Exception {
        if (templateToken == null || !templateToken.equals(token.get("templateToken"))) {
            throw new Exception("The token is not of the template");
        }
        Row template = getTemplate(templateToken);
        Long erid = Long.valueOf(token.get("erid"));
        Row requestOfTemplate = MDMUtil.getPersistence().get("EnrollmentTemplateToRequest", erid).getRow("EnrollmentTemplateToRequest");
        if (requestOfTemplate == null || !template.get("TEMPLATE_ID").equals(requestOfTemplate.get("TEMPLATE_ID"))) {
            throw new Exception("The enrollment request is not of the template");
        }
    }
}

/*
 * Finds the Apple Business Manager token behind an enrollment template, checking the template's
 * owner through a join to EnrollmentTemplate.
 */
package com.me.mdm.server.adep;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * Enrollment templates of Apple Business Manager tokens (DEPEnrollmentTemplate).
 */
public class DEPEnrollmentUtil {

    /** The token of the customer's template; null when the template has none. */
    public static Long getDepTokenForTemplateGroupId(Long templateId, Long customerId) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DEPEnrollmentTemplate"));
        // The inner join lets the customer criterion apply, so a template belonging to another
        // customer returns null just like an unknown template id.
        query.addJoin(new Join("DEPEnrollmentTemplate", "EnrollmentTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("DEPEnrollmentTemplate", "*"));
        query.addSelectColumn(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"));
        query.setCriteria(new Criteria(Column.getColumn("DEPEnrollmentTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL)));
        DataObject templateDO = MDMUtil.getPersistence().get(query);
        // The first matching row's DEP_TOKEN_ID is returned, cast to Long; an empty result gives
        // null rather than an exception.
        return templateDO.isEmpty() ? null : (Long) templateDO.getFirstValue("DEPEnrollmentTemplate", "DEP_TOKEN_ID");
    }
}

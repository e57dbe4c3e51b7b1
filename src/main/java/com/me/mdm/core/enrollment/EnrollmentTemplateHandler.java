/*
 * Defines the template types that are not MDM enrollments, and turns them into a Criteria filter
 * for callers' queries. Those queries must join EnrollmentTemplate. Separately, it removes a
 * customer's templates that no enrollment request references. It finds these through a left join
 * to EnrollmentTemplateToRequest, where a missing request row marks a template unused, and deletes
 * them all in one call.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enrollment templates (EnrollmentTemplate: TEMPLATE_ID, CUSTOMER_ID, TEMPLATE_TYPE) and the
 * requests made through them (EnrollmentTemplateToRequest). The modern management templates, through
 * which agent-managed Windows and Mac computers enroll, are not MDM enrollments.
 */
public class EnrollmentTemplateHandler {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    public static final int WINDOWS_MODERN_MGMT_TEMPLATE = 40;
    public static final int MAC_MODERN_MGMT_TEMPLATE = 41;
    /**
     * A fixed-size list from Arrays.asList holding types 40 and 41; add or remove on it throws.
     */
    public static final List<Integer> nonMDMEnrollmentTemplateType = Arrays.asList(WINDOWS_MODERN_MGMT_TEMPLATE, MAC_MODERN_MGMT_TEMPLATE);

    /** Requests of non-MDM templates are skipped; requests without a template stay. */
    public static Criteria appendNonMDMEnrollmentTemplateSkipCriteria(Criteria criteria) {
        Criteria skip = new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"), nonMDMEnrollmentTemplateType.toArray(), QueryConstants.NOT_IN)
                .or(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"), null, QueryConstants.EQUAL));
        // The skip is ANDed onto the given criteria, or used alone when that is null.
        return criteria == null ? skip : criteria.and(skip);
    }

    /** Deletes the customers' templates that no enrollment request uses. */
    public void deleteUnusedEnrollmentTemplate(Long[] customerIds) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EnrollmentTemplate"));
        query.addJoin(new Join("EnrollmentTemplate", "EnrollmentTemplateToRequest", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("EnrollmentTemplate", "*"));
        query.setCriteria(new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"), customerIds, QueryConstants.IN)
                .and(new Criteria(Column.getColumn("EnrollmentTemplateToRequest", "TEMPLATE_ID"), null, QueryConstants.EQUAL)));
        DataObject unusedDO = DataAccess.get(query);
        List<Object> templateIds = new ArrayList<>();
        Iterator rows = unusedDO.getRows("EnrollmentTemplate");
        while (rows.hasNext()) {
            templateIds.add(((Row) rows.next()).get("TEMPLATE_ID"));
        }
        // With no unused templates, no delete is issued, so an empty IN list is never sent.
        if (!templateIds.isEmpty()) {
            // One delete by TEMPLATE_ID IN the collected ids removes every unused template found.
            DataAccess.delete(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"), templateIds.toArray(), QueryConstants.IN));
            LOGGER.log(Level.INFO, "Deleted unused enrollment templates {0}", templateIds);
        }
    }
}

/*
 * Builds a SelectQuery over enrollment templates left-joined to their Managed Apple ID domains,
 * ANDing together all criteria added before build(). Each add method returns the builder, so calls
 * chain: addCustomerIdCriteria(c, EQUAL).addTemplateTypeCriteria(t, EQUAL).build() selects
 * templates of customer c and type t. Because of the left join, a template with no domain rows is
 * still selected.
 */
package com.me.mdm.core.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

/**
 * Builds the query of enrollment templates (EnrollmentTemplate) with the domains of their users'
 * Managed Apple IDs (AppleUserEnrollmentTemplateDomains); each criterion takes its comparator
 * (QueryConstants.EQUAL ...).
 */
public class AppleUserEnrollmentDomainsQueryBuilder {

    /**
     * Stays null if nothing was added, and build() then passes the null on as it is.
     */
    private Criteria criteria;

    public AppleUserEnrollmentDomainsQueryBuilder addTemplateTypeCriteria(Long templateType, int comparator) {
        return and(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_TYPE"), templateType, comparator));
    }

    public AppleUserEnrollmentDomainsQueryBuilder addCustomerIdCriteria(Long customerId, int comparator) {
        return and(new Criteria(Column.getColumn("EnrollmentTemplate", "CUSTOMER_ID"), customerId, comparator));
    }

    public AppleUserEnrollmentDomainsQueryBuilder addTemplateIdCriteria(Long templateId, int comparator) {
        return and(new Criteria(Column.getColumn("EnrollmentTemplate", "TEMPLATE_ID"), templateId, comparator));
    }

    public SelectQuery build() {
        SelectQuery query = new SelectQueryImpl(Table.getTable("EnrollmentTemplate"));
        query.addJoin(new Join("EnrollmentTemplate", "AppleUserEnrollmentTemplateDomains", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.LEFT_JOIN));
        query.addSelectColumn(Column.getColumn("EnrollmentTemplate", "*"));
        query.addSelectColumn(Column.getColumn("AppleUserEnrollmentTemplateDomains", "*"));
        // The builder keeps its criteria, so a later build() gives a query with every criterion
        // added so far.
        query.setCriteria(criteria);
        return query;
    }

    private AppleUserEnrollmentDomainsQueryBuilder and(Criteria next) {
        // The first criterion starts the chain and later ones are ANDed on. Adding two criteria on
        // one column therefore requires both to hold.
        criteria = criteria == null ? next : criteria.and(next);
        return this;
    }
}

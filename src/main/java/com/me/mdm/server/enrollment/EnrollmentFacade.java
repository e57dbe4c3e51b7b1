/*
 * Answers yes-or-no questions for the enrollment page by building one query per question and
 * checking whether it returns any row. Request questions go through requestQuery and device
 * questions through deviceQuery with a set of MANAGED_STATUS codes. Both queries join Resource so
 * that withCustomer can filter on Resource.CUSTOMER_ID. hasRows then limits the fetch to a single
 * row. A null customer id drops the customer filter.
 */
package com.me.mdm.server.enrollment;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.server.mdm.util.MDMUtil;

/**
 * What the tabs of the enrollment page hold for a customer (null: every customer): enrollment
 * requests (DeviceEnrollmentRequest; REQUEST_STATUS 0 failed or 1 not used yet are pending) and
 * devices by MANAGED_STATUS (2 managed, 5 staged, 6 waiting for a licence, 10 and 11 retired).
 */
public class EnrollmentFacade {

    public static final int MANAGED = 2;
    public static final int STAGED = 5;
    public static final int WAITING_FOR_LICENSE = 6;
    /**
     * Both codes count as retired, and deviceQuery matches either one through IN.
     */
    public static final Integer[] RETIRED = {10, 11};

    /**
     * With null criteria only the customer filter applies, so a request of any REQUEST_STATUS
     * counts.
     */
    public boolean hasRequest(Long customerId, Long userId, Long loginId) throws Exception {
        return hasRows(requestQuery(customerId, null));
    }

    public boolean hasPendingRequest(Long customerId, Long userId, Long loginId) throws Exception {
        return hasRows(requestQuery(customerId, new Criteria(Column.getColumn("DeviceEnrollmentRequest", "REQUEST_STATUS"), new Integer[]{0, 1}, QueryConstants.IN)));
    }

    public boolean hasDeviceInManaged(Long customerId) throws Exception {
        return hasRows(deviceQuery(customerId, new Integer[]{MANAGED}));
    }

    public boolean hasDeviceInStaged(Long customerId) throws Exception {
        return hasRows(deviceQuery(customerId, new Integer[]{STAGED}));
    }

    public boolean hasDeviceInRetired(Long customerId) throws Exception {
        return hasRows(deviceQuery(customerId, RETIRED));
    }

    public boolean hasWaitingForLicense(Long customerId) throws Exception {
        return hasRows(deviceQuery(customerId, new Integer[]{WAITING_FOR_LICENSE}));
    }

    /**
     * The || short-circuits, so the device query runs only when no pending request is found.
     */
    public boolean hasAnyRapPendingRequestOrManagedDevice(Long customerId) throws Exception {
        return hasPendingRequest(customerId, null, null) || hasDeviceInManaged(customerId);
    }

    private static SelectQuery requestQuery(Long customerId, Criteria criteria) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
        // The request's MANAGED_USER_ID is joined to Resource to reach its customer. Because it is
        // an inner join, a request with no matching Resource row never counts.
        query.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"));
        query.setCriteria(withCustomer(criteria, customerId));
        return query;
    }

    private static SelectQuery deviceQuery(Long customerId, Integer[] managedStatus) {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "RESOURCE_ID"));
        // The status array goes into an IN criterion, so passing one code or several takes the
        // same path; for example, RETIRED matches 10 or 11.
        query.setCriteria(withCustomer(new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), managedStatus, QueryConstants.IN), customerId));
        return query;
    }

    /**
     * Returns the criteria unchanged for a null customer, the customer criterion alone when
     * criteria is null, and both ANDed otherwise. When both the customer and the criteria are
     * null, it returns null.
     */
    private static Criteria withCustomer(Criteria criteria, Long customerId) {
        if (customerId == null) {
            return criteria;
        }
        Criteria customerCriteria = new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL);
        return criteria == null ? customerCriteria : criteria.and(customerCriteria);
    }

    private static boolean hasRows(SelectQuery query) throws Exception {
        // Limits the fetch to one row, which is enough to tell an empty result from a non-empty
        // one.
        query.setRange(new Range(1, 1));
        return !MDMUtil.getPersistence().get(query).isEmpty();
    }
}

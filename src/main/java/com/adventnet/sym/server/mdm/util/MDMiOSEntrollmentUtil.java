/*
 * Reads and clears enrollment data of Apple devices by enrollment request id. optCustomerIdForErid
 * finds the customer through the request's managed user in Resource. getReenrollReq and
 * removeReenrollReq share one criteria on IOSReenrollRequest, so the check and the delete match
 * the same rows. getIosMdmIdentity reads the request's UDID. The two lookups log a failure and
 * fall back to the given customer or to null, while the reenroll methods pass exceptions on to the
 * caller.
 */
package com.adventnet.sym.server.mdm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enrollment of Apple devices.
 */
public class MDMiOSEntrollmentUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");
    private static MDMiOSEntrollmentUtil mdmiOSEntrollmentUtil;

    /**
     * Creates the shared instance on the first call; later calls return the same object.
     */
    public static MDMiOSEntrollmentUtil getInstance() {
        if (mdmiOSEntrollmentUtil == null) {
            mdmiOSEntrollmentUtil = new MDMiOSEntrollmentUtil();
        }
        return mdmiOSEntrollmentUtil;
    }

    /**
     * The customer of the enrollment request (the customer of its managed user), or the given
     * customer when the request has none.
     */
    public Long optCustomerIdForErid(Long enrollmentRequestId, Long customerId) {
        try {
            SelectQuery query = new SelectQueryImpl(Table.getTable("DeviceEnrollmentRequest"));
            // The inner join drops a request whose managed user has no Resource row, and such a
            // request falls back to the given customer.
            query.addJoin(new Join("DeviceEnrollmentRequest", "Resource", new String[]{"MANAGED_USER_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
            query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
            query.addSelectColumn(Column.getColumn("Resource", "CUSTOMER_ID"));
            query.setCriteria(new Criteria(Column.getColumn("DeviceEnrollmentRequest", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, QueryConstants.EQUAL));
            DataObject dataObject = MDMUtil.getPersistence().get(query);
            // An empty result, a null CUSTOMER_ID and a query error all end in the given
            // customerId. For example, request 5 whose user belongs to customer 2 gives 2,
            // whatever customerId was passed.
            if (!dataObject.isEmpty() && dataObject.getFirstValue("Resource", "CUSTOMER_ID") != null) {
                return (Long) dataObject.getFirstValue("Resource", "CUSTOMER_ID");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the customer of enrollment request " + enrollmentRequestId, ex);
        }
        return customerId;
    }

    /** Whether the device of the enrollment request was asked to enroll again (IOSReenrollRequest). */
    public boolean getReenrollReq(Long enrollmentRequestId) throws Exception {
        return !MDMUtil.getPersistence().get("IOSReenrollRequest", reenrollCriteria(enrollmentRequestId)).isEmpty();
    }

    public void removeReenrollReq(Long enrollmentRequestId) throws Exception {
        // Deletes every IOSReenrollRequest row of the request, so a later getReenrollReq for it
        // returns false.
        MDMUtil.getPersistence().delete(reenrollCriteria(enrollmentRequestId));
    }

    private static Criteria reenrollCriteria(Long enrollmentRequestId) {
        return new Criteria(Column.getColumn("IOSReenrollRequest", "ENROLLMENT_REQUEST_ID"), enrollmentRequestId, QueryConstants.EQUAL);
    }

    /** The identity (UDID) of the device of the enrollment request that its MDM certificate is issued to; null when unknown. */
    public String getIosMdmIdentity(long enrollmentRequestId) {
        try {
            // Reads the request by its primary key; a request whose UDID is not yet set gives
            // null.
            return (String) MDMUtil.getPersistence().get("DeviceEnrollmentRequest", enrollmentRequestId).getFirstValue("DeviceEnrollmentRequest", "UDID");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while getting the identity of enrollment request " + enrollmentRequestId, ex);
        }
        return null;
    }
}

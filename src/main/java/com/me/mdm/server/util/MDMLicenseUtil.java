/*
 * Moves a customer's managed devices that a licence does not keep into the waiting-for-licence
 * state. One query selects the customer's devices in EnrollmentFacade.MANAGED status, leaving out
 * the model's device ids. Every selected row's MANAGED_STATUS is then changed and all of them are
 * written back in one update.
 */
package com.me.mdm.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.enrollment.EnrollmentFacade;
import com.me.mdm.server.enrollment.api.model.LicenseResolveModel;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The managed devices against the MDM licence.
 */
public class MDMLicenseUtil {

    private static final Logger LOGGER = Logger.getLogger("MDMEnrollment");

    /** The customer's managed devices other than those the model keeps wait for a licence (MANAGED_STATUS 6). */
    public void moveRemainingDevicesToWaitingForLicenseStatus(LicenseResolveModel licenseResolveModel) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
        // The inner join to Resource supplies CUSTOMER_ID, which limits the devices to the model's
        // customer.
        query.addJoin(new Join("ManagedDevice", "Resource", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("ManagedDevice", "*"));
        query.addSelectColumn(Column.getColumn("Resource", "RESOURCE_ID"));
        Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "MANAGED_STATUS"), EnrollmentFacade.MANAGED, QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), licenseResolveModel.getCustomerId(), QueryConstants.EQUAL));
        // With a null or empty device list no exclusion is added, so every managed device of the
        // customer moves. For example, managed devices 1, 2 and 3 with kept ids [2] move 1 and 3.
        if (licenseResolveModel.getDeviceIds() != null && !licenseResolveModel.getDeviceIds().isEmpty()) {
            criteria = criteria.and(new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), licenseResolveModel.getDeviceIds().toArray(), QueryConstants.NOT_IN));
        }
        query.setCriteria(criteria);
        DataObject deviceDO = MDMUtil.getPersistence().get(query);
        Iterator rows = deviceDO.getRows("ManagedDevice");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Each row is changed inside the fetched data object and marked updated, so the single
            // update below writes all of them.
            row.set("MANAGED_STATUS", EnrollmentFacade.WAITING_FOR_LICENSE);
            deviceDO.updateRow(row);
        }
        // With no matching devices the database update is skipped.
        if (!deviceDO.isEmpty()) {
            MDMUtil.getPersistence().update(deviceDO);
        }
        LOGGER.log(Level.INFO, "Devices of customer {0} beyond {1} wait for a licence", new Object[]{licenseResolveModel.getCustomerId(), licenseResolveModel.getDeviceIds()});
    }
}

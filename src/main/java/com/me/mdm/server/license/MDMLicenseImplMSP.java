package com.me.mdm.server.license;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;

import java.util.Iterator;

/**
 * The MSP server's MDM licence, shared out among its customers (DeviceLimitToCustomerMapping:
 * CUSTOMER_ID, NO_OF_DEVICES).
 */
public class MDMLicenseImplMSP extends MDMLicenseImpl {

    /** How many devices the rows under the criteria allot. */
    public Integer getTotalDeviceAllocated(Criteria criteria) throws Exception {
        int total = 0;
        Iterator rows = MDMUtil.getPersistence().get("DeviceLimitToCustomerMapping", criteria).getRows("DeviceLimitToCustomerMapping");
        while (rows.hasNext()) {
            Object limit = ((Row) rows.next()).get("NO_OF_DEVICES");
            total += limit == null ? 0 : (Integer) limit;
        }
        return total;
    }
}

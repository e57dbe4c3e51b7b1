package com.me.dc.msp.core.billing;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

/**
 * The MSP's service plans and the customers they are associated with (ServicePlanToCustomerRel).
 */
public class ServicePlanManagementHandler {

    /** Whether any customer is associated with a service plan. */
    public Boolean hasCustomerAssociated() throws DataAccessException {
        return !DataAccess.get("ServicePlanToCustomerRel", (com.adventnet.ds.query.Criteria) null).isEmpty();
    }
}

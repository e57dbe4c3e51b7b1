package com.me.dc.msp.api.v1.service;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

/**
 * Customers of a service provider (MSP) server: a user reaches the customers mapped to it
 * (LoginUserCustomerMapping); an administrator reaches all. A server that is not an MSP has its
 * single customer open to every user.
 */
public class MSPCustomerService {

    public static boolean isCustomerAccessibileByUser(Long customerId, DCUser user) {
        if (!CustomerInfoUtil.getInstance().isMSP() || user.isAdminUser()) {
            return true;
        }
        Criteria crit = new Criteria(Column.getColumn("LoginUserCustomerMapping", "DC_USER_ID"), user.getUserID(), QueryConstants.EQUAL)
                .and(new Criteria(Column.getColumn("LoginUserCustomerMapping", "CUSTOMER_ID"), customerId, QueryConstants.EQUAL));
        try {
            return !DataAccess.get("LoginUserCustomerMapping", crit).isEmpty();
        } catch (Exception e) {
            throw new DCAPIException(e, DCAPIErrorCodes.INTERNAL_ERROR, "dc.rest.api_internal_error");
        }
    }
}

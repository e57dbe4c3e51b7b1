/*
 * Checks, before an inventory resource method runs, that the hardware or block-executable policy
 * named in its path belongs to the request's customer. It aborts with a 401 response when that
 * does not hold or when the check fails. The customer comes from the request property X-Customer;
 * the hardware check asks InvUtil, and the policy check queries the collections that deploy the
 * policy.
 */
package com.me.dc.inventory.api.filters;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.sym.server.inventory.InvUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.inventory.api.annotations.ValidBlockExePolicy;
import com.me.dc.inventory.api.annotations.ValidHardware;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Priority;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * Guards the inventory resources: a path's hardware (@ValidHardware, hardwareID) must be in the
 * inventory of the request's customer, and a path's block-executable policy (@ValidBlockExePolicy,
 * policyID) must be deployed through a collection of that customer (CfgDataToCollection,
 * CollnToCustomerRel). Otherwise the request is refused as unauthorized.
 */
@Provider
@Priority(2503)
public class InventoryAuthorizationFilter implements ContainerRequestFilter {
    private static Logger logger = Logger.getLogger("InventoryLog");

    /**
     * Injected by JAX-RS for the request; it gives the resource method the request was matched to.
     */
    @Context
    private ResourceInfo resourceInfo;

    @Override
    public void filter(ContainerRequestContext containerRequestContext) throws IOException {
        Method resourceMethod = resourceInfo.getResourceMethod();
        // Built once, the same refusal serves each of the three ways the request can be denied.
        Response accessDenied = DCAPIResponse.dcErrorResponse(Response.Status.UNAUTHORIZED, DCAPIErrorCodes.UAC_UNAUTHORIZED, "dc.rest.authentication.unauthorized", new String[0]);
        try {
            String customerIDStr = (String) containerRequestContext.getProperty("X-Customer");
            // A missing value or "all" gives a null customer, which drops the customer condition
            // in isPolicyUnderCustomer; a value that is not a number throws, and the request is
            // refused.
            Long customerID = customerIDStr == null || customerIDStr.equalsIgnoreCase("all") ? null : Long.valueOf(customerIDStr);
            MultivaluedMap<String, String> pathParameters = containerRequestContext.getUriInfo().getPathParameters();
            // Only the resource method's own annotations are read, and a check is skipped when its
            // path parameter is absent. The policy branch runs whenever this branch does not
            // abort, so a method with both annotations is checked for both.
            if (resourceMethod.isAnnotationPresent(ValidHardware.class) && pathParameters.containsKey("hardwareID")
                    && !InvUtil.isHWPresent(Long.valueOf(pathParameters.getFirst("hardwareID")), customerID)) {
                logger.log(Level.WARNING, "Hardware {0} is not in the inventory of customer {1}", new Object[]{pathParameters.getFirst("hardwareID"), customerID});
                containerRequestContext.abortWith(accessDenied);
            } else if (resourceMethod.isAnnotationPresent(ValidBlockExePolicy.class) && pathParameters.containsKey("policyID")
                    && !isPolicyUnderCustomer(Long.valueOf(pathParameters.getFirst("policyID")), customerID)) {
                logger.log(Level.WARNING, "Block-executable policy {0} is not of customer {1}", new Object[]{pathParameters.getFirst("policyID"), customerID});
                containerRequestContext.abortWith(accessDenied);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while authorizing the inventory request", e);
            containerRequestContext.abortWith(accessDenied);
        }
    }

    /**
     * True when at least one collection deploying the policy is related to the customer. Policy 5
     * in collection 10 of customer 2 passes for customer 2, and with a null customer it passes for
     * any caller. The inner join drops collections that have no customer relation.
     */
    private static boolean isPolicyUnderCustomer(Long policyID, Long customerID) throws Exception {
        SelectQuery query = new SelectQueryImpl(Table.getTable("CfgDataToCollection"));
        query.addJoin(new Join("CfgDataToCollection", "CollnToCustomerRel", new String[]{"COLLECTION_ID"}, new String[]{"COLLECTION_ID"}, Join.INNER_JOIN));
        query.addSelectColumn(Column.getColumn("CfgDataToCollection", "*"));
        Criteria criteria = new Criteria(Column.getColumn("CfgDataToCollection", "CONFIG_DATA_ID"), policyID, QueryConstants.EQUAL);
        if (customerID != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("CollnToCustomerRel", "CUSTOMER_ID"), customerID, QueryConstants.EQUAL));
        }
        query.setCriteria(criteria);
        return !DataAccess.get(query).isEmpty();
    }
}

package com.me.mdm.api.enrollment.agentsettings;

import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.dmj.core.BaseAPIModel;

import java.security.Principal;

import javax.ws.rs.container.ContainerRequestContext;

/**
 * A request for the execution status of a work-mode settings set.
 */
public class WorkModeStatusModel extends BaseAPIModel {

    private Long setId;

    /** The customer of the request (header X-Customer, else the default customer) and its signed-in user. */
    public void setCustomerUserDetails(ContainerRequestContext requestContext) {
        String customerId = requestContext.getHeaderString("X-Customer");
        setCustomerId(customerId != null ? Long.valueOf(customerId) : CustomerInfoUtil.getInstance().getCustomerId());
        Principal user = requestContext.getSecurityContext() == null ? null : requestContext.getSecurityContext().getUserPrincipal();
        setUserName(user == null ? null : user.getName());
    }

    public Long getSetId() {
        return setId;
    }

    public void setSetId(Long setId) {
        this.setId = setId;
    }
}

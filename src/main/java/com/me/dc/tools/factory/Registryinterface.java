/*
 * Declares registry-related operations: mail send status lookup and update, viewing and removing
 * key-value data, showing the remote registry, and opening an export file as a JAX-RS Response.
 * Each default throws DCAPIException with INVALID_IMPL_CALL, so an implementation obtained through
 * ToolsFactoryProvider.getRegistryImpl overrides only what it supports.
 */
package com.me.dc.tools.factory;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

public interface Registryinterface {
    /**
     * Like every default in this interface, this one does no lookup. It fails immediately with the
     * common invalid-implementation key, whatever the session, customer or user arguments are.
     */
    default Map getMailSendStatus(String sessionID, Long customerID, Long loginId, String requestedUser) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default boolean updateMailSendStatus(Map paramsMap, Long cusID, String requestedUser)  throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map viewKeyValueData(Map regParams) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Boolean removeKeyValueData(Map regParams)  throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map showRemoteRegistry(Long cusID, Boolean isAdmin) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Response openRegistryExportFile(String resourceID, String uniqueID, DCUser dcUser, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
}

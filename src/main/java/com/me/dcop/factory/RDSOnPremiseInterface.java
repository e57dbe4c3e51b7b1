/*
 * Declares the remote-session operations: connection details, chat status, password checks, run-as
 * tracking and credentials, file-transfer port, web-socket settings, viewer choice, clipboard, and
 * screen-recording video extraction and download. Every operation is a default method that throws
 * DCAPIException with INVALID_IMPL_CALL. An implementation overrides only the calls it supports,
 * and any other call fails with that error. ToolsFactoryProvider picks one implementation by
 * server role and caches it.
 */
package com.me.dcop.factory;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

public interface RDSOnPremiseInterface {

    default Map<String, Object> getConnectionDetails(Long resourceId, String protocol, String userName, String clientIP, Long loginId, String isAlreadyConnectTech, String sdpTicketId, boolean forceViewOnly, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    default Map<String, Object> getChatStatus(String userName, Long userId, String techSessionId) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    /**
     * Takes and returns a raw Map, so neither the keys nor the value types are checked at compile
     * time.
     */
    default Map validatePassword(Map paramsMap) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    /**
     * Overloads the Map-taking getRDSRunAsMETracking further down. A String argument selects this
     * void form, and a Map argument selects the form that returns a Map.
     */
    default void getRDSRunAsMETracking(String trackingType) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    default void updateFileTransferPortStatus(String paramName, String paramValue, DCUser dcUser) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    default void editWsSettings(Map wsParams) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    default void setViewerValue(String viewer, Long customerId, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }

    default Map<String, Object> getClipboardData(String sessionIDStr, String viewerIDStr) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call", new String[]{});
    }
    default Map<String, Object> getRDSRunAsDomainsAndCreds(String credentialID) throws DCAPIException{
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL,"dc.common.api.invalid_impl_call", new String[]{ });
    }

    default void toolsRDSActions(Map<String, Object> rdsParams) throws DCAPIException{
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL,"dc.common.api.invalid_impl_call", new String[]{ });
    }

    default Map<String, Object> getRDSRunAsUserCredentials(DCUser dcUser, String requestType, String credentialName) throws DCAPIException{
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL,"dc.common.api.invalid_impl_call", new String[]{ });
    }

    /**
     * An implementation may override only one of the two getRDSRunAsMETracking overloads. The
     * other overload still throws.
     */
    default Map<String, Object> getRDSRunAsMETracking(Map<String,Object> rdsParams) throws DCAPIException{
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL,"dc.common.api.invalid_impl_call", new String[]{ });
    }

    /**
     * This method and the two below it use the message key
     * "dc.common.summaryserver.api.invalid_impl_call", not the common one. Unsupported
     * video-extraction calls therefore report a different message.
     */
    default void extractRDSScreenRecVideoFile(Long resourceID, Long connectionId, Long customerId, DCUser dcUser, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.summaryserver.api.invalid_impl_call", new String[]{});
    }

    default Map<String, Object> getExtractionStatus(Long resourceID, Long connectionId, Long customerId, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.summaryserver.api.invalid_impl_call", new String[]{});
    }

    /**
     * The connection id is a String here but a Long in the two extraction methods above. Callers
     * must convert it.
     */
    default Response downloadExtractedVideoFile(Long resourceID, String connectionId, Long customerID, DCUser dcUser, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws DCAPIException {
        throw new DCAPIException(DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.summaryserver.api.invalid_impl_call", new String[]{});
    }
}

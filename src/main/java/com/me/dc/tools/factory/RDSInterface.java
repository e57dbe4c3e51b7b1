/*
 * Declares the remote-connection operations a tools service can expose, covering the connections
 * page, starting and sharing sessions, disconnecting, prompt and screen-recording settings, the
 * computer list, performance and history settings, and connection status. Every method is a
 * default that throws DCAPIException with INVALID_IMPL_CALL, so an implementing class overrides
 * just the operations it handles. ToolsFactoryProvider.getRDSImpl chooses the implementing class
 * for the current server type and caches it. Several methods take the HttpServletRequest directly,
 * which makes the request available to an implementation. None of the defaults here reads or
 * changes it.
 */
package com.me.dc.tools.factory;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Calling an operation that the chosen implementation does not override always ends in
 * DCAPIException, so callers need to handle that error on any path an implementation may leave
 * out.
 */
public interface RDSInterface {

    default Map showRemoteConnectionsPage(Map rcParamsMap, String actionFor, boolean isHttpsMode) throws DCAPIException {
        // Most defaults here pair INVALID_IMPL_CALL with the message key
        // dc.common.api.invalid_impl_call. Only disconnect and saveScrRecSettings use a different
        // key.
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map<String, Object> initiateRemoteControl(Map<String, Object> rdsParams, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map showRDSSettings(Map rcParamsMap) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map saveRDSSettings(Map rdsSettingsMap, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map<String, Object> getSharedConnectionDetails(Long resourceId, Long customerId, String userName, Long userId, String techSessionId, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map isAnyStatusWaiting(String updateVersion) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map<String, Object> disconnect(Long resourceId, Long customerId, Long userId, boolean msiVersionFailure, String source, HttpServletRequest servletRequest)  throws DCAPIException{
        // This default uses the key dc.common.summaryserver.api.invalid_impl_call instead of the
        // common key used by most methods in this interface. A message resolved from it can
        // therefore differ from the one for other unimplemented calls.
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.summaryserver.api.invalid_impl_call" );
    }
    default void setPromptUser(String promptUserStr, Long customerId, String userName, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map showRDSPromptSettings(Long customerID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map showScrRecSettings(Long customerID) throws DCAPIException{
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }

    default Map saveScrRecSettings(Map scrRecParams, Long customerID, String userName, Long loginID, HttpServletRequest servletRequest)  throws DCAPIException{
        // Like disconnect, this default reports the summaryserver message key rather than the
        // common one, with the same INVALID_IMPL_CALL code.
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.summaryserver.api.invalid_impl_call" );
    }
    default Map saveRDSPromptSettings(Map paramsMap, Long customerId, String userName, HttpServletRequest servletRequest) throws  DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map showComputers(Map paramsMap) throws  DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map addComputers(Map paramsMap, DCUser dcUser, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Boolean deleteComputer(Long resourceID, String userName, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default void modifyPerformanceSettings(Map rdsPerformanceMap, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default void modifyHistorySettings(Map rdsHisParams) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default List<Map<String, Object>> getExcludedComputers() throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map<String, Object> getConnectionStatus(Long resourceId) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
    default Map<String, Object> getRDSProperties(Long customerID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call" );
    }
}

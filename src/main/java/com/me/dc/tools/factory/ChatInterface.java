/*
 * Declares the chat operations a tools service can offer, from reading remarks and homepage or
 * settings data to opening, polling, reading and disconnecting a chat session. Each method is a
 * default that throws DCAPIException with the INVALID_IMPL_CALL code, so an implementing class
 * overrides only the operations it supports. Instances come from ToolsFactoryProvider.getChatImpl,
 * which picks a probe, summary or standalone service class. A caller invoking an operation its
 * implementation does not override gets that exception rather than a silent empty result.
 */
package com.me.dc.tools.factory;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

/**
 * No method here holds state or logic. The interface only fixes the signatures and the failure
 * that is reported for operations an implementation leaves out.
 */
public interface ChatInterface {

    default Map getChatRemarks(String updateVersion) throws DCAPIException {
        // The exception carries the INVALID_IMPL_CALL code and the message key
        // dc.common.api.invalid_impl_call. Every default in this interface uses that same pair, so
        // a caller cannot tell from the exception which chat method was missing.
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call"  );
    }
    default Map<String , Object> getChatHomepageDetails(DCUser dcUser , boolean isHttpsMode) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }
    default Map<String , Object> getSettingsDetails() throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }
    default void updateSettingsDetails(Map paramsMap, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }
    default Map<String, Object> getComputerNamesForLoginName(String loginName, String domainName, Long loginId) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }  
    default Map<String, Object> getResourceIDForComputer(String userResourceID, String computerName) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }
    default void disconnectChat(Map paramsMap) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL, "dc.common.api.invalid_impl_call"  );
    }
    default void updateRemarks(Map<String, Object> paramsMap) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call"  );
    }
    default Response readChatMessage(String chatHistSessionID, String userName, Long probeID, HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call"  );
    }
    default Map<String , Object> establishChatConnection(Map<String , Object> chatInitParams) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call"  );
    }
    default Map<String , Object> getChatConnectionStatus(Long sessionID, Long userID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call"  );
    }
}

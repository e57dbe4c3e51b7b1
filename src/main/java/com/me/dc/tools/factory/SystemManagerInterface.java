/*
 * Declares system-manager operations: showing the manager and its export details, saving export
 * settings, initiating a session, fetching computer details, closing a banner message and checking
 * domain membership. Every default throws DCAPIException with INVALID_IMPL_CALL, so the class
 * returned by ToolsFactoryProvider.getSystemManagerImpl must override each operation callers use.
 */
package com.me.dc.tools.factory;

import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.uac.api.v1.model.DCUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface SystemManagerInterface {
    /**
     * Every default in this interface uses the same INVALID_IMPL_CALL code and common message key.
     * Arguments such as isHttpsMode are therefore ignored unless an implementation overrides the
     * method.
     */
    default Map showSystemManager(DCUser dcUser, Long cusID, Boolean showExport, boolean isHttpsMode) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }

    default Map showExportDetails(Boolean isAdmin, Long cusID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }
    default boolean saveExportSettings(Map smParamsMap, HttpServletRequest servletRequest) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }
    default Map initiateSystemManager(Map smParamsMap) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }
    default Map getComputerDetails(String resourceID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }   
    default void closeBannnerMsg(Long loginID, String paramName) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }
    default Boolean getIsDomainComputer(Long resourceID) throws DCAPIException {
        throw new DCAPIException( DCAPIErrorCodes.INVALID_IMPL_CALL , "dc.common.api.invalid_impl_call" );
    }
}

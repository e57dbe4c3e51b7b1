package com.me.dc.server.factory;

import javax.servlet.http.HttpServletRequest;

/**
 * Scope of management details the agent download pages need (DCApiFactoryProvider.getDCSoMApi()).
 */
public interface DCSoMApi {

    boolean isPurposeTokenBranchValidationRequired();

    void addAdditionalDownloadRequestProps(HttpServletRequest request);
}

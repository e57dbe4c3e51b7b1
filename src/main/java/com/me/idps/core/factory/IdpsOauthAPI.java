package com.me.idps.core.factory;

/**
 * Sign-in to a cloud directory with OAuth: the URL the administrator is sent to.
 */
public interface IdpsOauthAPI {

    String getInternalOauthUrlGenerator(String remoteAddr, String userAgent, Long customerId, Long id, String domainName,
                                        String resourceUniqueId, Long invokerId, Object oauthState, boolean isReauth, Object extraParams) throws Exception;
}

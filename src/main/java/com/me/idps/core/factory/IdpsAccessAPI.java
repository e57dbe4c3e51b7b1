package com.me.idps.core.factory;

import java.util.Properties;

/**
 * Access to a directory of one type (2 on-premises Active Directory, others cloud directories
 * signed in to with OAuth).
 */
public interface IdpsAccessAPI {

    /** The OAuth type used to sign in to this directory; -1 when it has none. */
    int getOAuthType();

    boolean isADDomainReachable(Properties domainProps) throws Exception;
}

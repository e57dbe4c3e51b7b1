package com.me.dc.server.factory;

/**
 * Reads a customer's Active Directory domain from its domain controller, handed out by
 * DCApiFactoryProvider.getDCADAccessAPI().
 */
public interface DCADAccessAPI {

    /** The domain's objectGUID; throws when the domain controller cannot be reached. */
    String getDomainGUID(String domainName, Long customerId) throws Exception;
}

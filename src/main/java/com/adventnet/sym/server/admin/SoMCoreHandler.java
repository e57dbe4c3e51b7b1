package com.adventnet.sym.server.admin;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The scope of management's domains: whether a managed domain (by NetBIOS name) of a customer is
 * an Active Directory domain (ManagedDomain.IS_AD_DOMAIN) or a workgroup.
 */
public class SoMCoreHandler {
    private static Logger logger = Logger.getLogger("SoMLogger");
    private static SoMCoreHandler somCoreHandler = null;

    public static synchronized SoMCoreHandler getInstance() {
        if (somCoreHandler == null) {
            somCoreHandler = new SoMCoreHandler();
        }
        return somCoreHandler;
    }

    /** False for a workgroup and for a domain the customer does not manage. */
    public boolean isADDomain(String domainName, Long customerId) {
        try {
            Properties domainInfo = SoMHandler.getInstance().getDomainInfoForCustomer(domainName, customerId);
            return domainInfo != null && Boolean.TRUE.equals(domainInfo.get("IS_AD_DOMAIN"));
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while checking whether " + domainName + " is an AD domain", e);
            return false;
        }
    }
}

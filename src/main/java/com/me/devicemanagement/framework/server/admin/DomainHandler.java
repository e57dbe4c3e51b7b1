package com.me.devicemanagement.framework.server.admin;

import com.adventnet.sym.server.admin.SoMHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The managed domains of the current customer: a domain's ManagedDomain columns (IS_AD_DOMAIN,
 * AD_DOMAIN_NAME, GUID, DC_NAME ...) by its NetBIOS name.
 */
public class DomainHandler {
    private static Logger logger = Logger.getLogger(DomainHandler.class.getName());
    private static DomainHandler domainHandler = null;

    public static synchronized DomainHandler getInstance() {
        if (domainHandler == null) {
            domainHandler = new DomainHandler();
        }
        return domainHandler;
    }

    /** Null when the current customer manages no domain of that name. */
    public Properties getDomainInfo(String domainName) {
        try {
            return SoMHandler.getInstance().getDomainInfoForCustomer(domainName, CustomerInfoUtil.getInstance().getCustomerId());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception while getting the details of domain " + domainName, e);
            return null;
        }
    }
}

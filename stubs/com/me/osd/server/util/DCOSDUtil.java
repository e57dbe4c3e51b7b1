// Stand-in for the OS-deployment add-on (com.me.osd, not in this build): no deployment template
// uses a domain or a credential here.
package com.me.osd.server.util;

public class DCOSDUtil {

    private static DCOSDUtil instance = null;

    public static synchronized DCOSDUtil getInstance() {
        if (instance == null) {
            instance = new DCOSDUtil();
        }
        return instance;
    }

    public boolean isDomainUsedInOSD(Long domainID, String domainName, Long customerID) {
        return false;
    }

    /** 0: the credential is used by no deployment. */
    public int credentialStatusInOSD(Long credentialID) {
        return 0;
    }
}

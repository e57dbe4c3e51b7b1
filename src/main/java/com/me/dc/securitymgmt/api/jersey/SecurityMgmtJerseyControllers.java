package com.me.dc.securitymgmt.api.jersey;


import java.util.HashSet;
import java.util.Set;

/**
 * The security management JAX-RS resources, which DesktopCentralService registers under DCProvider.DCAPI; none is in this code base.
 */
public class SecurityMgmtJerseyControllers {
    private SecurityMgmtJerseyControllers() { }

    public static Set<Class<?>> getSecurityMgmtJerseyControllers() {
        return new HashSet<>();
    }
}

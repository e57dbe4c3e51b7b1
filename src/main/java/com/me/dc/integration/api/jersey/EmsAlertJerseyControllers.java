package com.me.dc.integration.api.jersey;


import java.util.HashSet;
import java.util.Set;

/**
 * The alert JAX-RS resources, which DesktopCentralService registers under the EMSAPI provider; none is in this code base.
 */
public class EmsAlertJerseyControllers {
    private EmsAlertJerseyControllers() { }

    public static Set<Class<?>> emsAlertJerseyControllers() {
        return new HashSet<>();
    }
}

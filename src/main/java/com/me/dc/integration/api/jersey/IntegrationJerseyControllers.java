package com.me.dc.integration.api.jersey;


import java.util.HashSet;
import java.util.Set;

/**
 * The integration JAX-RS resources, which DesktopCentralService registers under DCProvider.DCAPI; none is in this code base.
 */
public class IntegrationJerseyControllers {
    private IntegrationJerseyControllers() { }

    public static Set<Class<?>> integrationJerseyControllers() {
        return new HashSet<>();
    }
}

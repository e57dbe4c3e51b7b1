package com.me.dc.som.api.jersey;


import java.util.HashSet;
import java.util.Set;

/**
 * The scope-of-management JAX-RS resources, which DesktopCentralService registers under DCProvider.DCAPI; none is in this code base.
 */
public class SoMJerseyControllers {
    private SoMJerseyControllers() { }

    public static Set<Class<?>> somJerseyControllers() {
        return new HashSet<>();
    }
}

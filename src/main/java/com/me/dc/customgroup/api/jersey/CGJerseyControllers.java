package com.me.dc.customgroup.api.jersey;


import java.util.HashSet;
import java.util.Set;

/**
 * The custom group JAX-RS resources, which DesktopCentralService registers under DCProvider.DCAPI; none is in this code base.
 */
public class CGJerseyControllers {
    private CGJerseyControllers() { }

    public static Set<Class<?>> cgJerseyControllers() {
        return new HashSet<>();
    }
}

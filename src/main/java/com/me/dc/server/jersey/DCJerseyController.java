/*
 * Groups the server's own JAX-RS classes into one set per API area: core, reports and custom
 * fields. Each call builds and returns a new set, so a caller may add to it without affecting
 * later calls.
 */
package com.me.dc.server.jersey;

import com.me.dc.common.customcolumn.api.v1.controller.CustomColumnController;
import com.me.dc.server.api.v1.controller.NATSettingsController;

import java.util.HashSet;
import java.util.Set;

/**
 * The server's own JAX-RS resources, which DesktopCentralService registers under DCProvider.DCAPI.
 */
public class DCJerseyController {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private DCJerseyController() { }

    public static Set<Class<?>> dcCoreAPIJerseyControllers() {
        Set<Class<?>> dcCoreAPIClasses = new HashSet<>(2);
        dcCoreAPIClasses.add(NATSettingsController.class);
        return dcCoreAPIClasses;
    }

    public static Set<Class<?>> dcReportsAPIJerseyControllers() {
        // Returns an empty set, so the reports area adds no resources from here.
        return new HashSet<>(1);
    }

    public static Set<Class<?>> customFieldAPIJerseyControllers() {
        Set<Class<?>> customFieldAPIClasses = new HashSet<>(1);
        customFieldAPIClasses.add(CustomColumnController.class);
        return customFieldAPIClasses;
    }
}

/*
 * Gathers into one set the authorization filter class and the two auto-update resource classes.
 * Each call builds a new set, so a caller may add to it freely.
 */
package com.me.dc.softwaredeployment.api.jersey;

import com.me.dc.softwaredeployment.api.filters.SoftwareDeploymentAuthorizationFilter;
import com.me.dc.softwaredeployment.api.v1.controller.AutoUpdateController;
import com.me.dc.softwaredeployment.api.v1.controller.AutoUpdatePolicyController;

import java.util.HashSet;
import java.util.Set;

/**
 * The software deployment JAX-RS resources and their filter, which DesktopCentralService registers under DCProvider.DCAPI.
 */
public class SoftwareDeployJerseyController {
    /**
     * Private constructor: the class is used only through its static method.
     */
    private SoftwareDeployJerseyController() { }

    public static Set<Class<?>> softwareDeployJerseyController() {
        Set<Class<?>> softwareDeployAPIClasses = new HashSet<>(4);
        softwareDeployAPIClasses.add(SoftwareDeploymentAuthorizationFilter.class);
        softwareDeployAPIClasses.add(AutoUpdateController.class);
        softwareDeployAPIClasses.add(AutoUpdatePolicyController.class);
        return softwareDeployAPIClasses;
    }
}

/*
 * Names the user and role resource classes and the DCAPI provider they are loaded under; the
 * private constructor keeps this static-only class from being instantiated.
 */
package com.me.dc.uac.api.v1.controller;

import com.me.dc.common.core.DCProvider;
import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * The user and role JAX-RS resources and their provider, which DesktopCentralService registers.
 */
public class UacJerseyControllers {
    private UacJerseyControllers() { }

    public static JerseyControllerLoader.Provider getProvider() {
        return DCProvider.DCAPI;
    }

    public static Set<Class<?>> getJerseyControllers() {
        // Each call builds a new set of the two classes.
        Set<Class<?>> uacAPIClasses = new HashSet<>(3);
        uacAPIClasses.add(DCUserController.class);
        uacAPIClasses.add(RoleManagementController.class);
        return uacAPIClasses;
    }
}

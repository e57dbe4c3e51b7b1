package com.me.dc.license.api.v1.controller;

import com.me.dc.common.core.DCProvider;
import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * The licence JAX-RS resources and their provider, which DesktopCentralService registers; none is in this code base.
 */
public class LicenseJerseyController {
    private LicenseJerseyController() { }

    public static JerseyControllerLoader.Provider getProvider() {
        return DCProvider.DCAPI;
    }

    public static Set<Class<?>> getJerseyControllers() {
        return new HashSet<>();
    }
}

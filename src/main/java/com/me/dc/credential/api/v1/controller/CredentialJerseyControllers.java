package com.me.dc.credential.api.v1.controller;

import com.me.dc.common.core.DCProvider;
import com.me.ems.framework.common.core.JerseyControllerLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * The credential JAX-RS resources and their provider, which DesktopCentralService registers; none is in this code base.
 */
public class CredentialJerseyControllers {
    private CredentialJerseyControllers() { }

    public static JerseyControllerLoader.Provider getProvider() {
        return DCProvider.DCAPI;
    }

    public static Set<Class<?>> getJerseyControllers() {
        return new HashSet<>();
    }
}

/*
 * Builds a fresh HashSet of the Jersey controller classes for the integration module on each call.
 * The set holds only APIKeyGeneratorController.
 */
package com.me.dcop.integration.api.jersey;

import com.me.dcop.integration.api.v1.controller.APIKeyGeneratorController;

import java.util.HashSet;
import java.util.Set;

public class IntegrationOPJerseyControllers {

    private IntegrationOPJerseyControllers()
    {

    }
    public static Set<Class<?>> integrationOPJerseyControllers() {
        Set<Class<?>> classes = new HashSet<>();
        classes.add(APIKeyGeneratorController.class);
        return classes;
    }

}

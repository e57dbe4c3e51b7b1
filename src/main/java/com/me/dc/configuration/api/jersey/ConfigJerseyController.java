/*
 * Gathers the configuration authorization filter and four configuration controllers into one set
 * of classes for registration; the private constructor leaves the static method as the only entry.
 */
package com.me.dc.configuration.api.jersey;

import com.me.dc.configuration.api.filters.ConfigurationAuthorizationFilter;
import com.me.dc.configuration.api.v1.controller.CollectionController;
import com.me.dc.configuration.api.v1.controller.ConfigBrowserController;
import com.me.dc.configuration.api.v1.controller.ConfigTemplateController;
import com.me.dc.configuration.api.v1.controller.ConfigTrashController;

import java.util.HashSet;
import java.util.Set;

/**
 * The configuration JAX-RS resources and their filter, which DesktopCentralService registers under DCProvider.DCAPI.
 */
public class ConfigJerseyController {
    private ConfigJerseyController() { }

    public static Set<Class<?>> configJerseyController() {
        // A new set on each call, so a caller may add to it; initial capacity 6 holds the five
        // classes.
        Set<Class<?>> configAPIClasses = new HashSet<>(6);
        configAPIClasses.add(ConfigurationAuthorizationFilter.class);
        configAPIClasses.add(CollectionController.class);
        configAPIClasses.add(ConfigTemplateController.class);
        configAPIClasses.add(ConfigTrashController.class);
        configAPIClasses.add(ConfigBrowserController.class);
        return configAPIClasses;
    }
}

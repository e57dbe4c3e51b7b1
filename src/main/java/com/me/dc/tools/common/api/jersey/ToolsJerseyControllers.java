/*
 * Gathers the System Manager controller classes and their authorization filter into one set for
 * JAX-RS registration. Each call builds a new set, so a caller can change its copy without
 * affecting others.
 */
package com.me.dc.tools.common.api.jersey;

import com.me.dc.tools.systemmanager.api.filters.SystemManagerAuthorizationFilter;
import com.me.dc.tools.systemmanager.api.v1.controller.CommandPromptController;
import com.me.dc.tools.systemmanager.api.v1.controller.EventviewerController;
import com.me.dc.tools.systemmanager.api.v1.controller.FileManagerController;
import com.me.dc.tools.systemmanager.api.v1.controller.GroupsController;
import com.me.dc.tools.systemmanager.api.v1.controller.RegistryController;
import com.me.dc.tools.systemmanager.api.v1.controller.ServicesController;
import com.me.dc.tools.systemmanager.api.v1.controller.SharesController;
import com.me.dc.tools.systemmanager.api.v1.controller.SystemManagerController;
import com.me.dc.tools.systemmanager.api.v1.controller.TaskManagerController;

import java.util.HashSet;
import java.util.Set;

/**
 * The System Manager tools JAX-RS resources and their filter, which DesktopCentralService registers under DCProvider.DCAPI.
 */
public class ToolsJerseyControllers {
    /**
     * Private constructor: the class only serves its static method and is not instantiated.
     */
    private ToolsJerseyControllers() { }

    public static Set<Class<?>> toolsJerseyControllers() {
        // The initial capacity of 11 is only a sizing hint; the set holds the ten classes added
        // below and grows if more are added.
        Set<Class<?>> toolsAPIClasses = new HashSet<>(11);
        // The filter is registered in the same set as the controllers it guards.
        toolsAPIClasses.add(SystemManagerAuthorizationFilter.class);
        toolsAPIClasses.add(CommandPromptController.class);
        toolsAPIClasses.add(EventviewerController.class);
        toolsAPIClasses.add(FileManagerController.class);
        toolsAPIClasses.add(GroupsController.class);
        toolsAPIClasses.add(RegistryController.class);
        toolsAPIClasses.add(ServicesController.class);
        toolsAPIClasses.add(SharesController.class);
        toolsAPIClasses.add(SystemManagerController.class);
        toolsAPIClasses.add(TaskManagerController.class);
        return toolsAPIClasses;
    }
}

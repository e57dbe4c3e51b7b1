/*
 * Gathers the inventory API's JAX-RS classes, one authorization filter and six controllers, into a
 * new set on each call for the caller to register.
 */
package com.me.dc.inventory.api.jersey;

import com.me.dc.inventory.api.filters.InventoryAuthorizationFilter;
import com.me.dc.inventory.api.v1.controller.InvBlockExecutableController;
import com.me.dc.inventory.api.v1.controller.InvComputerController;
import com.me.dc.inventory.api.v1.controller.InvFileScanController;
import com.me.dc.inventory.api.v1.controller.InvHardwareController;
import com.me.dc.inventory.api.v1.controller.InvSoftwareController;
import com.me.dc.inventory.api.v1.controller.InventoryContoller;

import java.util.HashSet;
import java.util.Set;

public class InventoryJerseyController {
    /**
     * Private, so the class is used only through its static method.
     */
    private InventoryJerseyController() { }

    public static Set<Class<?>> inventoryJerseyController() {
        // A fresh HashSet per call, so a caller can change its copy without affecting later calls;
        // iteration order is not the order of the adds below.
        Set<Class<?>> inventoryAPIClasses = new HashSet<>(8);
        inventoryAPIClasses.add(InventoryAuthorizationFilter.class);
        inventoryAPIClasses.add(InvBlockExecutableController.class);
        inventoryAPIClasses.add(InvComputerController.class);
        inventoryAPIClasses.add(InvFileScanController.class);
        inventoryAPIClasses.add(InvHardwareController.class);
        inventoryAPIClasses.add(InvSoftwareController.class);
        inventoryAPIClasses.add(InventoryContoller.class);
        return inventoryAPIClasses;
    }
}

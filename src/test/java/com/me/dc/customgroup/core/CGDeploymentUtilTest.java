/*
 * Calls getAllModules twice and expects six modules both times, so a repeated call does not
 * register the built-in modules again.
 */
package com.me.dc.customgroup.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CGDeploymentUtilTest {

    @Test
    void theSixBuiltInModulesAreRegisteredOnce() {
        assertEquals(6, CGDeploymentUtil.getAllModules().size());
        assertEquals(6, CGDeploymentUtil.getAllModules().size());
    }
}

/*
 * Keeps one static list of CGDeployments implementations shared by all callers, and fills it with
 * six module implementations when getAllModules finds it null or empty. Callers can append more
 * through registerCGDeployedModules or drop one through deRegisterCGDeployedModules. Because the
 * fill depends only on emptiness, a module registered before the first getAllModules call means
 * the six defaults are not added.
 */
package com.me.dc.customgroup.core;

import com.adventnet.sym.server.inventory.InvCGDeployments;
import com.adventnet.sym.server.tools.ToolsCGDeployments;
import com.me.dc.configuration.core.CGUsageInConfigUtil;
import com.me.dc.patch.cgDeployments.PatchCGDeployments;
import com.me.dc.softwaredeployment.core.CGUsageInSDUtil;
import com.me.devicemanagement.framework.server.customgroup.CGDeployments;
import com.me.smp.common.service.SecurityCgDeploymentImpl;

import java.util.ArrayList;
import java.util.List;

public class CGDeploymentUtil {

    /**
     * getAllModules returns this same list object, so changes a caller makes to the returned list
     * change the registry itself.
     */
    protected static List<CGDeployments> cgDeployedModules = new ArrayList();

    /**
     * This method is used for getting all CG deployed Module Objects.
     *
     * @return List
     */
    public static List<CGDeployments> getAllModules() {
        // Once the list holds anything, later calls skip the registrations and return the list as
        // it is.
        if (cgDeployedModules == null || cgDeployedModules.isEmpty()) {
            CGDeploymentUtil.registerCGDeployedModules(CGUsageInConfigUtil.getInstance());
            CGDeploymentUtil.registerCGDeployedModules(PatchCGDeployments.getInstance());
            CGDeploymentUtil.registerCGDeployedModules(CGUsageInSDUtil.getInstance());
            CGDeployments invCGDeployments = new InvCGDeployments();
            CGDeploymentUtil.registerCGDeployedModules(invCGDeployments);
            CGDeploymentUtil.registerCGDeployedModules(ToolsCGDeployments.getInstance());
            CGDeploymentUtil.registerCGDeployedModules(SecurityCgDeploymentImpl.getInstance());
        }
        return cgDeployedModules;
    }

    public static void registerCGDeployedModules(CGDeployments deployedModule) {
        cgDeployedModules.add(deployedModule);
    }

    /**
     * Unlike registration this is an instance method; List.remove drops the first equal element
     * and leaves the list unchanged if none matches.
     */
    public void deRegisterCGDeployedModules(CGDeployments deployedModule) {
        cgDeployedModules.remove(deployedModule);
    }
}

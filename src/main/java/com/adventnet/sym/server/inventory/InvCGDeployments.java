package com.adventnet.sym.server.inventory;

import com.me.devicemanagement.framework.server.customgroup.CGDeployments;

/**
 * Inventory's use of custom groups, registered by CGDeploymentUtil.getAllModules().
 */
public class InvCGDeployments implements CGDeployments {}

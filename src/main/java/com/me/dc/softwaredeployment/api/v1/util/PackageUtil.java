package com.me.dc.softwaredeployment.api.v1.util;

import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Software package helpers.
 */
public class PackageUtil {

    /**
     * Whether package creation is restricted to users holding SW_PackageCreate (SyM parameter
     * SW_PACKAGE_CREATION_RESTRICTED "true"); off when the parameter is missing.
     */
    public static boolean getRestriction() {
        return Boolean.parseBoolean(SyMUtil.getSyMParameter("SW_PACKAGE_CREATION_RESTRICTED"));
    }
}

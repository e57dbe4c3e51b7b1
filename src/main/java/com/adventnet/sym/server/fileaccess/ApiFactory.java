package com.adventnet.sym.server.fileaccess;

import com.adventnet.persistence.Persistence;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccessAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessAPI;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * The server's access to files, the cache and the patch (EPM) database, handed on to the
 * framework's API registry.
 */
public class ApiFactory {

    public static FileAccessAPI getFileAccessAPI() {
        return ApiFactoryProvider.getFileAccessAPI();
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return ApiFactoryProvider.getCacheAccessAPI();
    }

    /** The patch data lives in the server's own database. */
    public static Persistence getEPMPersistence() {
        return SyMUtil.getPersistence();
    }

    /** Mobile device management comes with the endpoint management product only. */
    public static boolean isMDMApplicableProduct() {
        return CustomerInfoUtil.isDC();
    }
}

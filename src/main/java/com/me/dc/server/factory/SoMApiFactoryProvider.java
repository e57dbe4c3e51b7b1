package com.me.dc.server.factory;

import com.adventnet.sym.server.deploy.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Registry of the SoM (scope of management) module's implementations, by the keys of
 * conf/api-factory.properties.
 */
public class SoMApiFactoryProvider extends ApiFactoryProvider {

    /** The agents' meta data: parameters, per-domain and master meta data files. */
    public static DCMetaDataUtil getDcMetaDataAPI() {
        return (DCMetaDataUtil) getImplClassInstance("SOM_DC_META_DATA_API_CLASS");
    }

    public static SoMDependenciesApi getSoMDependenciesApi() {
        return (SoMDependenciesApi) getImplClassInstance("SOM_DEPENDENCIES_API_CLASS");
    }

    public static ConfigDependenciesApi getConfigDependenciesApi() {
        return (ConfigDependenciesApi) getImplClassInstance("SOM_CONFIG_DEPENDENCIES_API_CLASS");
    }

    public static PatchDependenciesApi getPatchDependenciesApi() {
        return (PatchDependenciesApi) getImplClassInstance("SOM_PATCH_DEPENDENCIES_API_CLASS");
    }

    public static METrackApi getMETrackApi() {
        return (METrackApi) getImplClassInstance("SOM_METRACK_API_CLASS");
    }
}

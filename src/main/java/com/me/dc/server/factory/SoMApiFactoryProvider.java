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

    public static IdpsAPI getIdpsAPI() {
        return (IdpsAPI) getImplClassInstance("SOM_IDPS_API_CLASS");
    }

    public static IntegrationDependenciesApi getIntegrationDependenciesApi() {
        return (IntegrationDependenciesApi) getImplClassInstance("SOM_INTEGRATION_DEPENDENCIES_API_CLASS");
    }

    public static MSPDependenciesAPI getMSPDependenciesAPI() {
        return (MSPDependenciesAPI) getImplClassInstance("SOM_MSP_DEPENDENCIES_API_CLASS");
    }

    /** What the security add-ons (data leak prevention, application and device control) use of the server. */
    public static DLPMetaDataApi getDLPMetaDataApi() {
        return (DLPMetaDataApi) getImplClassInstance("SOM_DLP_META_DATA_API_CLASS");
    }

    /** What the BitLocker management module uses of the server. */
    public static BLMMetaDataApi getBLMMetaDataApi() {
        return (BLMMetaDataApi) getImplClassInstance("SOM_BLM_META_DATA_API_CLASS");
    }

    /** Server utilities for the modules outside the server core. */
    public static SyMUtilApi getSyMUtilApi() {
        return (SyMUtilApi) getImplClassInstance("SOM_SYMUTIL_API_CLASS");
    }
}

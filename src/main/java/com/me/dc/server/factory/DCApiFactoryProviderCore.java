package com.me.dc.server.factory;

import com.adventnet.sym.webclient.admin.customcolumn.DCCustomColumnHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Base of DCApiFactoryProvider: the framework registry, whose getImplClassInstance hands out the
 * class registered under a key in conf/api-factory.properties.
 */
public class DCApiFactoryProviderCore extends ApiFactoryProvider {

    public static NotificationServiceAPI getNotificationServiceAPI() {
        return (NotificationServiceAPI) getImplClassInstance("DC_NOTIFICATION_SERVICE_API_CLASS");
    }

    public static DCSoMApi getDCSoMApi() {
        return (DCSoMApi) getImplClassInstance("DC_SOM_API_CLASS");
    }

    /** None in the build (the directory layer is not in it): callers treat the domain controller as unreachable. */
    public static DCADAccessAPI getDCADAccessAPI() {
        return (DCADAccessAPI) getImplClassInstance("DC_AD_ACCESS_API_CLASS");
    }

    public static DCCustomColumnHandler getDCCustomColumnHandler() {
        return (DCCustomColumnHandler) getImplClassInstance("DC_CUSTOM_COLUMN_HANDLER_CLASS");
    }

    /** The mobile device management side of modern management (computerListener, licenseListener ...). */
    public static DCModernMgmtAPI getDCModernMgmtAPI() {
        return (DCModernMgmtAPI) getImplClassInstance("DC_MODERN_MGMT_API_CLASS");
    }

    /** The OS deployment add-on's unified-management counts (its stand-in: the add-on is not in the build). */
    public static ModernManagementUtilAPI getModernManagementUtilAPI() {
        return (ModernManagementUtilAPI) getImplClassInstance("DC_MODERN_MGMT_UTIL_API_CLASS");
    }
}

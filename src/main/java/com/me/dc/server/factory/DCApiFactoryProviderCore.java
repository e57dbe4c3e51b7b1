package com.me.dc.server.factory;

import com.adventnet.sym.webclient.admin.customcolumn.DCCustomColumnHandler;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Base of DCApiFactoryProvider: the framework registry, whose getImplClassInstance hands out the
 * class registered under a key in conf/api-factory.properties.
 */
public class DCApiFactoryProviderCore extends ApiFactoryProvider {

    public static DCCustomColumnHandler getDCCustomColumnHandler() {
        return (DCCustomColumnHandler) getImplClassInstance("DC_CUSTOM_COLUMN_HANDLER_CLASS");
    }
}

package com.me.dc.server.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Base of DCApiFactoryProvider: the framework registry, whose getImplClassInstance hands out the
 * class registered under a key in conf/api-factory.properties.
 */
public class DCApiFactoryProviderCore extends ApiFactoryProvider {
}

package com.me.dmj.core.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * The REST framework's part of the API registry: the one implementation registered under a key
 * (DmFactoryKeys).
 */
public class DmFactoryProvider extends ApiFactoryProvider {

    public static Object getSingleImplClassInstance(String key) {
        return getImplClassInstance(key);
    }
}

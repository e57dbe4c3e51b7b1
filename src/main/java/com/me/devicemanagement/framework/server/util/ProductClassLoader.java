package com.me.devicemanagement.framework.server.util;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Product classes registered under a key of the API registry (conf/api-factory.properties); a
 * key with several implementations lists them separated by commas.
 */
public class ProductClassLoader {

    /** The class names registered under the key, in their order; null when none is. */
    public static String[] getMultiImplProductClass(String key) {
        String classNames = ApiFactoryProvider.getImplClassName(key);
        return classNames == null || classNames.trim().isEmpty() ? null : classNames.trim().split("\\s*,\\s*");
    }
}

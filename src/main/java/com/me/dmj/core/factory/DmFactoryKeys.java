package com.me.dmj.core.factory;

/**
 * Keys of the REST framework's implementations in the API registry (conf/api-factory.properties).
 */
public class DmFactoryKeys {
    public static final String UTIL_API = "DMJ_UTIL_API_CLASS";
}

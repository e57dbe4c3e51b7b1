package com.me.devicemanagement.onpremise.server.factory;

/**
 * The API registry of the on-premise server: the framework's getters, with the on-premise ones
 * registered in conf/api-factory.properties like them.
 */
public class ApiFactoryProvider extends com.me.devicemanagement.framework.server.factory.ApiFactoryProvider {
}

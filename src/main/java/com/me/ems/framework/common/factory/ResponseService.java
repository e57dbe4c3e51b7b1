package com.me.ems.framework.common.factory;

/**
 * Shapes REST API responses. ResponseFactoryProvider picks the implementation by server role and loads it by class name.
 */
public interface ResponseService {
}

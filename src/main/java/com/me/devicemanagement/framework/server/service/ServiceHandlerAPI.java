package com.me.devicemanagement.framework.server.service;

/**
 * The deployment-specific work of a service (on-premise or cloud), loaded by class name.
 */
public interface ServiceHandlerAPI {

    void initialize();

    void synchronousInitiate() throws Exception;

    void asynchronousInitiate() throws Exception;

    void destroy() throws Exception;
}

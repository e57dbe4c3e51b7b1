package com.me.dc.tools.factory;

/**
 * The remote-control session handler of the server role, handed out by
 * ToolsFactoryProvider.getRDSHandlerImpl().
 */
public interface RDSHandlerInterface {
}

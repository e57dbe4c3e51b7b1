package com.me.dc.tools.factory;

/**
 * The common tools services of the server role, handed out by ToolsFactoryProvider.getToolsImpl().
 */
public interface ToolsInterface {
}

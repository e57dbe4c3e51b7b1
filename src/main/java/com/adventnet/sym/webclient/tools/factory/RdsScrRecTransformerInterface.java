package com.adventnet.sym.webclient.tools.factory;

/**
 * The RDS screen-recording transformer of a server role, chosen by ToolsFactoryProvider.
 */
public interface RdsScrRecTransformerInterface {
}

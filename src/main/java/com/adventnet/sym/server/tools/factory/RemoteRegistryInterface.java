package com.adventnet.sym.server.tools.factory;

/**
 * The remote registry handler of a server role, chosen by ToolsActionFactory.
 */
public interface RemoteRegistryInterface {
}

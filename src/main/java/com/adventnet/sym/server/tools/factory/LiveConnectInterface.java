package com.adventnet.sym.server.tools.factory;

/**
 * The live connect handler of a server role, chosen by ToolsActionFactory.
 */
public interface LiveConnectInterface {
}

package com.adventnet.sym.webclient.tools.factory;

/**
 * The remote desktop handler of a server role, chosen by ToolsFactoryProvider.
 */
public interface RemoteDesktopInterface {
}

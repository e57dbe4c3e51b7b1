package com.adventnet.sym.server.tools.factory;

/**
 * The RDS shadow user session handler of a server role, chosen by ToolsActionFactory.
 */
public interface RDSShadowUserSesInterface {
}

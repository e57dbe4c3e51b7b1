package com.adventnet.sym.server.tools.standalone.registry;

import com.adventnet.sym.server.tools.factory.RemoteRegistryInterface;

/**
 * The remote registry handler of a standalone server.
 */
public class RemoteRegistryImpl implements RemoteRegistryInterface {
}

package com.adventnet.sym.server.patch.epm;

/**
 * The patch-data access bean, looked up by name in the bean registry.
 */
public interface EPMDataAccess {
}

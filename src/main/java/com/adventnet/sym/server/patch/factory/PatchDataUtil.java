package com.adventnet.sym.server.patch.factory;

/**
 * Patch data of the server role (summary server or not); the factory picks the implementation.
 */
public interface PatchDataUtil {
}

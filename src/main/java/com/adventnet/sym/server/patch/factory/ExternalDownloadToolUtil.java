package com.adventnet.sym.server.patch.factory;

/**
 * The external download tool of the server role; the factory picks the implementation.
 */
public interface ExternalDownloadToolUtil {
}

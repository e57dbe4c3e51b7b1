package com.adventnet.sym.server.factory;

/**
 * Compliance scan helpers, handed out by DCApiFactoryProvider.getComplianceScanUtilAPI().
 */
public interface DCComplianceScanUtilAPI {
}

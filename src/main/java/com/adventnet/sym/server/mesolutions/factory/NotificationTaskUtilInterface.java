package com.adventnet.sym.server.mesolutions.factory;

/**
 * The collection-status notification util of a server role, chosen by IntegFactoryProvider.
 */
public interface NotificationTaskUtilInterface {

    boolean isSDPServerRunning(String urlStr) throws Exception;
}

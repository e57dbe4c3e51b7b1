package com.adventnet.sym.server.mesolutions.factory;

/**
 * The help-desk API integration util of a server role, chosen by IntegFactoryProvider.
 */
public interface SDPAPIIntegInterface {
}

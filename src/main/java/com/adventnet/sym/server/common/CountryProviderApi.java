package com.adventnet.sym.server.common;

/**
 * Country list provider, handed out by DCApiFactoryProvider.getCountryProviderApi().
 */
public interface CountryProviderApi {
}

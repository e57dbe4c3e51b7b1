package com.me.dcop.license.factory;

/**
 * Type of the licence service that LicenseOpFactoryProvider loads by name for the deployment (standalone/summary/probe).
 */
public interface LicenseOpService {
}

package com.me.devicemanagement.onpremise.server.settings.nat;

import java.util.HashMap;
import java.util.Map;

/**
 * The product's part of the NAT settings (ApiFactoryProvider.getNATSettingsAPIHandler()): the saved
 * values as the REST API shows them, and a submitted setting checked and turned into the values
 * NATHandler saves.
 */
public interface NATSettingsAPI {
    Map getNATPortDetails(HashMap natPortDetails) throws Exception;

    Map checkPortAvailability(Map natDetails) throws Exception;
}

package com.me.devicemanagement.framework.server.components;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * An agent component that is upgraded version by version: its details as the customers have it,
 * its latest details, and the upgrade to given details.
 */
public interface ComponentVersionsAPI {

    Logger logger = Logger.getLogger("ComponentUpgradeLogger");

    Boolean upgrade(HashMap<String, String> componentDetails);

    HashMap<String, String> getCustomerComponentDetails();

    HashMap<String, String> getLatestComponentDetails();
}

/*
 * Singleton registry mapping component names to ComponentVersionsAPI handlers for components that
 * support more than one version; registering a name again replaces the earlier handler, and each
 * registration is logged.
 */
package com.me.devicemanagement.framework.server.components;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The agent components that support more than one version, by component name.
 */
public class ComponentUpgrade {
    private static final Logger LOGGER = Logger.getLogger("ComponentUpgradeLogger");
    private static ComponentUpgrade componentUpgrade = null;
    /**
     * The concurrent map lets registrations come from several threads without extra locking; a
     * null name or handler throws NullPointerException.
     */
    private final Map<String, ComponentVersionsAPI> multiVersionSupportComponents = new ConcurrentHashMap<String, ComponentVersionsAPI>();

    public static synchronized ComponentUpgrade getInstance() {
        if (componentUpgrade == null) {
            componentUpgrade = new ComponentUpgrade();
        }
        return componentUpgrade;
    }

    public void setMultiVersionSupportComponents(String componentName, ComponentVersionsAPI component) {
        multiVersionSupportComponents.put(componentName, component);
        LOGGER.log(Level.INFO, "Multi-version component registered: {0}", componentName);
    }
}

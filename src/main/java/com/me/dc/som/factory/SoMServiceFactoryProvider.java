package com.me.dc.som.factory;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

/**
 * Scope of management services, each the class registered under its key in
 * conf/api-factory.properties.
 */
public class SoMServiceFactoryProvider extends ApiFactoryProvider {
    private static AgentSettingsService agentSettingsService = null;

    public static AgentSettingsService getAgentSettingsService() {
        if (agentSettingsService == null) {
            agentSettingsService = (AgentSettingsService) getImplClassInstance("SOM_AGENT_SETTINGS_SERVICE_CLASS");
        }
        return agentSettingsService;
    }
}

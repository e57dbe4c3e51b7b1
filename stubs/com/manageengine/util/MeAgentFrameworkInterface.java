package com.manageengine.util;

/*
 * Stand-in for the agent framework's provisioning hooks (com.manageengine.util): what the server
 * does before and after the agent framework is provisioned.
 */
public interface MeAgentFrameworkInterface {

    void preProvisioningService();

    void postProvisioningService();
}

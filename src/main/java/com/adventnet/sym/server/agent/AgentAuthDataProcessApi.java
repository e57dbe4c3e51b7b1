package com.adventnet.sym.server.agent;

/**
 * Processes the authentication data that an agent posts with its status update; the
 * implementation is registered under DC_AGENT_AUTH_INFO_PROCESSOR_CLASS.
 */
public interface AgentAuthDataProcessApi {
    void addOrUpdateAuthInfo(long resourceId, int authType);
}

package com.me.dcop.uac.filters;

import com.me.ems.onpremise.common.authentication.AgentUnifiedAuthenticationHandler;

/**
 * Authenticates the requests of the Linux and Mac agents, by the same keys as the other agents.
 */
public class UnixAgentUnifiedAuthenticationHandler extends AgentUnifiedAuthenticationHandler {
}

package com.me.dcop.integration.api.v1.controller;

/**
 * The on-premise integrations' API key REST resource, in the integrations' controller set
 * (IntegrationOPJerseyControllers); the first commit gives it no call.
 */
public class APIKeyGeneratorController {
}

package com.me.dcop.integration.api.v1.controller;

/**
 * The on-premise integrations' API key REST resource, in the integrations' controller set
 * (IntegrationOPJerseyControllers); this server holds none of its resource methods.
 */
public class APIKeyGeneratorController {
}

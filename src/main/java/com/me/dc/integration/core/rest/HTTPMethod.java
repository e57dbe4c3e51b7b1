package com.me.dc.integration.core.rest;

/**
 * The HTTP methods the integrations' REST clients send.
 */
public enum HTTPMethod {
    GET, POST, PUT, PATCH, DELETE
}

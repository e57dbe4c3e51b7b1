package com.me.devicemanagement.onpremise.server.scalability.debug.api.v1.pojo;

/**
 * What a debugger reports back.
 */
public class DebugResult {
}

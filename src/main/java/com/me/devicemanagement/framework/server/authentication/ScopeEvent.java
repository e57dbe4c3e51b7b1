package com.me.devicemanagement.framework.server.authentication;

/**
 * The technicians whose managed computers changed.
 */
public class ScopeEvent {
    public long[] loginIds;
}

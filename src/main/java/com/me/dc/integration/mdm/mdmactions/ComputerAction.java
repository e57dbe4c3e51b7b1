package com.me.dc.integration.mdm.mdmactions;

/**
 * What a call to the modern management side's computer listener asks of it.
 */
public enum ComputerAction {
    /** A computer's enrollment status reported by its agent. */
    ADD_OR_UPDATE_STATUS,
    /** The enrollment profile of a Mac computer. */
    GET_MAC_MOBILE_CONFIG,
    /** Managed computers able to enroll in modern management (a Windows computer and its one-time password). */
    MODERN_MGMT_CAPABLE_RESOURCE_MANAGED
}

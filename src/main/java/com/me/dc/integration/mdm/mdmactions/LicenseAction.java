package com.me.dc.integration.mdm.mdmactions;

/**
 * What a licence listener of the modern management integration is asked to do.
 */
public enum LicenseAction {
    GET_USAGE_DETAILS
}

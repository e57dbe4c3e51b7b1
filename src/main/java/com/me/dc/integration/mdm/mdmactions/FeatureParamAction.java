package com.me.dc.integration.mdm.mdmactions;

/**
 * What a call to the modern management side's feature-parameter listener asks of it (no file
 * names an action).
 */
public enum FeatureParamAction {
}

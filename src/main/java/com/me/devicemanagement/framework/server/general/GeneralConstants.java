/*
 * Holds fixed string values for product code, plugin and jump-to flags, SDP build number keys and
 * a plugin update link.
 */
package com.me.devicemanagement.framework.server.general;

public interface GeneralConstants{
	public static final String DCPRODUCTCODE = "productcode";
	public static final String IS_PLUGIN = "isPlugin";
	public static final String UPDATE_URL = "http://www.vendor.example/products/service-desk/desktop-central-plugin.html?sdp-download";
	public static final String FROM_JUMP_TO = "jumpto";
	/**
	 * The flag is the text "true", so it is compared as a string rather than parsed as a boolean.
	 */
	public static final String FROM_JUMP_TO_TRUE = "true";
	public static final String SDP_BUILD_NUMBER = "SDP_BUILD_NUMBER";
	public static final String INTEGRATED_SDP_BUILD = "INTEGRATED_SDP_BUILD_NUMBER";
}

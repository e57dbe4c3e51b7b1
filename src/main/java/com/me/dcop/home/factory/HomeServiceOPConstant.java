/*
 * Holds the fully qualified class names of the home service implementations, one per server role,
 * which HomeServiceOPFactoryProvider loads by reflection.
 */
package com.me.dcop.home.factory;

public class HomeServiceOPConstant {

	public static final String PS_HOME_SERVICE = "com.me.dcop.home.summaryserver.probe.api.v1.service.PSHomeServiceImpl";
	public static final String SS_HOME_SERVICE = "com.me.dcop.home.summaryserver.summary.api.v1.service.SSHomeServiceImpl";
	public static final String DC_HOME_SERVICE = "com.me.dcop.home.api.v1.service.HomeServiceImpl";
	
}

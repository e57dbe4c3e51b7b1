/*
 * Lazily creates and caches one HomeService, choosing its implementation by server role: probe is
 * checked first, then summary, and anything else gets the default. The object is built by
 * reflection from the class names in HomeServiceOPConstant and kept in a static field, so later
 * calls return the same instance.
 */
package com.me.dcop.home.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HomeServiceOPFactoryProvider {
	static Logger logger = Logger.getLogger(HomeServiceOPFactoryProvider.class.getName());
	private static HomeService homeService = null;
	
	public static HomeService getHomeService() {
		try {
			if(homeService == null) {
				if(SyMUtil.isProbeServer()) {
					homeService = (HomeService) Class.forName(HomeServiceOPConstant.PS_HOME_SERVICE).newInstance();
				} else if(SyMUtil.isSummaryServer()) {
					homeService = (HomeService) Class.forName(HomeServiceOPConstant.SS_HOME_SERVICE).newInstance();
				} else {
					homeService = (HomeService) Class.forName(HomeServiceOPConstant.DC_HOME_SERVICE).newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
			// A failed load is only logged, so the field stays null, null is returned, and the
			// next call tries again.
			logger.log(Level.SEVERE, "Exception in getting HomeServiceObject", ex);
		}
		
		return homeService;
	}
}

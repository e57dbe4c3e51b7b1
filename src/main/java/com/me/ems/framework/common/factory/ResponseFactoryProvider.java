/*
 * Supplies one cached ResponseService, chosen on first use by reflection: the summaryserver
 * implementation on non-standalone servers and the api.filters implementation on standalone ones.
 */
package com.me.ems.framework.common.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResponseFactoryProvider {
	static Logger logger = Logger.getLogger(ResponseFactoryProvider.class.getName());
	private static ResponseService responseService = null;
	
	public static ResponseService getResponseService(){
		try{
			if(responseService == null){
				if (!SyMUtil.isStandaloneServer()) {
					responseService = (ResponseService)Class.forName("com.me.ems.framework.common.summaryserver.service.ResponseServiceImpl").newInstance();
				} 
				else {
					responseService = (ResponseService)Class.forName("com.me.ems.framework.common.api.filters.ResponseServiceImpl").newInstance();
				}
			}
		}
		catch(ClassNotFoundException | IllegalAccessException | InstantiationException e){
			// After a logged failure the method returns null and leaves the field null, so the
			// next call retries.
			logger.log(Level.SEVERE,"Exception in getting ResponseService",e);
		}
		return responseService;
	}

}

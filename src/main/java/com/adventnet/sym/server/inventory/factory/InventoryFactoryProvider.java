/*
 * Chooses an implementation class by server role and loads it by name, for SDP inventory posting
 * and for inventory summary generation. The posting object is created once and cached in a static
 * field. Its class is picked in this order: probe server, then summary server, otherwise
 * standalone. The summary generator is built fresh on each call, using the summary-server class on
 * a summary server and the default class everywhere else.
 */
package com.adventnet.sym.server.inventory.factory;

import com.adventnet.sym.server.inventory.InvSummaryGenerator;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InventoryFactoryProvider {

	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	/**
	 * Set by the first load that succeeds and then returned to every later caller. If loading
	 * fails it stays null and the load is tried again on the next call.
	 */
	private static ISDPInvDataPost isdpInvDataPost = null;
	public static ISDPInvDataPost getSDPInvDataPostObject() {

		try {
			if (isdpInvDataPost == null) {
				if (SyMUtil.isProbeServer()) {
					isdpInvDataPost = (ISDPInvDataPost) Class.forName("com.adventnet.sym.server.inventory.summaryserver.probe.SDPInvDataPostImpl").newInstance();

				} else if (SyMUtil.isSummaryServer()) {
					isdpInvDataPost = (ISDPInvDataPost) Class.forName("com.adventnet.sym.server.inventory.summaryserver.summary.SDPInvDataPostImpl").newInstance();
				} else {
					isdpInvDataPost = (ISDPInvDataPost) Class.forName("com.adventnet.sym.server.inventory.standalone.SDPInvDataPostImpl").newInstance();
				}
			}
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
			logger.log(Level.SEVERE, "Exception in getting getSDPInvDataPostObject", e);
		}

		return isdpInvDataPost;
	}
	
	/**
	 * Builds a new instance on every call. Any failure returns null, and the exception is
	 * passed to the log.
	 */
	public static InvSummaryGenerator getAPIForSummaryGeneration() { 
		InvSummaryGenerator instance = null;
		try {
			// Only the summary-server role gets the summary-specific class. Probe and standalone
			// servers both fall through to the default generator.
			if (SyMUtil.isSummaryServer()) { 
				instance = (InvSummaryGenerator) Class
						.forName(
								"com.adventnet.sym.server.inventory.summaryserver.summary.InvSummaryGenerator")
						.newInstance();
			} else {
				instance = (InvSummaryGenerator) Class
						.forName(
								"com.adventnet.sym.server.inventory.InvSummaryGenerator")
						.newInstance();
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while getting instance for Inventory Summary Generation", ex);
		}
		return instance;
	}

}

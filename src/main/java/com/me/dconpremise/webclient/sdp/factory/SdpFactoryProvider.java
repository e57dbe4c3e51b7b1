/*
 * Lazily creates and caches one instance each of three handler types, picking the implementation
 * class by server role: summary server, then probe server, otherwise standalone. Each getter
 * checks its static field, loads the chosen class by name with reflection on the first call, and
 * returns the same cached instance on later calls. If loading fails, the exception is logged and
 * the field stays null, so that getter returns null and tries again on its next call.
 */
package com.me.dconpremise.webclient.sdp.factory;

import com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SdpFactoryProvider {

	private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	/**
	 * Cached instances, each set by its own getter on the first successful load and then shared by
	 * every caller through the static field.
	 */
	private static SDPDCRequestHandlerInterface sdpDCReqInterface = null;
	private static DCRequestHandlerInterface dcReqInterface=null;
	private static DCRequestHandlerUtil dcRequestHandlerUtil = null;

	public static SDPDCRequestHandlerInterface getSdpDCRequestHandler() {
		try {
			if (sdpDCReqInterface == null) {
					// The summary role is checked before the probe role, and any other role falls
					// back to the standalone implementation.
					if (SyMUtil.isSummaryServer()) {
						sdpDCReqInterface = (SDPDCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.summary.SummarySDPDCRequestHandler").newInstance();
					} else if (SyMUtil.isProbeServer()) {
						sdpDCReqInterface = (SDPDCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.probe.ProbeSDPDCRequestHandler").newInstance();
					} 
				else {
					sdpDCReqInterface=(SDPDCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.standalone.SDPDCRequestHandler").newInstance();
				}
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
			// Only reflection failures are caught here; the field stays null, so the method
			// returns null.
			logger.log(Level.SEVERE, "Exception in getting getSdpDCRequestHandler", ex);
		}
		return sdpDCReqInterface;
	}
	public static DCRequestHandlerInterface getDCRequestHandler() {
		try {
			if (dcReqInterface == null) {
					if (SyMUtil.isSummaryServer()) {
						dcReqInterface = (DCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.summary.SummaryDCRequestHandler").newInstance();
					} else if (SyMUtil.isProbeServer()) {
						dcReqInterface = (DCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.probe.ProbeDCRequestHandler").newInstance();
					}
				else {
					dcReqInterface=(DCRequestHandlerInterface) Class.forName("com.me.dconpremise.webclient.sdp.standalone.DCRequestHandler").newInstance();
				}
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
			logger.log(Level.SEVERE, "Exception in getting getDCRequestHandler", ex);
		}
		return dcReqInterface;
	}
	
	/**
	 * The standalone fallback loads DCRequestHandlerUtil itself, and the role-specific classes
	 * must be castable to it because a ClassCastException is not among the caught exceptions.
	 */
	public static DCRequestHandlerUtil getDCRequestHandlerUtil() {
		try {
			if (dcRequestHandlerUtil == null) {
					if (SyMUtil.isSummaryServer()) {
						dcRequestHandlerUtil = (DCRequestHandlerUtil) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.summary.util.SummaryDCRequestHandlerUtil").newInstance();
					} else if (SyMUtil.isProbeServer()) {
						dcRequestHandlerUtil = (DCRequestHandlerUtil) Class.forName("com.me.dconpremise.webclient.sdp.summaryserver.probe.util.ProbeDCRequestHandlerUtil").newInstance();
					} 
				else {
					dcRequestHandlerUtil=(DCRequestHandlerUtil) Class.forName("com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil").newInstance();
				}
			}
		} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
			logger.log(Level.SEVERE, "Exception in getting getDCRequestHandlerUtil", ex);
		}
		return dcRequestHandlerUtil;
	}
}

/*
 * Implements SyMUtilApi by passing each call straight to static helpers in SyMUtil, SYMReportUtil
 * or SYMClientUtil, with the same arguments. Return values and checked exceptions come back
 * unchanged. The class holds no state of its own, so calls may be made in any order.
 */
package com.adventnet.sym.server.util;

import com.adventnet.client.components.web.TransformerContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.sym.webclient.common.SYMClientUtil;
import com.adventnet.sym.webclient.reports.SYMReportUtil;
import com.me.dc.server.factory.SyMUtilApi;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class SyMUtilApiImpl implements SyMUtilApi {

	public void addOrUpdateDCServerInfo(Properties customerInfoProps) {
		SyMUtil.addOrUpdateDCServerInfo(customerInfoProps);
	}

	public String getCurrentMethodName() {
		return SyMUtil.getCurrentMethodName();
	}

	public String fillgaps(String strVal, int gaplen) {
		return SyMUtil.fillgaps(strVal, gaplen);
	}

	public void dataPopulationFileHandling(String dcFileLocation,
			String append1, String append2, String customerMessage) {

		SyMUtil.dataPopulationFileHandling(dcFileLocation, append1, append2,
				customerMessage);
	}

	public Long getManagedDeviceID(Long resourceId) throws DataAccessException {
		return SyMUtil.getManagedDeviceID(resourceId);
	}

	public String getServerOS() throws Exception {
		return SyMUtil.getServerOS();
	}

	/**
	 * This getter is served by the report helper rather than SyMUtil, unlike the server-info
	 * methods above it.
	 */
	public String getServerNATURL() {
		return SYMReportUtil.getServerNATURL();
	}

	/**
	 * Delegates to the web-client helper; any effect on the message is entirely up to
	 * SYMClientUtil.
	 */
	public void hideOrUnhideIPchangeMsg() {
		SYMClientUtil.hideOrUnhideIPchangeMsg();
	}

	public void renderResourceActionEmber(TransformerContext tableContext,
			HashMap col1map, Object value, String id, JSONObject jsonobject)
			throws Exception {
		SYMClientUtil.renderResourceActionEmber(tableContext, col1map, value,
				id, jsonobject);
	}

	/**
	 * The port pair is forwarded as given, and the int result is returned without any
	 * interpretation here.
	 */
	public int getFirewallAndDCOMSettings(int port, int securePort)
			throws SyMException {
		return SYMClientUtil.getFirewallAndDCOMSettings(port, securePort);
	}
}

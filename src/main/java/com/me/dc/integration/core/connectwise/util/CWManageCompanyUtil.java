/*
 * Fetches one page of company records from the remote REST service, leaving out deleted companies
 * and any IDs the caller lists. The query method is static and builds its own request object on
 * each call, so callers share no request state and need no instance.
 */
package com.me.dc.integration.core.connectwise.util;

import com.me.dc.integration.core.connectwise.rest.CWCondition;
import com.me.dc.integration.core.connectwise.rest.CWRestAPI;
import com.me.dc.integration.core.rest.RestAPIUtil;

import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

public class CWManageCompanyUtil {
	/**
	 * Built by the static initializer when the class loads, so getInstance normally returns this
	 * same object.
	 */
	private static CWManageCompanyUtil cwManageCompanyUtil = null;

	static {
		getInstance();
	}

	private CWManageCompanyUtil() {
	}

	public static CWManageCompanyUtil getInstance() {
		if (cwManageCompanyUtil == null) {
			cwManageCompanyUtil = new CWManageCompanyUtil();
		}
		return cwManageCompanyUtil;
	}

	public static JSONObject getCompaniesExcluding(List excludedCompanyIds, int pageNo) throws Exception {
		Properties queryParams = new Properties();
		queryParams.put("pageSize", "1000");
		queryParams.put("page", String.valueOf(pageNo));
		CWRestAPI cwRestAPI = new CWRestAPI();
		// A null or empty list adds no NOT_IN filter, so the page covers every company not flagged
		// deleted.
		if (excludedCompanyIds != null && !excludedCompanyIds.isEmpty()) {
			cwRestAPI.addCondition(CWCondition.NOT_IN, "id", excludedCompanyIds);
		}
		cwRestAPI.setApiURL("/company/companies");
		cwRestAPI.addCondition(CWCondition.EQUALS, "deletedFlag", false);
		cwRestAPI.setQueryParams(queryParams);
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
}

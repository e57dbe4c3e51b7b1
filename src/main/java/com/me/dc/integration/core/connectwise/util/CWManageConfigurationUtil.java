/*
 * Wraps create, read, update and filtered-search calls for configuration records, plus a lookup of
 * one configuration status, on the remote REST service. Each method builds a fresh request object,
 * sets its URL, method, headers and body, runs executeRequest and then turns the request into a
 * JSONObject through RestAPIUtil. No request state is shared between calls. A single instance is
 * built when the class loads and returned by getInstance.
 */
package com.me.dc.integration.core.connectwise.util;

import com.me.dc.integration.core.connectwise.rest.CWCondition;
import com.me.dc.integration.core.connectwise.rest.CWRestAPI;
import com.me.dc.integration.core.rest.HTTPMethod;
import com.me.dc.integration.core.rest.RestAPIUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.json.JSONObject;

public class CWManageConfigurationUtil {
	private static CWManageConfigurationUtil cwManageConfigurationUtil = null;

	static {
		getInstance();
	}

	private CWManageConfigurationUtil() {
	}

	public static CWManageConfigurationUtil getInstance() {
		if (cwManageConfigurationUtil == null) {
			cwManageConfigurationUtil = new CWManageConfigurationUtil();
		}
		return cwManageConfigurationUtil;
	}

	public JSONObject createConfiguration(Properties configurationDetails) throws Exception {
		Properties headers = new Properties();
		headers.put("Content-Type", "application/json");
		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/company/configurations");
		cwRestAPI.setRequestMethod(HTTPMethod.POST);
		// Each entry in configurationDetails becomes one field of the JSON body.
		cwRestAPI.setPostData(new JSONObject(configurationDetails).toString());
		cwRestAPI.setHeaders(headers);
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
	
	public JSONObject getConfiguration(Long configurationID) throws Exception {
		CWRestAPI cwRestAPI = new CWRestAPI();
		// The ID is concatenated into the path, so a null ID yields
		// "/company/configurations/null".
		cwRestAPI.setApiURL("/company/configurations/"+configurationID);
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
	
	public JSONObject getConfigurationsByConditionExcluding( Map<String,Object> conditions, List<Long> excludedConfigurationIds) throws Exception {
		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/company/configurations");
		Properties queryParams = new Properties();
		// Each map entry becomes its own EQUALS condition, and all of them are added to the same
		// request.
		Iterator<Entry<String, Object>> itr = conditions.entrySet().iterator();
		while (itr.hasNext()) {
			Entry<String, Object> entry = itr.next();
			if (entry.getValue() instanceof String) {
				cwRestAPI.addCondition(CWCondition.EQUALS, entry.getKey(), entry.getValue().toString());
			} else {
				// Any value that is not a String is passed through toString and Long.parseLong. An
				// Integer 42 becomes 42L, but a value whose text is not a whole number, such as
				// Boolean true, throws NumberFormatException out of this method.
				cwRestAPI.addCondition(CWCondition.EQUALS, entry.getKey(), Long.parseLong(entry.getValue().toString()));
			}
		}
		// A null or empty exclusion list adds no NOT_IN filter on id.
		if (excludedConfigurationIds != null && !excludedConfigurationIds.isEmpty()) {
			cwRestAPI.addCondition(CWCondition.NOT_IN, "id", excludedConfigurationIds);
		}
		cwRestAPI.setQueryParams(queryParams);
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
	
	public JSONObject updateConfiguration(Long configurationID,
			Properties configurationDetails) throws Exception {
		Properties headers = new Properties();
		headers.put("Content-Type", "application/json");
		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/company/configurations/"+configurationID);
		// Sends PUT to the record's own URL, with the details serialized the same way as in
		// createConfiguration.
		cwRestAPI.setRequestMethod(HTTPMethod.PUT);
		cwRestAPI.setHeaders(headers);
		cwRestAPI.setPostData(new JSONObject(configurationDetails).toString());
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
	
	public JSONObject getConfigurationStatus(Long configurationStatusId) throws Exception {
		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/company/configurations/statuses/"+configurationStatusId);
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
}

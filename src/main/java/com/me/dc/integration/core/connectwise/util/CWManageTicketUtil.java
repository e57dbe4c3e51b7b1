/*
 * Creates service tickets and links existing configuration records to a ticket on the remote REST
 * service. Both methods build a fresh request object, POST a JSON body and return the result as a
 * JSONObject through RestAPIUtil. One instance is built when the class loads.
 */
package com.me.dc.integration.core.connectwise.util;

import com.me.dc.integration.core.connectwise.rest.CWRestAPI;
import com.me.dc.integration.core.rest.HTTPMethod;
import com.me.dc.integration.core.rest.RestAPIUtil;

import java.util.Properties;

import org.json.JSONObject;

public class CWManageTicketUtil {

	private static CWManageTicketUtil cwManageTicketUtil = null;

	static {
		getInstance();
	}

	private CWManageTicketUtil() {
	}

	public static CWManageTicketUtil getInstance() {
		if (cwManageTicketUtil == null) {
			cwManageTicketUtil = new CWManageTicketUtil();
		}
		return cwManageTicketUtil;
	}

	public JSONObject createTicket(Properties ticketProperties) {
		Properties headers = new Properties();
		headers.put("Content-Type", "application/json");
		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/service/tickets");
		cwRestAPI.setRequestMethod(HTTPMethod.POST);
		cwRestAPI.setHeaders(headers);
		// Each entry in ticketProperties becomes a top-level field of the JSON body.
		cwRestAPI.setPostData(new JSONObject(ticketProperties).toString());
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}

	public JSONObject addConfigurationToTicket(Long ticketID, Long configurationID) {
		Properties headers = new Properties();
		headers.put("Content-Type", "application/json");
		Properties params = new Properties();
		// The body is only {"id": configurationID}, which names the configuration to attach.
		params.put("id", configurationID);

		Properties pathParams = new Properties();
		// This key matches the {id} placeholder in the API URL set below. The ticket ID goes in
		// the path, while the configuration ID goes in the body.
		pathParams.put("id", ticketID);

		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/service/tickets/{id}/configurations");
		cwRestAPI.setRequestMethod(HTTPMethod.POST);
		cwRestAPI.setHeaders(headers);
		cwRestAPI.setPathParams(pathParams);
		cwRestAPI.setPostData(new JSONObject(params).toString());
		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}

}

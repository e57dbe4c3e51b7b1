/*
 * Uploads files to the documents endpoint of the remote REST service as a multipart form. The
 * recordType and recordId form fields tie the files to an existing record. A single instance is
 * built when the class loads. Each upload uses its own request object, and the result is returned
 * as a JSONObject through RestAPIUtil.
 */
package com.me.dc.integration.core.connectwise.util;

import com.me.dc.integration.core.connectwise.rest.CWRestAPI;
import com.me.dc.integration.core.rest.HTTPMethod;
import com.me.dc.integration.core.rest.RestAPIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class CWManageDocumentsUtil {
	private static CWManageDocumentsUtil cwManageDocumentsUtil = null;

	static {
		getInstance();
	}

	private CWManageDocumentsUtil() {
	}

	public static CWManageDocumentsUtil getInstance() {
		if (cwManageDocumentsUtil == null) {
			cwManageDocumentsUtil = new CWManageDocumentsUtil();
		}
		return cwManageDocumentsUtil;
	}

	public JSONObject uploadDocument(String recordID, String recordType, Map<String, File> fileParams) throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("recordType", recordType);
		params.put("recordId", recordID);
		Properties headers = new Properties();
		headers.put("Content-Type", "multipart/form-data");

		CWRestAPI cwRestAPI = new CWRestAPI();
		cwRestAPI.setApiURL("/system/documents");
		cwRestAPI.setRequestMethod(HTTPMethod.POST);
		cwRestAPI.setHeaders(headers);
		// The file map and the two record fields are set separately, so the request carries both
		// file parts and ordinary form fields.
		cwRestAPI.setMultipartFiles(fileParams);
		cwRestAPI.setMultipartParams(params);

		cwRestAPI.executeRequest();
		JSONObject response = RestAPIUtil.constructResponseMap(cwRestAPI);
		return response;
	}
}

/*
 * Checks a Jira server over REST for working credentials and for an installed add-on, and fetches
 * data from the SDPOD API. Each Jira check builds a URL from the base URL plus a path chosen by
 * installation type. It sends an authenticated GET, through a proxy when IntegrationDBUtil
 * supplies one, and returns the HTTP status. A 403 whose X-Seraph-LoginReason header reports
 * denied or failed authentication is replaced by 1040, and any exception is logged and turned into
 * 0. The SDPOD methods build their requests through SDPODIntegrationUtil and pass exceptions to
 * the caller.
 */
package com.me.dconpremise.integration.dc;

import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationOPHandler {
	private static Logger logger = Logger.getLogger(IntegrationOPHandler.class.getName());
	private static IntegrationOPHandler integOP=null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static IntegrationOPHandler getInstance() 
	{
		integOP= integOP ==null ? new IntegrationOPHandler():integOP;
		
		return integOP;
	}
	
	//Checks whether the Jira server url and the auth credentials are valid
	public int checkJiraServerStatus(String serverUrl, String encodedAuthKey, String installationType){
		// 0 is also the result for any exception, so a caller cannot tell a failed call apart from
		// a missing status.
		int code=0;
		try{
			
			String requestUri = serverUrl;
			// "server" uses REST API version 2 and "cloud" uses version 3; any other
			// installationType leaves requestUri as the bare serverUrl.
			if(installationType.equalsIgnoreCase("server")) {
				requestUri += "/rest/api/2/permissions";
				
			} else if(installationType.equalsIgnoreCase("cloud")) {
				requestUri += "/rest/api/3/permissions";
			}

			URLWrapper url = new URLWrapper(requestUri, true);
			HttpURLConnection httpURLConnection=null;
			
	        // When this is null, the connection below is opened directly.
	        Proxy proxy = IntegrationDBUtil.getProxy();
	        
			url.setDoInput(true);
			url.setDoOutput(true);
			url.setInstanceFollowRedirects(false);
			url.setRequestMethod("GET");
			url.setRequestProperty("charset", "utf-8");
			url.setRequestProperty("Authorization", encodedAuthKey);
	        url.setUseCaches(false);
			
			if(proxy != null){
	        	 httpURLConnection = url.openURLConnection(proxy);
	         }
			else{
				 httpURLConnection =  url.openURLConnection();
			}
			// getResponseCode sends the request, so every setting on url must be made before this
			// line.
			code=httpURLConnection.getResponseCode();
			// Only server installations get the login-reason check; cloud returns the raw 403.
			// String.valueOf turns a missing header into the text "null", so contains cannot throw
			// here.
			if(code == 403 && installationType.equalsIgnoreCase("server")) {
				String responseHeader = String.valueOf(httpURLConnection.getHeaderField("X-Seraph-LoginReason"));
				if(responseHeader.contains("AUTHENTICATION_DENIED") || responseHeader.contains("AUTHENTICATED_FAILED")) {
					code = 1040;
				}
			}
			return code;
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception occured while calling Jira API :",e);
			return 0;
		}
	}
	
	public int checkJiraAddOnInstalled(String serverUrl, String encodedAuthKey, Integer installation_type){
		int code=0;
		String addOnKey = null;
		// 0 selects the plugin REST path and key, and 1 selects the atlassian-connect path and
		// key; any other value leaves addOnKey null and requestUri as serverUrl.
		if(installation_type.intValue()==0) {
			addOnKey ="com.medc.jira.desktopcentral-key";
		}
		else if(installation_type.intValue()==1) {
			addOnKey ="com.medc.jira.desktopcentral";
		}
		try{
			
			String requestUri = serverUrl;
			if(installation_type.intValue()==0) {
				requestUri += "/rest/plugins/1.0/"+addOnKey;
			}
			else if(installation_type.intValue()==1) {
				requestUri += "/rest/atlassian-connect/1/addons/"+addOnKey;
			}

			URLWrapper url = new URLWrapper(requestUri, true);
			
			HttpURLConnection httpURLConnection=null;
			
	        Proxy proxy = IntegrationDBUtil.getProxy();
	         
			url.setDoInput(true);
			url.setDoOutput(true);
			url.setInstanceFollowRedirects(false);
			url.setRequestMethod("GET");
			url.setRequestProperty("charset", "utf-8");
			url.setRequestProperty("Authorization", encodedAuthKey);
	        url.setUseCaches(false);
	        
			if(proxy != null){
	        	 httpURLConnection = url.openURLConnection(proxy);
	         }
			else{
				 httpURLConnection =  url.openURLConnection();
			}
			code=httpURLConnection.getResponseCode();
			
			// Unlike checkJiraServerStatus, this maps a denied login to 1040 for every
			// installation type.
			if (code == 403) {
				String responseHeader = String.valueOf(httpURLConnection.getHeaderField("X-Seraph-LoginReason"));
				if (responseHeader.contains("AUTHENTICATION_DENIED") || responseHeader.contains("AUTHENTICATED_FAILED")) {
					code = 1040;
				}
			}
			return code;
		}catch(Exception e){
			logger.log(Level.WARNING,"Exception occured while checking in Addon is installed in Jira Server",e);
			return 0;
		}
	}
	
	/**
	 * Returns the body text on status 200 and otherwise the status as a string, such as "404", so
	 * callers must tell the two apart.
	 */
	public String getSDPODZipResponse(String zipId) throws Exception {
		String urlParams = "";
		String baseURL = SDPODIntegrationUtil.getInstance().getServiceDeskODBaseURL();
		String apiUrl = "/api/v3/zip_details/";
		apiUrl += zipId;
		urlParams = SDPODIntegrationUtil.getInstance().getSDPODURLParams("GET_DETAILS",apiUrl);
		// The text from getSDPODURLParams is appended directly to the base URL, so it must carry
		// the API path and any query.
		baseURL +=urlParams;

		URLWrapper urlWrapper =
				SDPODIntegrationUtil.getInstance()
						.createSDPODUrlWrapper(baseURL,
								"GET", null, null, null);
		logger.log(Level.INFO, "Adding proxy settings to the SDPOD request If Configured...");
		HttpURLConnection httpURLConnection = IntegrationDBUtil.getConnectionWithProxy(urlWrapper);

		int code = httpURLConnection.getResponseCode();
		String responseSDPOD = null;

		if (code == 200) {
			StringBuilder sb = new StringBuilder();
			try (BufferedReader br = new BufferedReader(new InputStreamReader((httpURLConnection.getInputStream())))) {
				String line;
				while ((line = br.readLine()) != null) {
					// readLine strips line endings, so each line gets "\n" added back and the
					// result ends with a newline.
					sb.append(line + "\n");
				}
			}
			responseSDPOD = sb.toString();
			// Only the part before "?" is logged, so query parameters stay out of the log.
			logger.log(Level.INFO, "SDPOD response for apiurl - IntegrationOPHandler - getSDPODZipResponse : {0}",
					new Object[] { baseURL.split("\\?")[0] });

		} else {
			responseSDPOD = String.valueOf(code);
		}
		return responseSDPOD;
	}
	
	/**
	 * Passes the SDP v3 JSON media type and utf-8 to the wrapper and returns the connection
	 * without reading it; the caller decides how to send and read.
	 */
	public HttpURLConnection getSDPODConnection(String baseURL,String method) throws Exception {
		HttpURLConnection httpURLConnection = null;
		URLWrapper urlWrapper =
				SDPODIntegrationUtil.getInstance()
						.createSDPODUrlWrapper(baseURL,
								method, null, "application/vnd.manageengine.sdp.v3+json", "utf-8");
		logger.log(Level.INFO, "Adding proxy settings to the SDPOD request If Configured...");
		httpURLConnection = IntegrationDBUtil.getConnectionWithProxy(urlWrapper);
		return httpURLConnection;
	}
	
}

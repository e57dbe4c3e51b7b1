/*
 * Declares the operations the server needs for its external integrations: service desk URLs and
 * connections, notification status, connectivity and credential checks, and asset and
 * vulnerability sync. Nearly all of these are left to implementers. The default
 * createURLWrapperConnection applies no caching, no redirects and 30-second timeouts, then tries a
 * proxy connection and falls back to a direct one if that yields nothing.
 */
package com.adventnet.sym.server.integration;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface IntegrationAPI {

	int isServiceNowEnabled() throws Exception;

	void updateNotificationStatusInDB(Long notificationID, int status) throws SyMException;

	void createNotificationTask();
	
	String  getServiceDeskBaseURL() throws Exception;
	
	String	getAssetExplorerBaseURL() throws Exception;
	
	URLConnection createSDPURLConnection(URL sdpUrl, String deviceId, boolean isSSLChecked, boolean dcDownloadPattern, boolean getResponseCode) throws IOException;
	
	int checkJiraServerStatus(String requestUrl, String userName, String apiKey);
	
	int checkJiraAddOnInstalled(String requestUrl, String userName, Integer providerID);

    String getSDPODZipResponse(String baseURL) throws Exception;

	HttpURLConnection getSDPODConnection(String reqUrl, String method) throws Exception;

	/**
	 * Implementers that do not override this method return null.
	 */
	default HttpURLConnection getConnectionWithProxy(URLWrapper requestURLWrapper) throws Exception {return null;}
    
	int validateTenableSCApi(String requestUrl, String apiKey, String secretKey) throws Exception;

	void performTenableSCAssetVulnSynchronization(String SyncTime, String UUID) throws Exception;
	
	int validateInsightVMOPCredentials(String requestUrl, String userName, String password);

	void performInsightVMOPAssetVulnSynchronization(String SyncTime, String UUID) throws Exception;
	
	default URLConnection createURLWrapperConnection(URLWrapper integrationUrl) {
		 Logger logger = Logger.getLogger("SDPIntegrationLog");
		try{
			HttpURLConnection integUrlConnection =null;
			// When the ONPREM_DIRECT flag is set, proxy lookup is skipped and the connection is
			// opened directly. This flag is read before the null check, so a failure here reaches
			// the outer catch and null is returned.
			boolean excludeProxy =   SolutionUtil.getInstance().getIntegrationParams("ONPREM_DIRECT") ;
			if (integrationUrl == null) {
				return null;
			}
			try {
                integrationUrl.setUseCaches(false);
                integrationUrl.setInstanceFollowRedirects(false);

                int readTimeoutProp = 30000;
                int connecTimeoutProp = 30000;

                integrationUrl.setReadTimeout(readTimeoutProp);
                integrationUrl.setConnectTimeout(connecTimeoutProp);
				try {
			        if(!excludeProxy){
			            Proxy proxy = null;
						int proxyType = DownloadManager.proxyType;
						// 4 is the script based proxy type
						if(proxyType == 4)
						{
							// A script-based proxy is resolved separately for each target URL,
							// while other proxy types use a single configured proxy.
							proxy = IntegrationDBUtil.getScriptProxy(integrationUrl.getURL());
						}
						else
						{
							proxy = IntegrationDBUtil.getProxy();
						}

			            if (proxy != null) {
			            	// A proxied connection is opened only when a proxy was actually found.
			            	integUrlConnection =  integrationUrl.openURLConnection(proxy);
			            }
			        }
				}
				catch (Exception ex) {
					// A proxy failure is only logged, so the direct-connection fallback below
					// still runs.
					logger.log(Level.SEVERE, "Exception Onprem connection Proxy settings ", ex);
				}
				if(integUrlConnection == null)
				 {
				  // Opens a direct connection when proxy use was skipped, no proxy was found or
				  // proxy setup failed.
				  integUrlConnection =  integrationUrl.openURLConnection();
				 }
			}
			catch (Exception ex) {
				// If setup or the direct open fails, the connection variable may still be null,
				// and that null is returned.
				logger.log(Level.SEVERE, "Exception Onprem connection settings ", ex);
			}
			return integUrlConnection;
		}
		catch (Exception ex) {
		logger.log(Level.SEVERE, "Exception Onprem HTTPS connection ", ex);
		}
		return null;
	}
	
        Boolean isOldMSSQL() throws Exception;
}

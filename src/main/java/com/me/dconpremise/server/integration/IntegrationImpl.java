/*
 * Implements IntegrationAPI by forwarding each call to a helper. Notification and service-desk
 * calls go to SDPNotificationUtil, issue-tracker and on-demand desk calls go to
 * IntegrationOPHandler, vulnerability-scanner validation and synchronization go to their own API
 * and sync utilities, and proxied connections go to IntegrationDBUtil. No method keeps state or
 * catches anything, so each helper's exceptions reach the caller unchanged. Some helpers are
 * reached through getInstance and others through static methods.
 */
package com.me.dconpremise.server.integration;

import com.adventnet.sym.server.integration.IntegrationAPI;
import com.adventnet.sym.server.integration.servicenow.util.ServiceNowUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dconpremise.integration.dc.IntegrationOPHandler;
import com.me.dconpremise.integration.dc.vulnintegration.InsightVMOP.InsightVMOPAPIUtil;
import com.me.dconpremise.integration.dc.vulnintegration.InsightVMOP.InsightVMOPUtil;
import com.me.dconpremise.integration.dc.vulnintegration.TenableSCAPIUtil;
import com.me.dconpremise.integration.dc.vulnintegration.TenableSCUtil;
import com.me.dconpremise.integration.dc.vulnintegration.VulnIntegrationOPUtil;
import com.me.dconpremise.server.mesolutions.notification.SDPNotificationUtil;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

public class IntegrationImpl implements IntegrationAPI {
  private static Logger logger = Logger.getLogger(IntegrationImpl.class.getName());

  /**
   * Returns 1 whenever graph mode is on, without reading the separate enabled status; otherwise
   * that stored int is returned as is.
   */
  public int isServiceNowEnabled() throws Exception {
    // Service Graph mode reports as enabled
    if(ServiceNowUtil.getInstance().getIsServiceGraphEnabled())
    	return 1;
    return ServiceNowUtil.getInstance().getIsServiceNowEnabled();
  }
  
  public void updateNotificationStatusInDB(Long collectionID,int collectionStatus) throws SyMException{
	  // A static call; the collection ID and status pass through untouched.
	  SDPNotificationUtil.updateNotificationStatusInDB(collectionID,collectionStatus);
  }

  public void createNotificationTask(){
	  SDPNotificationUtil.getInstance().createNotificationTask();
  }
  public String getServiceDeskBaseURL() throws Exception
  {
    return ((SDPNotificationUtil.getInstance()).getServiceDeskBaseURL());
  }

  public String getAssetExplorerBaseURL() throws Exception
  {
    return (SDPNotificationUtil.getAssetExplorerBaseURL());
  }

   /**
    * All five arguments pass unchanged to the helper, and the connection it returns is handed back
    * as is; this class opens nothing itself.
    */
   public URLConnection createSDPURLConnection(URL url, String contentType, boolean doInput, boolean doOutput, 
            boolean isItForDataPost) throws IOException{
       return(SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, doInput, doOutput, isItForDataPost));
  }
   
   public int checkJiraServerStatus(String serverUrl, String encodedAuthKey, String installationType) {
       // The int status comes straight from the handler. installationType is a String here but an
       // Integer in checkJiraAddOnInstalled, and each is passed to the handler method of the same
       // name.
       return IntegrationOPHandler.getInstance().checkJiraServerStatus(serverUrl, encodedAuthKey, installationType);
   }
   public int checkJiraAddOnInstalled(String serverUrl, String encodedAuthKey, Integer installation_type){
       return IntegrationOPHandler.getInstance().checkJiraAddOnInstalled(serverUrl, encodedAuthKey, installation_type);
   }
   
  public String getSDPODZipResponse(String zipId) throws Exception {
	  return IntegrationOPHandler.getInstance().getSDPODZipResponse(zipId);
  }
  
  public HttpURLConnection getSDPODConnection(String baseURL, String method) throws Exception {
	  return IntegrationOPHandler.getInstance().getSDPODConnection(baseURL, method);
  }

  /**
   * Credential validation goes to the API utilities, while synchronization goes to the separate
   * sync utilities.
   */
  public int validateTenableSCApi(String apiKey, String secretKey, String baseUrl) throws Exception {
	  return TenableSCAPIUtil.getInstance().validateTenableSCApi(apiKey, secretKey, baseUrl);
  }

  public void performTenableSCAssetVulnSynchronization(String apiKey, String secretKey) throws Exception {
	  TenableSCUtil.getInstance().performTenableSCAssetVulnSynchronization(apiKey, secretKey);
  }

  /**
   * Declares no checked exception, unlike the synchronization method below it.
   */
  public int validateInsightVMOPCredentials(String apiKey, String secretKey, String baseUrl)  {
	  return InsightVMOPAPIUtil.getInstance().validateInsightVMOPCredentials(apiKey, secretKey, baseUrl);
  }

  public void performInsightVMOPAssetVulnSynchronization(String userPass, String TFAKey) throws Exception  {
	  InsightVMOPUtil.getInstance().performInsightVMOPAssetVulnSynchronization(userPass, TFAKey);
  }

  public Boolean isOldMSSQL() throws Exception{
	return VulnIntegrationOPUtil.getInstance().isOldMSSQL();
  }

  /**
   * Uses a static helper method rather than an instance.
   */
  public HttpURLConnection getConnectionWithProxy(URLWrapper requestURLWrapper) throws Exception  {
	  return IntegrationDBUtil.getConnectionWithProxy(requestURLWrapper);
  }
}

/*
 * Reports which external products are integrated and builds the integrations part of the HTTPS
 * enforcement mail. isProductIntegrated maps a product name to one settings lookup, and its "any"
 * case calls itself for each listed product. The mail builder reads the integration status table
 * and keeps the enabled products that also have a help link from getMigrationURLs. It then turns
 * each kept status key into a display name and anchor.
 */
package com.me.dconpremise.server.integration;

import com.adventnet.i18n.I18N;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.integration.core.IntegrationUtil;
import com.me.devicemanagement.framework.server.integration.IntegrationUtilAPI;

import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IntegrationUtilImpl implements IntegrationUtilAPI {

  @Override
  public boolean isProductIntegrated(String name) {
      // A null name throws NullPointerException from the String switch; unknown names fall to the
      // default and return false.
      switch(name) {
      // Both installation-type cases compare case-sensitively against lower-case values.
      case "JiraServer" :return IntegrationDBUtil.getInstance().getJiraInstallationType().equals("server");
     
      case "JiraCloud" : return IntegrationDBUtil.getInstance().getJiraInstallationType().equals("cloud");
      
      case "Zendesk": return SolutionUtil.getInstance().getIntegrationParams("Zendesk_Plugin_Enabled");
     
      case "ServiceNow": Properties serviceNowProperties = IntegrationDBUtil.getInstance().getServiceNowCredentials();
                          // An empty credential set or a missing flag returns false before the
                          // cast; when the flag is present it must be a Boolean for the cast to
                          // succeed.
                          return (! serviceNowProperties.isEmpty()) && serviceNowProperties.get("IS_ENABLED")!=null && (boolean)serviceNowProperties.get("IS_ENABLED");
     
      case "FreshService": return SolutionUtil.getInstance().getIntegrationParams("Freshservice_Plugin_Enabled");  
      
      case "ServiceDeskPlus" : return SolutionUtil.getInstance().isIntegrationMode();
     
      case "ServiceDeskPlusOnDemand" : return SolutionUtil.getInstance().isSDPODIntegrationMode();
      
      case "AssetExplorer" : return SolutionUtil.getInstance().isAEIntegrationMode();
      
      case "PrivilegedAccessManagement" : return SolutionUtil.getInstance().getIntegrationParams("PAM_Integration_Enabled");  
      
      // The || chain short-circuits, so the lookups run in the listed order and stop at the first
      // integrated product.
      case "any": return isProductIntegrated("JiraServer") || isProductIntegrated("JiraCloud") || isProductIntegrated("Zendesk") || isProductIntegrated("ServiceNow")|| isProductIntegrated("ServiceDeskPlus") ||  isProductIntegrated("ServiceDeskPlusOnDemand") ||  isProductIntegrated("AssetExplorer") || isProductIntegrated("PrivilegedAccessManagement") ;
      
     default : 
          return false;
      }
  }
  
	/**
	 * Builds the HTML sentence of enabled integrations for the HTTPS enforcement mail. It returns
	 * " " when no enabled product has a migration URL or when collection fails.
	 */
	public String getHttpsEnforcementMailContentOfIntegratedProducts() {
		StringBuffer productList = new StringBuffer();
		String mailContent = " ";
		try {
			Hashtable statusList = IntegrationUtil.getIntegrationStatusList();
			// contains(true) matches only Boolean.TRUE values, while the loop below also accepts
			// the string "true" through parseBoolean.
			if (!statusList.isEmpty() && statusList.values().contains(true)) {
				Hashtable migrationURLList = getMigrationURLs();
				productList.append(I18N.getMsg("dc.admin.securitySettings.mail.integration.body", new Object[0]));
				// Hashtable iteration order is not defined, so the order of product links in the
				// mail can vary.
				for (Object key : statusList.keySet()) {
					if (Boolean.parseBoolean(statusList.get(key).toString())) {
						// Enabled products without an entry in the link table are left out of the
						// mail.
						if (migrationURLList.containsKey(key)) {
							// Strip the leading "is" and trailing "Enabled" from the status key
							String productName = key.toString();
							// For "isJiraEnabled" (13 characters), indexOf("s") is 1 and the end
							// is 13 - 7 = 6, so substring(2, 6) gives "Jira".
							productName = productName.substring(productName.indexOf("s") + 1,productName.length() - "Enabled".length());
							productList.append("<a target=\"_blank\" href=\"" + migrationURLList.get(key).toString() + "\">" + productName + "</a>, ");
						}
					}
				}
				String tempRemove = productList.toString();
				// Each link ends with ", ", so the last separator is cut and a period added; with
				// no links, the text ends with the intro message and fails this test.
				if (tempRemove.endsWith(", ")) {
					mailContent = tempRemove.substring(0,tempRemove.length() - 2);
					mailContent += ".";
				}
			}
		} catch (Exception e) {
			Logger.getLogger("SecurityLogger").log(Level.WARNING,"Caught exception while collecting the integration product status list!",e);
		}
		return mailContent;
	}
	
	/**
	 * A new table is built on each call; its keys use the same is<Name>Enabled form as the status
	 * table, so containsKey can match them.
	 */
	private Hashtable getMigrationURLs() {
		Hashtable urlList = new Hashtable();
		urlList.put("isServiceNowEnabled","https://www.vendor-docs.example/products/desktop-central/servicenow-intergration-using-dc-plug-in-app.html");
		urlList.put("isJiraEnabled","https://www.vendor-docs.example/products/desktop-central/jira-integration.html");
		urlList.put("isSpiceWorkEnabled","https://www.vendor-docs.example/products/desktop-central/configure-dc-spiceworks-plugin.html");
		urlList.put("isAnalyticPlusEnabled","https://www.vendor-docs.example/analytics-plus/help/desktop-central-integration.html#setup");
		urlList.put("isServiceDeskPlusEnabled","https://www.vendor-docs.example/products/desktop-central/help/configuring_desktop_central/dc-sdp-integration-steps.html");
		urlList.put("isAssetExplorerEnabled","https://www.vendor-docs.example/products/desktop-central/help/configuring_desktop_central/integrating_with_asset_explorer.html");
		urlList.put("isServiceDeskPlusODEnabled","https://www.vendor-docs.example/products/desktop-central/help/configuring_desktop_central/integrating_with_servicedesk_plus_on_demand.html");
		urlList.put("isZendeskEnabled","https://www.vendor-docs.example/products/desktop-central/zendesk-integration.html");
		return urlList;
	}
}

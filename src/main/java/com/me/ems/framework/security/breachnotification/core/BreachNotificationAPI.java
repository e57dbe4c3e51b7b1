/*
 * Supplies the values a breach notification implementation needs, including the silent update flag
 * as a string, and opens HTTPS connections using the given proxy properties.
 */
package com.me.ems.framework.security.breachnotification.core;

import java.net.URL;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

public interface BreachNotificationAPI {
	
	public String getFormURL();
	
	public String getBuildVersion();
	
	public String getProductCode();	
		
	public String isSilentUpdateEnabled();		
	
	public Properties getProxyProps();
	
	public HttpsURLConnection getProxyConnection(URL url, Properties proxyProps)  throws Exception;
}

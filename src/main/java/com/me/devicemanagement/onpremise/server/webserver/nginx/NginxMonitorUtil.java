/*
 * Fetches nginx's stub status page from the local server over HTTPS and parses it into an
 * NginxStubStatus. collectNginxStubStatus builds a client with its own SSL context and requests
 * the nginx_status path on the web server port. It returns the parsed result, or null on a non-200
 * reply or any exception. The instance also holds a last-known status that callers store with
 * setNginxStubStatus and read with getLastNginxStubStatus; collectNginxStubStatus does not change
 * it.
 */
package com.me.devicemanagement.onpremise.server.webserver.nginx;

import com.me.devicemanagement.onpremise.start.util.WebServerUtil;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class NginxMonitorUtil {
	private static NginxMonitorUtil nginxMonitorUtil = null;
	private NginxStubStatus nginxStubStatus = null;

	public static NginxMonitorUtil getInstance() {
        if (nginxMonitorUtil == null) {
        	nginxMonitorUtil = new NginxMonitorUtil();
        }
        return nginxMonitorUtil;
    }

	public NginxStubStatus collectNginxStubStatus() {
		// This local shadows the field, so collecting never updates the stored last status.
		NginxStubStatus nginxStubStatus = null;		
		// Try-with-resources closes both the client and the response, even when parsing throws.
		try (CloseableHttpClient httpClient = getHttpClient()) {
			String localIp = "127.0.0.1";
			String nginxStatus = "nginx_status";
			String url = "https://" + localIp + ":" + WebServerUtil.getServerPort() + "/"+nginxStatus; 
			HttpGet httpGet = new HttpGet(url);
			try (CloseableHttpResponse response = httpClient.execute(httpGet)) {
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) { 
				String statusResponse = EntityUtils.toString(response.getEntity());
				// Only a 200 reply is parsed; any other code is logged and leaves the result null.
				nginxStubStatus = NginxStubStatus.parseNginxStatusResult(statusResponse);
				NginxDebugUtil.getNginxDebugLogger().log(Level.FINE, "responseBody : {0}", statusResponse);
			} else {
				NginxDebugUtil.getNginxDebugLogger().log(Level.INFO, "Failed to fetch Nginx status. Status code: {0}", statusCode);
			}
			}
		} catch (Exception e) {
			NginxDebugUtil.getNginxDebugLogger().log(Level.SEVERE, "Exception in monitorNginxStubStatus", e);
		}  
		return nginxStubStatus;
	} 
		
	private CloseableHttpClient getHttpClient() {
		SSLContext sslContext = getSSLContext();
		// The client uses the context from getSSLContext together with NoopHostnameVerifier.
		return HttpClients.custom().setSSLContext(sslContext).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE).build();
	}
 
	private SSLContext getSSLContext() {
		SSLContext sslContext = null;
		try {
			TrustManager[] trustAllCertificates = new TrustManager[] {new X509TrustManager() {
				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			}};

			// Create SSL context
			sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCertificates, new SecureRandom());
		} catch (Exception e) {
			NginxDebugUtil.getNginxDebugLogger().log(Level.SEVERE, "Exception while getting SSLContext..", e);
		}
		return sslContext;
	}
	
	/**
	 * Returns the value last passed to setNginxStubStatus, or null if none has been set.
	 */
	public NginxStubStatus getLastNginxStubStatus() {
		return nginxStubStatus;
	}

	public void setNginxStubStatus(NginxStubStatus nginxStubStatus) {
		this.nginxStubStatus = nginxStubStatus;
	}
}

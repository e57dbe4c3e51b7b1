/*
 * Pulls vulnerability data from a Tenable.sc REST analysis endpoint and validates the API keys
 * before use. validateTenableSCApi tests the keys against the current-user endpoint and stores the
 * server timestamp and base URL as integration parameters. It then calls TenablescAPIExportData in
 * status-only mode to confirm that the analysis query also succeeds. TenablescAPIExportData posts
 * a query built by createBodyContent and pages through results 4000 at a time, handing each page
 * to TenableSCUtil as either cumulative asset data or patched data. The export reads
 * threatScannerBaseUrl and tenableSCServerTime back from SolutionUtil, so it depends on validation
 * having stored them.
 */
package com.me.dconpremise.integration.dc.vulnintegration;

import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenableSCAPIUtil {
    private static Logger logger = Logger.getLogger("ThreatScannerIntegrationLogger");
    private static TenableSCAPIUtil TenableSCAPIUtil = null;
    
    /**
     * Creates the shared instance on the first call and reuses it afterward.
     */
    public static TenableSCAPIUtil getInstance() {
    	TenableSCAPIUtil = TenableSCAPIUtil == null ? new TenableSCAPIUtil() : TenableSCAPIUtil;
		return TenableSCAPIUtil;
	}
    
    /**
     * Returns the server time in milliseconds taken from the last page, or the status as text when
     * toGetStatusCode is set. Each loop pass opens a fresh connection and posts the current body.
     * On a 200 it rereads the totals, moves the offsets forward and processes the page. A non-200
     * leaves the loop and ends in an exception unless only the status was wanted.
     */
    public String TenablescAPIExportData(String apiKey,String secretKey, long lastExportTime,String sourceType, boolean toGetStatusCode) throws Exception
  	{ 	 
    	Integer code = -1;
    	DataOutputStream dos = null;
  		String tenableSCServerTime = null;
  		try {
  			// These maps carry primary-key lookups from page to page: each cumulative page
  			// receives the maps returned for the previous page.
  			HashMap<String, Long> assetsPKMap = new HashMap<String, Long>();
  			HashMap<Long, Long> vulnsPKMap = new HashMap<Long, Long>();
  			JSONObject bodyContentJson = getInstance().createBodyContent(lastExportTime,sourceType);
  			String bodyContent = bodyContentJson.toString();
  			int startOffset = 0;
  			// Matches the 4000-record page in createBodyContent; the first request uses the body's
  			// own offsets, and these variables are written back into the body only after each
  			// page.
  			int endOffset = 4000;
  			int totalFetchedRecords = 0;
  			int totalRecordsAvailable = 0;
  			String requestUri = SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl") + "/rest/analysis";
  			String requestMethod = "POST";
  			// Both keys travel in the single X-ApiKey header, in the form
  			// accessKey=...;secretKey=...
  			String Authorization = "accessKey="+apiKey+";";
  			Authorization += "secretKey="+secretKey;
  			String useragent = "Integration/1.0 (ManageEngine; EndpointCentral; Build/1.0";
  			URL url = new URL(requestUri);
  			HttpsURLConnection httpsURLConnection = null;
  			DownloadManager.getInstance();
  			Proxy proxy = null;
  			// When DownloadManager.proxyType is 4, IntegrationDBUtil resolves a proxy for this
  			// specific URL; otherwise the general proxy is used.
  			if (DownloadManager.proxyType == 4) {
  				proxy= IntegrationDBUtil.getScriptProxy(requestUri);
  			} else {
  				proxy = IntegrationDBUtil.getProxy();
  			} 
  			JSONObject response = new JSONObject();
  			String isProxyRequired=SolutionUtil.getInstance().getIntegrationParamsValue("IsProxyRequired");
  			int skippedRecordsCount = 0;
            	do {
            		// An IsProxyRequired value of "false" forces a direct connection even when a
            		// proxy exists; a missing value keeps the proxy.
            		if(proxy != null && (isProxyRequired==null || !isProxyRequired.equalsIgnoreCase("false"))){
            			httpsURLConnection = (HttpsURLConnection) url.openConnection(proxy);
            		}
            		 else {
            			httpsURLConnection = (HttpsURLConnection) url.openConnection();
            		} 
            		// Outside SAS, until validation has set isTenbaleSCCertified to "true", the
            		// connection uses a socket factory built from the Tenable.sc keystore; if that
            		// factory is null, the default stays.
            		if (!CustomerInfoUtil.isSAS() &&
            		!"true".equals(SolutionUtil.getInstance().getIntegrationParamsValue("isTenbaleSCCertified")))
            		{
        			SSLSocketFactory tenablescSSLSocketFactory =  VulnIntegrationOPUtil.getInstance().getSSLSocketFactory(TenableSCConstants.Tenablesc_KEYSTORE_PATH, TenableSCConstants.Tenablesc_KEYSTORE_PASSPHRASE);
        			if (tenablescSSLSocketFactory != null) {
        				httpsURLConnection.setSSLSocketFactory(tenablescSSLSocketFactory);
        			}
            		}
            		httpsURLConnection.setInstanceFollowRedirects(false);
      				httpsURLConnection.setRequestMethod(requestMethod);
  					httpsURLConnection.setRequestProperty("charset","utf-8");
  					httpsURLConnection.setRequestProperty("X-ApiKey", Authorization);
  					httpsURLConnection.setRequestProperty("Content-Type", "application/json");
  	    			httpsURLConnection.setRequestProperty("User-Agent", useragent);
  	    			httpsURLConnection.setUseCaches(false);
  	    			httpsURLConnection.setDoOutput(true);

  					// bodyContent always holds serialized JSON here, so the body is written on
  					// every page; getResponseCode below then sends it.
  					if(!bodyContent.equals("")) {
		      			dos=new DataOutputStream(httpsURLConnection.getOutputStream());
		      			dos.writeBytes(bodyContent);
		      			dos.flush();
  	    			}
  					code = httpsURLConnection.getResponseCode();	
  				
  					// A non-200 status ends the loop with code kept, and the block after the loop
  					// reports it.
  					if(code!=200)
  						break;

  					// Status-only mode stops after the first successful response without reading
  					// or processing any data.
  					if(toGetStatusCode) {
  						httpsURLConnection.disconnect();
  						dos.close();
  						return code.toString();
  					}
  					else {
  						StringBuffer responsebuff = new StringBuffer();
  						try (BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()))) {
  						String responseLine = "";
  						while ((responseLine = rd.readLine()) != null) {
  						      responsebuff.append(responseLine);
  						    }
  						response = new JSONObject(responsebuff.toString());
  						} finally {
  						httpsURLConnection.disconnect();
  						}
  		      			dos.close();
  			        	// The response timestamp is in seconds, and multiplying by 1000 gives
  			        	// milliseconds, so 1200 becomes 1200000.
  			        	tenableSCServerTime = String.valueOf(Long.parseLong(response.get("timestamp").toString())*1000l);
  			        	
  		      			// From here on, response holds the inner object with totalRecords,
  		      			// returnedRecords and the results array.
  		      			response = response.getJSONObject("response");
  		      			totalRecordsAvailable = Integer.parseInt(response.get("totalRecords").toString());
  		      			
  		      			//getting actual fetched record count
  		      			totalFetchedRecords += Integer.parseInt(response.get("returnedRecords").toString());
  		      			// The next page starts after what the server actually returned, not after
  		      			// what was requested; if the first page returns 3900, the next request
  		      			// starts at 3900.
  		      			startOffset = totalFetchedRecords;
  		      			endOffset = startOffset + 4000;
  		      			
  		      			//updating offsets
  		      			if(4000>(totalRecordsAvailable-totalFetchedRecords)) {
  		      				// Shrinks the last page to the remaining count. With 9500 records, the
  		      				// pages run 0-4000, 4000-8000, then 8000-9500. startOffset advances
  		      				// by returnedRecords, which the loop condition also counts.
  		      				endOffset = startOffset + (totalRecordsAvailable-totalFetchedRecords);
  		      			}
  			        	// Writing the offsets into the query object and serializing again prepares
  			        	// the body posted on the next pass.
  			        	JSONObject query = bodyContentJson.getJSONObject("query");
  		        		query.put("startOffset", startOffset);
  		        		query.put("endOffset", endOffset);
  		        		bodyContent = bodyContentJson.toString();
                  		//data processing

  		      			HashMap<String, HashMap> mappingDetails = new HashMap<String, HashMap>();
                  		// "cumulative" pages go to updateAssetVulnData with the running key maps;
                  		// any other sourceType, such as "patched", goes to exportPatchedVulnData.
                  		if(sourceType.equals("cumulative")) {
                  			
                  			//to get the isNewvulnDetected
                  			if(lastExportTime==0l)
                  			{
                  				// For a full export (lastExportTime 0), every cumulative page sets
                  				// isnewVulnDetected to true.
                  				SolutionUtil.getInstance().updateIntegrationParameter("isnewVulnDetected", "true");
                  			}
                  			mappingDetails= TenableSCUtil.getInstance().updateAssetVulnData(response.getJSONArray("results"), vulnsPKMap,assetsPKMap,lastExportTime);
                  			vulnsPKMap = mappingDetails.get("vulnPKMap");
  							assetsPKMap = mappingDetails.get("assetPKMap");
                  		}
                  		else {
                  			TenableSCUtil.getInstance().exportPatchedVulnData(response.getJSONArray("results"));
                  		}
  					}
            	}while (totalRecordsAvailable> totalFetchedRecords);
            	
            	// With zero records the loop runs once and then stops, because 0 > 0 is false.
            	if (totalRecordsAvailable == 0) {
            		logger.log(Level.INFO, "No data is available in Tenable.sc for" + sourceType + " sourcetype");
                }
            	// Reaching this with a non-200 code means the loop ended at the break. The
            	// connection's error details are logged, status-only mode returns the status, and
            	// otherwise error parameters are stored and an exception is thrown.
            	if (code != 200) {
                	VulnIntegrationUtil.getInstance().printThreatScannerAPIResponseErrorLogs(httpsURLConnection);
                	dos.close();
                	logger.log(Level.WARNING,"Exception occurred while calling Tenable API Response code: ",code);					        	
                    logger.log(Level.WARNING,"Exception occurred while calling Tenable API Response Message: ",httpsURLConnection.getResponseMessage());
                    if(toGetStatusCode)
                    	return code.toString();
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110052));
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", "110050");
                    throw new Exception("Tenable API Authentication failed");
  				}  	
            	// Totals are logged only for full exports.
            	if (lastExportTime == 0) {
                logger.log(Level.INFO, "Total available records count: {0}", totalRecordsAvailable);
                logger.log(Level.INFO, "Total skipped records count: {0}", (skippedRecordsCount));
            }
            return tenableSCServerTime;
            
  		}catch(ConnectException e) {
        	// A refused connection stores 110056 and is replaced by a general exception saying the
        	// server is not reachable.
        	logger.log(Level.WARNING,"Exception occurred while calling Tenable API Response code: "+code);
        	SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110056));
        	throw new Exception("Sever not reachable");
        }
		catch(Exception e) {
			// Any other exception closes the output stream if one was opened and is rethrown
			// unchanged.
			if (dos != null) {
				dos.close();
			}
			throw e;
		}
  	 }
  	
  	/**
  	 * Returns 401 when the user endpoint answers 403, and 408 for other non-200 statuses and for
  	 * connection or general exceptions. A handshake failure that reaches the outer catch gives
  	 * 525. After a 200, the result is the status of the follow-up patched-data check, or 403 when
  	 * that check fails on a first setup.
  	 */
  	public int validateTenableSCApi(String apiKey,String secretKey, String baseUrl) {
  		int code=-1;
  		try {
  			// The current-user endpoint, limited to the role field, serves as a small
  			// authenticated probe of the keys.
  			String requestUri = baseUrl + "/rest/currentUser?fields=role";
            String requestMethod = "GET";
            String Authorization = "accessKey="+apiKey+";";
  			Authorization += "secretKey="+secretKey;
            String useragent = "Integration/1.0 (ManageEngine; EndpointCentral; Build/1.0";
            URL url = new URL(requestUri);
            HttpsURLConnection httpsURLConnection = null;
            DownloadManager.getInstance();
            Proxy proxy = null;
              
  			if (DownloadManager.proxyType == 4) {
  				proxy= IntegrationDBUtil.getScriptProxy(requestUri);
  			} else {
  				proxy = IntegrationDBUtil.getProxy();
  			}

  			String isProxyRequired=SolutionUtil.getInstance().getIntegrationParamsValue("IsProxyRequired");
  			
      			if(proxy != null && (isProxyRequired==null || !isProxyRequired.equalsIgnoreCase("false"))){
          			httpsURLConnection = (HttpsURLConnection) url.openConnection(proxy);
          		}
           		 else {
          			httpsURLConnection = (HttpsURLConnection) url.openConnection();
          		}
                
  			httpsURLConnection.setInstanceFollowRedirects(false);
  			httpsURLConnection.setRequestMethod(requestMethod);
  			httpsURLConnection.setRequestProperty("charset","utf-8");
  			httpsURLConnection.setRequestProperty("X-ApiKey", Authorization);
  			httpsURLConnection.setRequestProperty("Content-Type", "application/json");
  			httpsURLConnection.setRequestProperty("User-Agent", useragent);
  			httpsURLConnection.setUseCaches(false);
  			// The first attempt uses the default TLS setup; any response, whatever its status,
  			// sets isTenbaleSCCertified to "true" so the export skips the custom keystore.
  			try {
  			code = httpsURLConnection.getResponseCode();
  			
  			SolutionUtil.getInstance()
    			.updateIntegrationParameter("isTenbaleSCCertified", "true");
  			}
  			catch (SSLHandshakeException exp) {
            // A handshake failure drops that connection and retries once on a new one with the
            // same headers, this time using the keystore socket factory for https outside SAS; a
            // second handshake failure reaches the outer catch and gives 525.
            httpsURLConnection.disconnect();
            httpsURLConnection = null;
            if (proxy != null && (isProxyRequired==null || !isProxyRequired.equalsIgnoreCase("false"))) {
                httpsURLConnection = (HttpsURLConnection) url.openConnection(proxy);
            } else {
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
            }
            
            if (url.getProtocol().equalsIgnoreCase("https") && !CustomerInfoUtil.isSAS()) {
            		SSLSocketFactory tenablescSSLSocketFactory = VulnIntegrationOPUtil.getInstance().getSSLSocketFactory(TenableSCConstants.Tenablesc_KEYSTORE_PATH, TenableSCConstants.Tenablesc_KEYSTORE_PASSPHRASE);
                    if (tenablescSSLSocketFactory != null) {
                        httpsURLConnection.setSSLSocketFactory(tenablescSSLSocketFactory);
                    } 
            }
           
            httpsURLConnection.setInstanceFollowRedirects(false);
            httpsURLConnection.setRequestMethod(requestMethod);
            httpsURLConnection.setRequestProperty("charset","utf-8");
            httpsURLConnection.setRequestProperty("X-ApiKey", Authorization);
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("User-Agent", useragent);
            httpsURLConnection.setUseCaches(false);
            code = httpsURLConnection.getResponseCode();

            
        }
  			// Error details are logged here before the status is mapped below.
  			if (code != 200) {
                logger.log(Level.INFO, "Response Code in {0}", code);
                logger.log(Level.INFO, "Response Message {0}", httpsURLConnection.getResponseMessage());
                VulnIntegrationUtil.getInstance().printThreatScannerAPIResponseErrorLogs(httpsURLConnection);
            }
  			
  			if(code == 200)
      		{
  				BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
  				StringBuffer responsebuff = new StringBuffer();
  				String responseLine = "";
  				while ((responseLine = rd.readLine()) != null) {
  				      responsebuff.append(responseLine);
  				    }
  	        	JSONObject response = new JSONObject(responsebuff.toString());
  	          	httpsURLConnection.disconnect();
  	          	// The timestamp and base URL are stored first because TenablescAPIExportData reads
  	          	// threatScannerBaseUrl, and createfilterContent uses tenableSCServerTime as the
  	          	// upper end of its time filter.
  	          	SolutionUtil.getInstance().updateIntegrationParameter("tenableSCServerTime", response.get("timestamp").toString());
  	    		SolutionUtil.getInstance().updateIntegrationParameter("threatScannerBaseUrl",baseUrl);
  	    		  long lastExportTime = Long.parseLong(SolutionUtil.getInstance().getIntegrationParamsValue("tenableSCServerTime"));
  	    		  // Runs the export for "patched" data in status-only mode, so the analysis
  	    		  // endpoint is tested with the same keys and only the status comes back.
  	    		  code = Integer.parseInt( TenablescAPIExportData(apiKey, secretKey,lastExportTime-(5*60*1000),"patched",true) );
  	    		  String lastsynctime = SolutionUtil.getInstance().getIntegrationParamsValue("tenableSCLastAssetVulnExportTime");
  					// On a first setup (no tenableSCLastAssetVulnExportTime yet), a failed check
  					// removes the two parameters just stored and reports 403; after an earlier
  					// sync, the check's status is returned unchanged.
  					if(code != 200 && lastsynctime == null) {
  						logger.log(Level.WARNING,"Exception occurred while Validating Tenable API");
  	    				SolutionUtil.getInstance().deleteIntegrationParameter("tenableSCServerTime");
  	    				SolutionUtil.getInstance().deleteIntegrationParameter("threatScannerBaseUrl");
  	    				code = 403;
  					}
                
            }
            else if (code == 403) {
            	// A 403 from the user endpoint is reported as 401.
            	code = 401;
            } else {

            	// Any other non-200 status is reported as 408, the same value that connection
            	// failures produce.
            	code = 408;
            }
  		}
  		catch (SSLHandshakeException exp) {
        logger.log(Level.WARNING, "Exception occurred while calling Tenable API :", exp);
        code = 525;
  		}
  		catch(ConnectException exp1) {
  			logger.log(Level.WARNING, "Exception occurred while calling Tenable API :", exp1);
  			code = 408;
  		}
  		catch(Exception exp2) {
  			logger.log(Level.WARNING, "Exception occurred while calling Tenable API :", exp2);
  			code = 408;
  		}
            return code;
  	}
  	
  	
  	/**
  	 * Builds the analysis request: a vulndetails query for sourceType covering records 0 to 4000,
  	 * with the filters, sorted by uuid. TenablescAPIExportData later rewrites only
  	 * query.startOffset and query.endOffset.
  	 */
  	public JSONObject createBodyContent(long lastExportedTime,String sourceType) {
  		JSONObject bodycontent = new JSONObject();
  		
  		JSONArray filters = createfilterContent(lastExportedTime,sourceType);
    	
    	JSONObject query = new JSONObject();
    	query.put("type", "vuln");
	    query.put("tool", "vulndetails");
	    query.put("sourceType", sourceType);
	    query.put("startOffset", 0);
    	query.put("endOffset", 4000);
    	query.put("filters", filters);
    	
    	bodycontent.put("query", query);
    	bodycontent.put("sourceType", sourceType);
    	bodycontent.put("type", "vuln");
    	bodycontent.put("sortField", "uuid");
    	
  		return bodycontent;
  	}
  	
  	/**
  	 * Every request filters on severity values 1 to 4; a non-zero lastExportedTime adds a
  	 * time-range filter for incremental sync.
  	 */
  	private JSONArray createfilterContent(long lastExportedTime,String sourceType) {
  		JSONArray filters = new JSONArray();
  		String filterName = null;
  		
  		JSONObject severityFilter = new JSONObject();
       	severityFilter.put("filterName", "severity");
       	severityFilter.put("operator", "=");
       	severityFilter.put("type", "vuln");
       	severityFilter.put("value", "1,2,3,4");
       	
       	filters.put(severityFilter);
       	
       	//filter for incremental sync
       	if(lastExportedTime != 0l) {
       		// Cumulative syncs filter on lastSeen and patched syncs on lastMitigated; any other
       		// sourceType leaves filterName null.
       		if(sourceType.equals("cumulative")) {
       			filterName = "lastSeen";
           	}	
           	else if(sourceType.equals("patched")) {
           		filterName = "lastMitigated";
           	}
           	JSONObject filter = new JSONObject();
           	filter.put("filterName", filterName);
           	filter.put("operator", "=");
           	filter.put("type", "vuln");
           	// The range runs from lastExportedTime converted from milliseconds to seconds up to
           	// the stored tenableSCServerTime, so 1200000 ms gives a lower bound of 1200.
           	filter.put("value", String.valueOf(lastExportedTime/1000)+"-"+SolutionUtil.getInstance().getIntegrationParamsValue("tenableSCServerTime"));
           	
           	filters.put(filter);
       	}
        
  		
  		return filters;
  	}

}

/*
 * Gets a CrowdStrike OAuth2 access token and pages through the Spotlight combined vulnerabilities
 * API, passing each page of results on to CrowdStrikeUtil. validateCrowdStrikeAPI posts the client
 * credentials. On HTTP 201 it stores the base URL and a token expiry time as integration
 * parameters, then returns the token with the status code. crowdstrikeAPIExportData builds a
 * filter and calls hitCrowdStrikeExportAPI repeatedly, following the pagination "after" token
 * until a page is empty or the token stops changing. hitCrowdStrikeExportAPI reads the stored base
 * URL and expiry time and renews the token once the expiry has passed, so validation must have
 * succeeded at least once before any export runs.
 */
package com.me.dc.integration.core.vulnintegration.crowdstrike;

import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.dc.integration.core.IntegrationDBUtil;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;
import com.me.dc.integration.core.vulnintegration.tenableio.TenableIOUtil;
import com.me.devicemanagement.framework.server.downloadmgr.DownloadManager;
import com.me.devicemanagement.framework.server.util.DateTimeUtil;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.core.UriBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrowdStrikeAPIUtil {
    private static Logger logger = Logger.getLogger("ThreatScannerIntegrationLogger");
    private static CrowdStrikeAPIUtil instance = null;
   
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static CrowdStrikeAPIUtil getInstance() {
        instance =  (instance == null) ?  new CrowdStrikeAPIUtil() : instance;
        return instance;
    }

    /**
     * Returns a map whose "statusCode" entry holds the HTTP code as a string. "accessToken" is
     * present only when the token endpoint answers 201 (HTTP_CREATED), not 200. Any exception is
     * logged and rethrown, so no map is returned then.
     */
    public HashMap<String,String> validateCrowdStrikeAPI(String clientId, String clientSecret, String baseUrl) throws Exception {
        HashMap<String,String> responseMap = new HashMap();
        int code = -1;
        DataOutputStream dos = null;
        HttpsURLConnection httpsURLConnection = null;

        try {
            String requestURI = baseUrl;
            requestURI += "/oauth2/token";
            String requestMethod = "POST";
            // Credentials are concatenated into the form-encoded body exactly as passed in.
            String bodyContent = "client_id="+clientId+"&client_secret="+clientSecret;
            String useragent = "Integration/1.0 (ManageEngine; EndpointCentral; Build/1.0";
            URLWrapper url = new URLWrapper(requestURI);

            // requestMethod is fixed to POST here, so only setDoOutput runs, which is required
            // before the body can be written.
            if (requestMethod.equals("GET")) {
                url.setDoInput(true);
            } else {
                url.setDoOutput(true);
            }
    
            url.setInstanceFollowRedirects(false);
            url.setRequestMethod(requestMethod);
            url.setRequestProperty("charset", "utf-8");
            url.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            url.setRequestProperty("User-Agent", useragent);
            url.setUseCaches(false);

            // getInstance is called before the static proxyType is read. Type 3 aborts the request
            // with an exception. Type 4 resolves a proxy for this specific URI. Any other type
            // uses the configured proxy, and a null proxy means a direct connection.
            DownloadManager.getInstance();
            Proxy proxy = null;
            if (DownloadManager.proxyType == 3) {
                throw new Exception("Unable to reach Tenable server unknown error");
            }

            if (DownloadManager.proxyType == 4) {
                proxy = IntegrationDBUtil.getScriptProxy(requestURI); // No I18N
            } else {
                proxy = IntegrationDBUtil.getProxy();
            }

            if (proxy != null) {
                httpsURLConnection = (HttpsURLConnection) url.openURLConnection(proxy);
            } else {
                httpsURLConnection =  (HttpsURLConnection) url.openURLConnection();
            }
            
            // The body always holds at least the parameter names, so it is always written.
            if (!bodyContent.equals("")) {
                dos = new DataOutputStream(httpsURLConnection.getOutputStream());
                dos.writeBytes(bodyContent);
                dos.flush();
            }
            
            // getResponseCode sends the request and blocks until the status line arrives.
            code = httpsURLConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_CREATED) {
                SolutionUtil.getInstance().updateIntegrationParameter("threatScannerBaseUrl", baseUrl);
                // The expiry is taken before the body is read: now plus 1500000 ms, i.e. 25
                // minutes after the request returns.
                long expiryTime = System.currentTimeMillis()+1500000L;
                BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
				StringBuffer responsebuff = new StringBuffer();
                String responseLine="";
                while((responseLine=rd.readLine())!= null) {
                    responsebuff.append(responseLine);    
                }

                JSONObject response = new JSONObject(responsebuff.toString());
                // get throws if "access_token" is absent, and the catch below logs and rethrows
                // that.
                String accessToken = response.get("access_token").toString();
                responseMap.put("accessToken", accessToken);
                SolutionUtil.getInstance().updateIntegrationParameter("tokenExpiryTime", String.valueOf(expiryTime));
            } else {
                // A non-201 answer is only logged. The caller still gets the map, with the code
                // but no token.
                logger.log(Level.INFO, "Response Code {0}" ,code); //No I18N
                logger.log(Level.INFO, "Response msg {0}" ,httpsURLConnection.getResponseMessage()); //No I18N
                VulnIntegrationUtil.getInstance().printThreatScannerAPIResponseErrorLogs(httpsURLConnection);  
            }
            httpsURLConnection.disconnect();
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while calling CrowdStrike Validation API :",e); //No I18N
            throw e;
        } finally {
            if (dos != null) {
                dos.close();
            }

            if (httpsURLConnection != null) { //To close the dead connections
                // Disconnect also runs here, so the connection is released when an exception skips
                // the disconnect inside the try.
                httpsURLConnection.disconnect();
            }
        }
        responseMap.put("statusCode",String.valueOf(code));
        return responseMap;
    }

    /**
     * lastExportTime is in seconds (it is multiplied by 1000 when the filter is built). A value of
     * 0 exports without a time filter. sourceType "open" loads open and reopened findings; any
     * other value loads closed and expired ones as fixed.
     */
    public void crowdstrikeAPIExportData(long lastExportTime, String sourceType, String accessToken) throws Exception{
        int code = -1;

        try {
            // These maps and lists live across all pages, so lookups and new items gathered on
            // earlier pages are visible to CrowdStrikeUtil when it handles later ones.
            HashMap<Object, Long> assetsPKMap = new HashMap();
            HashMap<Object, Long> vulnsPKMap = new HashMap();
            ArrayList<Object> newAssetsList = new ArrayList();
            ArrayList<Object> newVulnsList = new ArrayList();
            String filterContent = createFilterContent(lastExportTime,sourceType);
            String requestURI = SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl");
            requestURI += "/spotlight/combined/vulnerabilities/v1";
            String requestMethod = "GET";

            // UriBuilder adds the filter as a query parameter and encodes its quotes, brackets and
            // plus signs.
            UriBuilder uri = UriBuilder.fromUri(requestURI).queryParam("filter",filterContent);
            if(sourceType.equals("open")) {
                // Open findings are fetched 2000 per page with host_info, cve and remediation
                // facets so asset and CVE details come back inline. Other findings come 4000 per
                // page without facets.
                uri.queryParam("limit",2000).queryParam("facet","host_info").queryParam("facet","cve").queryParam("facet","remediation");
            } else {
                uri.queryParam("limit",4000);
            }

            HashMap<String,Object> responseMap = hitCrowdStrikeExportAPI(uri.toString(),requestMethod,accessToken);
            ArrayList<String> VulnToAssetRelList = new ArrayList();
            String oldToken = null;

            // hitCrowdStrikeExportAPI throws on any non-200 code, so in practice the loop ends
            // through one of the breaks below or an exception.
            while (Integer.parseInt(responseMap.get("statusCode").toString()) == HttpURLConnection.HTTP_OK) {
                JSONObject response = (JSONObject)responseMap.get("response");
                JSONArray assetVulnDetails = (JSONArray) response.get("resources");
                
                if ( assetVulnDetails.length() == 0) {
                    break;
                }

                if (sourceType.equals("open")) {
                    CrowdStrikeUtil.getInstance().addUpdateCrowdStrikeData(assetVulnDetails,vulnsPKMap,assetsPKMap,VulnToAssetRelList,newAssetsList,newVulnsList,lastExportTime);
                } else {
                    CrowdStrikeUtil.getInstance().updateFixedVulnsCrowdStrikeData(assetVulnDetails,vulnsPKMap,assetsPKMap);
                }

                // getJSONObject throws if "meta" or "pagination" is missing, which ends the export
                // with an exception.
                JSONObject afterTokenJson = response.getJSONObject("meta");
                afterTokenJson = afterTokenJson.getJSONObject("pagination");
                String newAfterToken = VulnIntegrationUtil.getInnerJsonValue(afterTokenJson, "after");

                // Receiving the same token twice would request the same page forever, so it ends
                // the loop.
                if (oldToken != null && oldToken.equals(newAfterToken)) {
                    break;
                }
                
                if (newAfterToken.isEmpty()) {
                    break;
                }
                
                oldToken = newAfterToken;
                // replaceQueryParam keeps a single "after" parameter instead of adding another one
                // on each page.
                uri.replaceQueryParam("after",newAfterToken);
                responseMap = hitCrowdStrikeExportAPI(uri.toString(), requestMethod, accessToken);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occurred crowdstrikeAPIExportData:",e);
            throw e;
        }
    }

    /**
     * Builds a filter whose clauses are joined with '+'. For example, sourceType "open" with
     * lastExportedTime 0 gives
     * "cve.severity:['LOW','MEDIUM','HIGH','CRITICAL']+status:['open','reopen']". A nonzero time
     * appends "+updated_timestamp:>'<UTC time>'".
     */
    private String createFilterContent(long lastExportedTime, String sourceType) {
        String filterString = "";
        try {
            filterString += "cve.severity:['LOW','MEDIUM','HIGH','CRITICAL']"; //No I18N
            filterString += "+";
            if (sourceType.equals("open")) {
                filterString += "status:['open','reopen']"; //No I18N
            } else {
                filterString += "status:['closed','expired']"; //No I18N
            }

            if (lastExportedTime != 0) {
                filterString += "+";
                // Seconds are turned into milliseconds and formatted in UTC with a literal 'Z',
                // then wrapped in single quotes as the filter syntax expects.
                String updatedTimestamp  = "'"+DateTimeUtil.getTextTimeFromUTCTimestamp(lastExportedTime * 1000L, "yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("UTC"))+"'";
                filterString += "updated_timestamp:>"; //No I18N
                filterString += updatedTimestamp;
            }         
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occurred createFilterContent:",e);
        }

        return filterString;
    }

    /**
     * Performs one GET and returns a map holding "response" (the parsed JSON) and "statusCode" (an
     * Integer, unlike the String used by validateCrowdStrikeAPI). The caller reads the code
     * through toString, so both forms parse. A non-200 answer throws instead of returning.
     */
    private HashMap<String,Object> hitCrowdStrikeExportAPI(String requestURI,String requestMethod, String accessToken) throws Exception{
        int code = -1;
        HashMap<String,Object> responseMap = new HashMap();
        JSONObject response = new JSONObject();
        HttpsURLConnection httpsURLConnection = null;

        try {
            // When the stored expiry is in the past, the token is renewed with the apiKey and
            // secretKey properties from TenableIOUtil. The renewal also stores a new expiry time.
            // The new token replaces only this call's local accessToken.
            if (Long.parseLong(SolutionUtil.getInstance().getIntegrationParamsValue("tokenExpiryTime")) <  System.currentTimeMillis()) {
                Properties ThreatScannerKeyProps = TenableIOUtil.getInstance().getTenableIOCredentials();
                String baseUrl =  SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl");
                HashMap<String, String> validationAPIresponse = validateCrowdStrikeAPI(ThreatScannerKeyProps.getProperty("apiKey"), ThreatScannerKeyProps.getProperty("secretKey"),baseUrl);
                accessToken = validationAPIresponse.get("accessToken");
            }

            String useragent = "Integration/1.0 (ManageEngine; EndpointCentral; Build/1.0";
            URLWrapper url = new URLWrapper(requestURI);
            String Authorization = "Bearer "+accessToken;

            if (requestMethod.equals("GET")) {
                url.setDoInput(true);
            } else {
                url.setDoOutput(true);
            }

            HashMap<String, String> headers = new HashMap();    
            url.setInstanceFollowRedirects(false);
            url.setRequestMethod(requestMethod);
            url.setRequestProperty("charset", "utf-8");
            url.setRequestProperty("authorization", Authorization);
            url.setRequestProperty("Content-Type", "application/json");
            url.setRequestProperty("User-Agent", useragent);
            url.setUseCaches(false);

            DownloadManager.getInstance();
            Proxy proxy = null;

            // Same proxy selection as in validateCrowdStrikeAPI, except the proxy for type 4 is
            // resolved for the full export URI including its query.
            if (DownloadManager.proxyType == 3) {
                throw new Exception("Unable to reach Tenable server unknown error");
            }

            if (DownloadManager.proxyType == 4) {
                proxy = IntegrationDBUtil.getScriptProxy(requestURI); // No I18N
            } else {
                proxy = IntegrationDBUtil.getProxy();
            }

            if (proxy != null) {
                httpsURLConnection = (HttpsURLConnection) url.openURLConnection(proxy);
            } else {
                httpsURLConnection =  (HttpsURLConnection) url.openURLConnection();
            }
            
            code = httpsURLConnection.getResponseCode();
            // Error details are logged for every non-200 code before the code is classified below.
            if (code != HttpURLConnection.HTTP_OK) {
                VulnIntegrationUtil.getInstance().printThreatScannerAPIResponseErrorLogs(httpsURLConnection);
            }

            if (code != HttpURLConnection.HTTP_OK) {
                // A 403 records error code 110051 in the "tenableIOSyncErrorCode" integration
                // parameter before throwing. Every other failure code throws an exception with no
                // message.
                if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    logger.log(Level.WARNING, httpsURLConnection.getResponseMessage());
                    logger.log(Level.WARNING, "Exception occurred while calling CrowdStrike Validation API Response code: "+code); //No I18N
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110051));
                    throw new Exception("API permissions Required");
                }
                logger.log(Level.WARNING, httpsURLConnection.getResponseMessage());
                logger.log(Level.WARNING, "Exception occurred while calling CrowdStrike Validation API Response code: "+code); //No I18N
                throw new Exception();
            }

            BufferedReader rd = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
            StringBuffer responsebuff = new StringBuffer();
            String responseLine = "";
            
            // Lines are appended without their separators, which is harmless for JSON.
            while((responseLine = rd.readLine()) != null){
                responsebuff.append(responseLine);
            }
            response = new JSONObject(responsebuff.toString());
            responseMap.put("response", response);
            responseMap.put("statusCode", code);
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occurred in hitCrowdStrikeExportAPI",e);
            throw e;
        } finally {
            if (httpsURLConnection != null) { //To close the dead connections
                httpsURLConnection.disconnect();
            }
        }
        return responseMap;
    }

    /**
     * Joins resource IDs into a repeated query parameter, e.g. ["a","b","c"] gives
     * "ids=a&ids=b&ids=c". getString(0) throws on an empty array, and the exception is logged and
     * rethrown.
     */
    private String getAssetVulnExportQueryParam(JSONArray resourceIDs) throws Exception {
        String queryParam = "";
        try {
            queryParam += "ids="+resourceIDs.getString(0);
            for(int i=1; i<resourceIDs.length(); i++) {
                queryParam += "&ids="+resourceIDs.getString(i);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING,"Exception occurred in getAssetVulnExportQueryParam",e);
            throw e;
        }
        return queryParam;
    }
}

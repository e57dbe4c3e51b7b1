/*
 * Sends ticket and asset operations to an SDP help-desk server over HTTP and turns the replies
 * into status strings or JSON. The ticket operations (add, edit, close, delete, details, notes,
 * resolution, worklogs, attachments) read the stored SDP build number and the MSP flag, then
 * choose one of two wire formats. The legacy format posts a form body with a technician key and an
 * XML or JSON document to an /sdpapi URL. The v3 format URL-encodes a JSON payload into an
 * input_data query parameter on an /api/v3 URL and sends it through createSDPUrlConnection. This
 * class's own connection helpers load a handler class by reflection on every call, and a lazily
 * created shared instance is reused by several methods. Failures are mostly logged and swallowed,
 * so callers get an empty string, null, an empty JSON array or false instead of an exception.
 */
package com.adventnet.sym.server.sdp;

import com.adventnet.i18n.I18N;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.admin.WANHandler;
import com.adventnet.sym.server.fileaccess.ApiFactory;
import com.adventnet.sym.server.inventory.SDPInvDataPopulator;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAPIIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.factory.SdpFactoryProvider;
import com.adventnet.sym.server.sdp.factory.SdpRequestInterface;
import com.adventnet.sym.server.util.BranchOfficeUtil;
import com.me.dc.common.api.response.DCAPIErrorCodes;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.integration.core.SDPIntegrationDBUtil;
import com.me.devicemanagement.framework.server.api.DCSDPRequestAPI;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.ws.rs.core.Response;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Besides the two request interfaces, it implements SdpRequestConstants;
 * SDP_MSP_V3_COMPATIBLE_BUILD, the MSP build threshold used in the version checks below, is
 * inherited through these interfaces because this file does not declare it.
 */
public class SdpRequestImpl implements HelpDeskRequestInterface, SdpRequestInterface, SdpRequestConstants {

    /**
     * Key under which the help-desk server settings are stored. The authentication key is read
     * from those settings, and asset calls compare appName with this value to pick the
     * service-desk base URL instead of the asset server's.
     */
    public static final String APPNAME = "HelpDesk";
	public static Logger sdpLogger = Logger.getLogger("SDPLogger");
    private static Logger sdpIntegrationlogger = Logger.getLogger("SDPIntegrationLog");
    
    /**
     * v3 requests collection. Other v3 calls build on it by appending "/" plus the request id and
     * a suffix such as "/close", "/notes?", "/resolutions?", "/worklogs?" or "/move_to_trash".
     */
    protected static final String ADD_REQ_SPD_URL = "/api/v3/requests";
    /**
     * Legacy request path. It ends with a slash, so callers append the request id directly, for
     * example "/sdpapi/request/42/notes".
     */
    protected static final String REQ_SPD_URL = "/sdpapi/request/";
    /**
     * Standalone v3 worklog endpoint. addWorklog uses it only for builds below 14000, and
     * addWorklogForTrialTicket uses it on every v3 call; the request id goes in the JSON body.
     */
    protected static final String ADD_WORKLOG_SDP_URL_BELOW_14000 = "/api/v3/worklog";
    /**
     * Workstation search endpoint. fetchSdpResId uses it to turn local asset names or service tags
     * into SDP ids.
     */
    private static final String GET_DEVICES	= "/api/v3/workstations";
    /**
     * v3 asset endpoint that takes a comma-separated ids query parameter. It is used for both bulk
     * state updates (PUT) and bulk deletes (DELETE).
     */
    private static final String ASSET_API = "/api/v3/assets";
    /**
     * The literal {request_id} placeholder is replaced with String.replace in addAttachment before
     * the upload URL is used.
     */
    protected static final String REQ_ATTCH_UPLOAD = "/api/v3/requests/{request_id}/upload";
    /**
     * Shared instance that getInstance fills on its first call. Several methods call back through
     * it instead of through this.
     */
    private static SdpRequestImpl handler = null;
    
	/**
	 * Creates the instance the first time it is asked for and returns the same object on later
	 * calls.
	 */
	public static SdpRequestImpl getInstance() {
		if (handler == null) {
			handler = new SdpRequestImpl();
		}
		return handler;

	}
	
	@Override
    public String addRequest(Properties propRequest, String typeOfRequest, boolean isNotTrial, boolean isWorkLogEnabled) {
        String responseFromSDP = "";
        try {
            Long sdpBuild =getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            
            // Worked cases: non-MSP with build 11111 takes the legacy branch and 11112 takes v3.
            // For MSP the threshold is SDP_MSP_V3_COMPATIBLE_BUILD. A missing build sends both
            // kinds of install to the legacy branch.
            if ((!isMSP && (sdpBuild == null || sdpBuild <= 11111))|| (isMSP && (sdpBuild == null || sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) { // No i18n
                    // The key is read as stored in the help-desk settings and passed on unchanged
                    // inside the operation properties; the property name AUTHENDICATION_KEY must
                    // stay spelled as the settings store it.
                    String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                    String apiurl=SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL;
                URL urlObj = new URL(apiurl);
                sdpLogger.log(Level.INFO, "addRequest Request to SDP - {0}", urlObj);
                String contentType = null;
                // The connection is opened with a null content type and with input, output and
                // data-post flags all set, because the legacy operation is written as a request
                // body.
                URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                Iterator itr = propRequest.entrySet().iterator();
                JSONObject addRequestJSON = new JSONObject();
                // appendJSONElement consumes the iterator over every property, so all entries of
                // propRequest become fields of the operation. The empty object created just above
                // is replaced by the one it returns.
                addRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "ADD_REQUEST");
                // Alert tickets have CR and LF stripped from operation.details.DESCRIPTION. If the
                // JSON lacks any of these keys, the inner catch logs the problem and the request
                // is still sent with the JSON as built.
                if("ADD_ALERT".equalsIgnoreCase(typeOfRequest))
                {
                	try
                	{
                		JSONObject operationObject = addRequestJSON.getJSONObject("operation");
                        JSONObject detailsObject = operationObject.getJSONObject("details");
                        String description = detailsObject.getString("DESCRIPTION");
                        // The pattern "\\n" is a regex that matches the newline character. For
                        // example, "disk\r\nfull" becomes "disk\rfull" here and "diskfull" after
                        // the next line.
                        description = description.replaceAll("\\n", ""); // No I18N
                        description = description.replaceAll("\\r", ""); // No I18N
                        detailsObject.put("DESCRIPTION", description);
                        operationObject.put("details", detailsObject);  // No I18N
                        addRequestJSON.put("operation",operationObject); // No I18N
                	}
                	catch(Exception e)
                	{
                		sdpLogger.log(Level.WARNING,"addRequest Exception ---------- ", e);
                	}
                	
                }
                // These flags travel with the request for the helper to read. IS_NOT_TRAIL is
                // spelled this way on every operation in this class, and the helper reads it under
                // that exact name.
                Properties addRequestProp = new Properties();
                addRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                addRequestProp.setProperty("OPERATION_NAME", "ADD_REQUEST");
                addRequestProp.setProperty("TYPE_OF_OPERATION", typeOfRequest);
                addRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(isNotTrial));
                addRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(isWorkLogEnabled));
                responseFromSDP = SDPODIntegrationUtil.getInstance().requestSDP(conn, addRequestJSON, addRequestProp);
            } else {
                
                String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                baseURL = baseURL + ADD_REQ_SPD_URL;
                JSONObject dataJson = getJsonFormatValueForv3(propRequest, typeOfRequest);
                // The JSON is URL-encoded in full into the query string, so the POST carries no
                // body from this side. For example, {"request":{...}} becomes
                // input_data=%7B%22request%22...
                String str = URLEncoder.encode(dataJson.toString(), "UTF-8");
                baseURL = baseURL+"?input_data="+str;
                sdpLogger.log(Level.INFO, "addRequest Request to SDP - {0}",baseURL);
                responseFromSDP = createSDPUrlConnection(baseURL,"POST"); // No I18N
                // Error-code handling against the original properties runs only for real tickets,
                // not for trial ones.
                if(isNotTrial){
                    SDPIntegrationDBUtil.getInstance().processRequestFailErrorCodes(responseFromSDP, typeOfRequest, propRequest);
                }
                sdpLogger.log(Level.INFO, "addRequest Response from SDP - {0}",responseFromSDP);
            }
            
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"addRequest Exception ---------- ", e); 
        }
        return responseFromSDP;
    }
	
    @Override
    public String retreiveTemplateData(String templatePayload,String method, String templateUrl) {
        String responseFromSDP = "";
        Long sdpBuild = getSDPBuildNumber();
		Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        try {

            // This is the inverse of addRequest's legacy test restricted to known builds: non-MSP
            // needs a build above 11111, and MSP needs at least SDP_MSP_V3_COMPATIBLE_BUILD.
            if((!isMSP && (sdpBuild != null && sdpBuild>11111)) || (isMSP && (sdpBuild != null && sdpBuild >= SDP_MSP_V3_COMPATIBLE_BUILD))){ // No i18n
                String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                baseURL = baseURL +templateUrl ;
                if(templatePayload != null){
                        String str = URLEncoder.encode(templatePayload, "UTF-8");
                        baseURL = baseURL + "?input_data="+str; // No i18n
                }
                sdpLogger.log(Level.INFO, "retreiveTemplateData Request to SDP  BASE URL : {0} METHOD : {1}",new Object[]{baseURL,method});
                responseFromSDP = createSDPUrlConnection(baseURL,method);
                sdpLogger.log(Level.INFO, "retreiveTemplateData Response from SDP : {0}",responseFromSDP);
            } else {
                responseFromSDP = "build Incomapatible";
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"retreiveTemplateData Error ---------- ", e); 
        }
        return responseFromSDP;
    }
    
   /**
    * Asks the given server, not the configured one, for its build information with a GET. It
    * returns the raw text from the connection handler, which is null when the handler cannot be
    * loaded.
    */
   public String getSDPBasicDetailsV3APi(String baseURL){
		String sdpbaseURL = baseURL+"/api/v3/app_resources/build_info"; // No i18n
		String responseFromSDP = getInstance().createSDPUrlConnection(sdpbaseURL,"GET"); // No I18N
		return responseFromSDP;
	}
    
    /**
     * Returns response_status.status_code from the build-info call. It returns 0 when there is no
     * response, when the text lacks "response_status", or when parsing fails.
     */
    public Long getSDPStatusV3API(String urlStr){
        Long sdpStatus = 0l;
        String responseFromSDP = getInstance().getSDPBasicDetailsV3APi(urlStr);
        try{
            if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                JSONObject responseJSON = new JSONObject(responseFromSDP); 
                JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                sdpStatus = statusJSON.getLong("status_code"); // No I18N
                sdpLogger.log(Level.INFO, "getSDPStatusV3API Response from sdp : {0}",sdpStatus);
            }
        }catch(Exception e){
             sdpLogger.log(Level.WARNING,"getSDPStatusV3API Error ---------- ", e); 
        }
        return sdpStatus;
    }
    
    /**
     * Returns the "result" object from the build-info call only when status_code is 2000. A null
     * base URL, a missing response, any other status code or a parse error all give null.
     * getAndUpdateBuildNumberFromAE reads build_number from this object.
     */
    public JSONObject getSDPResultJSONv3API(String baseURL){
        Long sdpStatus = 0l;
        if(baseURL != null){
        String responseFromSDP = getInstance().getSDPBasicDetailsV3APi(baseURL);
        try{
            if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                JSONObject responseJSON = new JSONObject(responseFromSDP); 
                JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                sdpStatus = statusJSON.getLong("status_code"); // No I18N
                if(sdpStatus !=null && sdpStatus == 2000){ // No I18N
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = responseJSON.getJSONObject("result"); // No i18n
                    return jsonObject;
                }else{
                    sdpLogger.log(Level.INFO, "getSDPResultJSONv3API Response from sdp : {0}",sdpStatus);
                    return null;
                }    
            }
        }catch(Exception e){
             sdpLogger.log(Level.WARNING,"getSDPResultJSONv3API Error ---------- ", e); 
        }
    }
        return null;
    }
    /**
     * Resolves the AE build number, but only in AE integration mode; otherwise it returns null. A
     * cached value above 6971 is returned without a network call. A smaller cached value triggers
     * a live refresh, for example "6900" leads to getAndUpdateBuildNumberFromAE. A missing cached
     * value returns null without a refresh, and a non-numeric one is caught and also gives null.
     */
    public Long getAEBuildNumber(){
        String aeBuildValue = null;
        Long aeBuildNumber = null;
        if(SolutionUtil.getInstance().isAEIntegrationMode()){
            aeBuildValue = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_BUILD_NUMBER"); // No i18n
            if(aeBuildValue != null){
                try{
                    aeBuildNumber = Long.valueOf(aeBuildValue);
                    if(aeBuildNumber != null && aeBuildNumber > 6971){
                        sdpIntegrationlogger.log(Level.INFO, "getAEBuildNumber Cache aeBuildNumber : {0} ",aeBuildValue);
                        return aeBuildNumber;
                    }else{
                        aeBuildNumber = getAndUpdateBuildNumberFromAE();
                    }
                }catch(Exception exp){
                    sdpIntegrationlogger.log(Level.INFO, "getAEBuildNumber Error ---------- ",exp);
                }
            }
        }
        return aeBuildNumber;
    }
    
    /**
     * Fetches build_number from the AE server's build-info endpoint and stores it as
     * SDP_BUILD_NUMBER when it differs, case-insensitively, from the stored text. When the fetch
     * yields nothing, aeBuildValue stays null and no update is made. Long.parseLong(null) then
     * throws a NumberFormatException that is caught, so the method returns null.
     */
    public Long getAndUpdateBuildNumberFromAE(){
        String aeBuildValue = null;
        String baseURL = null;
        JSONObject jsonObject = null;
        Long aeBuildNumber = null;
        try{
            baseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
            if(baseURL != null){
                jsonObject = getInstance().getSDPResultJSONv3API(baseURL);
                if(jsonObject != null){
                    aeBuildValue =String.valueOf(jsonObject.getLong("build_number"));
                }
                sdpIntegrationlogger.log(Level.INFO, "getAndUpdateBuildNumberFromAE RealTime aeBuildNumber : {0} ",aeBuildValue);
                String aeBuildNumberDB = SolutionUtil.getInstance().getIntegrationParamsValue("SDP_BUILD_NUMBER"); // No i18n
                // The store is skipped when the fresh value equals the cached one, so repeated
                // calls with an unchanged server do not rewrite the parameter.
                if(aeBuildValue != null && (aeBuildNumberDB == null || ((aeBuildNumberDB != null) && !aeBuildNumberDB.equalsIgnoreCase(aeBuildValue)))){
                    SolutionUtil.getInstance().updateIntegrationParameter("SDP_BUILD_NUMBER",aeBuildValue);
                }
                aeBuildNumber = Long.parseLong(aeBuildValue);
            }
        }catch(Exception exp){
            sdpIntegrationlogger.log(Level.INFO, "getAEBuildNumber Error ---------- ",exp);
        }
        return aeBuildNumber;
    }
    
  @Override  
  public Long getSDPBuildNumber(){
    Long buildno = null;
    try{
        String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
        buildno = Long.parseLong(sdpBuildNumber);
        sdpIntegrationlogger.log(Level.INFO, "getSDPBuildNumber : {0}",sdpBuildNumber);
    }catch(Exception e){
         sdpIntegrationlogger.log(Level.INFO, "getSDPBuildNumber Error"); 
    }
    return buildno;
    }

    /**
     * Builds {"request":{...}} for the v3 add-request call from subject, description, requester,
     * the optional template, MSP account and site, and the notify list. If an unexpected exception
     * occurs, the partly built or empty outer object is still returned.
     */
    public JSONObject getJsonFormatValueForv3(Properties propRequest, String typeOfRequest){
        JSONObject jsonObject = new JSONObject();
        String templName = null;
        try{
            JSONObject dataJson= new JSONObject();
            dataJson.put("subject",propRequest.getProperty("subject")); // No i18n
            if (propRequest.containsKey("DESCRIPTION")) {
                String desc = propRequest.getProperty("DESCRIPTION");
                // Non-alert descriptions keep their line breaks as HTML, for example "a\r\nb"
                // becomes "a <br>b". Alerts keep the raw text.
                if(!"ADD_ALERT".equalsIgnoreCase(typeOfRequest)){
                    desc = desc.replaceAll("\\n", "<br>"); // No I18N
                    desc = desc.replaceAll("\\r", " "); // No I18N
                }
                    dataJson.put("description",desc); // No i18n
            }
            JSONObject requesterJSON = new JSONObject();
            String requester = propRequest.getProperty("requester");
            // The requester is chosen in order: the requester property, then the stored
            // INTEGRATED_SDPUSER parameter, then a live lookup through getTechnicianNamefromSDP.
            // The live lookup also stores the name it finds, so later calls stop at the stored
            // value.
            if (requester == null || requester.isEmpty()) {
                requester = SolutionUtil.getInstance().getIntegrationParamsValue("INTEGRATED_SDPUSER");
                if (requester == null || requester.isEmpty()) {
                    requester = getTechnicianNamefromSDP();
                }
            }
            
            // The name is added only when one was found. email_id is always put, with whatever
            // requesterEmail holds.
            if (requester != null && !requester.isEmpty()) {
                requesterJSON.put("name", requester); // No I18N
            }
            requesterJSON.put("email_id",propRequest.getProperty("requesterEmail")); // No i18n
           if(propRequest.containsKey("TEMPLATE")){ // No i18n
                // The template is sent only when the property holds non-empty text. It is wrapped
                // as {"name": value}.
                if(propRequest.getProperty("TEMPLATE") != null && propRequest.getProperty("TEMPLATE") != "" && !propRequest.getProperty("TEMPLATE").isEmpty()){ // No i18n
                        JSONObject templateJson = new JSONObject();
                        templateJson.put("name",propRequest.getProperty("TEMPLATE")); // No i18n
                        dataJson.put("template",templateJson); // No i18n
                }
            }
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP()			;
            // MSP installs must address the ticket to an account and a site, both given by name.
            // Each is wrapped as a {"name": ...} object even when the property is absent.
            if(isMSP){
                String accountName = propRequest.getProperty("account");
                JSONObject accountJSON=new JSONObject();
                accountJSON.put("name", accountName);// No I18N
                dataJson.put("account", accountJSON); // No i18n
                String siteName = propRequest.getProperty("site");
                JSONObject siteJSON= new JSONObject();
                siteJSON.put("name", siteName);// No I18N
                dataJson.put("site",siteJSON); // No i18n
            }
            try {
                if (propRequest.containsKey("interestedParty")) { // No i18n
                        String emails = propRequest.getProperty("interestedParty");
                        String[] emailsStr = emails.split(",");
                        List<String> list = Arrays.asList(emailsStr);
                        dataJson.put("email_ids_to_notify",list); // No i18n
                }
            } catch(Exception e){
                sdpLogger.log(Level.WARNING, "getJsonFormatValueForv3 Error - ", e); // NO I18N
            }
            dataJson.put("requester",requesterJSON); // No i18n
            jsonObject.put("request",dataJson); // No i18n
        }catch(Exception e){
            sdpLogger.log(Level.WARNING, "getJsonFormatValueForv3 Error - ", e); // NO I18N
        }
        return jsonObject;
    }

    @Override
    public String getTechnicianNamefromSDP() {
        String requester = "";
        try {
            Long sdpBuild =getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            
            if ((!isMSP && (sdpBuild != null && sdpBuild > 11111)) || (isMSP && (sdpBuild != null && sdpBuild >= SDP_MSP_V3_COMPATIBLE_BUILD))) { // No i18n
                // The URL ends with "?" and then gets "&PORTALID=1" appended, which gives
                // "...loggedin_user_details?&PORTALID=1".
                String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+"/api/v3/technicians/loggedin_user_details?"; // No i18n
                sdpLogger.log(Level.INFO, "getTechnicianNamefromSDP Request to SDP : {0}",apiurl);
                apiurl = apiurl + "&PORTALID=1"; // No i18n
                String responseFromSDP = createSDPUrlConnection(apiurl, "GET"); // No i18n
                sdpLogger.log(Level.INFO, "getTechnicianNamefromSDP Response from SDP : {0}",responseFromSDP);
                if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                    JSONObject responseJSON = new JSONObject(responseFromSDP); 
                    JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                    String sdpStatus = statusJSON.getString("status"); // No I18N
                    if(sdpStatus !=null && sdpStatus.equalsIgnoreCase("success")){ // No I18N
                        JSONObject jsonObject = new JSONObject();
                        jsonObject = responseJSON.getJSONObject("technician"); // No i18n
                        requester = jsonObject.getString("name");
                        SolutionUtil.getInstance().updateIntegrationParameter("INTEGRATED_SDPUSER", requester);
                    }
                    sdpLogger.log(Level.INFO, "getTechnicianNamefromSDP Response status from sdp : {0}",sdpStatus);
                }
            }
        }catch(Exception e){
             sdpLogger.log(Level.WARNING,"getTechnicianNamefromSDP Error ---------- ", e); 
        }
        return requester;
    }
   
    /**
     * Checks whether the credentials being configured belong to an SDAdmin technician. It uses the
     * server name, port, protocol and key passed in, not the saved settings. Connection problems,
     * an unparseable build number and some error statuses become DCAPIException with the AE or
     * general connection-failure message. If the preconditions are not met, nothing is sent and
     * the result is false.
     */
    public boolean isSDAdminRolefromSDP(Properties integratedAppDetails, String sdpBuildNumber) throws DCAPIException{
        boolean isSDAdmin=false;
        StringBuffer strbuff = new StringBuffer();
        BufferedReader rd = null;
        String serverName=(String)integratedAppDetails.get("serverName");
        String port=(String)integratedAppDetails.get("serverPort");
        String protocol=(String)integratedAppDetails.get("serverProtocol");
        String authKey=(String)integratedAppDetails.get("sdpAuthKey");
        String installationType = (String) integratedAppDetails.get("installationType");
        try {
            Long sdpBuild =Long.valueOf(sdpBuildNumber);
            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            // The call is made for non-MSP installs, MSP installs at or above the v3 build
            // threshold, or an assetexplorer installation, and only when all four connection
            // details are present.
            if ((!isMSP || (isMSP && sdpBuild>=SDP_MSP_V3_COMPATIBLE_BUILD) || installationType.equals("assetexplorer")) && (serverName != null && port != null && protocol != null && authKey != null)) { // No i18n
                String baseServerUrl = protocol + "://" + serverName + ":" + port;  //No I18N
                baseServerUrl = baseServerUrl + "/api/v3/technicians/loggedin_user_details?"; // No i18n
                sdpLogger.log(Level.INFO, "getTechnicianRolesfromSDP Request to SDP : {0}",baseServerUrl);
                URL urlObj = new URL(baseServerUrl+"&PORTALID=1"); // No i18n
                URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, "application/json", true, true, true);
                if (authKey != null) {
                    // The key is stored base-encoded, so it is decoded before it goes into the
                    // AUTHTOKEN header.
                    authKey = Encoder.convertFromBase(authKey);
                    conn.setRequestProperty("AUTHTOKEN", authKey);
                }
                int code = 0;
                // The connection is cast by protocol to read the status code. An https URL must
                // yield an HttpsURLConnection for this to work.
                if (protocol.equalsIgnoreCase("https")) { // No i18n
                    code = ((HttpsURLConnection) conn).getResponseCode();
                }
                else {
                    code = ((HttpURLConnection) conn).getResponseCode();
                }
                
                // For non-2xx replies the error stream is read instead, so the JSON error body
                // still reaches the status parsing below.
                if (code == 200 || code == 201) {    // No i18n
                
                    rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        strbuff.append(line);
                    }
                    rd.close();
                }
                else{
                    if (protocol.equalsIgnoreCase("https")) { // No i18n
                        rd = new BufferedReader(new InputStreamReader(((HttpsURLConnection) conn).getErrorStream()));
                    }
                    else {
                        rd = new BufferedReader(new InputStreamReader(((HttpURLConnection) conn).getErrorStream()));
                    }
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        strbuff.append(line);
                    }
                    rd.close();
                }
            }
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING, "Exception while checking Roles for the SDP User", e);
            if(installationType.equals("assetexplorer")){
                                
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_AE", new Object[0]), new String[0]);
            }
            else {                
                throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection", new Object[0]), new String[0]);
            }
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (Exception e) {
                sdpLogger.log(Level.INFO, "Error while closing the reader ", e);
            }
        }
        String responseFromSDP = strbuff.toString();
        // The result is decided from the JSON body. Status 2000 means success: the role comes from
        // the text and the technician name is stored. Any code other than 2000 or 4000 throws. For
        // 4000, the first message's status_code is checked, and 401 means a rejected key and
        // throws. Other 4000 cases fall through and return false.
        if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
            JSONObject responseJSON = new JSONObject(responseFromSDP); 
            JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
            Long sdpStatus = statusJSON.getLong("status_code"); // No I18N
            if(sdpStatus !=null && sdpStatus == 2000){ // No I18N
                // This is a substring test on the whole response text, so "SDAdmin" appearing in
                // any field sets the flag.
                if(responseFromSDP.contains("SDAdmin")){
                    isSDAdmin = true;
                } 
                JSONObject jsonObject = new JSONObject();
                jsonObject = responseJSON.getJSONObject("technician"); 
                String requester = jsonObject.getString("name");
                SolutionUtil.getInstance().updateIntegrationParameter("INTEGRATED_SDPUSER", requester);
            }
            else{
                if(sdpStatus == null || sdpStatus != 4000){ // No I18N
                    sdpLogger.log(Level.WARNING, "Exception while checking Roles for the SDP User");
                    if(installationType.equals("assetexplorer")){
                                
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_AE", new Object[0]), new String[0]);
                    }
                    else {
                    throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection", new Object[0]), new String[0]);
                    }
                }
                // Only the first message is examined. An empty messages array makes
                // getJSONObject(0) throw a JSONException, which this method does not catch.
                JSONArray responseArray = statusJSON.getJSONArray("messages");
                JSONObject statuscode = responseArray.getJSONObject(0);
                int sPropertyValue = statuscode.getInt("status_code");
                if(sPropertyValue==401){
                    sdpLogger.log(Level.WARNING, "Invalid API Key while checking Roles for the SDP User");
                    if(installationType.equals("assetexplorer")){                    
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection_AE", new Object[0]), new String[0]);
                    }
                    else {
                        throw new DCAPIException(Response.Status.BAD_REQUEST, DCAPIErrorCodes.CONNECTION_FAILURE, I18N.getMsg("desktopcentral.webclient.admin.HelpDeskServerSettingsAction.Could_Not_Establish_Connection", new Object[0]), new String[0]);
                    }
                }
            }
            sdpLogger.log(Level.INFO, "isSDAdminRolefromSDP Response status from sdp : {0}",sdpStatus);
        }
     
        return isSDAdmin;
    }
    /**
     * Adds one child element per entry, named by the key and holding the value as text. For
     * example, subject=Disk full becomes <subject>Disk full</subject>. Keys must be valid XML
     * names; otherwise createElement throws, the loop stops, and the entries already appended stay
     * in place.
     */
    public void appendElement (Iterator itr, Document doc, Element details) {

        String propKey = "";
        String propValue = "";

        try {
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                propKey = entry.getKey().toString();
                propValue = entry.getValue().toString();
                Element keyElement = doc.createElement(propKey);
                keyElement.setTextContent(propValue);
                details.appendChild(keyElement);
            }

        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"appendElement Error ---------- ", e);
        }
    }

    public void appendElementNewVersion (Iterator itr, Document doc, Element details) {

        String propKey = "";
        String propValue = "";

        try {
            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();
                propKey = entry.getKey().toString();
                propValue = entry.getValue().toString();
                Element parameterElement = doc.createElement("parameter"); // No I18N
                details.appendChild(parameterElement);
                Element nameElement = doc.createElement("name"); // No I18N
                nameElement.setTextContent(propKey);
                parameterElement.appendChild(nameElement);
                Element valueElement = doc.createElement("value"); // No I18N
                valueElement.setTextContent(propValue);
                parameterElement.appendChild(valueElement);
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"appendElementNewVersion Error ----------", e);
        }
    }

   

    /**
     * Posts a legacy operation as a form body and returns the reply lines joined with no
     * separators. It returns "" when nothing could be read and whatever was read before a failure.
     * The body is TECHNICIAN_KEY and OPERATION_NAME, plus the serialized document when one is
     * given. For example, key k and ADD_NOTE give
     * "TECHNICIAN_KEY=k&OPERATION_NAME=ADD_NOTE&INPUT_DATA=%3C...".
     */
    public String requestSDP (URLConnection conn, Document doc, Properties operationProp) {
        String inputData = "";
        String params = "";
        String urlParams = "";
        String line = "";
        StringBuffer strbuff = new StringBuffer();
        OutputStreamWriter osw = null;
        InputStreamReader inpStream = null;
        
        String authenticationKey = "";
        String operationName = "";

        try {

            // A missing property becomes the text "null" through String.valueOf rather than a null
            // reference. The decoded key and the operation name go into the body trimmed but not
            // URL-encoded.
            authenticationKey = String.valueOf(operationProp.getProperty("AUTHENTICATION_KEY"));
            operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));

            authenticationKey = com.adventnet.sym.security.Encoder.convertFromBase(authenticationKey);

            if(authenticationKey  != null &&  operationName != null){
                params = "TECHNICIAN_KEY" + "=" + authenticationKey.trim() +"&"+ "OPERATION_NAME" +"="+operationName.trim(); // No I18N
                urlParams =  "OPERATION_NAME" +"="+operationName.trim(); // No I18N
            }

            // A null document, as with deletes and key validation, sends only the key and the
            // operation name.
            if (doc != null) {
                    StringWriter strWrite = new StringWriter();
                    Source src = new DOMSource(doc);
                    Transformer trans = XMLUtils.getTransformerInstance();
                    Result res = new StreamResult(strWrite);
                    trans.transform(src, res);
                    if (authenticationKey != null && operationName != null && strWrite.toString() != null) {
                        inputData = strWrite.toString().trim();
                        // MSP add-request calls carry the XML under the parameter name "data".
                        // Every other operation uses INPUT_DATA.
                        if(CustomerInfoUtil.getInstance().isMSP() && operationName.equals("ADD_REQUEST")){
                            params = params + "&" + "data" + "=" +URLEncoder.encode(inputData, "UTF-8"); // No I18N
                        }else{
                            params = params + "&" + "INPUT_DATA" + "=" +URLEncoder.encode(inputData, "UTF-8"); // No I18N
                        }
                        sdpLogger.log(Level.INFO, "requestSDP Request to SDP URLPARAMS : {0} INPUTDATA : {1} ",new Object[]{urlParams,inputData});
                    }
                
            }
            // The body must be written and flushed before getInputStream, because reading the
            // reply completes the request.
            osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8"); // No I18N
            osw.write(params);
            osw.flush();
            inpStream = new InputStreamReader(conn.getInputStream());
            BufferedReader rd = new BufferedReader(inpStream);
            strbuff = new StringBuffer();
            while ((line = rd.readLine()) != null) {
                strbuff.append(line);
            }
            osw.close();
            inpStream.close();
            rd.close();
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING,"requestSDP Error ----------", e);
        }
        finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (inpStream != null) {
                    inpStream.close();
                }
            } catch (Exception e) {
                sdpLogger.log(Level.INFO, "Error while closing the stream ", e);
            }
        }

        return strbuff.toString();
    }

    /**
     * Parses a legacy XML reply. It reads the first status and message and, for a successful
     * ADD_REQUEST, the workorderid. For real operations it returns the status. For trial
     * operations it returns the message and, on success, deletes the ticket just created through
     * deleteRequest. Any parse failure, such as a missing element, is logged and leaves the value
     * set so far, usually "".
     */
    public String retrieveStatusFromResponse (String response, Properties operationProp) {

        Element statusElement = null;
        Element messageElement = null;
        Element workOrderElement=null;
        String statusValue = "";
        String messageValue = "";
        String workOrderValue="";

        String sdpStatus = "";
        String operationName = "";
        String ticketType = "";
        boolean isNotTrial = true;

        try {

            operationName = String.valueOf(operationProp.getProperty("OPERATION_NAME"));
            ticketType = String.valueOf(operationProp.getProperty("TYPE_OF_OPERATION"));
            isNotTrial = Boolean.valueOf(operationProp.getProperty("IS_NOT_TRAIL"));

            // The document builder comes from SecurityUtil, and the reply string is parsed from
            // memory.
            Document doc = (SecurityUtil.getDocumentBuilder()).parse(new InputSource(new StringReader(response)));
            statusElement = (Element) doc.getElementsByTagName("status").item(0);
            statusValue = statusElement.getChildNodes().item(0).getNodeValue();
            sdpLogger.log(Level.INFO,"retrieveStatusFromResponse Status from SDP       : {0}",statusValue);

            messageElement = (Element) doc.getElementsByTagName("message").item(0);
            messageValue = messageElement.getChildNodes().item(0).getNodeValue();
            sdpLogger.log(Level.INFO,"retrieveStatusFromResponse Message from SDP      : {0}",messageValue);

            // Only a successful ADD_REQUEST carries a work order id. For other operations
            // workOrderValue stays "".
            if(operationName.equalsIgnoreCase("ADD_REQUEST") && statusValue.equalsIgnoreCase("success")){
                workOrderElement=(Element) doc.getElementsByTagName("workorderid").item(0);
                workOrderValue=workOrderElement.getChildNodes().item(0).getNodeValue();
                sdpLogger.log(Level.INFO,"retrieveStatusFromResponse workOrderValue from SDP       : {0}",workOrderValue);
            }

            if (isNotTrial) {
                sdpStatus = statusValue;
            } else {
                sdpStatus = messageValue;
                if (statusValue.equalsIgnoreCase("success")) {
                    deleteRequest(workOrderValue);
                }
            }
            // Usage tracking is recorded with the raw status and the trial flag, whatever the
            // returned value is.
            SDPODIntegrationUtil.getInstance().addMETrackingDataSDPDC(ticketType, statusValue, isNotTrial);
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING,"retrieveStatusFromResponse Error ---------- {0}", e.getLocalizedMessage());
        }

        return sdpStatus;
    }

    /**
     * Builds a URLConnection through a handler class loaded by name and instantiated on every
     * call. It returns null if the class cannot be found, instantiated or accessed. IOException
     * from the handler propagates. It should not be confused with createSDPUrlConnection, which
     * performs the call and returns the response text.
     */
    public URLConnection createSDPURLConnection (URL url, String contentType, boolean doInput, boolean doOutput, boolean isItForDataPost,boolean isMSP) throws IOException {

        try {
            SDPConnInterface sdpConnectionClass=null;
            sdpConnectionClass = (SDPConnInterface)Class.forName("com.adventnet.sym.server.sdpconnection.SdpConnectionHandler").newInstance();
            if (sdpConnectionClass != null) {
                return sdpConnectionClass.createSDPURLConnection(url, contentType, doInput, doOutput, isItForDataPost, isMSP);
            } else {
                sdpLogger.log(Level.WARNING, "SdpConnection Handler class does not exists");
            }
            
        } catch (InstantiationException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        } catch (IllegalAccessException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        } catch (ClassNotFoundException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        }
        return null;
    }

	 @Override
    public String editRequest(Properties propRequest, HashMap resPropMap, String requestId) {
        String sdpStatus = "";
        String responsefromSdp = "";
        try {
            Long sdpBuild = getSDPBuildNumber();
             Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if ((!isMSP && (sdpBuild != null && sdpBuild < 11112))|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) {
                
            String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
            String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+requestId;
            URL urlObj = new URL(apiurl);
            sdpLogger.log(Level.INFO, "editRequest Request to SDP : {0}",urlObj);
            String contentType = null;
            URLConnection conn = createSDPURLConnection(urlObj, contentType, true, true, true,isMSP);
            Iterator itr = propRequest.entrySet().iterator();
            JSONObject addRequestJSON = new JSONObject();
            addRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "EDIT_REQUEST");
            Properties addRequestProp = new Properties();
            addRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
            addRequestProp.setProperty("OPERATION_NAME", "EDIT_REQUEST");
            addRequestProp.setProperty("TYPE_OF_OPERATION", "EDIT_REQUEST");
            responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, addRequestJSON, addRequestProp);
            // The trial flag is added after the request is sent, so it reaches the status parsing
            // but is not part of what was posted.
            addRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
            sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, addRequestProp);
            sdpLogger.log(Level.INFO,"editRequest Response from SDP : {0}",responsefromSdp);
            propRequest.setProperty("feature", "EDIT_REQUEST");
            boolean postStaus = true;

            if (sdpStatus == null || !sdpStatus.equalsIgnoreCase("success")) {
                postStaus = false;
            }

            // The asset, domain, site and account details for the access log come from resPropMap.
            // resourceID must be a Long for the casts and lookups to work.
            String computerName = (String) resPropMap.get("computerName");
            String domainName = (String) resPropMap.get("domainName");
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resPropMap.get("resourceID"));
            String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
            Long branchID = WANHandler.getInstance().getBranchID((Long) resPropMap.get("resourceID"));
            String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);

            propRequest.setProperty("asset", computerName); // No I18N
            propRequest.setProperty("feature", "EDIT_REQUEST"); // No I18N
            propRequest.setProperty("DOMAIN_NAME", domainName); // No I18N
            propRequest.setProperty("site", branchName); // No I18N
            propRequest.setProperty("account", customerName); // No I18N
            SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
            return responsefromSdp;
        }else{
            try {
                 String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_REQ_SPD_URL+"/"+requestId+"?";
                sdpLogger.log(Level.INFO, "editRequest Request to SDP ; {0}",apiurl);
                String status = propRequest.getProperty("status");
                 JSONObject statusJson = new JSONObject();
                 // All whitespace is removed from the status name, so "On Hold" is sent as
                 // "OnHold". A missing status property throws here, the inner catch keeps the
                 // response at "", and the flow moves on to the access-log branch.
                 statusJson.put("name",status.replaceAll("\\s",""));
                  JSONObject editJSON = new JSONObject();
                editJSON.put("status",statusJson);
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("request",editJSON);
                String str = URLEncoder.encode(requestJSON.toString(),"UTF-8");
                apiurl = apiurl+"input_data=" + str;
                responsefromSdp = createSDPUrlConnection(apiurl,"PUT");
                sdpLogger.log(Level.INFO,"editRequest Response from SDP : {0}",responsefromSdp);
            } catch (Exception e) {
                 sdpLogger.log(Level.WARNING,"editRequest Error ------- ",e);
            }
            propRequest.setProperty("feature", "EDIT_REQUEST");
            boolean postStaus = true;
            // When the reply has response_status, the method returns here with the status and
            // skips the access-log entry that follows.
            if(responsefromSdp != null && responsefromSdp.contains("response_status")){
                JSONObject responseJSON = new JSONObject(responsefromSdp); 
                JSONObject statusJSON = responseJSON.getJSONObject("response_status"); 
                Long statusCode = statusJSON.getLong("status_code"); 
                // Code 2000 returns the status text, usually "success". Any other code returns the
                // first message's status_code as text, for example "4001".
                if(statusCode.longValue() == 2000){
                    sdpStatus = statusJSON.getString("status"); 
                }else{
                    JSONArray jsonArray = new JSONArray();
                    jsonArray = statusJSON.getJSONArray("messages");
                    JSONObject errorJSOn = jsonArray.getJSONObject(0);
                    statusCode = errorJSOn.getLong("status_code");
                    sdpStatus = statusCode.toString();
                }
                sdpLogger.log(Level.INFO,"editRequest Response from sdp : {0}",sdpStatus);
                return sdpStatus;
            }
            if (sdpStatus == null || !sdpStatus.equalsIgnoreCase("success")) {
                postStaus = false;
            }
            // The access log is reached only when the reply had no response_status. Failures
            // inside it leave the method to return null.
            try {
                String computerName = (String) resPropMap.get("computerName");
                String domainName = (String) resPropMap.get("domainName");
                Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resPropMap.get("resourceID"));
                String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                Long branchID = WANHandler.getInstance().getBranchID((Long) resPropMap.get("resourceID"));
                String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                propRequest.setProperty("asset", computerName); // No I18N
                propRequest.setProperty("feature", "EDIT_REQUEST"); // No I18N
                propRequest.setProperty("DOMAIN_NAME", domainName); // No I18N
                propRequest.setProperty("site", branchName); // No I18N
                propRequest.setProperty("account", customerName); // No I18N
                SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
                return responsefromSdp;
            } catch (Exception e) {
                // access log failures are ignored
            }
        }
            return null;
        }catch(Exception e){
            sdpLogger.log(Level.WARNING,"editRequest Error -------- ",e);
        }
        return null;
    }

    @Override
    public String closeRequest(Properties propRequest, String requestId) {

        URLConnection conn = null;
        String sdpStatus = "";
        String apiurl = "";
        Long sdpBuild = null;
        

        try {
             sdpBuild = getSDPBuildNumber();

            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if ((!isMSP && (sdpBuild != null && sdpBuild > 11111))|| (isMSP && (sdpBuild != null && sdpBuild >= SDP_MSP_V3_COMPATIBLE_BUILD))) {
                apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_REQ_SPD_URL+"/"+requestId+"/close";
                sdpLogger.log(Level.INFO, "closeRequest Request to SDP : {0}",apiurl);
        String responsefromSdp = createSDPUrlConnection(apiurl, "PUT");
        sdpLogger.log(Level.INFO,"closeRequest Response from SDP : {0}",responsefromSdp);
                if(responsefromSdp != null && responsefromSdp.contains("response_status")){
                    JSONObject responseJSON = new JSONObject(responsefromSdp); 
                    JSONObject statusJSON = responseJSON.getJSONObject("response_status"); 
                    Long statusCode = statusJSON.getLong("status_code"); 
                    if(statusCode.longValue() == 2000){
                        sdpStatus = statusJSON.getString("status"); 
                    }else{
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = statusJSON.getJSONArray("messages");
                        JSONObject errorJSOn = jsonArray.getJSONObject(0);
                        statusCode = errorJSOn.getLong("status_code");
                        sdpStatus = statusCode.toString();
                    }
                    return sdpStatus;
                }else{
                    return null;
                }
            }else{
                
                // The legacy MSP URL ends with "/close", while non-MSP sends to the bare request
                // URL and relies on the operation name.
                if (isMSP) {
                    apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + REQ_SPD_URL + requestId + "/close";
                } else {
                    apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + REQ_SPD_URL + requestId;
                }
        URL urlObj = new URL(apiurl);
                sdpLogger.log(Level.INFO, "closeRequest Request to SDP : {0}",apiurl);
        String contentType = null;
        conn = createSDPURLConnection(urlObj, contentType, true, true, true,isMSP);
        if(isMSP){
            // MSP closes need a numeric ResourceID property to resolve the customer and branch
            // names. A missing or non-numeric value throws, and the method returns null.
            Long resourceID = Long.valueOf(propRequest.getProperty("ResourceID")); // No i18n
            Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
            String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
            Long branchID = WANHandler.getInstance().getBranchID(resourceID);
            String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
            propRequest.setProperty("site", branchName); // No I18N
            propRequest.setProperty("account", customerName); // No I18N
        }
        String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
        // The iterator is taken after the MSP site and account were added, so those fields go into
        // the operation.
        Iterator itr = propRequest.entrySet().iterator();
        JSONObject getRequestJSON = new JSONObject();
                getRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "CLOSE_REQUEST");
                Properties getRequestProp = new Properties();
                getRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                getRequestProp.setProperty("OPERATION_NAME", "CLOSE_REQUEST");
                getRequestProp.setProperty("TYPE_OF_OPERATION", "CLOSE_REQUEST");
                String responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, getRequestJSON, getRequestProp);
                getRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, getRequestProp);
        sdpLogger.log(Level.INFO,"closeRequest Response from SDP : {0}",responsefromSdp);
            
        propRequest.setProperty("feature", "CLOSE_REQUEST");
        boolean postStaus = true;
        if (sdpStatus == null || !sdpStatus.equalsIgnoreCase("success")) {
            postStaus = false;
        }
        SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
        return responsefromSdp;
            }
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING,"closeRequest Error ----------", e);
        }
        return null;

    }

    @Override
    public void deleteRequest(String workOrderValue) {

        URLConnection conn = null;
        try {
            Long sdpBuild = getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if ((!isMSP && (sdpBuild != null && sdpBuild < 11112))|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) {
                String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                String apiurl=SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+ workOrderValue+"?";

                URL urlObj = new URL(apiurl);
                sdpLogger.log(Level.INFO, "deleteRequest Request to SDP : {0}",urlObj);
                String contentType = null;
                conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                Properties deleteRequestProp = new Properties();
                deleteRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                deleteRequestProp.setProperty("OPERATION_NAME", "DELETE_REQUEST");
                deleteRequestProp.setProperty("TYPE_OF_OPERATION", "DELETE_REQUEST");
                deleteRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                deleteRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));
                String responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, null, deleteRequestProp);
                sdpLogger.log(Level.INFO, "deleteRequest Response from SDP : {0}",responsefromSdp);
                SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, deleteRequestProp);
            }else{
                String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_REQ_SPD_URL+"/"+workOrderValue+"/move_to_trash";
                String responsefromSdp=createSDPUrlConnection(apiurl, "DELETE");
                sdpLogger.log(Level.INFO, "deleteRequest Request from SDP : {0}",apiurl);
                sdpLogger.log(Level.INFO, "deleteRequest Response from SDP : {0}",responsefromSdp);
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"deleteRequest Error----------", e);
        }
    }

    @Override
       public Map getSDPRequesterDetailsV3(String domainName, String userName, String authenticationKey, String apiURL) {
        
        Map responseMap = new HashMap();
        String critString = null;
        
        try{
            // The criteria match login_name exactly. A domain other than null, empty or "-" adds a
            // child condition ANDed on domain.name. For example, userName jdoe with domain CORP
            // matches login_name EQ jdoe AND domain.name EQ CORP.
            JSONObject searchJson = new JSONObject();
            searchJson.put("field","login_name");
            searchJson.put("condition","EQ");
            searchJson.put("value", userName);
            if(domainName != null && !domainName.equalsIgnoreCase("-") && !domainName.isEmpty()){
                JSONObject domainJson = new JSONObject();
                domainJson.put("field","domain.name");
                domainJson.put("condition","EQ");
                domainJson.put("logical_operator","AND");
                domainJson.put("value", domainName);
                JSONArray domainArray = new JSONArray();
                domainArray.put(domainJson);
                searchJson.put("children",domainArray);
            }
            JSONObject critJSON = new JSONObject();
            JSONObject listJSON = new JSONObject();
            listJSON.put("search_criteria", searchJson);
            JSONArray fieldArray = new JSONArray();
            fieldArray.put("name");
            critJSON.put("fields_required",fieldArray);
            critJSON.put("list_info",listJSON);
            critString = URLEncoder.encode(critJSON.toString(), "UTF-8");
            sdpLogger.log(Level.INFO, "getSDPRequesterDetailsV3 Url for getting login user name : {0}",apiURL);
            sdpLogger.log(Level.INFO, "getSDPRequesterDetailsV3 Criteria for getting login user name : {0}",critString);
            // The final URL takes the form apiURL?&input_data=<encoded criteria>&PORTALID=1.
            apiURL = apiURL+ "?&input_data="+critString + "&PORTALID=1";
            String responsefromSDP = getInstance().createSDPUrlConnection(apiURL,"GET");
            sdpLogger.log(Level.INFO, "getSDPRequesterDetailsV3 Response from SDP : {0}",responsefromSDP);
            if(responsefromSDP != null && responsefromSDP.contains("response_status")){
                JSONObject responseJson = new JSONObject(responsefromSDP);
                JSONArray responceArray = responseJson.getJSONArray("response_status");
                JSONObject statusJson = responceArray.getJSONObject(0);
                // status_code is cast to Integer, so the parser must have produced an Integer for
                // that value.
                int status_code = (Integer)statusJson.get("status_code");
                if(status_code == 2000){
                    JSONArray userArray = responseJson.getJSONArray("users");
                    if(userArray.length() > 0){
                        JSONObject userJson = userArray.getJSONObject(0);
                        String user = userJson.getString("name");
                        responseMap.put("username",user);
                    }
                }
            }
            if(responsefromSDP != null && responsefromSDP.equalsIgnoreCase("SDPNotReached")){
                responseMap.put("message", "SDPNotReached");
            }
            return responseMap;
        }catch(Exception e){
            sdpLogger.log(Level.WARNING,"getSDPRequesterDetailsV3 Error ---------- ", e);
        }
        return null;
    }
    
    /**
     * Performs a call through the reflectively loaded handler and returns its response text. It
     * returns null if the handler cannot be loaded, which is why callers test for null before
     * looking for response_status.
     */
    public String createSDPUrlConnection(String baseURL,String method){
         try {
            SDPConnInterface sdpConnectionClass=null;
            sdpConnectionClass = (SDPConnInterface)Class.forName("com.adventnet.sym.server.sdpconnection.SdpConnectionHandler").newInstance();
            if (sdpConnectionClass != null) {
                return sdpConnectionClass.createSDPUrlConnection(baseURL,method);
            } 
            else {
                sdpLogger.log(Level.WARNING, "SdpConnection Handler class does not exists");
            }
        } catch (InstantiationException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        } catch (IllegalAccessException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        } catch (ClassNotFoundException e) {
            sdpLogger.log(Level.WARNING,"SDPUrlConnection Error ----------", e);
        }
        return null;
    }

    
    @Override
    public String addWorklog(Properties propRequest,HashMap resPropMap,String requestId) {

        String responseFromSDP = null;
        String apiurl = "";
        String sdpStatus = null;
        try {

            Long sdpBuild = getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
           // Because && binds tighter than ||, this reads (known build below 11112 and not MSP) or
           // (MSP and known build below the MSP threshold). This is the same legacy test as the
           // other ticket methods.
           if((sdpBuild != null && sdpBuild < 11112) && !(isMSP)|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))){
              
                if (requestId != null && !requestId.equals("")) {
                    JSONObject addWorklogJSON = new JSONObject();
                    String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                    // MSP and non-MSP both use the /worklogs API here
                    apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+requestId+"/worklogs";
                    URL urlObj = new URL(apiurl);
                    sdpLogger.log(Level.INFO, "addWorklog Request to SDP : {0}", urlObj);
                    String contentType = null;
                    URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                    Iterator itr = propRequest.entrySet().iterator();
                    addWorklogJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "ADD_WORKLOG");
    
                    Properties addWorklogProp = new Properties();
                    addWorklogProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                    addWorklogProp.setProperty("OPERATION_NAME", "ADD_WORKLOG");
                    addWorklogProp.setProperty("TYPE_OF_OPERATION", "ADD_WORKLOG");
                    addWorklogProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                    // The legacy path keeps whatever SDPODIntegrationUtil.requestSDP returns as
                    // sdpStatus. That value is what is compared with "success" and what is
                    // returned.
                    sdpStatus = SDPODIntegrationUtil.getInstance().requestSDP(conn, addWorklogJSON, addWorklogProp);
    
                    propRequest.setProperty("feature", "ADD_WORKLOG");
                    boolean postStaus = true;
                    if (sdpStatus == null || !sdpStatus.equalsIgnoreCase("success")) {
                        postStaus = false;
                    }
                    String computerName = (String) resPropMap.get("computerName");
                    String domainName = (String) resPropMap.get("domainName");
                    Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resPropMap.get("resourceID"));
                    String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                    Long branchID = WANHandler.getInstance().getBranchID((Long) resPropMap.get("resourceID"));
                    String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
    
                    propRequest.setProperty("asset", computerName); // No I18N
                    propRequest.setProperty("feature", "ADD_WORKLOG"); // No I18N
                    propRequest.setProperty("DOMAIN_NAME", domainName); // No I18N
                    propRequest.setProperty("site", branchName); // No I18N
                    propRequest.setProperty("account", customerName); // No I18N
                    SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
                    sdpLogger.log(Level.INFO, "addWorklog Response from SDP : {0}", responseFromSDP);
                }

            }else if(requestId != null && !requestId.equals("")) {
                apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                JSONObject worklogJSON = new JSONObject();
                JSONObject descJSON = new JSONObject();
                descJSON.put("description",propRequest.getProperty("DESCRIPTION")); // No i18n
                JSONObject startTime = new JSONObject();
                // The start and end times default to the current time in milliseconds when the
                // properties are absent. Non-numeric values throw a NumberFormatException, and the
                // method returns null.
                startTime.put("value",Long.parseLong(propRequest.getProperty("startTime", String.valueOf(System.currentTimeMillis()))));
                descJSON.put("start_time",startTime); // No i18n
                JSONObject endTime = new JSONObject();
                endTime.put("value", Long.parseLong(propRequest.getProperty("endTime", String.valueOf(System.currentTimeMillis()))));
                descJSON.put("end_time",endTime); // No i18n
                JSONObject techJSON = new JSONObject();
                techJSON.put("name",propRequest.getProperty("technician"));
                // Builds below 14000 use the standalone worklog endpoint, which takes the request
                // id and technician in the body. Later builds, and a null build, post to the
                // request's own /worklogs with an owner and a differently spelled
                // non-operational-hours flag.
                if(sdpBuild != null && sdpBuild < 14000){
                        apiurl = apiurl+ADD_WORKLOG_SDP_URL_BELOW_14000+"?"; // No i18n
                        JSONObject requestJSON= new JSONObject();
                        requestJSON.put("id",requestId); // No i18n
                        descJSON.put("request",requestJSON); // No i18n
                        descJSON.put("technician",techJSON); // No i18n
                        descJSON.put("inc_nonOperationalHours",true); // No i18n
                }else{
                        apiurl = apiurl+ADD_REQ_SPD_URL+"/"+requestId+"/worklogs?"; // No i18n
                        descJSON.put("owner",techJSON); // No i18n
                        descJSON.put("include_nonoperational_hours",true); // No i18n
                    }
                worklogJSON.put("worklog",descJSON);
                String str = URLEncoder.encode(worklogJSON.toString(),"UTF-8");
                apiurl = apiurl + "input_data="+str;
                sdpLogger.log(Level.INFO, "addWorklog Request to SDP : {0}",apiurl);
                responseFromSDP = createSDPUrlConnection(apiurl,"POST"); // No i18n

                if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                    JSONObject responseJSON = new JSONObject(responseFromSDP); 
                    JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                    sdpStatus = statusJSON.getString("status"); // No I18N
                    // A status other than "success" is replaced by the first message's status_code
                    // as text, for example "4002". The access-log entry then records a failure.
                    if(sdpStatus !=null && !sdpStatus.equalsIgnoreCase("success")){ // No I18N
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = statusJSON.getJSONArray("messages");
                        JSONObject errorJSOn = jsonArray.getJSONObject(0);
                        Long statusCode = errorJSOn.getLong("status_code");
                        sdpStatus = statusCode.toString();
                    }
                    sdpLogger.log(Level.INFO,"addWorklog Response from SDP : {0}",sdpStatus);
                }
                propRequest.setProperty("feature", "ADD_WORKLOG");
                boolean postStaus = true;
                if (sdpStatus == null || !sdpStatus.equalsIgnoreCase("success")) {
                    postStaus = false;
                }
                String computerName = (String) resPropMap.get("computerName");
                String domainName = (String) resPropMap.get("domainName");
                Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID((Long) resPropMap.get("resourceID"));
                String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                Long branchID = WANHandler.getInstance().getBranchID((Long) resPropMap.get("resourceID"));
                String branchName = BranchOfficeUtil.getBranchNameFromBranchId(branchID);
                propRequest.setProperty("asset", computerName); // No I18N
                propRequest.setProperty("feature", "ADD_WORKLOG"); // No I18N
                propRequest.setProperty("DOMAIN_NAME", domainName); // No I18N
                propRequest.setProperty("site", branchName); // No I18N
                propRequest.setProperty("account", customerName); // No I18N
                SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, postStaus);
                sdpLogger.log(Level.INFO, "addWorklog Response from SDP : {0}", responseFromSDP);
                sdpLogger.log(Level.INFO,"----------------------Response from SDP-------" + responseFromSDP);
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"addWorklog Error ----------", e);
        }
        return sdpStatus;
    }

    @Override
    public String addNotes (Properties notesProps, String requestId) {

        URLConnection conn = null;
        String responsefromSdp = "";
        try {
            Document doc = null;
            Long sdpBuild = getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();  
            if ((!isMSP && (sdpBuild != null && sdpBuild < 11112))|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) {
            if (requestId != null && !requestId.equals("")) {
            String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+requestId+"/notes";
                URL urlObj = new URL(apiurl);
                sdpLogger.log(Level.INFO, "addNotes Request to SDP : {0}",urlObj);
                String contentType = "application/x-www-form-urlencoded;charset=UTF-8"; // No I18N
                conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                DocumentBuilder builder = XMLUtils.getDocumentBuilderInstance();
                doc = builder.newDocument();
                // MSP expects lower-case element names (operation/details/notes/note), while other
                // installs expect capitalized ones (Operation/Details/Notes/Note). In both cases
                // each property becomes a child of the note element.
                if(isMSP){
                    Element operation = doc.createElement("operation"); // No I18N
                    doc.appendChild(operation);

                    Element details = doc.createElement("details"); // No I18N
                    operation.appendChild(details);

                    Element worklogs = doc.createElement("notes"); // No I18N
                    details.appendChild(worklogs);

                    Element worklog = doc.createElement("note"); // No I18N
                    worklogs.appendChild(worklog);
                    Iterator itr = notesProps.entrySet().iterator();
                    appendElement(itr, doc, worklog);
                }else{
                    Element operation = doc.createElement("Operation"); // No I18N
                    doc.appendChild(operation);

                    Element details = doc.createElement("Details"); // No I18N
                    operation.appendChild(details);

                    Element worklogs = doc.createElement("Notes"); // No I18N
                    details.appendChild(worklogs);

                    Element worklog = doc.createElement("Note"); // No I18N
                    worklogs.appendChild(worklog);
                    Iterator itr = notesProps.entrySet().iterator();
                    appendElement(itr, doc, worklog);
                }
                Properties addNoteProp = new Properties();
                addNoteProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                addNoteProp.setProperty("OPERATION_NAME", "ADD_NOTE");
                addNoteProp.setProperty("TYPE_OF_OPERATION", "ADD_NOTE");
                addNoteProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                responsefromSdp = requestSDP(conn, doc, addNoteProp);
                sdpLogger.log(Level.INFO,"addNotes Response from SDP : {0}",responsefromSdp);
                return responsefromSdp;
            }
                return null;
            }else{
                if (requestId != null && !requestId.equals("")) {
                    String sdpStatusNote = null;
                    String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_REQ_SPD_URL+"/"+requestId+"/notes?";
                         JSONObject notesJSON = new JSONObject();
                         String desc = "";
                         // The note text is read from "notestext" on MSP and from "notesText"
                         // elsewhere, so the caller must use the matching key.
                         if(isMSP){
                             desc = notesProps.getProperty("notestext"); // No i18n
                         }else{
                             desc = notesProps.getProperty("notesText"); // No i18n
                         }
                         notesJSON.put("description",desc); // No i18n
                         JSONObject dataJSON = new JSONObject();
                         // The wrapper key depends on the build. For example, non-MSP 11120 sends
                         // {"request_note":{...}} and 11138 sends {"note":{...}}. The v3 branch is
                         // reached only from 11112 upward or with a null build, and a null build
                         // gets "note".
                         if((!isMSP && (sdpBuild != null && sdpBuild < 11138)) || (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))){
                            dataJSON.put("request_note",notesJSON); // No i18n
                         }else{
                             dataJSON.put("note",notesJSON); // No i18n
                         }
                        
                         String str = URLEncoder.encode(dataJSON.toString(), "UTF-8");
                         apiurl = apiurl+"input_data="+str;
                         sdpLogger.log(Level.INFO, "addNotes Request to SDP : {0}",apiurl);
                         responsefromSdp = createSDPUrlConnection(apiurl,"POST"); //NO I18N
                         sdpLogger.log(Level.INFO,"addNotes Response from SDP : {0}",responsefromSdp);
                    if(responsefromSdp != null && responsefromSdp.contains("response_status")){ // NO I18N
                        JSONObject responseJSON = new JSONObject(responsefromSdp); 
                        JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                        Long statusCode = statusJSON.getLong("status_code");
                        if(statusCode.longValue() == 2000){
                            sdpStatusNote = statusJSON.getString("status"); // No I18N
                        }else{
                            JSONArray jsonArray = new JSONArray();
                            jsonArray = statusJSON.getJSONArray("messages");
                            JSONObject errorJSOn = jsonArray.getJSONObject(0);
                            statusCode = errorJSOn.getLong("status_code");
                            sdpStatusNote = statusCode.toString();
                        }
                    }
                    return sdpStatusNote;
            }
                return null;
            }
        }
        catch (Exception e) {
            sdpLogger.log(Level.WARNING,"addNotes Error ---------",e);
            return null;
        }

    }

    @Override
    public String addResolution (Properties notesProps, String requestId) {

        URLConnection conn = null;
        String responsefromSdp = "";
        try {
            Long sdpBuild = getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if ((!isMSP && (sdpBuild != null && sdpBuild < 11112))|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) {
                if (requestId != null && !requestId.equals("")) {
            String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
            String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+requestId+"/resolution";
            URL urlObj = new URL(apiurl);
            sdpLogger.log(Level.INFO, "addResolution Request to SDP : {0}",urlObj);
            String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
            conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
            DocumentBuilder builder = XMLUtils.getDocumentBuilderInstance();
            Document doc = builder.newDocument();

            Element operation = doc.createElement("Operation"); // No I18N
            doc.appendChild(operation);

            Element details = doc.createElement("Details"); // No I18N
            operation.appendChild(details);

            Element resoultion = doc.createElement("resolution"); // No I18N
            details.appendChild(resoultion);
            Iterator itr = notesProps.entrySet().iterator();
            appendElement(itr, doc, resoultion);
            Properties addResolutionProp = new Properties();
            addResolutionProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
            addResolutionProp.setProperty("OPERATION_NAME", "ADD_RESOLUTION");
            addResolutionProp.setProperty("TYPE_OF_OPERATION", "ADD_RESOLUTION");
            addResolutionProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
            responsefromSdp = requestSDP(conn, doc, addResolutionProp);
            sdpLogger.log(Level.INFO,"addResolution Response from SDP : {0}",responsefromSdp);
            return responsefromSdp;
        }
                return null;
            }else{
                if (requestId != null && !requestId.equals("")) {
                String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_REQ_SPD_URL+"/"+requestId+"/resolutions?";
                JSONObject dataJson = new JSONObject();
                JSONObject contentJson = new JSONObject();
                contentJson.put("content",notesProps.getProperty("resolutiontext")); // No i18n
                // put returns the same JSONObject, so the reassignment keeps the object that was
                // built.
                dataJson = dataJson.put("resolution",contentJson); // No i18n
                String str = URLEncoder.encode(dataJson.toString(), "UTF-8");
                apiurl = apiurl+"input_data="+str;
                sdpLogger.log(Level.INFO, "addResolution Request to SDP : {0}",apiurl);
                String responseFromSDP = createSDPUrlConnection(apiurl,"POST"); // No i18n
                 sdpLogger.log(Level.INFO,"addResolution Response from SDP : {0}",responseFromSDP);
                if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                    JSONObject responseJSON = new JSONObject(responseFromSDP); 
                    JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                    Long statusCode = statusJSON.getLong("status_code");
                    if(statusCode.longValue() == 2000){
                        responsefromSdp = statusJSON.getString("status"); // No I18N
                    }else{
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = statusJSON.getJSONArray("messages");
                        JSONObject errorJSOn = jsonArray.getJSONObject(0);
                        statusCode = errorJSOn.getLong("status_code");
                        responsefromSdp = statusCode.toString();
                    }
                    return responsefromSdp;
                }
            }
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"addResoution Error - ",e);
            return null;
        }
    return null;
    }

    @Override
    public boolean isValidAuthendicationKey (String technicianKey) throws Exception {
        boolean isValidKey =false;
        URLConnection conn = null;
        String responsefromSdp = "";
        String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
        String apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + "/sdpapi/request";
        URL urlObj = new URL(apiurl);
        String contentType = "application/x-www-form-urlencoded;charset=UTF-8";
        conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
        Properties validateKeyProp = new Properties();
        validateKeyProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
        validateKeyProp.setProperty("OPERATION_NAME", "VALIDATE_KEY");
        validateKeyProp.setProperty("TYPE_OF_OPERATION", "VALIDATE_KEY");
        validateKeyProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
        responsefromSdp = requestSDP(conn, null, validateKeyProp);
        sdpIntegrationlogger.log(Level.WARNING,"isValidAuthendicationKey Response from SDP : {0} ",responsefromSdp);
        isValidKey = SolutionUtil.getInstance().getResponseStatus(responsefromSdp);
        
        return isValidKey;
    }

    @Override
    public String addWorklogForTrialTicket(String workOrderValue,Properties propRequest){
        String sdpStatus = "";
        String apiurl = "";
        JSONObject requestJSON = new JSONObject();
        try{
            Long sdpBuild = getSDPBuildNumber();
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();				
			if ((!isMSP && (sdpBuild != null && sdpBuild < 11112))|| (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))) {
                Properties propReq = new Properties();
                propReq.put("workMinutes", "10");
                String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
                String apiurl1 = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+workOrderValue+"/worklogs";
                URL urlObj = new URL(apiurl1);
                String contentType = null;
                URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                Iterator itr = propReq.entrySet().iterator();
                JSONObject addWorklogJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "ADD_WORKLOG");
                Properties addWorklogProp = new Properties();
                addWorklogProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                addWorklogProp.setProperty("OPERATION_NAME", "ADD_WORKLOG");
                addWorklogProp.setProperty("TYPE_OF_OPERATION", "ADD_WORKLOG");
                addWorklogProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                String responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, addWorklogJSON, addWorklogProp);
                sdpStatus = retrieveResponseForTrialWorklog(responsefromSdp);
                sdpIntegrationlogger.log(Level.INFO,"addWorklogForTrialTicket Response from SDP : {0}",sdpStatus);
            }else{
                         apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+ADD_WORKLOG_SDP_URL_BELOW_14000+"?";
                         JSONObject worklogJSON = new JSONObject();
                         requestJSON.put("id",workOrderValue); // No i18n
                         JSONObject descJSON = new JSONObject();
                         descJSON.put("description","worklog"); // No i18n
                         descJSON.put("request",requestJSON);
                         JSONObject startTime = new JSONObject();
                         startTime.put("value","10");
                         descJSON.put("start_time",startTime);
                         JSONObject endTime = new JSONObject();
                         endTime.put("value","50");
                         descJSON.put("end_time",endTime);
                         JSONObject techJSON = new JSONObject();
                            // Uses the same requester fallback as getJsonFormatValueForv3:
                            // property, then stored INTEGRATED_SDPUSER, then the live lookup. The
                            // live lookup may store a new name.
                            String requester = propRequest.getProperty("requester");
                            if (requester == null || requester.isEmpty()) {
                                requester = SolutionUtil.getInstance().getIntegrationParamsValue("INTEGRATED_SDPUSER");
                                if (requester == null || requester.isEmpty()) {
                                    requester = getTechnicianNamefromSDP();
                                }
                            }
                            techJSON.put("name", requester);
                         descJSON.put("technician",techJSON); // No i18n
                         worklogJSON.put("worklog",descJSON);
                         String str = URLEncoder.encode(worklogJSON.toString(),"UTF-8");
                         apiurl = apiurl+"input_data="+str;
                         sdpIntegrationlogger.log(Level.INFO, "addWorklogForTrialTicket Request to SDP : {0}",apiurl);
                         String responseFromSDP = createSDPUrlConnection(apiurl,"POST"); // No i18n
                         sdpIntegrationlogger.log(Level.INFO, "addWorklogForTrialTicket Respone from SDP : {0}",responseFromSDP);
			
                if(responseFromSDP != null && responseFromSDP.contains("response_status")){ // NO I18N
                    JSONObject responseJSON = new JSONObject(responseFromSDP); 
                    JSONObject statusJSON = responseJSON.getJSONObject("response_status"); // No i18n
                    sdpStatus = statusJSON.getString("status"); // No I18N
                    // On failure the first message text is returned. When it contains the
                    // privilege phrase, "to worklog" is appended directly to the text.
                    if(sdpStatus !=null && !sdpStatus.equalsIgnoreCase("success")){ // No I18N
                        JSONArray jsonArray = new JSONArray();
                        jsonArray = statusJSON.getJSONArray("messages");
                        JSONObject errorJSOn = jsonArray.getJSONObject(0);
                        sdpStatus = errorJSOn.getString("message");
                        if(sdpStatus !=null && sdpStatus.contains("User does not have sufficient privilege")){ // No I18N
                            sdpStatus = sdpStatus + "to worklog"; // No I18N
                        }
                    }
                }
                
		}
        }catch(Exception e){
            e.printStackTrace();
        }
        return sdpStatus;
    
    }
    
    /**
     * Reads operation.result.status and message from a legacy JSON reply. Success maps to
     * "success" and any other status to a fixed permission message. Missing keys or non-string
     * values throw to the caller.
     */
    private String retrieveResponseForTrialWorklog(String responsefromSdp) throws Exception{
        JSONObject responseJSON = new JSONObject(responsefromSdp); 
        JSONObject operationResponse = responseJSON.getJSONObject("operation"); // No i18n
        JSONObject resultofResponse = operationResponse.getJSONObject("result"); // No i18n
        String statusValue = (String) resultofResponse.get("status"); // No i18n
        String messageValue = (String) resultofResponse.get("message"); // No i18n
        String sdpStatus = "";
        if(statusValue.equalsIgnoreCase("success")){
            sdpStatus = "success";
        }else{
            sdpStatus = "Technician does not have permission to add worklog";
        }
        return sdpStatus;
    }

    @Override
    public String addAttachment(String requestID, String fileName, String resourceId) {
        DataOutputStream dataOutStream = null;
        String boundary = "---------------------------7d226f700d0"; // No i18n
        FileInputStream fileInStream = null;
        String attachStatus = "";
        String contentType = null;
    try{
        boolean	isDirExist = ApiFactory.getFileAccessAPI().isFileExists(fileName);
            String line = "";
            StringBuffer strbuff = null;
            if (!isDirExist) {
                sdpLogger.log(Level.INFO, "addAttachment File Not Present: {0} Going to return null ", fileName);
                return null;
            }
            File file = new File(fileName);
            String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
            // The stored key is decoded once here and used both in the legacy query string and in
            // the AUTHTOKEN header, and it is handed already decoded to sendV3AttchReq.
            authenticationKey =  com.adventnet.sym.security.Encoder.convertFromBase(authenticationKey);
            URL urlObj = null;
            
            Long sdpBuild = getSDPBuildNumber();
            String weblinkURL = "";
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();	
            // Worked cases: non-MSP at 11111 or a null build goes legacy and 11112 goes to v3. MSP
            // goes legacy below 13000 or with a null build, for example 12999, and goes to v3 from
            // 13000.
            if ((sdpBuild == null || sdpBuild <= 11111 || isMSP) && (!isMSP || sdpBuild == null || sdpBuild < 13000)) {

                weblinkURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + REQ_SPD_URL + requestID + "/attachment?OPERATION_NAME=ADD_ATTACHMENT&TECHNICIAN_KEY=" + authenticationKey; // No i18n

                urlObj = new URL(weblinkURL);
                URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);

                strbuff = new StringBuffer();
                line = "";
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("AUTHTOKEN", authenticationKey); // No i18n
                conn.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary); // No i18n
                conn.setRequestProperty("Cache-Control", "no-cache"); // No i18n
                conn.setRequestProperty("User-Agent", "Desktopcentral"); // No i18n
                dataOutStream = new DataOutputStream(conn.getOutputStream());
                dataOutStream.writeBytes("--" + boundary + "\r\n"); // No i18n

                byte[] buffer = new byte[1024];
                // The form part name is the full fileName string and the filename is the File's
                // path text.
                dataOutStream.writeBytes("content-disposition: form-data; name=\"" + fileName + "\";filename=\"" + file + "\"\r\n"); // No i18n
                dataOutStream.writeBytes("content-type: application/octet-stream\r\n\r\n"); // No i18n
                // The path check runs after the headers are written but before the file is opened.
                // A match throws, the catch logs it, and attachStatus stays "".
                if (FileAccessUtil.isPathHasVulnerableChars(fileName)) {
                    throw new Exception("contains vulnerability in file name");
                }
                fileInStream = new FileInputStream(fileName);
                int amountRead = -1;
                while ((amountRead = fileInStream.read(buffer)) != -1) {
                    synchronized (buffer) {
                        dataOutStream.write(buffer, 0, amountRead);
                    }
                }
                // The closing boundary is the opening one with a trailing "--", which ends the
                // multipart body.
                dataOutStream.writeBytes("\r\n--" + boundary + "--");	// No i18n
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = rd.readLine()) != null) {
                    strbuff.append(line);
                }
                rd.close();
                attachStatus = strbuff.toString();
            }
            else {
                weblinkURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL() + REQ_ATTCH_UPLOAD;
                weblinkURL = weblinkURL.replace("{request_id}", requestID);
                sdpLogger.log(Level.INFO, "URL constructed to send Attachment to SDP - {0}. Attachment File name - {1}", new Object[]{weblinkURL, fileName});
                attachStatus = sendV3AttchReq(weblinkURL, file, authenticationKey);
            }
            if (!attachStatus.contains("response_status")) {
                sdpLogger.log(Level.SEVERE, "Exception when calling attachment API from SDP - {0}", attachStatus);
                Properties attachRequestProp = new Properties();
                attachRequestProp.setProperty("OPERATION_NAME", "ADD_ATTACHMENT");
                attachRequestProp.setProperty("TYPE_OF_OPERATION", "ADD_ATTACHMENT");
                attachRequestProp.setProperty("IS_NOT_TRAIL", String.valueOf(true));
                attachRequestProp.setProperty("IS_WORKLOG_ENABLED", String.valueOf(false));
                attachStatus = retrieveStatusFromResponse(attachStatus, attachRequestProp);
            } else if (attachStatus != null && attachStatus.contains("response_status")) {
                JSONObject responseJSON = new JSONObject(attachStatus);
                JSONObject statusJSON = responseJSON.getJSONObject("response_status");
                attachStatus = statusJSON.getString("status");
                sdpLogger.log(Level.INFO, "Attachment API response from SDP - {0}", statusJSON);
            } 
    }catch (HttpException he) {
        sdpLogger.log(Level.WARNING,"addAttachment Error -------- ",he);
    }catch (Exception e){
        sdpLogger.log(Level.WARNING, "addAttachment Error -------- ", e);
    } finally{
        try{
            if (dataOutStream != null) {
                dataOutStream.close();
            }
            if (fileInStream != null) {
                fileInStream.close();
            }
        }catch(Exception e){
            sdpLogger.log(Level.WARNING, "addAttachment Exception while closing the stream : {0}", e.getLocalizedMessage());
        }
    }
    return attachStatus;
}
        
    /**
     * Returns true when the canonical path falls outside the server-data folder under the server
     * home's webapps tree. getCanonicalPath resolves ".." segments, so ".../server-data/../conf/x"
     * is reported as outside.
     */
    private boolean hasFilePathVulnerability(File toUploadFilePath) throws Exception {
        if(!toUploadFilePath.getCanonicalPath().startsWith(ApiFactoryProvider.getFileAccessAPI().getPathForServerHomeValidation() + File.separator + "webapps" + File.separator + "DesktopCentral" + File.separator + "server-data")) {
            return true;
        }
        return false;
    }
    /**
     * Uploads a file with a multipart PUT in the input_file field and returns the reply text. It
     * returns "" or a partial reply when the call fails after the check. A path outside the
     * allowed folder throws before any connection is made. Exceptions while closing the streams in
     * finally propagate to the caller.
     */
    protected String sendV3AttchReq(String weblinkURL, File toUploadFile, String authenticationKey) throws Exception {

        String con_type = "";
        URL urlObj = null;
        HttpURLConnection conn = null;
        StringBuffer strbuff = new StringBuffer();
        if (hasFilePathVulnerability(toUploadFile)) {
            sdpLogger.log(Level.SEVERE, "Vulnerability has found in attached File. So API req is aborted - {0}", toUploadFile.getAbsolutePath());
            throw new Exception("Vulnerable File identified " + toUploadFile.getName());
        }
        DataOutputStream dataOutStream = null;
        FileInputStream fileInStream = null;
        try {
            String boundary = "---------------------------7d226f700d0"; // No i18n
            con_type = "multipart/form-data; boundary=" + boundary; // No i18n
            urlObj = new URL(weblinkURL);
            // The connection is requested with isMSP false whatever the install type, and it is
            // cast to HttpURLConnection so the method can be set.
            conn = (HttpURLConnection) createSDPURLConnection(urlObj, con_type, true, true, true, false);
            	// The method must be set before getOutputStream connects. Setting it after that
            	// point throws.
            	conn.setRequestMethod("PUT"); // No i18n
			
            conn.setRequestProperty("charset", "UTF-8"); // No i18n
            conn.setRequestProperty("AUTHTOKEN", authenticationKey);
            dataOutStream = new DataOutputStream(conn.getOutputStream());
            dataOutStream.writeBytes("--" + boundary + "\r\n"); // No i18n

            byte[] buffer = new byte[1024];


            dataOutStream.writeBytes("content-disposition: form-data; name=\"input_file\";filename=\"" + toUploadFile + "\"\r\n"); // No i18n
            dataOutStream.writeBytes("content-type: application/octet-stream\r\n\r\n"); // No i18n

            fileInStream = new FileInputStream(toUploadFile);
            int amountRead = -1;
            while ((amountRead = fileInStream.read(buffer)) != -1) {
                synchronized (buffer) {
                    dataOutStream.write(buffer, 0, amountRead);
                }
            }
            
            	dataOutStream.writeBytes("\r\n--" + boundary + "--"); // No i18n
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = rd.readLine()) != null) {
                strbuff.append(line);
            }
            rd.close();

        }catch (Exception ex) {
            sdpLogger.log(Level.SEVERE, "Exception has occured while adding attachment to the SDP request - {0}", ex.getLocalizedMessage());
        }finally {
            if (dataOutStream != null) {
                dataOutStream.close();
            }
            if (fileInStream != null) {
                fileInStream.close();
            }
        }
        return strbuff.toString();
    }
    
    /**
     * Sets the named state on up to 100 assets in one PUT. AE mode takes precedence over
     * service-desk mode for the base URL and key. It returns the response_status array, or the
     * messages array when response_status is an object. It returns an empty array when no SDP
     * device matched or when any step fails.
     */
    public JSONArray updateAssetStatusV3(List assetList, String assetStateName) {
        boolean aeEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
        boolean bservicedeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
        StringBuffer strbuff = new StringBuffer();
        String line = "";
        OutputStreamWriter osw = null;
        InputStreamReader inpStream = null;
        try {
            sdpLogger.log(Level.INFO, "Using v3 API for Asset state updation in SDP.");
            String apiurl = null;
            String authenticationKey = null;
            if (aeEnabled) {
                apiurl = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
                authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer").getProperty("AUTHENDICATION_KEY");
            } else if (bservicedeskEnabled ) {
                apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
            }
            JSONArray sdpDevices = fetchSdpResId(assetList, apiurl);
            String devIdsAsQueryParam = "";
            for (Object sdpDev : sdpDevices) {
                // Each id is run through Integer.parseInt, so ids must fit in an int. For example,
                // ids "5" and "9" give "5,9,", which is trimmed to "5,9" and sent encoded as
                // ids=5%2C9.
                devIdsAsQueryParam += Integer.parseInt(((JSONObject) sdpDev).getString("id")) + ",";
            }
            if(sdpDevices.length() >0){
                apiurl = apiurl + ASSET_API + "?ids=";

                JSONObject name = new JSONObject();
                name.put("name", assetStateName); // No I18N
			
                JSONObject state = new JSONObject();
                state.put("state", name); // No I18N
				
                JSONObject asset = new JSONObject();
                asset.put("asset", state); // No I18N

                if (devIdsAsQueryParam.endsWith(",")) {
                    devIdsAsQueryParam = devIdsAsQueryParam.substring(0, devIdsAsQueryParam.length() - 1);
                }

                apiurl += URLEncoder.encode(devIdsAsQueryParam, "UTF-8");
                sdpLogger.log(Level.INFO, "Constructed URL to send UPDATE req - {0}", apiurl);

                HttpURLConnection conn = (HttpURLConnection) createSDPURLConnection(new URL(apiurl), "application/x-www-form-urlencoded; charset=UTF-8", true, true, true, false);
                // The stored key is decoded here because the v3 header needs the plain value.
                conn.setRequestProperty("AUTHTOKEN", com.adventnet.sym.security.Encoder.convertFromBase(authenticationKey));
                
                conn.setRequestMethod("PUT"); // No i18n
				
                // The body is form-encoded, for example
                // input_data=%7B%22asset%22%3A%7B%22state%22%3A%7B%22name%22...
                StringBuffer body = new StringBuffer();
                body.append(URLEncoder.encode("input_data", "UTF-8"));
                body.append("=");
                body.append(URLEncoder.encode(asset.toString(), "UTF-8"));

                osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                osw.write(body.toString());
                osw.flush();
                inpStream = new InputStreamReader(conn.getInputStream());
                BufferedReader rd = new BufferedReader(inpStream);

                while ((line = rd.readLine()) != null) {
                    strbuff.append(line);
                }

                osw.close();
                inpStream.close();
                rd.close();
                JSONObject resp = new JSONObject(strbuff.toString());
                Object respStatus = resp.get("response_status");
                if (!(respStatus instanceof JSONArray)) {
                    sdpLogger.log(Level.SEVERE, "Exception has thrown from SDP for ASSET Update API call :: {0}", respStatus);
                    return ((JSONObject) respStatus).getJSONArray("messages");
                }
                sdpLogger.log(Level.INFO, "Update API response from SDP - {0}", respStatus);
                return (JSONArray) respStatus;
            }
        }catch (Exception e) {
            sdpLogger.log(Level.SEVERE, "Exception when calling Asset Update API :: {0}. Response - {1}", new Object[]{e.getLocalizedMessage(), strbuff});
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
                if (inpStream != null) {
                    inpStream.close();
                }
            } catch (Exception e) {
                sdpLogger.log(Level.WARNING, "Exception while closing the stream ", e);
            }
        } 
        return new JSONArray();
    }
    
    @Override
    public void updateAssetStatus (String ciType, List assetList, String assetStatus) {

        URLConnection conn = null;
        String responsefromSdp = "";
        String sdpStatus = "";
        String appName = null;
        boolean aeEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
        boolean bservicedeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
        Long sdpBuild = null;
        Long aeBuildNumber=null;
        
        try {
            // The SDP build is read through the factory-provided request object and the AE build
            // through the shared instance. A failure leaves both null, which selects the legacy
            // path.
            sdpBuild = SdpFactoryProvider.getSdpRequestObj().getSDPBuildNumber();
            aeBuildNumber =  SdpRequestImpl.getInstance().getAEBuildNumber();
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.SEVERE, "Unable to fetch Integrated SDP's build number :: {0}", e.getLocalizedMessage());
        }
        
        if (aeEnabled) {
            appName = "AssetExplorer";
        } else if (bservicedeskEnabled ) {
            appName = APPNAME; 
        }
        if((bservicedeskEnabled && (sdpBuild != null) && (sdpBuild >= 13000)) || (aeEnabled && (aeBuildNumber != null) && (aeBuildNumber >= 7000))){
            int maxLoopSizeAllowed = 100;
            if (assetList != null && assetList.size() > maxLoopSizeAllowed) {
                // subList windows of 100. For example, 250 assets produce calls for [0,100),
                // [100,200) and [200,250). Lists of 100 or fewer go in a single call.
                for (int i = 0; i < assetList.size(); i += maxLoopSizeAllowed) {
                    updateAssetStatusV3(assetList.subList(i, Math.min(i + maxLoopSizeAllowed, assetList.size())), assetStatus);
                }
            } else {
                updateAssetStatusV3(assetList, assetStatus);
            }
        }else{
            try {
                String apiurl = null;
                String authenticationKey = null;
                if(appName.equalsIgnoreCase(APPNAME)){ 
                    apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+"/api/cmdb/ci"; // No i18n
                    authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
                }else if(appName.equalsIgnoreCase("AssetExplorer")){ 
                    apiurl = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL()+"/api/cmdb/ci"; // No i18n
                    authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer").getProperty("AUTHENDICATION_KEY");
                }
                URL urlObj = new URL(apiurl); 
                String contentType = null;
                Properties propReq = new Properties();
                propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
                propReq.setProperty("OPERATION_NAME", "update");
                propReq.setProperty("TYPE_OF_OPERATION", "updateasset");
                propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));

                // Each entry must be a HashMap with FQDN_NAME and a Long RESOURCE_ID. MSP installs
                // also resolve the customer and remote-office names to narrow the criteria.
                for (Object assetObj : assetList) {
                    HashMap assetMap = (HashMap) assetObj;
                    String assetName = (String) assetMap.get("FQDN_NAME"); // No I18N
                    Long resourceID = (Long) assetMap.get("RESOURCE_ID");
                    DocumentBuilder builder = XMLUtils.getDocumentBuilderInstance();
                    Document doc = builder.newDocument();
                    Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
                    Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
                    apiElement.appendChild(ciTypeElement);
                    Element newValueElement = SDPAPIIntegrationUtil.getInstance().createNewValueElement(doc, assetStatus);
                    ciTypeElement.appendChild(newValueElement);
                    
                    Element criteriasElement =null;
                    Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    if(isMSP){
                        Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                        String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                        String branchOfficeName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
                        criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaMSPElement(doc,String.valueOf(assetName),customerName,branchOfficeName);
                    }else{
                        criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc, String.valueOf(assetName));
                    }
                    
                   

                    ciTypeElement.appendChild(criteriasElement);
                    SDPInvDataPopulator sdpinv = new SDPInvDataPopulator();
                    String sXMLContent = sdpinv.DocToString(doc.getFirstChild());
                    sdpIntegrationlogger.log(Level.INFO, "updateAssetStatus sXMLContent {0}",sXMLContent);
                    // A fresh connection is opened for each asset because a URLConnection carries
                    // a single request.
                    conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                    responsefromSdp = requestSDP(conn, doc, propReq);
                    sdpIntegrationlogger.log(Level.INFO,"updateAssetStatus Response from SDP/AE : {0}",responsefromSdp);
                    sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
                    addAccesslog("Update Asset", String.valueOf(assetName), sdpStatus);
                }
            } catch (Exception e) {
                sdpIntegrationlogger.log(Level.WARNING,"updateAssetStatus Exception while updating Asset Status to SDP : ", e);
            } 
        }
    }

    @Override
    public void deleteAsset (String ciType, List assetList) {
        URLConnection conn = null;
        String responsefromSdp = "";
        String sdpStatus = "";
        String appName = null;
        boolean aeEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
        boolean bservicedeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
        Long sdpBuild = null;
        Long aeBuildNumber=null;
        try {
            sdpBuild = SdpFactoryProvider.getSdpRequestObj().getSDPBuildNumber();
            aeBuildNumber =  SdpRequestImpl.getInstance().getAEBuildNumber();
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.SEVERE, "Unable to fetch Integrated SDP's build number :: {0}", e.getLocalizedMessage());
        }
        if (aeEnabled) {
            appName = "AssetExplorer";
        } else if (bservicedeskEnabled  ) {
            appName = APPNAME; 
        }
        try {
            String apiurl = null;
            String authenticationKey = null;
            if((bservicedeskEnabled && (sdpBuild != null) && ((sdpBuild >= 14600 && CustomerInfoUtil.getInstance().isMSP()) || sdpBuild > 13000)) || (aeEnabled && (aeBuildNumber != null) && (aeBuildNumber >= 7000))){
                sdpLogger.log(Level.INFO, "Calling 'deleteAllMatchingAssets' method to send del request to SDP");
                int maxLoopSizeAllowed = 100;
                if(assetList.size() > maxLoopSizeAllowed ){
                    // loopCount is size/100 and the loop runs it inclusively, with the last window
                    // ending at size. For example, 250 gives [0,100), [100,200) and [200,250). An
                    // exact multiple such as 300 adds a fourth call with the empty window
                    // [300,300).
                    int loopCount = assetList.size() / maxLoopSizeAllowed;
                    sdpLogger.log(Level.INFO, "Since the SDP delete devices count is greater than 100, looping it in chunks of 100 devices per API call. Number of loops - {0}",loopCount);
                    for (int i=0; i <= loopCount;i++) {
                        List delSplit = assetList.subList((i * maxLoopSizeAllowed), (i != loopCount ) ? (maxLoopSizeAllowed *(i+1)) : assetList.size());
                        deleteAllMatchingAssets(delSplit, appName);
                    }
                    return;
                }
                deleteAllMatchingAssets(assetList, appName);
            }else{
                if(appName.equalsIgnoreCase(APPNAME)){ 
                    apiurl = SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+"/api/cmdb/ci";
                    authenticationKey = SolutionUtil.getInstance().getServerSettings(APPNAME).getProperty("AUTHENDICATION_KEY");
                }else if(appName.equalsIgnoreCase("AssetExplorer")){ 
                    apiurl = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL()+"/api/cmdb/ci"; 
                    authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer").getProperty("AUTHENDICATION_KEY");
                }
                URL urlObj = new URL(apiurl); 
                String contentType = null;
                Properties propReq = new Properties();
                propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
                propReq.setProperty("OPERATION_NAME", "delete");
                propReq.setProperty("TYPE_OF_OPERATION", "deleteasset");
                propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));

                for (Object assetObj : assetList) {
                    HashMap assetMap = (HashMap) assetObj;
                    String assetName = (String) assetMap.get("FQDN_NAME"); 
                    Long resourceID = (Long) assetMap.get("RESOURCE_ID");
                    DocumentBuilder builder = XMLUtils.getDocumentBuilderInstance();
                    Document doc = builder.newDocument();
                    Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
                    Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
                    apiElement.appendChild(ciTypeElement);
                    
                    Element criteriasElement =null;
                    Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
                    if(isMSP){
                        Long customerId = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
                        String customerName = CustomerInfoUtil.getInstance().getCustomerName(customerId);
                        String branchOfficeName = SoMUtil.getInstance().getRemoteOfficeName(resourceID);
                        criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaMSPElement(doc,String.valueOf(assetName),customerName,branchOfficeName);
                    }else{
                        criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc, String.valueOf(assetName));
                    }
                    

                    ciTypeElement.appendChild(criteriasElement);
                    conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
                    responsefromSdp = requestSDP(conn, doc, propReq);
                    sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
                    addAccesslog("Delete Asset", String.valueOf(assetName), sdpStatus);
                    sdpLogger.log(Level.INFO, "deleteAsset Response from SDP/AE : {0}",responsefromSdp);
                }
            }
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"deleteAsset Exception while deleting Asset Status to SDP : {0}", e);
        }
    }
    
        /**
         * Resolves the base URL from appName, looks up the SDP ids and sends one DELETE to
         * /api/v3/assets?ids=.... It returns the response_status array, the messages array when
         * response_status is an object, or an empty array when nothing matched or the call failed.
         * Only errors after the id lookup are caught here.
         */
        protected JSONArray deleteAllMatchingAssets(List assetList, String appName) throws Exception {
        String sdpResponse = null;
        String apiURL = null;
        String devIdsAsQueryParam = "";

        if (appName.equalsIgnoreCase(APPNAME)) {
            apiURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
        } else if (appName.equalsIgnoreCase("AssetExplorer")) {
            apiURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
        }
        JSONArray sdpDevices = fetchSdpResId(assetList, apiURL);
        sdpLogger.log(Level.INFO, "Sdp Device IDs fetched with FQDN Names - {0}", sdpDevices);
        try {
            if(sdpDevices.length() >0){
                for (Object sdpDev : sdpDevices) {
                    devIdsAsQueryParam += Integer.parseInt(((JSONObject) sdpDev).getString("id")) + ",";
                }
                apiURL = apiURL + ASSET_API + "?ids=";
                if (devIdsAsQueryParam.endsWith(",")) {
                    devIdsAsQueryParam = devIdsAsQueryParam.substring(0, devIdsAsQueryParam.length() - 1);
                }
                apiURL += URLEncoder.encode(devIdsAsQueryParam, "UTF-8");
                sdpLogger.log(Level.INFO, "Constructed URL to send DELETE req - {0}", apiURL);

                sdpResponse = createSDPUrlConnection(apiURL, "DELETE");
                Object resp = new JSONObject(sdpResponse).get("response_status");
                if (!(resp instanceof JSONArray)) {
                    sdpLogger.log(Level.SEVERE, "Exception has thrown from SDP for DEL API call :: {0}", resp);
                    return ((JSONObject) resp).getJSONArray("messages");
                }
                sdpLogger.log(Level.INFO, "Asset DELETE API response - {0}", sdpResponse);
                return (JSONArray) resp;
            }
        } catch (Exception e) {
            sdpLogger.log(Level.SEVERE, "Exception when deleting - {0}", e.getLocalizedMessage());
        }
        return new JSONArray();
    }

    /**
     * Looks up the SDP workstations that match the given assets and returns their name and id
     * pairs. The ASSET_SERVICE_TAG_AS_UNIQUE parameter switches the match from FQDN_NAME against
     * name to serviceTag against service_tag. It returns an empty array when the call fails or the
     * reply has no workstations array.
     */
    private JSONArray fetchSdpResId(List<HashMap> assetList, String apiURL) {
        Set<String> fqdnNames = new HashSet();
        String searchField = "FQDN_NAME";
        String sdpEqvField = "name";
        boolean useServTagToFetchSdpId = Boolean.parseBoolean(SolutionUtil.getInstance().getIntegrationParamsValue("ASSET_SERVICE_TAG_AS_UNIQUE"));
        if(useServTagToFetchSdpId){
            searchField = "serviceTag";
            sdpEqvField = "service_tag";
        }
        try {
            for (HashMap assetObj : assetList) {
                // Values are collected in a set, so duplicate names cost one criterion, and a
                // missing key adds null to the set.
                fqdnNames.add((String) assetObj.get(searchField));
            }
            JSONObject queryParam = searchWrkStnReqBody(sdpEqvField, "EQ", fqdnNames);
            apiURL = apiURL + GET_DEVICES + "?input_data=" + URLEncoder.encode(queryParam.toString(), "UTF-8");
            sdpLogger.log(Level.INFO, "URL for getting devices from Integrated Product : {0}", apiURL);
            String responseString = createSDPUrlConnection(apiURL, "GET");
            sdpLogger.log(Level.INFO, "SDP Resource IDs for corresponding assets :: {0}", responseString);
            JSONObject resp = new JSONObject(responseString);
            return (JSONArray) resp.get("workstations");
        } catch (Exception e) {
            sdpLogger.log(Level.SEVERE, "Error while fetching API response from SDP :: {0}", e.getLocalizedMessage());
        }
        return new JSONArray();
    }

    /**
     * Builds the workstation search body. For example, field name, condition EQ and values {a,b}
     * give
     * {"list_info":{"search_criteria":{"field":"name","condition":"EQ","values":["a","b"]},"row_count":100,"fields_required":["name","id"]}}.
     * row_count 100 matches the callers' chunk size of 100.
     */
    public JSONObject searchWrkStnReqBody(String field, String condition, Set<String> servTags) {
        JSONObject listJSON = new JSONObject();
        JSONObject workstationJson = new JSONObject();
        workstationJson.put("field", field);
        workstationJson.put("condition", condition);
        workstationJson.put("values", servTags);
        JSONObject critJSON = new JSONObject();
        critJSON.put("search_criteria", workstationJson);
        critJSON.put("row_count", 100);
        JSONArray fieldArray = new JSONArray();
        fieldArray.put("name");
        fieldArray.put("id");
        critJSON.put("fields_required", fieldArray);
        listJSON.put("list_info", critJSON);
        return listJSON;
    }
    
    /**
     * Writes one access-log entry for an asset operation. Success is recorded only when the status
     * equals "success" ignoring case. A null status throws inside the try, and the entry is
     * skipped with a warning.
     */
    protected void addAccesslog(String operationName, String assetName, String status){
        try {
            Properties propRequest = new Properties();
            Boolean apiStatus = status.equalsIgnoreCase("success");
            propRequest.setProperty("asset", assetName); // No I18N
            propRequest.setProperty("feature", operationName); // No I18N
            SolutionUtil.getInstance().doAccessLogTicketEntries(propRequest, apiStatus);
        } catch (Exception e) {
            sdpIntegrationlogger.log(Level.WARNING, "Exception while adding access log : " + e);
        }
    
	}

    @Override
    public String getRequestDetails (String requestId) {
       String sdpStatus = "";
        try {
    	Long sdpBuild = getSDPBuildNumber();
        Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
        if((sdpBuild != null && sdpBuild < 11112) && !(isMSP) || (isMSP && (sdpBuild != null && sdpBuild < SDP_MSP_V3_COMPATIBLE_BUILD))){

        String authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
            String apiurl =SDPNotificationUtil.getInstance().getServiceDeskBaseURL()+REQ_SPD_URL+requestId+"?"+"format"+"=json";

            if (!(CustomerInfoUtil.getInstance().isMSP())) {
                apiurl = apiurl + "&OPERATION_NAME=GET_REQUEST";
            }
            sdpLogger.log(Level.INFO, "getRequestDetails Request to SDP : {0}",apiurl);
            apiurl =  apiurl + "&" + "TECHNICIAN_KEY" + "=" + com.adventnet.sym.security.Encoder.convertFromBase(authenticationKey); //No I18N
            URL urlObj = new URL(apiurl);
            String contentType = null;
            URLConnection conn = createSDPURLConnection(urlObj, contentType, true, false, true,false);

            Properties propRequest = new Properties();
                // The property set is empty, so the GET_REQUEST operation JSON is built with no
                // detail fields.
                Iterator itr = propRequest.entrySet().iterator();
                JSONObject getRequestJSON = new JSONObject();
                getRequestJSON = SDPODIntegrationUtil.getInstance().appendJSONElement(itr, "GET_REQUEST");

                Properties getRequestProp = new Properties();
                getRequestProp.setProperty("AUTHENTICATION_KEY", authenticationKey);
                getRequestProp.setProperty("OPERATION_NAME", "GET_REQUEST");
                getRequestProp.setProperty("TYPE_OF_OPERATION", "GET_REQUEST");
                String responsefromSdp = SDPODIntegrationUtil.getInstance().requestSDP(conn, getRequestJSON, getRequestProp);

            sdpLogger.log(Level.INFO, "getRequestDetails Response from SDP : {0}",responsefromSdp);
            sdpStatus = responsefromSdp;
            return sdpStatus;
            } else{
                   String baseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
                baseURL = baseURL +ADD_REQ_SPD_URL ;
                baseURL = baseURL + "/"+requestId;
                sdpLogger.log(Level.INFO,"getRequestDetails Request to SDP : {0}",baseURL);
                String responseFromSDP = createSDPUrlConnection(baseURL,"GET"); // No I18N
                sdpLogger.log(Level.INFO,"getRequestDetails Response from SDP : {0}",responseFromSDP);
                return responseFromSDP;
            }
            
        } catch (Exception e) {
            sdpLogger.log(Level.WARNING,"getRequestDetails Error ----------- ", e);
        }
        return sdpStatus;
    }
        
          @Override
    public String updateAssetOwnerToSDP(String ciType, HashMap userMappinghshMap) {
        String responsefromSdp = "";
        String sdpStatus = "";
        try {
            String authenticationKey = (String) userMappinghshMap.get("authenticationKey");
            String assetName = (String) userMappinghshMap.get("fqdn");
            String userName = (String) userMappinghshMap.get("userName");
            String apiurlForUser = (String) userMappinghshMap.get("apiurlForUser");
            URLConnection conn = null;
            String contentType = null;
            Properties propReq = new Properties();
            propReq.setProperty("AUTHENTICATION_KEY", authenticationKey);
            propReq.setProperty("OPERATION_NAME", "update");
            propReq.setProperty("TYPE_OF_OPERATION", "updateasset");
            propReq.setProperty("IS_NOT_TRAIL", String.valueOf(true));

            DocumentBuilder builder = XMLUtils.getDocumentBuilderInstance();
            Document doc = builder.newDocument();
            Element apiElement = SDPAPIIntegrationUtil.getInstance().createAPIElement(doc);
            Element ciTypeElement = SDPAPIIntegrationUtil.getInstance().createCITypeElement(doc, ciType);
            apiElement.appendChild(ciTypeElement);
            // The asset name is XML-escaped first and URL-encoded second before it goes into the
            // criteria. For example, "a&b" becomes "a&amp;b" and then "a%26amp%3Bb".
            assetName = StringEscapeUtils.escapeXml(assetName);
            assetName = URLEncoder.encode(assetName, "UTF-8");
            
            Element criteriasElement =null;
            Boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(isMSP){
                String customerName = (String) userMappinghshMap.get("customerName");
                String branchOfficeName = (String) userMappinghshMap.get("branchOfficeName");
                criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaMSPElement(doc,assetName,customerName,branchOfficeName);
            }
            else{
                criteriasElement = SDPAPIIntegrationUtil.getInstance().createCriteriaElement(doc,assetName);
            }
            
            ciTypeElement.appendChild(criteriasElement);
            userName=StringEscapeUtils.escapeXml(userName);
            userName = URLEncoder.encode(userName,"UTF-8");
            // The owner element is built from the whole map passed in, not from the escaped and
            // encoded userName computed just above.
            Element newValueElement = SDPAPIIntegrationUtil.getInstance().createNewOwnerValueElement(doc, userMappinghshMap);
            ciTypeElement.appendChild(newValueElement);
            SDPInvDataPopulator sdpinv = new SDPInvDataPopulator();
            String sXMLContent = sdpinv.DocToString(doc.getFirstChild());
            sdpIntegrationlogger.log(Level.INFO, "updateAssetOwnerToSDP sXMLContent : {0}",sXMLContent);
            URL urlObj = new URL(apiurlForUser);
            conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, contentType, true, true, true);
            responsefromSdp = requestSDP(conn, doc, propReq);
            sdpIntegrationlogger.log(Level.INFO,"updateAssetOwnerToSDP Response from SDP : {0}",responsefromSdp);
            sdpStatus = SDPODIntegrationUtil.getInstance().retrieveStatusFromJSONResponse(responsefromSdp, propReq);
        } catch (Exception e) {
            sdpIntegrationlogger.log(Level.WARNING,"updateAssetOwnerToSDP Error ---------- ", e);
        }
       return sdpStatus;
    }



    @Override
    public Hashtable getAssetStates(JSONArray statesArray){
        
        return null;
    }
    @Override
    public boolean getSDPAssetStates(){
        try{
            DCSDPRequestAPI api = (DCSDPRequestAPI) Class.forName("com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil").newInstance();
            return api.getAssetStateFromSDP(0, 100);
            
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.WARNING, "Exception while fetching the asset state ", e);
        }
        return false;

    }    
    
    @Override
    public void updateAssetStates(ArrayList<Hashtable> assetStatesArray){
        try{
            DCSDPRequestAPI api = (DCSDPRequestAPI) Class.forName("com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil").newInstance();
            api.updateAssetStates(assetStatesArray);
            
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.WARNING, "Exception while fetching the asset state ", e);
        }
        

    }
    @Override
    public Hashtable isAssetStateActive(String assetState) {
        try{
            DCSDPRequestAPI api = (DCSDPRequestAPI) Class.forName("com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil").newInstance();
            return api.isAssetStateActive(assetState);
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.WARNING, "Exception while checking the asset state sattus ", e);
        }
        return new Hashtable();
    }

    @Override
    public ArrayList getAssetState(String assetStatusName, String startIndex, String limit) {
        try{
            DCSDPRequestAPI api = (DCSDPRequestAPI) Class.forName("com.me.dconpremise.webclient.sdp.util.DCRequestHandlerUtil").newInstance();
            return api.getAssetState(assetStatusName, startIndex, limit);
        }catch(Exception e){
            sdpIntegrationlogger.log(Level.WARNING, "Exception while checking the asset state sattus ", e);
        }
        return new ArrayList();
    }

    @Override
    public String isSDPODAdminTechnician(String baseURL) {
        return null;
    }
    
    
    
}

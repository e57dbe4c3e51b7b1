/*
 * Handles integration requests from a remote help-desk server that the code calls SDP. It checks a
 * handshake key by calling back to that server, and it checks an API key and the caller's roles
 * for each action. It stores the remote server's settings and answers queries about version, user
 * license, status, packages, scripts, configurations, remote-desktop prompt settings and
 * announcements. Most handlers read request parameters, call singleton utility classes, and write
 * a small text/xml document with one root element and one child element that carries attributes.
 * Package and script listings are instead serialized from a DataObject into a byte buffer, so
 * Content-Length can be set before the body is written. No instance state is kept; the only shared
 * state is two static loggers and a log prefix.
 */
package com.me.dconpremise.webclient.sdp.standalone;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.DCLicenseHandler;
import com.adventnet.sym.server.admin.SoMUtil;
import com.adventnet.sym.server.config.CollectionUtil;
import com.adventnet.sym.server.config.ConfigRequestHandler;
import com.adventnet.sym.server.config.ConfigUtil;
import com.adventnet.sym.server.dcapi.util.ApiImpl;
import com.adventnet.sym.server.mesolutions.config.DCConfigAPIUtil;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.DCGeneralUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.adventnet.sym.server.tools.AnnouncementUtil;
import com.adventnet.sym.server.tools.RDSUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.adventnet.sym.webclient.common.ProductUrlLoader;
import com.adventnet.sym.webclient.configurations.ConfigurationUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.me.dconpremise.server.apikeymgmt.validations.SDPAPIKeyValidations;
import com.me.dconpremise.webclient.mesolutions.DCPluginUtil;
import com.me.dconpremise.webclient.sdp.factory.SDPDCRequestHandlerInterface;
import com.me.dconpremise.webclient.sdp.util.SDPDCRequestHandlerUtil;
import com.me.devicemanagement.framework.server.apikeymgmt.AuthUserDOModel;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.framework.server.metracker.METrackParamManager;
import com.me.devicemanagement.framework.server.util.SoMADUtil;
import com.me.ems.onpremise.apikeymgmt.core.util.APIKeyMgmtUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Through SdpRequestConstants the class also gets SDP_KEYSTORE_PATH and SDP_KEYSTORE_PASSPHRASE,
 * which are used when an https server is configured.
 */
public class SDPDCRequestHandler implements SDPDCRequestHandlerInterface, SdpRequestConstants{
    /**
     * Prefix put in front of log messages from several handlers so their lines can be told apart
     * in the shared log.
     */
    private static String className = " SDPDCRequestHandler :- ";
    protected static Logger logger = Logger.getLogger("SDPIntegrationLog");
    /**
     * Separate log that receives the messages about turning off HelpDeskOD and about writing
     * server details.
     */
    protected static Logger sdpodlogger = Logger.getLogger("SDPODIntegrationLog");

	/**
	 * Stores the isOldSDPCustomer flag after two checks, in this order: the handshake key must
	 * come back from the remote server as the text success (case ignored), and then the API key
	 * must resolve to a stored key id. Each failed check writes a Failed response through
	 * DCPluginUtil and returns. Exceptions are logged and then rethrown to the caller.
	 */
	@Override
	public void updateSDPDetails(HttpServletRequest req,HttpServletResponse res,String action) throws Exception{
		// The apiKey parameter wins; the Authorization header is read only when the parameter is
		// missing or empty, and its value is passed on as given.
		String api_key =req.getParameter("apiKey");
		if (api_key==null || api_key.isEmpty()) {
			api_key = req.getHeader("Authorization");
        }
		String hsKey = req.getParameter("hsKey");
		
		try {
			// Only a reply equal to success passes here, so an empty body or any other text counts
			// as an invalid key, which is stricter than the check in addConfig.
			String response = validateSDPHskey(hsKey);
			if (response != null && response.equalsIgnoreCase("success")){
				// The key model is written to JSON with Jackson and rebuilt through
				// SDPAPIKeyValidations, and the id check below reads the rebuilt model.
				AuthUserDOModel authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(api_key,req);
				ObjectMapper objectMapper = new ObjectMapper();
				authUserDOModel =  new SDPAPIKeyValidations().convertToAuthDOModel(objectMapper.writeValueAsString(authUserDOModel.getAuthFWDOModel()));
				// A null key id means the supplied key matched no stored key.
				if (authUserDOModel.getAuthFWDOModel().getApiKeyId() == null) {
					logger.log(Level.INFO, "Invalid API Key found in the request");
					DCPluginUtil.getInstance().sendResponse(req,res,action,"Failed","Invalid API Key");
					return;
				}

				// Only a missing parameter is rejected; an empty string is stored as it is.
				String isOldSDPCustomer = req.getParameter("isOldSDPCustomer");
				if(isOldSDPCustomer == null) {
					DCPluginUtil.getInstance().sendResponse(req,res,action,"Failed","isOldSDPCustomer paramter mandatory");
					return;
				}
				SolutionUtil.getInstance().updateIntegrationParameter("isOldSDPCustomer",isOldSDPCustomer);
				DCPluginUtil.getInstance().sendResponse(req,res,action,"Success","Details has been updated in Database");

			}else{
				DCPluginUtil.getInstance().sendResponse(req,res,action,"Failed","Invalid HS Key");
				return;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting apikey details",e);
			throw e;
		}

	}

	/**
	 * Checks only the handshake key. On an invalid key it writes a Failed response; on a valid key
	 * it does no further work and writes nothing. Exceptions are logged without their details and
	 * are not passed on.
	 */
	@Override
	public void addConfig(HttpServletRequest req,HttpServletResponse res,String action) throws Exception{
		String hsKey = req.getParameter("hsKey");
		try {
			String response = validateSDPHskey(hsKey);
			// Any reply other than failure or Failed (case ignored) counts as valid. For example,
			// success or an empty body passes, while FAILURE, which validateSDPHskey returns on
			// any exception, does not.
			if (response != null && !(response.equalsIgnoreCase("failure")) && !(response.equalsIgnoreCase("Failed"))){
				// valid handshake key: nothing further to do here
			}else{
				DCPluginUtil.getInstance().sendResponse(req,res,action,"Failed","Invalid HS Key");
				return;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while getting apikey details");
		}

	}
	/**
	 * Returns true only when the API key resolves to a stored key and the caller's roles cover the
	 * requested action. On every false return a response has already been written: an invalid key
	 * gets a Failed message through DCPluginUtil, and a missing role gets the localized
	 * unauthorized message written straight to the response writer.
	 */
	@Override
    public boolean validateAPIKey(HttpServletRequest req,HttpServletResponse res,String action){
        String api_key =req.getParameter("apiKey");
		if (api_key==null || api_key.isEmpty()) {
			api_key = req.getHeader("Authorization");
        }
		// If the key model has no login id, the role lookups below run with -1.
		Long loginId = -1L;
		boolean isAuthorized = false;
		
		boolean isSwReadUser = false;
		boolean isSwWriteUser = false;
		boolean isConfigReadUser = false;
		boolean isConfigWriteUser = false;
		boolean isToolsRDSUser = false;
		boolean isToolsUser = false;
		boolean isAdminUser=false; 
        try {
			SolutionUtil.getInstance().getServerSettings("HelpDesk");
			AuthUserDOModel authUserDOModel = APIKeyMgmtUtil.setAuthDoModel(api_key,req);	
			ObjectMapper objectMapper = new ObjectMapper();
			authUserDOModel =  new SDPAPIKeyValidations().convertToAuthDOModel(objectMapper.writeValueAsString(authUserDOModel.getAuthFWDOModel()));
			if (authUserDOModel.getAuthFWDOModel().getApiKeyId() == null) {
				logger.log(Level.INFO, "------------------------------------------------------");
				logger.log(Level.INFO, "Invalid API Key.API Key is not associated to any user.");
				logger.log(Level.INFO, "------------------------------------------------------");
				DCPluginUtil.getInstance().sendResponse(req,res,action,"Failed","Invalid API Key");
				return false;
			}
			if (authUserDOModel.getLoginId() != null) {
				loginId = authUserDOModel.getLoginId();
			}
			// All role lookups run before the action is examined, whatever the action is.
			isSwReadUser = DMUserHandler.isUserInRole(loginId, "SWDeploy_Read");
			isSwWriteUser = DMUserHandler.isUserInRole(loginId, "SWDeploy_Write");
			isConfigReadUser = DMUserHandler.isUserInRole(loginId, "Configurations_Read");
			isConfigWriteUser = DMUserHandler.isUserInRole(loginId, "Configurations_Write");
			isToolsUser = DMUserHandler.isUserInRole(loginId, "Tools_Write");
			isAdminUser = DMUserHandler.isUserInRole(loginId, "Common_Write");
			//Handle Admin scope alone
			if ((action.equals("validateAPIkey") || action.equals("isServerRunning") || action.equals("getVersionDetails") || action.equals("addConfig")) && !isAdminUser){// "Common_Write"
				res.getWriter().write(I18N.getMsg("dc.rest.authentication.unauthorized"));
				return false;
			}

			else if((action.equals("fetchPackages") || action.equals("fetchPackagesToCustomers") || action.equals("fetchScripts") ||  action.equals("fetchScriptsToCustomers")) &&  (!isConfigReadUser && !isSwReadUser && !isToolsUser)){//"Configurations_Read","SWDeploy_Read","Tools_Write"
				res.getWriter().write(I18N.getMsg("dc.rest.authentication.unauthorized"));
				return false;
			}

			else if((action.equals("createConfiguration") || action.equals("deleteConfiguration")) && (!isConfigWriteUser && !isSwWriteUser)){//"Configurations_Write","SWDeploy_Write"
				res.getWriter().write(I18N.getMsg("dc.rest.authentication.unauthorized"));
				return false;
			}
			
			else if(action.equals("updateRdsPromptSettings") && !isAdminUser){//"Common_Write"
				res.getWriter().write(I18N.getMsg("dc.rest.authentication.unauthorized"));
				return false;
			}
			else if((action.equals("deleteAnnouncement") || action.equals("changeAnnouncementStatus")) && !isToolsUser){//"Tools_Write"
				res.getWriter().write(I18N.getMsg("dc.rest.authentication.unauthorized"));                  
				return false;
			}
			else{
				return true;
			}
        } catch (Exception ex) {
			logger.log(Level.SEVERE, "Error while sending API key error response for Action " + action, ex);
			return false;
        }
    }
	/**
	 * Saves the remote server's name, port, protocol and auth key, switches off the integrations
	 * that conflict with it, posts a started status back to the remote server, and replies with
	 * success XML. The MSP and non-MSP setups take different branches. Any exception is only
	 * printed, and then no response body is written.
	 */
	@Override
    public void addServerConfig(HttpServletRequest request, HttpServletResponse response){
        try{
            String serverName = request.getParameter("serverName");
            String serverPort= request.getParameter("serverPort");
            String serverProtocol = request.getParameter("serverProtocol");
            String isPlugInMode=request.getParameter("isPlugInMode");
            String productName=request.getParameter("productName");
            String sdpAuthKey = request.getParameter("sdpAuthKey");
            // If HelpDeskOD is enabled, its sdpEnabled setting is set to false before the server
            // is configured.
            Boolean isSdpODEnabled = false;
            Properties sdpodProps = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
            if(sdpodProps!=null && sdpodProps.get("IS_ENABLED")!=null){
                isSdpODEnabled = (Boolean)sdpodProps.get("IS_ENABLED");
            }
            if(isSdpODEnabled){
                Properties disablesdpodProps = new Properties();
                disablesdpodProps.put("sdpEnabled","false");	
                SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDeskOD", disablesdpodProps);
                sdpodlogger.log(Level.INFO, "################## Disabling the SDP On-Demand Server While Configuring SDP Settings From SDP Server ##################");
            }

            boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
            if(!isMSP){
                // Stays HelpDesk unless productName is AE (case ignored), in which case it becomes
                // AssetExplorer.
                String productType= "HelpDesk";
               
                // These settings are read before anything is changed, and they decide later
                // whether the integration mode is set. A null productName is passed on to the
                // lookup as it is.
                Properties props = SolutionUtil.getInstance().getServerSettings(productName);
                // For AE, an enabled HelpDesk is switched off. Then the HelpDeskOD and HelpDesk
                // applications are created with 2 and their integrated users changed, and finally
                // AssetExplorer is created with 2.
                if (productName != null && productName.equalsIgnoreCase("AE")) {
                    Properties sdpProps = SolutionUtil.getInstance().getServerSettings("HelpDesk");
                    boolean isSDPEnabled = false;
                    if(sdpProps!=null){
                        isSDPEnabled = (Boolean)sdpProps.get("IS_ENABLED");
                    }
                    if(isSDPEnabled){
                        Properties disableSDPProps = new Properties();
                        disableSDPProps.put("sdpEnabled","false");	
                        SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", disableSDPProps);
                        Long appId = -1l;
                        SolutionUtil.getInstance().createIntegrationApplication("HelpDeskOD", 2);								
                        appId = SolutionUtil.getInstance().getIntegratedApplicationId("HelpDeskOD");
                        SolutionUtil.getInstance().changeIntegratedUsers(appId);
                        SolutionUtil.getInstance().createIntegrationApplication("HelpDesk", 2);								
                        appId = SolutionUtil.getInstance().getIntegratedApplicationId("HelpDesk");
                        SolutionUtil.getInstance().changeIntegratedUsers(appId);
                        logger.log(Level.INFO, "################## Disabling the SDP Server While Configuring AE Settings From AE Server ##################");
                    }
                    productType= "AssetExplorer";	
                    SolutionUtil.getInstance().createIntegrationApplication(productType, 2);
                }        
                // This mirrors the AE case: an SDP or SDPMSP request switches off an enabled
                // AssetExplorer and resets HelpDeskOD and AssetExplorer in the same way.
                if(productName != null && (productName.equalsIgnoreCase("SDP") || productName.equalsIgnoreCase("SDPMSP"))){
                    Properties aeProps = SolutionUtil.getInstance().getServerSettings("AssetExplorer");
                    boolean isAEEnabled = false;
                    if(aeProps!=null){
                            isAEEnabled = (Boolean)aeProps.get("IS_ENABLED");
                    }
                    if(isAEEnabled){
                            Properties disableaeProps = new Properties();
                            disableaeProps.put("sdpEnabled","false");	
                            SolutionUtil.getInstance().addOrUpdateServerSettings("AssetExplorer", disableaeProps);
                            Long appId = -1l;
                            SolutionUtil.getInstance().createIntegrationApplication("HelpDeskOD", 2);
                            appId = SolutionUtil.getInstance().getIntegratedApplicationId("HelpDeskOD");
                            SolutionUtil.getInstance().changeIntegratedUsers(appId);
                            SolutionUtil.getInstance().createIntegrationApplication("AssetExplorer", 2);								
                            appId = SolutionUtil.getInstance().getIntegratedApplicationId("AssetExplorer");
                            SolutionUtil.getInstance().changeIntegratedUsers(appId);
                            logger.log(Level.INFO, "################## Disabling the AE Server While Configuring SDP Settings From SDP Server ##################");
                    }
                }
                sdpodlogger.log(Level.INFO, "################## Going to update SDP server details in APPLNSERVERSETTINGS ##################");
                // For https the keystore file is handled with the server name and the port parsed
                // as an int. A port such as abc throws NumberFormatException, which the outer
                // catch absorbs, so no XML is written.
                if(serverProtocol.equalsIgnoreCase("https")){
				    SolutionUtil.getInstance().handleKeystoreFile(serverName, Integer.parseInt(serverPort), SdpRequestConstants.SDP_KEYSTORE_PATH, SdpRequestConstants.SDP_KEYSTORE_PASSPHRASE, "sdpCertificate");
			    }
                // These are the keys handed to updateServerDetails; sdpEnabled is always true
                // here, and productName holds the chosen product type, not the request parameter.
                Properties serverProps = new Properties();
                serverProps.put("sdpEnabled","true");	
                serverProps.put("serverName",serverName);
                serverProps.put("serverPort",serverPort);
                serverProps.put("serverProtocol",serverProtocol);
                serverProps.put("sdpAuthKey",sdpAuthKey);
				serverProps.put("productName",productType);
				SolutionUtil.getInstance().updateServerDetails(serverProps);

                // The chosen product is created with 1, while the applications switched off above
                // are created with 2.
                SolutionUtil.getInstance().createIntegrationApplication(productType, 1);
                // SDP_INV_INTEGRATION is turned on only when settings existed before this call and
                // were disabled. On a first-time setup, where the settings are null, the mode is
                // left alone.
                if(props!=null){
                    Boolean isEnabled = (Boolean)props.get("IS_ENABLED");
                    if(!isEnabled){
                        SolutionUtil.getInstance().setIntegrationMode(true,"SDP_INV_INTEGRATION");
                    }
                }
            }else{
                String action = null;
                Properties props = SolutionUtil.getInstance().getServerSettings("HelpDesk");
                // For MSP the details are written only when HelpDesk has no settings or is
                // disabled. For example, when IS_ENABLED is true the stored details are kept and
                // the request's values are ignored.
                if(props==null ||props.get("IS_ENABLED").equals(false)){
                    sdpodlogger.log(Level.INFO, "################## Going to update SDP server details in APPLNSERVERSETTINGS ##################");
                    SolutionUtil.getInstance().updateServerDetails(serverName,serverPort,serverProtocol,sdpAuthKey,true,action, "HelpDesk");
                }
                if(props!=null){
                    Boolean isEnabled = (Boolean)props.get("IS_ENABLED");
                    if(!isEnabled){
                        SolutionUtil.getInstance().setIntegrationMode(true,"SDP_INV_INTEGRATION");		
                    }
                }
            }		
            // Runs only after every settings write above has succeeded; the plugin mode and the
            // started status are then sent in that order.
            SolutionUtil.reInitializeObject();
            SDPDCRequestHandlerUtil.getInstance().addOrUpdateSDPPluginParams(isPlugInMode);
		    // ApiImpl is created by reflection on each call, and the status posted to the remote
		    // server is code 200 with the text started.
		    ApiImpl.class.newInstance().postDCStatustoSDP(200, "started", "Successfully started");
            // The response is written last, so a failure in any earlier step leaves the client
            // with no XML body.
            ServletOutputStream out = response.getOutputStream();                      
            DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
            Document responseDoc = genealUtil.createDocument(null);
            Element root =  responseDoc.createElement("DCServerStatus");
            Element e = responseDoc.createElement("ServerStatus");
            e.setAttribute("status", "success");
            root.appendChild(e);
            responseDoc.appendChild(root);
            response.setContentType("text/xml");            
            genealUtil.writeDocToStream(responseDoc, out);
        }          
        catch(Exception e){
            e.printStackTrace();
        }
	}
	/**
	 * Replies with the product title, version, build number, MSP flag and license type as
	 * attributes of VersionInfo; dcRemoteHFBuildNumber is added only when that stored parameter
	 * exists.
	 */
	@Override
    public void getDCServerVersionDetails(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletOutputStream out = response.getOutputStream();                      
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root =  responseDoc.createElement("DCVersionDetails");
		Element e = responseDoc.createElement("VersionInfo");
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();

		e.setAttribute("productname", ProductUrlLoader.getInstance().getValue("title"));
		e.setAttribute("productversion", ProductUrlLoader.getInstance().getValue("productversion"));
		e.setAttribute("buildnumber", ProductUrlLoader.getInstance().getValue("buildnumber"));
		e.setAttribute("isMSP", String.valueOf(isMSP));
		String dcRemoteHFBuildNumber = SyMUtil.getSyMParameter("REMOTE_DC_HOTFIX_BUILD_NUMBER");
		if (dcRemoteHFBuildNumber != null) {
			e.setAttribute("dcRemoteHFBuildNumber", dcRemoteHFBuildNumber);
		}
		e.setAttribute("licenseType", DCLicenseHandler.getInstance().getProductType());

		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");            
		genealUtil.writeDocToStream(responseDoc, out);
	}
	/**
	 * isReached is the string true or false, built by concatenating the boolean with an empty
	 * string.
	 */
	@Override
	public void getIsDCUserLimitReachedDetails(HttpServletRequest request, HttpServletResponse response) throws IOException {
		ServletOutputStream out = response.getOutputStream();                      
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root =  responseDoc.createElement("DCUsers");
		Element e = responseDoc.createElement("DCUserLicense");
		e.setAttribute("isReached", ""+LicenseProvider.getInstance().isUserLimitReached());
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");            
		genealUtil.writeDocToStream(responseDoc, out);
	}

	/**
	 * The XML is built in memory first so that Content-Length matches the body exactly. The
	 * Auto_Sync_Pack counter is raised only after the body is written, and an exception anywhere
	 * is only printed.
	 */
	@Override
    public void sendAddedPackageDetails(HttpServletRequest request, HttpServletResponse response) throws Exception{
        try {
			DCConfigAPIUtil configUtil = new DCConfigAPIUtil();
            DataObject data = configUtil.fetchPackageDetails();
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
            response.setContentLength(bytestream.size());
            bytestream.writeTo(response.getOutputStream());
			METrackParamManager.incrementMETrackParams("Auto_Sync_Pack");			
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reports running; no other check is made before replying.
	 */
	@Override
	public void sendDCServerStatus(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletOutputStream out = response.getOutputStream();                      
		DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
		Document responseDoc = genealUtil.createDocument(null);
		Element root =  responseDoc.createElement("DCServerStatus");
		Element e = responseDoc.createElement("ServerStatus");
		e.setAttribute("status", "running");
		root.appendChild(e);
		responseDoc.appendChild(root);
		response.setContentType("text/xml");            
		genealUtil.writeDocToStream(responseDoc, out);

	}
	/**
	 * Creates and deploys a configuration only when the license allows it, otherwise it sends the
	 * license error message. The configType parameter is copied to the request attribute
	 * includeType before the request is passed to persistAndDeployConfig. When the result has an
	 * errorcode, this method writes nothing more.
	 */
	@Override
	public void createConfigration(HttpServletRequest request, HttpServletResponse response)   throws ServletException, IOException {
		try {
			boolean compatibleLicense = SDPDCRequestHandlerUtil.getInstance().isValidLicenseForCreateConfig();
			if (compatibleLicense) {
				request.setAttribute("includeType", request.getParameter("configType"));
				Properties collProps = SDPDCRequestHandlerUtil.getInstance().persistAndDeployConfig(request, response);
				String errorCode = collProps.getProperty("errorcode");
				if (errorCode == null) {
					try {
						// Archived results, marked by archivedStatusMsg, get no callback URL; a
						// failure while adding one is logged and the success response is still
						// sent.
						if(!collProps.containsKey("archivedStatusMsg")){
							// no callback URL for archived requests
							SDPDCRequestHandlerUtil.getInstance().addCallBackURL(request, collProps);
						}						
					}
                    catch (Exception e) {
                        logger.log(Level.WARNING, className + " createConfigration()  Exception : {0} ", e);
                        logger.log(Level.WARNING, className + " createConfigration()  Exception : {0} ", e);
                    }
					SDPDCRequestHandlerUtil.getInstance().sendSuccessResponse(response, collProps);
				}
			} else {
				logger.log(Level.INFO, className + " createConfigration()  License file is not compatible to create Configuration ");
				SDPDCRequestHandlerUtil.getInstance().sendLicenseFileNotCompatibleErrorMessage(response);
			}
		}
		catch (Exception e) {
            // Any other exception, including one from the license check or the deploy step, ends
            // up here and is only logged.
            logger.log(Level.WARNING, className + " While store call back url Exception : {0} ", e);
		}

	}
	
	/**
	 * Deletes one configuration as SDP-SYSTEM-USER and always tries to reply with its id and a
	 * status. An id with no stored collection counts as success. For example, collectionID=abc
	 * throws NumberFormatException, so the reply carries status Unable to delete and collectionId
	 * null.
	 */
	@Override
	public void deleteCollection(HttpServletRequest request, HttpServletResponse response) {
		Long collectionID = null;
        int collStatus = 0;
		String status = "";
		String loginName = "SDP-SYSTEM-USER";
		try {
            collectionID = new Long(request.getParameter("collectionID"));
			DataObject dataObject = CollectionUtil.getCollection(collectionID);
			if (dataObject.isEmpty()) {
				status = "success";
			}
			else{
				collStatus = CollectionUtil.getCollectionStatus(collectionID);
				status = ConfigurationUtil.getInstance().getConfigurationStatus(collStatus);
				Properties props = new Properties();
				props.put("collectionId", collectionID);
				props.put("userName", loginName);
				ConfigRequestHandler crh = new ConfigRequestHandler();
				// Request type 6 is sent to ConfigRequestHandler with the collection id and the
				// fixed user name; after it returns, status becomes success.
				props = crh.handleRequest(6, props);
				status="success";
			}
		} catch (Exception exp) {
			status = "Unable to delete";
			logger.log(Level.WARNING, className+"Exception while Deleting single configuration...", exp);
		}
		// This is a separate try, so the reply is still attempted after a failed delete, and a
		// failure while writing it is only logged.
		try {
			ServletOutputStream out = response.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCConfigDeleteStatus");
			Element e = responseDoc.createElement("Collection");
			e.setAttribute("collectionId", String.valueOf(collectionID));
			e.setAttribute("status", status);
			root.appendChild(e);
			responseDoc.appendChild(root);
			response.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
		} catch (Exception exp) {
			logger.log(Level.WARNING, className+"Exception while Sending response ", exp);
		}
	}
	/**
	 * Same buffered XML reply as the package listing, built from the stored script names, without
	 * a usage counter.
	 */
	@Override
	public void sendAddedScriptsDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			DataObject data = ConfigUtil.getScriptNamesDataObject();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the request body as a JSON array of customer names, for example ["A","B"] gives
	 * {"A","B"}, and replies with those customers' script details. If reading or parsing fails,
	 * the error is logged and custArr stays null, yet it is still passed to
	 * fetchCustomerToScriptDetails.
	 */
	@Override
	public void sendScriptToCustomerDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			String[] custArr = null;
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(request.getInputStream());
				StringBuffer customerName = new StringBuffer();
				int bytesRead;
				byte readBuffer[] = new byte[1024];
				// The body is read in chunks of up to 1024 bytes, and each chunk is turned into a
				// String with the platform default charset before being appended.
				while ((bytesRead = dis.read(readBuffer)) != -1){
					String tmp = new String(readBuffer,0,bytesRead);
					customerName.append(tmp);
				}
				String customerNames = customerName.toString();
				JSONArray custNameArray = new JSONArray(customerNames);
				custArr = new String[custNameArray.length()];
				for(int i=0; i<custNameArray.length();i++){
					custArr[i] = custNameArray.getString(i);
				}
				dis.close();
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, className + " Exception while reading customerNames from SDP ", e);
			}finally{
				try{
					if(dis != null){
						dis.close();
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			DataObject data = ConfigUtil.fetchCustomerToScriptDetails(custArr);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, className+ "Exception while sending the script details to servicedesk plus ", e);
		}
	}

	/**
	 * Takes customer names from the accountNames parameter when it is present, and otherwise from
	 * a JSON array in the request body. It replies with those customers' package details and
	 * raises the Auto_Sync_Pack counter.
	 */
	@Override
	public void sendPackageToCustomerDetails(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			DCConfigAPIUtil configUtil = new DCConfigAPIUtil();
			String[] custArr = request.getParameterValues("accountNames");
			if (custArr == null) {
				DataInputStream dis = null;
				try {
					dis = new DataInputStream(request.getInputStream());
					StringBuffer customerName = new StringBuffer();
					int bytesRead;
					byte readBuffer[] = new byte[1024];
					while ((bytesRead = dis.read(readBuffer)) != -1){
						String tmp = new String(readBuffer,0,bytesRead);
						customerName.append(tmp);
					}
					String customerNames = customerName.toString();
					JSONArray custNameArray = new JSONArray(customerNames);
					custArr = new String[custNameArray.length()];
					for(int i=0; i<custNameArray.length();i++){
						custArr[i] = custNameArray.getString(i);
					}
					dis.close();
				}
				catch (Exception e) {
					logger.log(Level.WARNING, className+ " Exception while reading customerNames from SDP ", e);
				}finally{
					try{
						if(dis != null){
							dis.close();
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
            }
            else{
                // Only the first accountNames value is used, split on commas. For example,
                // accountNames=A,B gives {"A","B"}, and any further accountNames values are
                // ignored.
                String[] customerNamesArr = custArr[0].split(",");
                custArr = new String[customerNamesArr.length];
                for(int i=0;i<customerNamesArr.length;i++){
                    custArr[i] = customerNamesArr[i];
                }
            }
			DataObject data = configUtil.fetchCustomerToPackageDetails(custArr);
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			Do2XmlConverter.transform(data, bytestream, "DCRequestHandler", true);
			response.setContentLength(bytestream.size());
			bytestream.writeTo(response.getOutputStream());
			METrackParamManager.incrementMETrackParams("Auto_Sync_Pack");			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a computer to, or removes it from, the remote-desktop exclude list, and replies with
	 * success, or with Failure when no resource is found.
	 */
	@Override
	public void configureRdsPromptSettings(HttpServletRequest request,HttpServletResponse response) {
		try {
			String computerName = request.getParameter("computerName"); 
			String uniqueValue = request.getParameter("uniqueValue");
			String compName=computerName;
			try{
				// A name is cut at its first dot and lowercased, so PC1.corp.local becomes pc1. A
				// name with no dot, or one that starts with a dot, keeps its case. A null name
				// throws here, the error is printed, and processing goes on with null.
				int index=compName.toLowerCase().indexOf(".");
				if(index>0){
					computerName=compName.toLowerCase().substring(0, index);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			String domainName = request.getParameter("wsDomainName");
			// The request's domain is mapped through getManagedDomain before the lookup.
			domainName = SoMADUtil.getInstance().getManagedDomain(domainName);
			String isPromptUser= request.getParameter("isPromptEnabled"); 
			// Boolean.valueOf is true only for true (case ignored), so a missing or misspelled
			// value means disabled, and the computer is added to the exclude list.
			Boolean isPromptEnabled=Boolean.valueOf(isPromptUser);
			Long customerID = CustomerInfoUtil.getInstance().getCustomerId();
			SoMUtil.getInstance();
			// The resource is looked up by short name, managed domain, the current customer id, 1
			// and uniqueValue; null means no match.
			Long resID = SoMUtil.getResourceID(computerName, domainName, customerID,
					1, uniqueValue);

			ServletOutputStream out = response.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCServerStatus");
			Element e = responseDoc.createElement("ServerStatus");
			
			if(resID!=null){
				// When prompting is enabled the computer is taken off the exclude list; when it is
				// disabled the computer is added to it.
				if(isPromptEnabled){
					RDSUtil.getInstance().deleteRDSExcludeComputer(resID);

				}else{
					RDSUtil.getInstance().addOrUpdateRDSExclueComputer(resID);
				}
				e.setAttribute("status", "success");
			}
			else{
				e.setAttribute("status", "Failure");
			}
			root.appendChild(e);
			responseDoc.appendChild(root);
			response.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
			// The RDS_Setting counter is raised only after the reply is written, so a failed
			// lookup that still replies also counts.
			METrackParamManager.incrementMETrackParams("RDS_Setting");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one announcement as SDP-SYSTEM-USER. An id that is not an announcement gets No Such
	 * Announcement, and an exception gets Failure. The reply uses the same XML shape as
	 * deleteCollection.
	 */
	@Override
	public void deleteAnnouncement(HttpServletRequest req, HttpServletResponse res) {
		Long collectionID = null;
		String status = "";
		String loginName = "SDP-SYSTEM-USER";
		try {
			collectionID = new Long(req.getParameter("collectionID"));
			boolean isAnnouncement = AnnouncementUtil.getInstance().isAnnouncement(collectionID);
			if (!isAnnouncement) {
				status = "No Such Announcement";
			} else {
				List collection = new ArrayList<>();
				collection.add(collectionID);
				// The announcement status is set to 4 before request type 9 is sent with
				// collectionIds; if the request fails after that, the status change has already
				// been made.
				AnnouncementUtil.getInstance().changeAnnouncementStatus(4, collectionID);
				Properties props = new Properties();
				props.put("collectionIds", collectionID);
				props.put("userName", loginName);
				ConfigRequestHandler crh = new ConfigRequestHandler();
				crh.handleRequest(9, props);
				status = "success";
			}

		} catch (Exception exp) {
			status = "Failure";
			logger.log(Level.WARNING, className + "Exception while Deleting single configuration...", exp);
		}

		try {
			ServletOutputStream out = res.getOutputStream();
			DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
			Document responseDoc = genealUtil.createDocument(null);
			Element root = responseDoc.createElement("DCConfigDeleteStatus");
			Element e = responseDoc.createElement("Collection");
			e.setAttribute("collectionId", String.valueOf(collectionID));
			e.setAttribute("status", status);
			root.appendChild(e);
			responseDoc.appendChild(root);
			res.setContentType("text/xml");
			genealUtil.writeDocToStream(responseDoc, out);
		} catch (Exception exp) {
			logger.log(Level.WARNING, className + "Exception while Sending response ", exp);
		}
	}
	/**
	 * Stops or restarts an announcement. The reply's root element is DCConfigStatus, not the
	 * DCConfigDeleteStatus used for deletes.
	 */
	@Override
    public void changeAnnouncementStatus(HttpServletRequest req, HttpServletResponse res) {
        Long collectionID = null;
        String status = "";
        try {
            collectionID = new Long(req.getParameter("collectionID"));
            boolean isAnnouncement = AnnouncementUtil.getInstance().isAnnouncement(collectionID);
            if (!isAnnouncement) {
                status = "No Such Announcement";
            } else {
				// A status of stop (case ignored) sets 2, and any other value sets 3. A missing
				// status parameter throws here, so the reply says Failure.
				int changeTo =  3;
                String statusValue = req.getParameter("status");
                if(statusValue.equalsIgnoreCase("stop")){
                    changeTo = 2;
                }
                AnnouncementUtil.getInstance().changeAnnouncementStatus(changeTo, collectionID);
				status = "Success";
            }
        } catch (Exception exp) {
            status = "Failure";
            logger.log(Level.WARNING, className+"Exception while Change Announcement status...", exp);
        }
        try {
            ServletOutputStream out = res.getOutputStream();                      
            DCGeneralUtil genealUtil = DCGeneralUtil.getInstance();
            Document responseDoc = genealUtil.createDocument(null);
            Element root =  responseDoc.createElement("DCConfigStatus");
            Element e = responseDoc.createElement("Collection");
            e.setAttribute("collectionId", String.valueOf(collectionID));
            e.setAttribute("status", status);
            root.appendChild(e);
            responseDoc.appendChild(root);
            res.setContentType("text/xml");            
            genealUtil.writeDocToStream(responseDoc, out);
        }          
        catch(Exception exp){
            logger.log(Level.WARNING, className + "Exception while Sending response ", exp);                        
        }
    }

    /**
     * Asks the remote server to check a handshake key and returns the whole reply body, or failure
     * on any exception. The initial success is always replaced, either by the body or by failure.
     */
    public String validateSDPHskey(String hsKey){
        String response = "success";
        try {
            String serviceDeskBaseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
            boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
            // When AE integration mode is on, the key is checked against the AssetExplorer base
            // URL instead of the help-desk one.
            if(bAssetExplorerEnabled){
                serviceDeskBaseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
            }
            // The key is URL-encoded as UTF-8; a null key stays null and, through string
            // concatenation, becomes the literal text null in the query.
            String encodedKey = hsKey != null ? URLEncoder.encode(hsKey, "UTF-8") : hsKey;
            String baseURL=  serviceDeskBaseURL+ "/servlets/HSKeyAuthenticator?HANDSHAKE_KEY="+encodedKey;
            URL urlObj = new URL(baseURL);
			URLConnection conn = SDPNotificationUtil.getInstance().createSDPURLConnection(urlObj, "application/json", true, true, true);
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer strbuff = new StringBuffer();
            String line;
            try {
                // Lines are joined with no separator, so a two-line reply of a and b is returned
                // as ab.
                while ((line = rd.readLine()) != null) {
                        strbuff.append(line);
                }
            } finally {
                rd.close();
            }
            response = strbuff.toString();
            
        } catch (Exception e) {
            response = "failure";
            logger.log(Level.WARNING, "Exception while validating hskey");
        }
        return response;
    }
}

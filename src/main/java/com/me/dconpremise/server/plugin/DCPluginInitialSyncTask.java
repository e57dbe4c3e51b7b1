/*
 * Runs as a scheduled task that puts this server into plugin mode and, for a service desk or asset
 * product install, performs the initial sync with that integrated application. executeTask reads
 * the HelpDesk and AssetExplorer server settings, writes the plugin flag and gets the product name
 * from TrayIconInfo.xml through getMEProductName. It then either skips the sync or waits 180
 * seconds and continues. When no integration is enabled yet, it builds the application's URL from
 * the first http or https Connector in server.xml and stores those server details. It then pushes
 * this server's details using an API key of the first default administrator and turns integration
 * modes on; otherwise it only ensures inventory integration mode. Exceptions are logged rather
 * than thrown.
 */
package com.me.dconpremise.server.plugin;

import com.adventnet.sym.server.dcapi.util.ApiImpl;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestConstants;
import com.me.dconpremise.server.apikeymgmt.FetchOrAddAndFetchSDPAPICredentials;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.server.fileaccess.FileAccessUtil;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.onpremise.start.StartupUtil;
import com.me.devicemanagement.onpremise.start.plugin.DCPluginUpdator;
import com.me.ems.onpremise.apikeymgmt.core.ApiKeyMgmtConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DCPluginInitialSyncTask implements SchedulerExecutionInterface{
	
	 private static Logger logger = Logger.getLogger("SDPIntegrationLog");
	 private static final String SDP_PROPERTIES="SDP-PROPERTIES";
	 private static final String SDP_ALIAS_NAME="keystoreAlias";
	 private static final String SDP_KEYSTORE_PASS="keystorePass";
	 private String fs = File.separator;
	 /**
	  * Resolved against the working directory, so the file is ../conf/plugin_properties.conf
	  * relative to where the process runs.
	  */
	 private static final String DC_PLUGIN_FILE = ".." + File.separator + "conf" + File.separator + "plugin_properties.conf" ;
	 /**
	  * Delay before the sync in seconds; executeTask multiplies it by 1000, so the thread sleeps
	  * 180000 ms.
	  */
	 private static final int WAITING_TIME_TO_UPDATE_SDP_SECOND =  180;


	@Override
	public void executeTask(Properties taskProps) {
	     try
	     {
	    	    Properties integratedApp= null;
	    	    String productName ="HelpDesk";
	    	    String productType = getMEProductName();
	    	    Properties pluginProps = new Properties();
	    	    boolean isPlugin = true;
	    	    boolean isSdpIntegrated = false;
	    	    boolean isAeIntegrated = false;
	    	    boolean isIntegrationDone = false;
	    	    boolean isSdpIntegrationDeleted = false;
	    	    boolean isAeIntegrationDeleted = false;
	    	    
	    	    //Check Integration is Present or Not;
	    	    
	    	    Properties sdpServerProp = SolutionUtil.getInstance().getServerSettings("HelpDesk");
	    	    
	    	    // IS_ENABLED must be present to count. A present false marks the integration as
	    	    // deleted, while missing settings leave both flags false, which the skip check
	    	    // below treats as not deleted.
	    	    if(sdpServerProp != null && sdpServerProp.get("IS_ENABLED") != null)
	    	    {
	    	    	isSdpIntegrated = (boolean)sdpServerProp.get("IS_ENABLED");
	    	    	isSdpIntegrationDeleted = !isSdpIntegrated;
	    	    	integratedApp = sdpServerProp;
	    	    }
	    	    
	    	    Properties aeServerProp = SolutionUtil.getInstance().getServerSettings("AssetExplorer");
	    	    
	    	    // Checked after HelpDesk, so when both settings exist integratedApp ends up
	    	    // holding the AssetExplorer settings; it is used only for the log line below.
	    	    if(aeServerProp != null && aeServerProp.get("IS_ENABLED") != null)
	    	    {
	    	    	isAeIntegrated = (boolean)aeServerProp.get("IS_ENABLED");
	    	    	isAeIntegrationDeleted = !isAeIntegrated;
	    	    	 integratedApp = aeServerProp;
	    	    }
	    	    
	    	   if(isAeIntegrated || isSdpIntegrated)
	    	   {
	    		   isIntegrationDone = true;
	    	   }
	    	    
	    	    //Mark the plugin as enabled
	    	    pluginProps.put("isPlugin", "true");
	    	    // The plugin flag and the wrapper config rename run before the skip decision, so
	    	    // they happen even when the sync itself is skipped.
	    	    StartupUtil.storeProperties(pluginProps, DC_PLUGIN_FILE);
	    	    DCPluginUpdator.renameWrapperPluginConf(isPlugin);
	    	    
	    	    String fromSDP = SolutionUtil.getInstance().getIntegrationParamsValue("fromSDP");
	    	    // Only a non-empty fromSDP value causes Integrated_As_Addon=true to be written to
	    	    // logs/server_info.props under the installation directory.
	    	    if(fromSDP !=null && !fromSDP.isEmpty()){
	    	    	String serverInfoLogFile = SyMUtil.getInstallationDir()+File.separator+"logs"+File.separator+"server_info.props";
	    			Properties serverInfoProps = new Properties();
	    			serverInfoProps.setProperty("Integrated_As_Addon","true");
	    			FileAccessUtil.storeProperties(serverInfoProps, serverInfoLogFile, true);
	    	    	}
	    	    
	    	    logger.log(Level.INFO," Integrated Application settings :  {0} ", integratedApp);
	    	    logger.log(Level.INFO," Plugin Enabled ProductName  :  {0} ", productType);
	    	    	    		// Skips unless the product is servicedesk or ServiceDeskMSP (case
	    	    	    		// ignored) with the HelpDesk integration not turned off, or
	    	    	    		// assetExplorer with the AssetExplorer integration not turned off.
	    	    	    		// Example: ServiceDeskMSP with no HelpDesk settings stored has
	    	    	    		// isSdpIntegrationDeleted false, so the first clause is false and
	    	    	    		// the sync proceeds. The same product with IS_ENABLED false makes
	    	    	    		// both clauses true, so it is skipped.
	    	    	    		if(((!productType.equalsIgnoreCase("servicedesk") && !productType.equalsIgnoreCase("ServiceDeskMSP")) || isSdpIntegrationDeleted ) && ((!productType.equalsIgnoreCase("assetExplorer")|| isAeIntegrationDeleted))){
	    	    	logger.log(Level.INFO, "DC Initial Sync skipped dueto Integration turned OFF Product : {0}", productType);
	    	    }
	    	    else{
	    	    	
	    	    	// Blocks this scheduler thread for the full three minutes. An interrupt throws
	    	    	// InterruptedException into the outer catch, which skips the rest, including
	    	    	// the status post.
	    	    	Thread.sleep(WAITING_TIME_TO_UPDATE_SDP_SECOND * 1000 ); // Wait before starting the initial sync.
	    	    	
	    	    	// For a service desk product, an enabled AssetExplorer integration is switched
	    	    	// off by storing sdpEnabled=false; the assetExplorer branch below does the
	    	    	// same to the HelpDesk settings.
	    	    	if((productType.equalsIgnoreCase("servicedesk") || productType.equalsIgnoreCase("ServiceDeskMSP")) && isAeIntegrated){
	    	    		Properties disableaeProps = new Properties();
	    	    		disableaeProps.put("sdpEnabled", "false");
	    	    		SolutionUtil.getInstance().addOrUpdateServerSettings("AssetExplorer", disableaeProps);
	    	    		logger.log(Level.INFO,"################## Disabling the AE Server While Configuring SDP Settings From SDP Server ##################");
	    	    	}
	    	    	else if(productType.equalsIgnoreCase("assetExplorer") && isSdpIntegrated){
	    	    		    Properties disableSDPProps = new Properties();
	    		    		disableSDPProps.put("sdpEnabled", "false");
	    		    		SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDesk", disableSDPProps); 
		    			   logger.log(Level.INFO,"################## Disabling the SDP Server While Configuring AE Settings From AE Server ##################");

	    	    	}
	    	    	
	    	    	// productName stays HelpDesk for the service desk products and becomes
	    	    	// AssetExplorer here; it is later passed to updateServerDetails and
	    	    	// createIntegrationApplication.
	    	    	if(productType.equalsIgnoreCase("assetExplorer")){
	    	    		productName ="AssetExplorer";
	    	    	 }
	    	    	logger.log(Level.INFO,"########################## SDP DC INITAIL SYNC +STARTS+ HERE ########################## after waiting time 180");
	    	
	    	    	// Full setup runs only when neither HelpDesk nor AssetExplorer reported
	    	    	// IS_ENABLED true. getAndUpdateDCServer first stores the application's server
	    	    	// details; the base URL and API key are then used to push this server's
	    	    	// details to the application.
	    	    	if(!isIntegrationDone)
	    	    	{
	    	    		JSONObject integratedAppDetails = getIntegratedAppDetails();
	    	    		integratedAppDetails.put("integratedProduct", productName);
	    	    		getAndUpdateDCServer(integratedAppDetails);
	    	    		String baseURL = integratedAppDetails.getString("integratedAppUrl") + "/servlets/DCPluginServlet";
	    	    		logger.log(Level.INFO, "Integrated Application baseURL : {0}",baseURL);
	    	    		// authKey is null when the administrator lookup or key fetch failed, and
	    	    		// it is passed on as is.
	    	    		String authKey = getIntegrationKey();
	    	    		String errorMessage = SolutionUtil.getInstance().updateDCServerDetailsToSDP(baseURL, authKey);
	    	    		logger.log(Level.INFO, "executeTask() Server Details Updated to Integrated App : {0}",errorMessage);
	    	    		SolutionUtil.getInstance().setIntegrationMode(true);
	    	    		SolutionUtil.getInstance().updatePasswordRule();	    
	    	    		SolutionUtil.getInstance().setIntegrationMode(true,"SDP_PLUGIN_ENABLED");
	    	    		SolutionUtil.getInstance().createIntegrationApplication(productName, 1);
	    	    	}
	    	    	else
	    	    	{
	    	    		logger.log(Level.INFO, "DC Initial Sync skipped dueto Integration Status : {0}",isIntegrationDone);
	    	    		// With an integration already enabled, only the SDP_INV_INTEGRATION mode
	    	    		// is set, and only when it is not on yet.
	    	    		boolean isInvIntegrationEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
	    	    		if(!isInvIntegrationEnabled)
	    	    		{
	    	    			SolutionUtil.getInstance().setIntegrationMode(Boolean.TRUE,"SDP_INV_INTEGRATION");
	    	    		}
	    	    	}
	    	    		    
			}
	    	 // Reached after either the skip or the sync branch, so a started status with code 200
	    	 // is posted whenever nothing earlier threw. A new ApiImpl is created reflectively for
	    	 // the call.
	    	 ApiImpl.class.newInstance().postDCStatustoSDP(200, "started", "Successfully started");

	    	    logger.log(Level.WARNING,"########################## SDP DC INITAIL SYNC +ENDS+ HERE ##########################");
	     }
	     catch(Exception e)
	     {
	    	 logger.log(Level.WARNING, "DCPluginInititalSyncTask Exception : {0}",e);
	     }
		
	}
	
	 /**
	  * Fetches or creates an API key in the SDP_MANUAL scope for the LOGIN_ID of the first default
	  * administrator user. An empty user list or any other failure is logged, and null is
	  * returned.
	  */
	 private String getIntegrationKey() 
	 {
		String authKey = null;
		try 
		{
			ArrayList userList = DMUserHandler.getDefaultAdministratorRoleUserList();
	      	Hashtable adminTable = (Hashtable)(userList.get(0));
	      	authKey = new FetchOrAddAndFetchSDPAPICredentials().fetchOrAddAndFetchAPICredentials((Long)adminTable.get("LOGIN_ID"), ApiKeyMgmtConstants.ScopeGroup.SDP_MANUAL);
		} 
		catch (Exception e) 
		{
			logger.log(Level.WARNING , "Error occured while updating the APIKEY Details : {0}" , e);
	 	}
		return authKey;
	 }
	 
	 /**
	  * This method is used to get the integrated Product Name.
	  * @return ProductName
	  */
	 public static String getMEProductName()
	 { 
		 // Returned when the XML file is missing or unparsable or lacks the attribute, since every
		 // failure below is caught and logged.
		 String productName = "ManageEngine ServiceDesk Plus"; 
		 DocumentBuilder dBuild = null;  
		 Document doc=null;  
		 try
		 { 
			 // Looks in conf two levels up first, then in server/default/conf. The second path is
			 // used without checking that it exists, so a missing file ends in the catch.
			 String sdpTrayIconFilePath = ".."+File.separator+".."+File.separator+"conf"+File.separator+"TrayIconInfo.xml";
			 if(!new File(sdpTrayIconFilePath).exists())
				 sdpTrayIconFilePath = ".."+File.separator+".."+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"TrayIconInfo.xml";
			 DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
			 // Disables external entity loading and entity expansion, so the parser does not fetch
			 // or inline content referenced from the XML.
			 dBuildFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 dBuildFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 dBuildFac.setExpandEntityReferences(false);
			 dBuild = dBuildFac.newDocumentBuilder();
			 doc = dBuild.parse(new File(sdpTrayIconFilePath));
			 Node rootNode = doc.getDocumentElement();  
			 // Only the first TRAYICON-PROPS element is read. A missing element or ApplicationName
			 // attribute yields null and a NullPointerException, which falls back to the default
			 // name.
			 NodeList systemInfo = ((Element)rootNode).getElementsByTagName("TRAYICON-PROPS");
			 Node systemInfoElem = systemInfo.item(0);
			 NamedNodeMap nnMap = systemInfoElem.getAttributes();
			 Node node = nnMap.getNamedItem("ApplicationName");
			 productName = node.getNodeValue();
		 }
		 catch(Exception e)
		 {
			 logger.log(Level.WARNING,"Error occured while getting Integrated Product Name : {0}", e);
		 } 
		 return productName;
	 }
	 
	 /**
	  * Builds the integrated application's connection details from its server.xml.
	  */
	 
	 private JSONObject getIntegratedAppDetails()
	 {
		 JSONObject integratedApp= new JSONObject();
		 String protocol="https";
		 // Defaults kept when server.xml yields no usable connector: https on port 8080.
		 String defHostName = "localhost", webPort = "8080";
		 try
		 {
			 String hostName = null;
			 // hostName starts null, so the host is always localhost; only the scheme and port
			 // come from server.xml.
			 if(hostName==null){
				   hostName = defHostName;
				  }
			 String sdpTrayIconFilePath = ".."+File.separator+".."+File.separator+"conf"+File.separator+"server.xml";
			 if(!new File(sdpTrayIconFilePath).exists())
				 sdpTrayIconFilePath = ".."+File.separator+".."+File.separator+"server"+File.separator+"default"+File.separator+"conf"+File.separator+"server.xml";
			 logger.log(Level.INFO, "Integrated App Server xml Path : {0}",sdpTrayIconFilePath);
			 Properties props = getSDPServerInfoProps(sdpTrayIconFilePath);
			 logger.log(Level.INFO, "Integrated App Server xml Prop : {0}",props);
			 if(props != null && !props.isEmpty())
			 {
				  protocol = (String)props.get("scheme");
				  webPort = (String)props.get("port");
			 }
			 integratedApp.put("protocol", protocol);
			 integratedApp.put("port", webPort);
			 integratedApp.put("host", hostName);
             String integratedAppUrl = protocol+"://"+hostName+":"+webPort;
             integratedApp.put("integratedAppUrl", integratedAppUrl);
             logger.log(Level.INFO, "Integrated App Base URL : {0}",integratedAppUrl);
		 }
	   	 catch (Exception e) 
	   	 { 	 
	   		 logger.log(Level.WARNING , "getSDPServerUrl Exception : {0}" , e);
	   	 } 
	   	 return integratedApp;
	 }
	 
	 /**
	  * Turns off an enabled HelpDeskOD integration first, then reads the protocol, port, host and
	  * product put in by executeTask and getIntegratedAppDetails. A missing key makes getString
	  * throw into the catch, which skips the remaining updates.
	  */
	 private void getAndUpdateDCServer(JSONObject integAppDetails)
	 { 
		 String sdpAuthKey=null;
		 String action=null;
		 Boolean isSdpODEnabled = false;
		 try
		 {
			    Properties sdpodProps = SolutionUtil.getInstance().getServerSettings("HelpDeskOD");
				if(sdpodProps != null && sdpodProps.get("IS_ENABLED") != null) {
					isSdpODEnabled = (Boolean) sdpodProps.get("IS_ENABLED");
				}
				if(isSdpODEnabled) {
					Properties disablesdpodProps = new Properties();
					disablesdpodProps.put("sdpEnabled", "false");
					SolutionUtil.getInstance().addOrUpdateServerSettings("HelpDeskOD", disablesdpodProps);
				}
				String protocol = integAppDetails.getString("protocol");
				String portNumber = integAppDetails.getString("port");
				String hostName = integAppDetails.getString("host");
				String productName = integAppDetails.getString("integratedProduct");	
				
				// Only https needs the keystore step. Its own catch logs a certificate failure,
				// including a non-numeric port from Integer.valueOf, and the server details below
				// are still stored.
				if(protocol.equalsIgnoreCase("https"))
				{
					try
					{
						SolutionUtil.getInstance().handleKeystoreFile(hostName, Integer.valueOf(portNumber), SdpRequestConstants.SDP_KEYSTORE_PATH, SdpRequestConstants.SDP_KEYSTORE_PASSPHRASE,"sdpCertificate");
					}
					catch (Exception e) 
					{
						logger.log(Level.WARNING , "Error occured in Certificate Key Store insertion : {0}" , e);
					}
				}
				SolutionUtil.getInstance().updateServerDetails(hostName, portNumber, protocol, sdpAuthKey, true,action,productName);
				SolutionUtil.getInstance().setIntegrationMode(true,"SDP_INV_INTEGRATION");
				SolutionUtil.getInstance().getBuildNumberFromSDP();
		 }
		 catch (Exception exp) 
		 { 
			 logger.log(Level.WARNING , "Error occured in Updating IntegratedApp details in EC : {0}" , exp);
		 } 
	 }
	 
	 
	 /**
	  * Parses the given XML file with external entities disabled and returns the attributes of the
	  * Connector chosen by updateSystemInfo. A file or parse error is printed and null is returned
	  * rather than thrown.
	  */
	 public Properties getSDPServerInfoProps(String fileName) throws Exception 
	 { 
	     DocumentBuilder dBuild = null;  
	     Document doc=null;  
	     Properties connectorProps = null;
	     try 
	     {  
	     	DocumentBuilderFactory dBuildFac = DocumentBuilderFactory.newInstance();
	     	dBuildFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
	     	dBuildFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	     	dBuildFac.setExpandEntityReferences(false);
	         dBuild = dBuildFac.newDocumentBuilder(); 
	         doc = dBuild.parse(new File(fileName));
	         Node rootNode = doc.getDocumentElement();  
	         connectorProps = updateSystemInfo(rootNode);
	     } catch (Exception e) { 
	         e.printStackTrace();  
	     }
	     return connectorProps;
	 }
	 
	 /**
	  * Scans Connector elements in document order and returns all attributes of the first one
	  * whose scheme is http or https, case ignored. If none qualifies, the returned Properties is
	  * empty, not null. Example: connectors with scheme ajp and then https return the https
	  * connector's attributes, such as scheme and port.
	  */
	 private Properties updateSystemInfo(Node rootNode){   
		 Properties connectorProps = new Properties();
	    	NodeList systemInfo = ((Element)rootNode).getElementsByTagName("Connector");
	    	for(int i=0;i<systemInfo.getLength(); i ++ )
	    	{
	    		Properties props = new Properties();
	    		Node systemInfoElem = systemInfo.item(i);
	    		NamedNodeMap nnMap = systemInfoElem.getAttributes();
	    		boolean schemeContains = false;
	    		for(int j=0;j<nnMap.getLength(); j++){
	    		   Node node = nnMap.item(j);
	    		   String key = node.getNodeName();
	    		   String value = node.getNodeValue();
	    		   if(key.equalsIgnoreCase("scheme") && (value.equalsIgnoreCase("http") || value.equalsIgnoreCase("https")))
	    		   {
	    			   schemeContains=true;
	    			   logger.log(Level.INFO, "Scheme (SDP Protocol) get from server.xml for SDP baseURL : "+value);
	    		   }
	    	       props.setProperty(key,value);
	    	    }   	 
	    		if(schemeContains)
	    		{
	    			connectorProps=props;
	    			break;
	    		}
	    	  }

	  	return connectorProps;
	    }
}

/*
 * Builds inventory post requests for an SDP server and reports their outcome. postXMLContent takes
 * a map of scan fields, trims and URL-encodes the identifiers, and reads the SDP build number
 * unless AE integration mode is on. It then picks a servlet path through getAssetPostPath and
 * hands the path, XML and map to the poster supplied by InventoryFactoryProvider, and it records a
 * failed post in the SDP access log. postInvScanStatustoSDP sends a JSON failure report for one
 * computer over a URLConnection, choosing the newer API or the older error servlet by build
 * number. getInstance serves one shared instance.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.sym.server.inventory.factory.InventoryFactoryProvider;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.HSKeyGenerator;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.sdp.SdpRequestImpl;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.DBUtil;
import com.me.devicemanagement.framework.server.util.Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPInvDataPost {

	/**
	 * Shared instance handed out by getInstance; it stays null until the first call.
	 */
	private static SDPInvDataPost sdpInvDataPost = null;
	private Logger logger = Logger.getLogger("SDPIntegrationLog");
	private String sourceClass = "SDPInvDataPost";

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static SDPInvDataPost getInstance(){
		if(sdpInvDataPost == null){
			sdpInvDataPost = new SDPInvDataPost();
		}

		return sdpInvDataPost;
	}

	/**
	 * Returns true only when the delegate reports success. Any exception is logged and yields
	 * false, including one from a missing computername or isDiff entry in the early steps.
	 * resourceid feeds the post path, and the whole map is passed on to the poster.
	 */
	public boolean postXMLContent(HashMap hsContentForPost){
		String sourceMethod = "postXMLContent";
		Boolean bDataPosted = false;
		String isDiff="";
		String errorMessage="";
		String sAccountName = null;
		String sSiteName = null;
		String postPath = null;
		try{
			String sComputerName = (String) hsContentForPost.get("computername");
			// Re-decodes the name's UTF-8 bytes with the platform default charset, which leaves
			// the name unchanged when that default is UTF-8.
			sComputerName=new String(sComputerName.getBytes(StandardCharsets.UTF_8));
			String sServiceTag = (String) hsContentForPost.get("servicetag");
			String sMacAddress = (String) hsContentForPost.get("macaddress");
			String sXMLContent = (String) hsContentForPost.get("xmlcontent");
			sSiteName = (String) hsContentForPost.get("remoteofficename");
			sAccountName = (String) hsContentForPost.get("customername");
			isDiff = (String) hsContentForPost.get("isDiff");
			String resourceId = (String) hsContentForPost.get("resourceid");

			// A null isDiff throws here, so the method returns false without writing the access
			// log entry.
			if(isDiff.equalsIgnoreCase("yes")){
				String resourceID = (String) hsContentForPost.get("resourceid");
				String domainName = (String) hsContentForPost.get("domainName");
				String auditID = (String) hsContentForPost.get("auditId");
				String technicianId = (String) hsContentForPost.get("technicianId");
				String s = (String) hsContentForPost.get("customerID");
			}
			// Each identifier is trimmed before encoding so surrounding blanks are not encoded
			// into the query. The XML is only trimmed, because it reaches the poster separately
			// from the path.
			if(sComputerName!=null){
				sComputerName = sComputerName.trim();
				sComputerName = URLEncoder.encode(sComputerName);
			}
			if(sServiceTag!=null){
				sServiceTag = sServiceTag.trim();
				sServiceTag = URLEncoder.encode(sServiceTag);
			}
			if(sMacAddress!=null){
				sMacAddress = sMacAddress.trim();
				sMacAddress = URLEncoder.encode(sMacAddress);
			}
			if(sXMLContent!=null){
				sXMLContent = sXMLContent.trim();
			}
			if(sAccountName!=null){
				sAccountName = sAccountName.trim();
				sAccountName = URLEncoder.encode(sAccountName);
			}
			if(sSiteName!=null){
				sSiteName = sSiteName.trim();
				sSiteName = URLEncoder.encode(sSiteName);
			}
			boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
			Long buildno =null;
			// In AE mode buildno stays null and getAssetPostPath uses the AE build number instead.
			if(!bAssetExplorerEnabled){
				String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
				try{
					// A non-numeric build number is only logged. buildno then stays null, so the
					// non-AE branch of getAssetPostPath yields an empty path.
					buildno = Long.parseLong(sdpBuildNumber);
					// Stored in the map so it travels with the other fields to postDataToSDP.
					hsContentForPost.put("buildno", sdpBuildNumber);
					logger.log(Level.INFO,"build number for SDP {0}", sdpBuildNumber);
				}catch(Exception e){

					logger.log(Level.INFO,"Exception while getting sdp build no",e);

				}
			}
			try{

				postPath = "/discoveryServlet/WsDiscoveryServlet?computerName=" + sComputerName + "&serviceTag=" + sServiceTag
						+ "&macAddress=" + sMacAddress + "&accountName=" + sAccountName + "&siteName=" + sSiteName;
				// The path actually sent comes from getAssetPostPath, chosen by build number and
				// resourceid.
				postPath=getAssetPostPath(buildno,resourceId);
				bDataPosted = postDataToSDP(postPath, sXMLContent, sComputerName, hsContentForPost);
			}catch(IOException ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data",ex);
				errorMessage = ex.getMessage();
			}catch(Exception ex){
				SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data",ex);
				errorMessage = ex.getMessage();
			}
			// Runs on an exception or on a false result from the delegate. It logs the attempted
			// path and the error text, which is empty when the delegate simply returned false,
			// tagged FULL_DATA or DIFF_DATA.
			if(bDataPosted == false){
				JSONObject scanDetails = new JSONObject();
				scanDetails.put("SDP_POST_PATH", postPath);
				scanDetails.put("SDP_POST_ERROR", errorMessage);
				// The host label is built from the raw map values, so a missing domainName shows
				// up as "name.null".
				SDPInvDataPopulator.getInstance().setSdpAccessLog(8, String.valueOf(hsContentForPost.get("computername") + "." + String.valueOf(hsContentForPost.get("domainName"))), String.valueOf(hsContentForPost.get("auditId")),
						isDiff.equalsIgnoreCase("yes") ? "DIFF_DATA" : "FULL_DATA",scanDetails.toString());
			}
		}catch(Exception e){
			logger.log(Level.INFO,"Exception while postXMLContent",e);
		}
		return bDataPosted;
	}

	/**
	 * For non-MSP, a build above 13001 uses the v3 API, 11300 to 13001 uses ScanDataServlet with a
	 * handshake key, and 9303 to 11299 uses WsDiscoveryServlet. For example, 13001 is not above
	 * 13001 but is below 13002, so it gets ScanDataServlet. A null build or any other value
	 * returns the empty string.
	 */
	public String getAssetPostPath(Long buildno,String resourceId){
		String postPath="";
		boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
		if(!bAssetExplorerEnabled){
			//Handle build no null condition.
			boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
			if(!isMSP){
				if(buildno != null){
					if(buildno > 13001){
						postPath = "/api/v3/ScanDataServlet?action=postSuccessData&product_name=DESKTOPCENTRAL&machineId=" + resourceId;
					}else if(buildno > 11299 && buildno < 13002){
						postPath = "/discoveryServlet/ScanDataServlet?machineId="+resourceId +"&HANDSHAKE_KEY=" +HSKeyGenerator.getKey()+"&agent=desktopcentral" ;
					}else if(buildno > 9302 && buildno < 11300){
						postPath = "/discoveryServlet/WsDiscoveryServlet?machineId="+resourceId;
					}
				}
			}else{
				// MSP thresholds differ: 13000 and up use the v3 API, 9303 to 12999 use
				// WsDiscoveryServlet with a handshake key, and anything lower or null gives an
				// empty path.
				if(buildno != null){
					if(buildno >= 13000){
						postPath = "/api/v3/ScanDataServlet?action=postSuccessData&product_name=DESKTOPCENTRAL&machineId=" + resourceId;
					}else if(buildno > 9302){
						postPath = "/discoveryServlet/WsDiscoveryServlet?machineId="+resourceId+"&HANDSHAKE_KEY="+ HSKeyGenerator.getKey()+"&agent=desktopcentral";
					}
				}
			}
		}else{
			// In AE mode the caller's buildno is ignored. A null AE build or one up to 6971 falls
			// back to ScanDataServlet with a handshake key, so this branch never returns empty.
			Long aeBuildNo = SdpRequestImpl.getInstance().getAEBuildNumber();
			if(aeBuildNo != null && aeBuildNo > 6971){
				postPath = "/api/v3/ScanDataServlet?action=postSuccessData&product_name=DESKTOPCENTRAL&machineId=" + resourceId;
			}else{
				postPath = "/discoveryServlet/ScanDataServlet?machineId="+resourceId+"&HANDSHAKE_KEY="+ HSKeyGenerator.getKey()+"&agent=desktopcentral";
			}
		}
		return postPath;
	}

	/**
	 * Delegates to the object supplied by InventoryFactoryProvider; its result and its exceptions
	 * pass straight through.
	 */
	public boolean postDataToSDP(String postPath, String xmlData, String sComputerName, HashMap hsContentForPost) throws Exception{
		return InventoryFactoryProvider.getSDPInvDataPostObject().postDataToSDP(postPath, xmlData, sComputerName, hsContentForPost);
	}

	/**
	 * Same delegation, for reading the SDP response to an asset post.
	 */
	public String getSDPResponseforAssetdataPost() throws Exception{
		return InventoryFactoryProvider.getSDPInvDataPostObject().getSDPResponseforAssetdataPost();
	}

	/**
	 * Posts the failed inventory scan status of a computer to Servicedesk plus
	 */
	public void postInvScanStatustoSDP(Long resId,Long auditId,String errorMessage,String errorCode){
		// Does nothing for MSP setups. Otherwise every failure, including a bad errorCode or build
		// number, is caught below and logged at SEVERE.
		boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
		if(!isMSP){
			String line=null;
			String error_kb=null;
			int error_Code=0;
			try{
				String sdpBuildNumber = SolutionUtil.getInstance().getSDPBuildNumber();
				String fqdnName=(String)DBUtil.getValueFromDB("ManagedComputer", "RESOURCE_ID", resId, "FQDN_NAME");
				boolean bServiceDeskEnabled = SolutionUtil.getInstance().isIntegrationMode();
				String serviceDeskBaseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
				boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();

				if (bAssetExplorerEnabled)
					serviceDeskBaseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
				boolean bServiceDeskAssetEnabled = SolutionUtil.getInstance().isInvIntegrationMode();
				// Posts only when SDP or AE integration is on and inventory integration is also
				// on.
				if((bServiceDeskEnabled || bAssetExplorerEnabled) && bServiceDeskAssetEnabled){

					if(errorCode!=null){
						// A non-numeric errorCode throws here, so neither the access log entry nor
						// the post happens.
						error_Code=Integer.valueOf(errorCode);

						// Known codes attach a help-article link. Codes 2004 and 2008 also replace
						// the caller's message with a fixed token; for example, code 2008 sends
						// WMI_CONNECTION_ERROR. Other codes keep the message and get no link.
						if(error_Code==2003 || error_Code==2002){//No I18n
							error_kb= "https://www.docs-host.example/products/desktop-central/inventory_scanning_failure.html";//No I18n
						}else if(error_Code==2004 || error_Code==2008){//No I18n
							error_kb="https://www.docs-host.example/products/desktop-central/inventory_asset_scan_locked.html";//No I18n
							if(error_Code==2008){
								errorMessage="WMI_CONNECTION_ERROR";//No I18n
							}else{
								errorMessage="LOCK_ERROR";//No I18n
							}
						}else if(error_Code==2006){
							error_kb="https://www.docs-host.example/products/desktop-central/patch_scanning_SCB.html";//No I18n
						}else if(error_Code==2007){
							error_kb="https://www.docs-host.example/products/desktop-central/agent_installation_failure_path.html";//No I18n
						}
					}
					HashMap hsContentForPost = new HashMap<>();
					hsContentForPost.put("computername", fqdnName);
					hsContentForPost.put("errorMessage", errorMessage);
					// The access log is written before the build number is parsed.
					SolutionUtil.getInstance().doAccessLogEntriesforScanFailure(hsContentForPost);
					Long buildno = null;
					// Parsed only when SDP integration is on; a non-numeric value throws and
					// aborts the post.
					if(bServiceDeskEnabled && sdpBuildNumber!=null){
						buildno = Long.parseLong(sdpBuildNumber);
					}
					Long aeBuildNo = bAssetExplorerEnabled ? SdpRequestImpl.getInstance().getAEBuildNumber() : null;

					//Below code is for post the scan status to sdp
					JSONObject dcInventoryResponse = new JSONObject();
					dcInventoryResponse.put("product_name", "DESKTOPCENTRAL");
					URLConnection conn = null;
					SyMLogger.info(logger,sourceClass,"cd", "############### Posting data completed for "+dcInventoryResponse.toString()+" ###################");
					// Uses the same thresholds as the v3 branches of getAssetPostPath. An SDP
					// build above 13001 or an AE build above 6971 uses the v3 failure endpoint
					// with an AUTHTOKEN header. Otherwise the older error servlet receives a
					// handshake key in the JSON body instead.
					if((bServiceDeskEnabled && buildno!=null && buildno > 13001) || (bAssetExplorerEnabled && aeBuildNo!=null && aeBuildNo > 6971)){
						URL url = new URL(serviceDeskBaseURL + "/api/v3/ScanDataServlet?action=postFailureData&product_name=DESKTOPCENTRAL");
						conn = SDPNotificationUtil.getInstance().createSDPURLConnection(url,"application/json",true,true,true);
						String authenticationKey = "";
						if (bServiceDeskEnabled) {
							authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk").getProperty("AUTHENDICATION_KEY");
						}
						// When both modes are on, the AE key overwrites the SDP key because it is
						// read second.
						if (bAssetExplorerEnabled) {
							authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer").getProperty("AUTHENDICATION_KEY");
						}
						// No header is set when the stored key is missing.
						if (authenticationKey!=null) {
							conn.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(authenticationKey));
						}
					} else {
						dcInventoryResponse.put("handshake_key", HSKeyGenerator.getKey());
						URL url = new URL(serviceDeskBaseURL + "/AssetErrorReportingServlet");
						conn = SDPNotificationUtil.getInstance().createSDPURLConnection(url,"application/json",true,true,true);
					}
					// The report is an array holding a single entry for this computer, keyed by
					// resource id and audit id.
					JSONObject response = new JSONObject();
					response.put("error_code", errorCode);
					response.put("error_message", errorMessage);
					if(error_kb !=null){
						response.put("error_kb",error_kb);
					}
					response.put("workstation_name", fqdnName);
					response.put("workstation_id", resId);
					response.put("jobId",auditId);
					JSONArray responseArray = new JSONArray();
					responseArray.put(response);

					dcInventoryResponse.put("failed_asset_info", responseArray);
					OutputStreamWriter osw = null;
					BufferedReader rd = null;
					StringBuffer strbuff = new StringBuffer();
					try{
						// The body must be written and flushed before getInputStream, which sends
						// the request and waits for the reply.
						osw = new OutputStreamWriter(conn.getOutputStream(),"UTF-8");
						osw.write(dcInventoryResponse.toString());
						osw.flush();
						rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						while ((line = rd.readLine()) != null) {
							strbuff.append(line);
						}
					}finally{
						// The nested finally makes the reader close even if closing the writer
						// throws.
						try{
							if(osw!=null){
								osw.close();
							}
						}finally{
							if(rd!=null){
								rd.close();
							}
						}
					}
					// The response is only logged; its content does not change the outcome.
					SyMLogger.info(logger,sourceClass,"Error posting", "############### Response form SDP "+strbuff.toString()+" ###################");
				}
			}catch(Exception e){
				logger.log(Level.SEVERE, "Exception while posting the desktop central inventory failed status status to Servicedesk plus ",e);
			}
		}
	}
}

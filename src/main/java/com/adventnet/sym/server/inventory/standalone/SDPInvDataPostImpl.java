/*
 * Posts a computer's inventory XML to a ServiceDesk Plus or AssetExplorer server and acts on the
 * JSON status code in the reply. postDataToSDP takes the base URL and token from the integration
 * settings (hybrid on-premise, AssetExplorer or ServiceDesk Plus), writes the XML and reads the
 * first line of the reply. It maps the status code to success, full-scan-needed, or licence and
 * exclude-list handling that marks the asset Disposed. It then calls handleSDPDataPostResponse,
 * which stores the raw reply in the sdpResponse field for getSDPResponseforAssetdataPost and may
 * start an on-demand scan. Once the input IDs are parsed, each attempt ends with an access-log
 * entry and a status record.
 */
package com.adventnet.sym.server.inventory.standalone;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.server.admin.task.SoMSDPAgentHandlingTask;
import com.adventnet.sym.server.inventory.SDPInvDataPopulator;
import com.adventnet.sym.server.inventory.SDPInvDataProcessor;
import com.adventnet.sym.server.inventory.factory.ISDPInvDataPost;
import com.adventnet.sym.server.mesolutions.notification.SDPNotificationUtil;
import com.adventnet.sym.server.mesolutions.util.SDPAssetStatusManageUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.util.Encoder;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SDPInvDataPostImpl implements ISDPInvDataPost {
	protected Logger logger = Logger.getLogger("SDPIntegrationLog");
	private String sourceClass = SDPInvDataPostImpl.class.getName();
	/**
	 * Holds the first reply line from the most recent post that got a reply. The post, the handler
	 * and the getter share it, so an instance reflects only its latest call.
	 */
	protected String sdpResponse = null;
	
	/**
	 * Status codes are read from response_status.messages[0].statuscode. 4000 is the only code
	 * counted as a successful post.
	 */
	public static final int SDPINV_POST_SUCCESS=4000;
	public static final int FULL_SCAN_NEED=4007;
	public static final int SDP_LICENSE_EXCEEDED=4010;
	public static final int ASSET_IN_EXCLUDE_LIST=4009;
	public static final int LAST_SCAN_TIME_MISMATCH=4011;
	
	/**
	 * Posts the asset XML to SDP and records the outcome of the post.
	 * 
	 * @param postPath
	 *            (Servlet path)
	 * @param xmlData
	 *            (XML data)
	 */


	@Override
	public boolean postDataToSDP(String postPath, String xmlData, String sComputerName, HashMap hsContentForPost) {
		Boolean bDataPosted = false;
		boolean isFullScanNeeded=false;
	
		// String.valueOf turns a missing key into the text "null", so compName and domainName are
		// never null. resourceid and customerID, however, must be present and numeric, or
		// Long.valueOf throws NumberFormatException before the try block and the exception leaves
		// the method.
		String compName=String.valueOf(hsContentForPost.get("computername"));
		String domainName=String.valueOf(hsContentForPost.get("domain"));
		Long resourceId=Long.valueOf(String.valueOf(hsContentForPost.get("resourceid")));
		Long customerID=Long.valueOf(String.valueOf(hsContentForPost.get("customerID")));
		String isDiff=String.valueOf(hsContentForPost.get("isDiff"));
		// Only the text "yes", case ignored, makes isDiffdata true.
		boolean isDiffdata=isDiff.equalsIgnoreCase("yes");
		
		String sourceMethod = "postDataToSDP";
		String errorMessage=new String();
		BufferedReader rd = null;
		// postResponse stays null if the connection or the read fails, so the failure log entry
		// then records a null RESPONSE.
		String postResponse = null;
		try {
			String serviceDeskBaseURL = SDPNotificationUtil.getInstance().getServiceDeskBaseURL();
			boolean bAssetExplorerEnabled = SolutionUtil.getInstance().isAEIntegrationMode();
			// The AssetExplorer URL replaces the ServiceDesk URL when AssetExplorer mode is on.
			// Hybrid mode, checked next, overrides both.
			if (bAssetExplorerEnabled) {
				serviceDeskBaseURL = SDPNotificationUtil.getInstance().getAssetExplorerBaseURL();
			}
			boolean hybridIntegration = SolutionUtil.getInstance().getIntegrationParams("ONPREM_INTEG");
			URLConnection urlConn;
			String contentType = "text/xml; charset=\"UTF-8\"";
			// In hybrid mode the on-premise server URL and its own token are used. The body and
			// headers are set on the wrapper before the connection is created, whereas the other
			// branch writes the body to the connection stream.
			if (hybridIntegration) {
				serviceDeskBaseURL = SolutionUtil.getInstance().getIntegrationParamsValue("ONPREM_SERVER");
				String integKey = SolutionUtil.getInstance().getIntegrationParamsValue("ONPREM_AUTHTOKEN");
				URLWrapper sdpDatPostUrl = new URLWrapper(serviceDeskBaseURL + postPath);
				sdpDatPostUrl.setRequestMethod("POST");
				sdpDatPostUrl.setPostData(xmlData + "\n\n");
				// The stored token goes through Encoder.convertFromBase before it is sent as the
				// AUTHTOKEN header. The other branch does the same.
				sdpDatPostUrl.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(integKey));
				sdpDatPostUrl.setRequestProperty("Content-Type", contentType);
				sdpDatPostUrl.setDoOutput(true);
				urlConn = SDPNotificationUtil.getInstance().createURLWrapperConnection(sdpDatPostUrl);
			} else {
				URL url = new URL(serviceDeskBaseURL + postPath);
				urlConn = SDPNotificationUtil.getInstance().createSDPURLConnection(url, contentType, true, true, true);

				// The AssetExplorer key takes precedence when both integrations are enabled
				boolean bServiceDeskPlusEnabled = SolutionUtil.getInstance().isIntegrationMode();
				String authenticationKey = "";
				if (bServiceDeskPlusEnabled) {
					authenticationKey = SolutionUtil.getInstance().getServerSettings("HelpDesk")
							.getProperty("AUTHENDICATION_KEY");
				}
				if (bAssetExplorerEnabled) {
					authenticationKey = SolutionUtil.getInstance().getServerSettings("AssetExplorer")
							.getProperty("AUTHENDICATION_KEY");
				}
				// A settings entry without AUTHENDICATION_KEY gives null, and then no AUTHTOKEN
				// header is sent.
				if (authenticationKey != null) {
					urlConn.setRequestProperty("AUTHTOKEN", Encoder.convertFromBase(authenticationKey));
				}
				// The body must be fully written and flushed before getInputStream below, which
				// reads the server's reply to it.
				OutputStreamWriter wr = new OutputStreamWriter(urlConn.getOutputStream(), "UTF-8");
				wr.write(xmlData);
				wr.write("\n\n");
				wr.flush();
				wr.close();
			}

			rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			// Only the first line of the reply is read, so the whole JSON status must be on that
			// line. A reply spread over several lines fails to parse and ends in the generic
			// catch.
			String line = rd.readLine();
			sdpResponse = line;
			postResponse = line;
			SyMLogger.info(logger, sourceClass, sourceMethod, "############### Response form SDP " + line + " ###################");
			SyMLogger.info(logger, sourceClass, sourceMethod, "############### Posting data completed for " + sComputerName + " ###################");
			// For a reply such as {"response_status":{"messages":[{"statuscode":4007}]}} this
			// chain yields 4007. A missing key or an empty messages array throws, and the generic
			// catch handles it.
			JSONObject responseJSON = new JSONObject(line);
			JSONObject propJSON = (JSONObject) responseJSON.get("response_status");
			JSONArray statusJSON = propJSON.getJSONArray("messages");
			JSONObject statuscode = statusJSON.getJSONObject(0);
			int sPropertyValue = statuscode.getInt("statuscode");
			
			// Every code received is tracked. Any code other than 4000 is also tracked a second
			// time under 5001.
			SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(sPropertyValue);
			
			// 4010 switches integration mode off with the source SDP_XML_POST. Its error text is
			// replaced below by SDP_LICENSE_EXCEEDED, but only when the computer matches the
			// managed-status query.
			if (sPropertyValue == 4010) {
				SolutionUtil.getInstance().setIntegrationMode(false, "SDP_XML_POST");
				errorMessage="UPLOADING_XML_BLOCKED";
			}

			if (sPropertyValue == SDPINV_POST_SUCCESS) {
				bDataPosted = true;
			} else {
				SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5001);
				bDataPosted = false;
			}
			
			// 4007 and 4011 both mark a full scan as needed. Neither is 4000, so bDataPosted is
			// already false in these cases.
			if (sPropertyValue == FULL_SCAN_NEED) {
				isFullScanNeeded=true;
				errorMessage="ASSET_NOT_IN_SDP_FULL_SCAN_NEED";
				SyMLogger.info(logger, sourceClass, sourceMethod, "Workstatation/Server is not exist going to initiate full scan");
			}
			if (sPropertyValue == LAST_SCAN_TIME_MISMATCH) {
				isFullScanNeeded=true;
				errorMessage="LAST_SCAN_TIME_MISMATCH_FULL_SCAN_NEEDED";
				SyMLogger.info(logger, sourceClass, sourceMethod, "Scan population failed due to mismatch in last scan time");

			}

			/**
			 * If the SDP licence is exceeded or the asset is in the exclude list, mark the machine as Disposed and
			 * hand SDP managed agents over to the agent handling task
			 **/			 
			 
			if(sPropertyValue==SDP_LICENSE_EXCEEDED || sPropertyValue==ASSET_IN_EXCLUDE_LIST ){
			     
			Properties props = new Properties();
			ArrayList resourceList = new ArrayList<Long>();
			
			
			try{
				// Selects this computer's ManagedComputer row only if its MANAGED_STATUS is 65 or
				// 66. The two status criteria are joined with or before the resource filter is
				// added with and.
				Criteria sdpManagedCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), new Integer(65), QueryConstants.EQUAL);
				Criteria secureAgentCrit = new Criteria(Column.getColumn("ManagedComputer", "MANAGED_STATUS"), Integer.valueOf(66), QueryConstants.EQUAL);
				sdpManagedCrit = sdpManagedCrit.or(secureAgentCrit); 
				sdpManagedCrit = sdpManagedCrit.and(
						new Criteria(Column.getColumn("ManagedComputer", "RESOURCE_ID"),Long.valueOf(String.valueOf(hsContentForPost.get("resourceid"))), QueryConstants.EQUAL));
				DataObject SDPManagedCompDO = SyMUtil.getPersistence().get("ManagedComputer", sdpManagedCrit);
				
				// Only a licence-exceeded post for a matching computer schedules
				// SoMSDPAgentHandlingTask. Exclude-list posts, and computers outside statuses 65
				// and 66, go straight to the Disposed update.
				if(!SDPManagedCompDO.isEmpty() && sPropertyValue==SDP_LICENSE_EXCEEDED){
					Iterator mcRows = SDPManagedCompDO.getRows("ManagedComputer");
					// The task receives a one-element RESOURCES list holding this resource ID and
					// runs asynchronously in somAsynchPool, so the post does not wait for it.
					if (mcRows.hasNext()) {
				      resourceList.add(Long.valueOf(String.valueOf(hsContentForPost.get("resourceid"))));
					  props.put("RESOURCES", resourceList);
					  HashMap taskInfoMap = new HashMap();
					  taskInfoMap.put("taskName", "SoMSDPAgentHandlingTask");
					  taskInfoMap.put("schedulerTime", System.currentTimeMillis());
					  ApiFactoryProvider.getSchedulerAPI().executeAsynchronously(SoMSDPAgentHandlingTask.class.getName(), taskInfoMap, props, "somAsynchPool");
					}
				    errorMessage="SDP_LICENSE_EXCEEDED";
				}
			   
				try{
					
					SDPAssetStatusManageUtil.getInstance().updateAssetStateInfo(
							"5","Disposed","true",new HashMap<String,String>());
					     
					// STATUS is 4 when the computer matched the managed-status query and 1
					// otherwise. The log lines call these the Unmanaged and DC ONLY states.
					String assetStatus=String.valueOf(1);
					if(SDPManagedCompDO!=null && !SDPManagedCompDO.isEmpty()){
						 assetStatus=String.valueOf(4);
						 logger.log(Level.INFO,"ResourceId {0} is Marked As Unmanaged State ",String.valueOf(hsContentForPost.get("resourceid")));
					}else{
						 logger.log(Level.INFO,"ResourceId {0} is Marked As DC ONLY State ",String.valueOf(hsContentForPost.get("resourceid")));
					}
					
					 ArrayList<Hashtable> assetToTable = new ArrayList<Hashtable>();
		             Hashtable<String,String> assetInfo = new Hashtable<String,String>();
					 assetInfo.put("RESOURCE_ID", String.valueOf(hsContentForPost.get("resourceid")));
					 assetInfo.put("SDP_ASSET_STATE", "5");
		             assetInfo.put("STATUS", assetStatus);
		             assetToTable.add(assetInfo);
		             SDPAssetStatusManageUtil.getInstance().updateIntegrateApplicationComputers(assetToTable);
		             SyMLogger.info(logger,sourceClass,sourceMethod,"AddOrupdate  Integratedapplicationcomputers Table entry while Sdp Licese Exceed/Exclude list ");
		             
				}catch(Exception ex){
					 // A failure in the Disposed update is only logged. The outcome handling of
					 // the post continues after it.
					 SyMLogger.info(logger,sourceClass,sourceMethod,"Exception while Addorupdate  Integratedapplicationcomputers table,",ex);
				}
				
			}catch(Exception e){
				logger.log(Level.WARNING, "Exception in validating SDP managed computers after asset data posting", e);
			}
			
		 }
			
			// neededFullScan is true only for codes 4007 and 4011, so the handler is told the post
			// failed only then. For 4000, 4009, 4010 or any other code it is told true. Example:
			// 4011 gives bDataPosted false and isFullScanNeeded true, so neededFullScan is true
			// and the handler is called with false.
			boolean neededFullScan=!bDataPosted && isFullScanNeeded;
			handleSDPDataPostResponse(line, !neededFullScan, isDiff,hsContentForPost);
			
		} catch (ConnectException cex){
			// A refused connection skips the response handler, tracks code 5005 and leaves
			// postResponse null for the log entry.
			bDataPosted=false;
			SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPDC(5005);
			errorMessage="SDP IS NOT REACHEABLE";

			SyMLogger.info(logger,sourceClass,sourceMethod,"SDP is not reachable");
		}catch (Exception ex) {
			// Any other failure, including a reply that cannot be parsed, makes the exception
			// message the POST_ERROR text.
			SyMLogger.error(logger, sourceClass, sourceMethod, "Error while posting data", ex);
			errorMessage = ex.getMessage();
			bDataPosted=false;
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (Exception e) {
					logger.log(Level.FINE, "Exception while closing SDP response reader", e);
				}
			}
		}

		// Access-log code 7 records a failure together with the raw reply and the error text, and
		// code 6 records a success with no details. The host name is built from the computername
		// and domainName entries.
		if(!bDataPosted){
			JSONObject scanDetails=new JSONObject();
			scanDetails.put("RESPONSE", postResponse);
			scanDetails.put("POST_ERROR", errorMessage);
			
			SDPInvDataPopulator.getInstance().setSdpAccessLog(7, String.valueOf(hsContentForPost.get("computername") + "." +  String.valueOf(hsContentForPost.get("domainName"))), String.valueOf(hsContentForPost.get("auditId")), isDiff.equalsIgnoreCase("yes")?"DIFF_DATA":"FULL_DATA",scanDetails.toString());
		}else{			
			SDPInvDataPopulator.getInstance().setSdpAccessLog(6, String.valueOf(hsContentForPost.get("computername") + "." +  String.valueOf(hsContentForPost.get("domainName"))), String.valueOf(hsContentForPost.get("auditId")), isDiff.equalsIgnoreCase("yes")?"DIFF_DATA":"FULL_DATA",null);
		}

		if (!bDataPosted) {
			
			// Every failure, including a connection or parsing failure, is recorded with the
			// isFullScanNeeded flag it reached. The stored XML content is also logged.
			SDPInvDataProcessor.postStatus("Problem While Posting Asset Data", compName, domainName,customerID, bDataPosted, isDiffdata, isFullScanNeeded, resourceId);
			
			String sXMLContent = (String) hsContentForPost.get("xmlcontent");
			SyMLogger.info(logger, sourceClass, sourceMethod, "Asset data posting failed XML-CONTENT : {0}", sXMLContent);
		} else {		
			SDPInvDataProcessor.postStatus("Asset Data Posted Successfully", compName, domainName,customerID, bDataPosted, isDiffdata, isFullScanNeeded, resourceId);
		}

		return bDataPosted;
	}
	
	/**
	 * Stores the reply for getSDPResponseforAssetdataPost. When it is told the post failed and the
	 * upload was a diff, it starts an on-demand scan for the computer. postDataToSDP passes false
	 * only for the full-scan-needed codes.
	 */
	@Override
	public void handleSDPDataPostResponse(String sdpResponse, boolean bDataPosted, String isDiff, HashMap hsContentForPost) {
		this.sdpResponse = sdpResponse;

		if (!bDataPosted) {
			// A failed diff post triggers an on-demand scan
			if (isDiff.equalsIgnoreCase("yes")) {
				// All of these IDs must be numeric entries. A missing one throws
				// NumberFormatException out of the handler and into the caller's catch.
				Long resourceID = Long.valueOf(String.valueOf(hsContentForPost.get("resourceid")));
				String domainName = (String) hsContentForPost.get("domainName");
				Long auditID = Long.valueOf(String.valueOf(hsContentForPost.get("auditId")));
				Long technicianId = Long.valueOf(String.valueOf(hsContentForPost.get("technicianId")));
				Long customerID = Long.valueOf(String.valueOf(hsContentForPost.get("customerID")));
				SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID, domainName, technicianId, customerID);
			}
		}
	}

	/**
	 * Returns null until a post has read a reply. A later connection or read failure leaves the
	 * previous value in place.
	 */
	@Override
	public String getSDPResponseforAssetdataPost() throws Exception {
		return this.sdpResponse;
	}

}

/*
 * Receives inventory uploads and scan-failure reports that agents post. It checks each request and
 * hands the payload to background queues instead of processing it inline. doPost reads the body
 * either as a parsed XML element (actions 16 and 18) or as an encoded Reader. It rejects unsafe
 * names and bodies over 10 MB, then picks one branch from the request parameters. Most branches
 * fill a DCQueueData with a queue type, customer, priority and reference maps, queue it, and mark
 * the resource's InvClientScanStatus row through updateScanStatus. Afterwards the same queue data
 * may be copied to the SDP queue and is always offered to the integration queues, with access log
 * lines built by doAccessLogEntries and fillgaps.
 */
package com.adventnet.sym.webclient.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.json.Do2JsonConverter;
import com.adventnet.sym.server.admin.SDPSoMUtil;
import com.adventnet.sym.server.inventory.InvAuditPopulator;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.inventory.InvLogger;
import com.adventnet.sym.server.inventory.InvModernMgmtUtil;
import com.adventnet.sym.server.inventory.InvUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.resource.ResourceDataProvider;
import com.me.dc.integration.factory.IntegratedAssetHandler;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.devicemanagement.framework.server.util.I18NUtil;
import com.me.devicemanagement.framework.server.util.SecurityUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.webclient.common.FileUploadUtil;
import com.me.devicemanagement.framework.webclient.common.SYMClientUtil;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The instance fields are only assigned at construction, so concurrent requests share nothing else
 * through this object; every per-request value lives in doPost's locals.
 */
public class InventoryServlet extends HttpServlet
{
	/**
	 * Value of the scanType parameter for a full scan; it selects the full-scan branches and the
	 * recording of the full scan received time.
	 */
	public static final String FULL_SCAN = "1";
	/**
	 * Value of scanType for a differential scan; the branches below compare against the literal
	 * "0", which has the same value.
	 */
	public static final String DIFF_SCAN = "0";
	
	String className = InventoryServlet.class.getName();
	/**
	 * Summary logger used for rejections, scan-status updates, SDP forwarding and integration
	 * routing.
	 */
	Logger logger = Logger.getLogger("InvSummaryLog");
	/**
	 * Detail logger for each request's branch banners, queue results and exceptions.
	 */
	Logger invLog = Logger.getLogger("InventoryLog");

	// It is a post request and the text can be present in the inputstream of
	// the request
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// The reader holds the body for every action except 16 and 18. It is declared outside the
		// try so the finally block can close it whichever branch returns. Nothing is written to
		// the response on success. Only the filename check and the size limit send an error
		// status, and exceptions are logged rather than reported to the agent.
		Reader reader = null;
		try
		{
			Element element = null;
			String actionToCall=request.getParameter("actionToCall");
				// Actions 16 and 18 get the body as a parsed XML element through the security
				// wrapper, and the error-report and prohibited-software branches read that
				// element. All other actions leave element null and read the raw body through
				// reader instead.
				if("18".equals(actionToCall) || "16".equals(actionToCall)){
					SecurityRequestWrapper requestWrapper = SecurityRequestWrapper.getInstance(request);
					element = requestWrapper.getXMLParameter("zoho-inputstream");
				}
				else {
					reader = SYMClientUtil.getInstance().getProperEncodedReader(request, reader);
				} 
			
			// getRemoteHost gives the client host name when the container resolves it, otherwise
			// its IP address; the value fills the IP column of the access log.
			String ipAddr = request.getRemoteHost();
			invLog.log(Level.INFO, "Received Inventory details from agent "+ ipAddr);
			try{
				String computer = request.getParameter("computer");
				String domain = request.getParameter("domain");
				String error = request.getParameter("error");
				String scanStatus = request.getParameter("scanstatus");
				String customerIdStr = request.getParameter("customerId");
				String remoteOfficeIDStr = request.getParameter("remoffId");
				String auditID = request.getParameter("auditid");			
				String uniqueValueQParam = request.getParameter("uniqueValue");
				String osPlatFormStr = request.getParameter("osPlatform");
				
				// These three values are copied into every queued entry below; contentType becomes
				// an empty string when the request has no Content-Type header.
				String servletContext = request.getServletContext().getRealPath("");
				String requestURI = SecurityUtil.getNormalizedRequestURI(request);
				String contentType = request.getContentType() == null ? "": request.getContentType();
				
				Long customerId = null;
				
				
				// computer and domain become part of the queue file names below. If any of the
				// three parameters fails the filename check, the request ends with 403 before any
				// number is parsed or anything is queued.
				if((computer!=null && FileUploadUtil.hasVulnerabilityInFileName(computer))|| (domain!=null && FileUploadUtil.hasVulnerabilityInFileName(domain)) || (auditID!=null && FileUploadUtil.hasVulnerabilityInFileName(auditID))){
					
					logger.log(Level.WARNING, "InventoryServlet : Going to reject the request: computer: {0} domain: {1} auditID: {2}", new Object[] {computer,domain,auditID});
					response.sendError(HttpServletResponse.SC_FORBIDDEN, "Request Refused");
					return;
				}
				// An explicit customerId wins. Without one, non-MSP setups fall back to the
				// default customer, while MSP setups leave customerId null, which then appears as
				// the text "null" in file names. A non-numeric value throws NumberFormatException
				// into the inner catch.
				if(customerIdStr!=null && !customerIdStr.equals("")){
					 customerId = Long.parseLong(customerIdStr);
				}
				else{
					 boolean isMSP = CustomerInfoUtil.getInstance().isMSP();
					 if(!isMSP){
						 customerId = CustomerInfoUtil.getInstance().getDefaultCustomer();
					 }
				}
				
				Long remoteOfficeId = null;
				
				if (remoteOfficeIDStr != null && !remoteOfficeIDStr.equals("")) {
					remoteOfficeId = Long.parseLong(remoteOfficeIDStr);
				}
				// The lowercase resourceid parameter takes precedence over ResourceID. An absent
				// id leaves resourceID null, and a non-numeric one throws and is logged by the
				// inner catch.
				String resourceIDStr = request.getParameter("resourceid") == null ? request.getParameter("ResourceID") : request.getParameter("resourceid");
				Long resourceID = null;
				if (resourceIDStr != null) {
					resourceID = Long.parseLong(resourceIDStr);
				}
				// Boolean.parseBoolean sets priority only for a case-insensitive "true". Priority
				// later selects scan status 1 instead of 5 and is carried on every queue entry.
				String isOnDemandStr = request.getParameter("isOnDemand");
				boolean priority = false;
				if(isOnDemandStr != null && !isOnDemandStr.equals("")){
					priority = Boolean.parseBoolean(isOnDemandStr);
				}
				// Only a Compression header equal to "yes", in any case, marks the payload
				// compressed.
				String isCompressed = request.getHeader("Compression");
				request.getHeader("CheckSum");
				// The limit is 10 * 1024 * 1024 = 10,485,760 bytes as declared by the request;
				// getContentLengthLong returns -1 when the length is unknown, so such bodies pass
				// this check. Oversized posts mark the scan failed with status 0, persist an
				// InvLogger record and return 501 without queueing.
				if (request.getContentLengthLong() > (10 * 1024 * 1024) ) {
					if (resourceID != null) { this.updateScanStatus(resourceID,"dc.inventory.remark.db.scanning_failed",0); }
					// This local logger shadows the summary logger field until the end of this
					// block.
					InvLogger logger = InvLogger.getInstance().initializeLogObject();
					logger.getLogObject().put("resourceId", resourceID);
					logger.getLogObject().put("scanStatus", "Failure");
					logger.getLogObject().put("httpStatus", "501 - Size More than 10 MB Received");
					InvLogger.getInstance().persistLog();
					response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Request Refused - Huge Data Received");
					return;
				}
				DCQueueData qData = new DCQueueData();
				long postTime = SyMUtil.getCurrentTimeInMillis();
				// Both names use the same postTime in different orders: for customer 1, computer
				// PC1, domain CORP and postTime 500, the queue name is 1-PC1-CORP-500.txt and the
				// SDP name is PC1-CORP-1-500.txt.
				qData.fileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".txt";
				String sdpFileName = computer+"-"+domain+"-"+customerId+"-"+postTime+".txt";
				if(isCompressed != null && !isCompressed.isEmpty() && isCompressed.equalsIgnoreCase("yes"))
				{
					qData.isCompressed = true;
					// The .gz name replaces the .txt one for the main queue only; the SDP name
					// keeps .txt whatever the compression.
					qData.fileName = customerId+"-"+computer+"-"+domain+"-"+postTime+".gz";
				}
				// A scanstatus parameter marks an agent error report. No inventory is queued; the
				// agent params in the XML element are folded into a map and stored through
				// populateInvErrorCode. qData still reaches the SDP and integration steps below
				// without a queue type assigned here.
				if(scanStatus != null)
				{
					// Reads the AgentParams entries from element as PARAM_NAME and PARAM_VALUE
					// pairs; both are cast to String, so a non-string value throws
					// ClassCastException into the inner catch.
					JSONObject agentParamsJSON = InvUtil.getInstance().convertElementToJSON(element,"AgentParams");
					JSONArray agentParamsArray = agentParamsJSON.getJSONArray("AgentParams");
					// The TreeMap keeps params sorted by name, and a repeated PARAM_NAME keeps its
					// last value. The whole map, with UNIQUE_VALUE and OS_PLATFORM added, goes to
					// populateInvErrorCode.
					TreeMap errMap= new TreeMap();
					for(Object object : agentParamsArray){
						JSONObject jsonObject = (JSONObject) object;
						String paramName = (String) jsonObject.get("PARAM_NAME");
						String paramValue = (String) jsonObject.get("PARAM_VALUE");
						errMap.put(paramName,paramValue);
					}
					// Agent param values replace the query parameters for computer, domain and
					// error. A name missing from the map turns the variable null even when the
					// query string had it.
					computer=(String) errMap.get("COMPUTER_NAME");
					domain=(String) errMap.get("DOMAIN_NETBIOS_NAME");
					error=(String)errMap.get("REMARKS");
					String errorCode=(String)errMap.get("ERROR_CODE");
					String remarksEn = (String)errMap.get("REMARKS_EN");
					customerIdStr = (String)errMap.get("CUSTOMER_ID");
					String resIDStr = (String)errMap.get("RESOURCE_ID");
					String uniqueValue = (String)errMap.get("UNIQUE_VALUE");
					// UNIQUE_VALUE is resolved in order: agent param, then the uniqueValue query
					// parameter, then a lookup by resourceID. The chosen value, possibly null, is
					// written back into the map.
					if(uniqueValue == null && uniqueValueQParam != null) {
						uniqueValue = uniqueValueQParam;
					}
					if(uniqueValue == null) {
						uniqueValue = ResourceDataProvider.getResourceUniqueValue(resourceID);
					}
					errMap.put("UNIQUE_VALUE", uniqueValue);
					// osPlatform is stored as an Integer, not a String; a non-numeric value throws
					// before populateInvErrorCode runs, so the report is not stored.
					if(osPlatFormStr != null){
						errMap.put("OS_PLATFORM",Integer.parseInt(osPlatFormStr));
					}
					Long resID = null;
					// customerId is reset so that only the CUSTOMER_ID agent param decides it for
					// this report. The earlier request or default customer is dropped, also for
					// the SDP and integration steps afterwards.
					customerId = null;
					
					if (customerIdStr != null && !customerIdStr.equalsIgnoreCase("")) {
						customerId = Long.parseLong(customerIdStr);
					}
					if (resIDStr != null && !resIDStr.equalsIgnoreCase("")) {
						resID = Long.parseLong(resIDStr);
					}
					invLog.log(Level.INFO, "ErrorCode : {0}, Remarks : {1}", new Object[]{errorCode,error});
					InvUtil utilObj = new InvUtil();
					// Stores the report with the agent-provided names, remarks, English remarks,
					// error code, customer and resource ids, plus the full param map.
					utilObj.populateInvErrorCode(computer, domain, error, remarksEn, errorCode, customerId, resID, uniqueValue, errMap);
					invLog.log(Level.INFO, "=============ASSET LOCK REQUEST==============");
					invLog.log(Level.INFO, "Domain  : "+domain);
					invLog.log(Level.INFO, "Client  : "+computer);
					invLog.log(Level.INFO, "ASSET SCANNING IS LOCKED!!");
					invLog.log(Level.INFO, "=============================================");
					// The access log marks this entry as locked, with YES and with NA in place of
					// an audit id.
					this.doAccessLogEntries(ipAddr,computer,domain,"NA",true);
					// An AUDIT_ID agent param overrides the auditid query parameter. The audit
					// link is written only when RESOURCE_ID came from the agent params, the audit
					// id is numeric and not "0", and the audit exists in the database. For
					// example, audit 42 with RESOURCE_ID 7 links audit 42 to resource 7 with value
					// 0.
					if(errMap.containsKey("AUDIT_ID")){
					auditID = (String)errMap.get("AUDIT_ID");
					}
					if(resID!=null && auditID !=null && !auditID.equals("0")){
						if(StringUtils.isNumeric(auditID)){
							Long auditId = Long.parseLong(auditID);
						if(InvAuditPopulator.isAuditIDPresentInDB(auditId)){
							InvAuditPopulator.updateAuditToComputerRel(Long.parseLong(auditID), resID,new Integer(0));
						}
						}
					}
				}
				else
				{
					// Each parameter is only tested for presence or compared with fixed strings to
					// pick the branch; sw, swver and remarks are also written into the uninstall
					// record.
					String swName = request.getParameter("sw");
					String swVer = request.getParameter("swver");
					String remarks = request.getParameter("remarks");
					String swnotify = request.getParameter("notify");
					String prohReq = request.getParameter("prohReq");
					String isUserSW = request.getParameter("isUserSW");
					String scanType = request.getParameter("scanType");
					String jsonFormat = request.getParameter("jsonFormat");
					String metroAppScanStatus = request.getParameter("MetroAppScanResult");
					// Recorded before any branch runs, so a full scan post updates the received
					// time even when a later branch returns early for missing inventory.
					if(scanType != null && scanType.equals(FULL_SCAN)) {
						InvDBUtil.getInstance().updateFullScanReceivedTime(resourceID, postTime);
					}
					// Metro app status is touched only when scanType is present: "0" clears the
					// stored status, "-1" stores it, and any other value leaves it unchanged.
					if(scanType != null && metroAppScanStatus != null){
						if ("0".equalsIgnoreCase(metroAppScanStatus)) {
							InvDBUtil.getInstance().removeMetroAppScanStatus(resourceID);
						} else if ("-1".equalsIgnoreCase(metroAppScanStatus)) {
							InvDBUtil.getInstance().populateMetroAppScanStatus(resourceID, Integer.parseInt(metroAppScanStatus));
						}
					}
					// A scan the server started is removed from the server-initiated list and
					// skips the dependent MDM scan that the queueing branches otherwise start; a
					// null result counts as not server-initiated.
					Boolean isScanInitiatedByServer = InvModernMgmtUtil.isInvScanInitiatedByServer(resourceID);
					boolean isMDMScanRequired = true;
					if (isScanInitiatedByServer != null && isScanInitiatedByServer) { // dont add to mdm scan queue
						isMDMScanRequired = false;
						ArrayList<Long> resourceList = new ArrayList<>();
						resourceList.add(resourceID);
						InvModernMgmtUtil.removeFromInvScanByServerList(resourceList);
					}
					// Branches are tested in this order and the first match wins, so isUserSW ("1"
					// or "true", any case) takes precedence over remarks, notify and prohReq. This
					// branch also needs scanType "1" and jsonFormat "0" and queues type 2 with
					// only a priority reference map.
					if(isUserSW != null && (isUserSW.equalsIgnoreCase("1") || isUserSW.equalsIgnoreCase("true")) && scanType != null && scanType.equals(FULL_SCAN) && jsonFormat != null && jsonFormat.equals("0")){
						invLog.log(Level.INFO, "============= USER SPECIFIC SOFTWARE DATA ==============");
						invLog.log(Level.INFO, "Domain  : "+domain);
						invLog.log(Level.INFO, "Client  : "+computer);                         
						invLog.log(Level.INFO, "========================================================");
						Boolean hasInventoryData = false;
						InvUtil invUtil = new InvUtil();
						hasInventoryData = invUtil.checkIfInventoryDataPresent(resourceID);
						// When checkIfInventoryDataPresent reports nothing usable for the
						// resource, the post is dropped and a full scan is requested instead. The
						// method returns before the status update, the MDM scan and the SDP and
						// integration steps.
						if(!hasInventoryData){
							invLog.log(Level.INFO, "Initiating on demand scan as the computer details are either absent or scan status is failed for the resourceID :"+resourceID);
							invUtil.initiateOnDemandFullScan(resourceID,domain,customerId,auditID);
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception ex) {
                                	invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex);
                                }
                            }
                            return;
						}
						qData.queueDataType = 2; // 2 for USER_SOFTWARE_INV_DATA_POST_QUEUE
						// postTime is taken again here from the system clock, so it can differ
						// from the time already used in fileName.
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							// REFERENCE_ID links the queue entry to the resource in its priority
							// reference data; without a resource id no such map is attached.
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;

						// The reader itself is the payload, and the finally block in doPost closes
						// it once this method finishes.
						DCQueueHandler.addToQueue("inv-data", qData, reader);
						// The status is set after addToQueue, so an exception while queueing
						// leaves the previous scan status in place.
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added User Specific Software data to queue..");
						// The " - USS" suffix on the computer column sets user software posts
						// apart in the access log.
						this.doAccessLogEntries(ipAddr,computer+" - USS",domain,"NA",false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(isUserSW != null && (isUserSW.equalsIgnoreCase("1") || isUserSW.equalsIgnoreCase("true")) && scanType != null && scanType.equals("0")){
						// Differential user software is the same as the branch above with scanType
						// "0", queued as type 5; type 5 is the one queue type that
						// addDataToSDPQueue never forwards.
						invLog.log(Level.INFO, "============= DIFF USER SPECIFIC SOFTWARE DATA ==============");
						invLog.log(Level.INFO, "Domain  : "+domain);
						invLog.log(Level.INFO, "Client  : "+computer);                         
						invLog.log(Level.INFO, "========================================================");
						InvUtil invUtil = new InvUtil();
						Boolean hasInventoryData = invUtil.checkIfInventoryDataPresent(resourceID);
						if(!hasInventoryData){
							invLog.log(Level.INFO, "Initiating on demand scan as the computer details are either absent or scan status is failed for the resourceID :"+resourceID);
							invUtil.initiateOnDemandFullScan(resourceID,domain,customerId,auditID);
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception ex) {
                                	invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex);
                                }
                            }
                            return;
						}
						qData.queueDataType = 5; // 5 for DIFF_USER_SOFTWARE_INV_DATA_POST_QUEUE
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;

						DCQueueHandler.addToQueue("inv-data", qData, reader);
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added Diff User Specific Software data to queue..");
						this.doAccessLogEntries(ipAddr,computer+" - USS",domain,"NA",false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(remarks != null){
						// Reached only when isUserSW did not match. bUninstalled is only logged;
						// the raw isuninstalled string is what gets stored as IS_UNINSTALLED.
						String isUninstalled = request.getParameter("isuninstalled");
						boolean bUninstalled = false;
						if("true".equalsIgnoreCase(isUninstalled)){
							bUninstalled = true;
						}
						invLog.log(Level.INFO, "=============SOFTWARE UNINSTALL UPDATE REQUEST==============");
						invLog.log(Level.INFO, "Domain  : "+domain);
						invLog.log(Level.INFO, "Client  : "+computer);
						invLog.log(Level.INFO, "SW Name : "+swName);
						invLog.log(Level.INFO, "SW Ver  : "+swVer);
						invLog.log(Level.INFO, "Remarks : "+remarks);
						invLog.log(Level.INFO, "Uninstalled : "+bUninstalled);
						invLog.log(Level.INFO, "============================================================");
						doAccessLogEntries(ipAddr, computer, domain, "0", false);
						InvUtil utilObj = new InvUtil();	
						// The whole body is read into memory, turned from inventory XML into a
						// DataObject and given three extra agent param rows. This path does no
						// status update, MDM scan or reference maps.
						DataObject updateDO = utilObj.convertInventoryXMLtoDataObject(this.getContent(reader).toString());
						utilObj.addAgentParamRow(updateDO, "SOFTWARE_NAME", swName);
						utilObj.addAgentParamRow(updateDO, "SOFTWARE_VERSION", swVer);
						utilObj.addAgentParamRow(updateDO, "IS_UNINSTALLED", isUninstalled);
						qData.postTime = System.currentTimeMillis();
						qData.queueDataType = 8; // 8 for PROHIBITED_SOFTWARE_UNINSTALLATION_RESULTS
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						// Forced to JSON because the payload sent below is the DataObject's JSON
						// text, not the request body.
						qData.contentType = "application/json";
						qData.operationValue = actionToCall;

						// This entry goes to the separate inv-swm-data queue with a string
						// payload; the reader has already been consumed by getContent.
						DCQueueHandler.addToQueue("inv-swm-data", qData, Do2JsonConverter.getJsonString(updateDO).toString());
						invLog.log(Level.FINE, "Added Prohibited Software Uninstallation status to the InvSWM Queue");
					}
					else if(swnotify != null && scanType != null && scanType.equals("0") && jsonFormat != null && jsonFormat.equals("1")) // DIFF ADD / REMOVE PROGRAM
					{
						// Differential add/remove notification needs notify, scanType "0" and
						// jsonFormat "1". A notify post with scanType "0" and another jsonFormat
						// skips this and the full-notify branch and lands in the plain diff
						// branch, type 3.
						invLog.log(Level.INFO, "=============DIFF ADD / REMOVE PROGRAMS NOTIFICATION==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "Audit ID : "+auditID);                         
						invLog.log(Level.INFO, "============================================================");
						InvUtil invUtil = new InvUtil();
						Boolean hasInventoryData = invUtil.checkIfInventoryDataPresent(resourceID);
						if(!hasInventoryData){
							invLog.log(Level.INFO, "Initiating on demand scan as the computer details are either absent or scan status is failed for the resourceID :"+resourceID);
							invUtil.initiateOnDemandFullScan(resourceID,domain,customerId,auditID);
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception ex) {
                                	invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex);
                                }
                            }
                            return;
						}
						qData.queueDataType = 4; // 4 for DIFF ADD PROGRAMS NOTIFICATION
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							// queueExtnTableData records RESOURCE_ID and AUDIT_ID with the entry.
							// Hashtable rejects null values, so these branches need auditid
							// present whenever a resource id is.
							Map<String, Object> mappingTable = new Hashtable<>();
							mappingTable.put("RESOURCE_ID", resourceID);
							mappingTable.put("AUDIT_ID", auditID);
							qData.queueExtnTableData = mappingTable;
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;

						DCQueueHandler.addToQueue("inv-data", qData, reader);
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added Add/Remove program notification data to queue..");
						this.doAccessLogEntries(ipAddr,computer,domain,auditID,false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(swnotify != null && scanType != null && scanType.equals("1")) //FULL ADD / REMOVE PROGRAM
					{
						
						// Full add/remove notification is queued as type 1 without the inventory
						// presence check.
						invLog.log(Level.INFO, "=============ADD / REMOVE PROGRAMS NOTIFICATION==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "Audit ID : "+auditID);                         
						invLog.log(Level.INFO, "============================================================");
						qData.queueDataType = 1; // 1 for ADD PROGRAMS NOTIFICATION
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							Map<String, Object> mappingTable = new Hashtable<>();
							mappingTable.put("RESOURCE_ID", resourceID);
							mappingTable.put("AUDIT_ID", auditID);
							qData.queueExtnTableData = mappingTable;
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;
						DCQueueHandler.addToQueue("inv-data", qData, reader);
						// The scan status moves to queued only for jsonFormat "0"; any other
						// format leaves InvClientScanStatus as it was.
						if( jsonFormat!= null && jsonFormat.equals("0")){
							this.updateScanStatus(resourceID,priority);
						}
						invLog.log(Level.INFO,"Added Add/Remove program notification data to queue..");
						this.doAccessLogEntries(ipAddr,computer,domain,auditID,false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(scanType != null && scanType.equals("0"))
					{
						// Plain differential data, type 3, catches any remaining scanType "0" post
						// and applies the same inventory presence check as the other diff
						// branches.
						invLog.log(Level.INFO, "=============DIFF DATA POPULATION==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "Audit ID : "+auditID);                         
						invLog.log(Level.INFO, "============================================================");
						InvUtil invUtil = new InvUtil();
						Boolean hasInventoryData = invUtil.checkIfInventoryDataPresent(resourceID);
						if(!hasInventoryData){
							invLog.log(Level.INFO, "Initiating on demand scan as the computer details are either absent or scan status is failed for the resourceID :"+resourceID);
							invUtil.initiateOnDemandFullScan(resourceID,domain,customerId,auditID);
                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (Exception ex) {
                                	invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex);
                                }
                            }
                            return;
						}
						qData.queueDataType = 3; // 3 for DIFF DATA POPULATION
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							Map<String, Object> mappingTable = new Hashtable<>();
							mappingTable.put("RESOURCE_ID", resourceID);
							mappingTable.put("AUDIT_ID", auditID);
							qData.queueExtnTableData = mappingTable;
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;

						DCQueueHandler.addToQueue("inv-data", qData, reader);
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added Diff data population data to queue..");
						this.doAccessLogEntries(ipAddr,computer,domain,auditID,false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(scanType != null && scanType.equals(FULL_SCAN) && jsonFormat != null && jsonFormat.equals("1")) //FULL JSON SCAN
					{
						// Full JSON data is queued as type 6 without checking for existing
						// inventory; addDataToSDPQueue maps this type to 171.
						invLog.log(Level.INFO, "=============Full JSON DATA POPULATION==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "Audit ID : "+auditID);                         
						invLog.log(Level.INFO, "============================================================");
						qData.queueDataType = 6; // 6 for FULL_INV_DATA_POST_QUEUE
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							Map<String, Object> mappingTable = new Hashtable<>();
							mappingTable.put("RESOURCE_ID", resourceID);
							mappingTable.put("AUDIT_ID", auditID);
							qData.queueExtnTableData = mappingTable;
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;
						DCQueueHandler.addToQueue("inv-data", qData, reader);
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added Full JSON data population data to queue..");
						this.doAccessLogEntries(ipAddr,computer,domain,auditID,false);
						if(isMDMScanRequired){
							 //Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
					else if(prohReq != null)
					{
						// Prohibited software approval requests are handled at once from the XML
						// element rather than queued, so qData carries no queue type or reference
						// data into the steps after the chain.
						invLog.log(Level.INFO, "=============INVENTORY PROHIBITED SOFTWARE APPROVAL REQUEST==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "=========================================================================");
						invLog.log(Level.INFO, "prohibited software approval request is going to be processed");
						this.doAccessLogEntries(ipAddr,computer,domain,"0",false);
						InvUtil util = new InvUtil();
						util.prohibitedSoftwareRequest(element); 
					}
					else
					{
						// Fallback for every other post, for example scanType "1" with jsonFormat
						// "0" and no notify, or posts without scanType. queueDataType is not
						// assigned here, so it keeps DCQueueData's initial value.
						invLog.log(Level.INFO, "=============INVENTORY DATA-POPULATION REQUEST==============");
						invLog.log(Level.INFO, "Domain   : "+domain);
						invLog.log(Level.INFO, "Client   : "+computer);
						invLog.log(Level.INFO, "Audit ID : "+auditID);                         
						invLog.log(Level.INFO, "============================================================");
						qData.postTime = System.currentTimeMillis();
						qData.customerID = customerId;
						qData.remoteOfficeID = remoteOfficeId;
						qData.priority = priority;
						if (resourceID != null) {
							Map<String, Object> mappingTable = new Hashtable<>();
							mappingTable.put("RESOURCE_ID", resourceID);
							mappingTable.put("AUDIT_ID", auditID);
							qData.queueExtnTableData = mappingTable;
							Map<String, Object> priorityTableMapping = new Hashtable<>();
							priorityTableMapping.put("REFERENCE_ID", resourceID);
							qData.priorityQRefTableData = priorityTableMapping;
						}
						qData.isAgentQueue = true;
						qData.servletContextPath = servletContext;
						qData.requestURI = requestURI;
						qData.contentType = contentType;
						qData.operationValue = actionToCall;
						DCQueueHandler.addToQueue("inv-data", qData, reader);
						this.updateScanStatus(resourceID,priority);
						invLog.log(Level.INFO,"Added inventory population data to queue..");
						this.doAccessLogEntries(ipAddr,computer,domain,auditID,false);
						if(isMDMScanRequired){
							//Initiate scan to dependent MDM if connected
							InvModernMgmtUtil.initiateMDMDevicesScan(Arrays.asList(resourceID),customerId, -1L);
						}
					}
				}
				
				// Runs after every branch that did not return early, including error reports and
				// prohibited software requests. Only SAS setups forward to the SDP queue, and an
				// exception there skips the integration queues below.
				if(CustomerInfoUtil.getInstance().isSAS()){
					addDataToSDPQueue(qData, sdpFileName, resourceID);
				}
				// Integration handlers get the resource, name, domain and customer as resolved
				// above, so for error reports these are the agent param values.
				Map additionalParams = new HashMap();
				additionalParams.put("resourceID", resourceID);
				additionalParams.put("resourceName", computer);
				additionalParams.put("domainName", domain);
				additionalParams.put("customerID", customerId);
				addToIntegrationQueues(qData, additionalParams);
				
				
			}catch(Exception excep){
				// Any failure in parsing, checking or queueing ends here, and the request
				// completes without an error status.
				invLog.log(Level.SEVERE, "Exception occurred while converting InputSource to DataObject. ", excep);
			}
			
		}

		catch (Exception ex) {
			// Catches failures from setting up the body before the inner try, such as the XML
			// element or encoded reader.
			invLog.log(Level.WARNING, "Exception occurred while updating ", ex);
		}
		finally {
			// Closes the reader on every exit, including early returns; closing a Reader that a
			// branch already closed has no effect.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					invLog.log(Level.WARNING, "Exception occurred while closing reader.. ", ex);
				}
			}
		}
	}
	/**
	 * Logs the queue type and passes the queue data and resource details unchanged to the
	 * integrated asset handler.
	 */
	private void addToIntegrationQueues(DCQueueData qData, Map additionalParams) {
		logger.log(Level.INFO, "addToIntegrationQueues() :::: queueDataType : {0}", qData.queueDataType);
		IntegratedAssetHandler.getInstance().addToIntegrationQueues(qData,additionalParams);
		
	}
	/**
	 * Writes one access log line with columns padded to fixed widths: computer to 20 characters,
	 * domain and IP to 18, id to 14, then YES for a locked error report or -- otherwise. A value
	 * longer than its column gets no padding and runs into the next one. A null field throws on
	 * length() and is logged as a warning without affecting the request.
	 */
	private void doAccessLogEntries(String ip,String comp,String domain, String id, boolean isLocked){
		try{
			String printstr = null;
			int len1 = 6, len2 = 8, len3 = 6, len4 = 8;
			int gaplen1 = 12, gaplen2 = 6;
			// For computer PC1 the gap is 8 - 3 + 12 = 17 spaces, so the domain starts after 20
			// characters.
			printstr = comp; printstr = this.fillgaps(printstr, (len2-comp.length()+gaplen1));
			printstr += domain; printstr = this.fillgaps(printstr, (len3-domain.length()+gaplen1));
			printstr += ip;     printstr = this.fillgaps(printstr, (len1-ip.length()+gaplen1));
			printstr += id;     printstr = this.fillgaps(printstr, (len4-id.length()+gaplen2));
			if(isLocked) printstr +="YES" ; else printstr +="--";
			Logger accesslog = Logger.getLogger("InvAccessLog");
			accesslog.log(Level.INFO, printstr);
		}catch(Exception ex){
			invLog.log(Level.WARNING, "Exception occurred while entering access log entries ", ex);
		}
	}
	
	/**
	 * Appends gaplen spaces one at a time. A zero or negative count returns the string unchanged,
	 * which is why over-long fields end up unpadded.
	 */
	private String fillgaps(String strVal, int gaplen) {
        try {
        	for (int i=0; i<gaplen; i++) {
        		strVal+=" ";
        	}
        } catch (Exception ex) {
        	invLog.log(Level.WARNING, "Exception occurred while filling gaps for access logs.. ", ex);
        }
        return strVal;
	}
	
	/**
	 * Reads the reader to its end in 500-character chunks until read returns -1. Errors are logged
	 * and rethrown so the caller's catch aborts the uninstall branch.
	 */
	private StringBuilder getContent(Reader reader) throws Exception {
		StringBuilder strBuilder = new StringBuilder();
		try{
			int read = 0;
			char[] chBuf = new char[500];
			while((read=reader.read(chBuf))>-1){
				strBuilder.append(chBuf,0,read);
			}
		}
		catch(Exception e){
			invLog.log(Level.WARNING, "Exception occurred while fetching content for queue.. ", e);
			throw e;
		}
		return strBuilder;
	}
	
// Marks the resource's InvClientScanStatus as queued once the data is added to the queue
	private void updateScanStatus(long resId,boolean priority){
		// Sets SCAN_STATUS to 5 for a normal post or 1 for an on-demand one, with the queued
		// remark key and its English text. This is an update with a RESOURCE_ID criteria, so a
		// resource without a status row gets none. Errors are logged, not rethrown, so queueing
		// already done stands.
		try{
			String upQTableName = "InvClientScanStatus";
			Column col = Column.getColumn(upQTableName,"RESOURCE_ID");
			Criteria crit = new Criteria(col,resId,QueryConstants.EQUAL);
			invLog.log(Level.FINE, "Criteria formed : "+crit);
			UpdateQuery uQuery = new UpdateQueryImpl(upQTableName);
			uQuery.setCriteria(crit);
			if (!priority) {
				uQuery.setUpdateColumn("SCAN_STATUS",5);
			}else{
				uQuery.setUpdateColumn("SCAN_STATUS",1);
			}
			uQuery.setUpdateColumn("REMARKS","dc.inventory.remark.db.Inv_data_in_Queue");
			uQuery.setUpdateColumn("REMARKS_EN", I18NUtil.transformRemarksInEnglish("dc.inventory.remark.db.Inv_data_in_Queue", null));
			uQuery.setUpdateColumn("DB_UPDATED_TIME", System.currentTimeMillis());
			SyMUtil.getPersistence().update(uQuery);
			logger.log(Level.INFO,"InvClientScanStatus for ResId : {0} (Priotity : {1}) is updated to InProgress",new Object[]{resId,priority});
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception occurred while updating InvClientScanStatus for resId {0} {1}",new Object[]{resId,ex});
		}
	}
	/**
	 * Forwards a copy of the queued post to the SDP inventory queue only in SDP integration mode
	 * or on-premises integration. Bundled integration additionally needs the resource approved in
	 * SDP. Type 5 is never forwarded; when notify scans are disabled, only types 6 and -1 go
	 * through.
	 */
	public void addDataToSDPQueue(DCQueueData dcQData, String sdpFileName,Long resourceId) throws Exception{
		boolean onPremIntegration=SolutionUtil.getInstance().getIntegrationParams("ONPREM_INTEG");
		if(SolutionUtil.getInstance().isSDPODIntegrationMode()|| onPremIntegration){
			//Added for checking Technician has already approved Asset or not
			if(SolutionUtil.getInstance().isBundledIntegration()) {
				// An unapproved resource is skipped with a warning; the main inventory queue entry
				// is unaffected.
				if(!SDPSoMUtil.isApprovedInSDP(resourceId)) {
					logger.log(Level.WARNING, "Unable to Proceed Asset Data for {0} to SDP, as it is Unapproved.",new Object[]{sdpFileName});
					return;
				}
			}
			if(dcQData.queueDataType!=5) { //other than diff reg softs (4 - SW_NOTIFY DIFF, 3 - DIFF, 1 - SW_NOTIFY FULL and 6 - FULL JSON)
				boolean isDisableSWNotifyScan = SolutionUtil.getInstance().isDisableSWNotifyScan();
				// With notify scans enabled, every type except 5 is forwarded, including types 2
				// and 8, which the switch below leaves unmapped.
				if(!isDisableSWNotifyScan || (isDisableSWNotifyScan && (dcQData.queueDataType==6 || dcQData.queueDataType==-1))) {
					logger.log(Level.WARNING, "=======================================================");
					logger.log(Level.WARNING, "=====Going to Add SDP QUEUE from InventoryServlet======");
					logger.log(Level.WARNING, "=======================================================");
					String sdpScanType = "";
					// The SDP entry is a new DCQueueData with the SDP file name and the original's
					// customer, office, priority and priority reference data; the queue extension
					// map and compression flag are not copied.
					DCQueueData sdpInvQData = new DCQueueData();
					sdpInvQData.postTime = System.currentTimeMillis();
					sdpInvQData.fileName = sdpFileName;
					sdpInvQData.priority = dcQData.priority;
					sdpInvQData.priorityQRefTableData=dcQData.priorityQRefTableData;
					sdpInvQData.customerID=dcQData.customerID;
					sdpInvQData.remoteOfficeID=dcQData.remoteOfficeID;
					sdpInvQData.priority=dcQData.priority;
					sdpInvQData.priorityQRefTableData=dcQData.priorityQRefTableData;
					// Maps the inventory type to the SDP type: 3 and 4 become 3, 6 becomes 171,
					// and 1 becomes 171 only when FULL_JSON_ENABLED is "1". In every other case
					// queueDataType keeps its initial value.
					switch (dcQData.queueDataType) {
					case 1:
						String isFullJsonEnabled = InvDBUtil.getInstance().getInvParameter("FULL_JSON_ENABLED");
						if(isFullJsonEnabled.equalsIgnoreCase("1")) {
							sdpInvQData.queueDataType = 171;
						}
						sdpScanType = "SW-NOTIFY-DATA";
						break;
					case 3:
					case 4:
						sdpInvQData.queueDataType = 3;
						sdpScanType = "DIFF-DATA";
						break;
					case 6:
						sdpInvQData.queueDataType = 171;
						sdpScanType = "FULL-JSON-DATA";
						break;
					default:
						break;
					}
					// The payload is the original entry's queueData field, not the reader passed
					// to addToQueue; stringXML is used only when no original is given.
					String stringXML = sdpInvQData.toString();
					if(dcQData!=null) {
						sdpInvQData.queueData = dcQData.queueData;
					}else {
						sdpInvQData.queueData = stringXML;
					}
					SolutionUtil.getInstance().addSDPInvPostQueue(sdpInvQData);
				}
			}
		}
		
	
	}
	/**
	 * Writes a status row for the resource whether or not one exists. It reads InvClientScanStatus
	 * by RESOURCE_ID, changes the row returned by getRow if found or adds a new one, then persists
	 * the DataObject. doPost calls it with status 0 and the scanning failed remark when a body
	 * exceeds the size limit; errors are logged, not thrown.
	 */
	private void updateScanStatus(long resId,String remarks,int status){
		try{
			Criteria criteria = new Criteria(Column.getColumn("InvClientScanStatus","RESOURCE_ID"),resId,QueryConstants.EQUAL);
			DataObject dataObject = DataAccess.get("InvClientScanStatus",criteria);
			if(!dataObject.isEmpty()){
				Row clientScanRow = dataObject.getRow("InvClientScanStatus");
				clientScanRow.set("SCAN_STATUS",status);
				clientScanRow.set("REMARKS",remarks);
				clientScanRow.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks, null));
				clientScanRow.set("DB_UPDATED_TIME",System.currentTimeMillis());
				dataObject.updateRow(clientScanRow);
			}else{
				Row clientScanRow = new Row("InvClientScanStatus");
				clientScanRow.set("RESOURCE_ID", resId);
				clientScanRow.set("SCAN_STATUS",status);
				clientScanRow.set("REMARKS", remarks);
				clientScanRow.set("REMARKS_EN",I18NUtil.transformRemarksInEnglish(remarks, null));
				clientScanRow.set("DB_UPDATED_TIME",System.currentTimeMillis());
				dataObject.addRow(clientScanRow);
			}
			SyMUtil.getPersistence().update(dataObject);
		}catch(Exception ex){
			logger.log(Level.SEVERE,"Exception occurred while updating InvClientScanStatus for resId {0} {1}",new Object[]{resId,ex});
		}
	}
}

/*
 * Handles HTTP POST calls for schedule-OS-update, OS-update-status and enrollment-type actions,
 * and picks one branch from the actionToCall query parameter. The two request branches check a
 * JSON body and store a row through MacMDMPatchUtil. That row is keyed by resource, a type
 * constant, expiry time and, for scheduling, patch and collection ids. These branches then push a
 * JSON payload onto the mm-api-data queue for the device mapped from the resource. The two
 * response branches read back the row stored under the matching type and key and write it as the
 * response body. Every branch answers bad input, or any exception it throws, with a 400.
 */
package com.me.uems.patch_mgmt.deployment.modern_mgmt.servlet;

import com.adventnet.sym.server.patch.util.PatchConstants;
import com.me.dc.integration.mdm.UEMConstants;
import com.me.dc.server.uem.UEMDeviceHandler;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;
import com.me.uems.patch_mgmt.deployment.modern_mgmt.util.MacMDMPatchUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class PatchUpdateServlet extends HttpServlet {
	/**
	 * Gets validation, database and failure messages; the second logger below only gets queue-add
	 * messages.
	 */
	Logger patchActionLogger = Logger.getLogger("PatchActionLogger");
	Logger MDMModernMgmtAPILogger = Logger.getLogger("MDMModernMgmtAPILogger");
	/**
	 * Fetched once per servlet instance and shared by all concurrent requests; every table read
	 * and write in this class goes through it.
	 */
	MacMDMPatchUtil macMDMPatchUtil = MacMDMPatchUtil.getInstance();

	private static String sourceClass = "PatchUpdateServlet";

	/**
	 * Compares actionToCall case-insensitively. If it is missing, empty or matches none of the
	 * five actions, nothing is written, so the container sends its default 200 with an empty body.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String actionToCall = null;
		actionToCall = request.getParameter("actionToCall");
		if(actionToCall!=null&&actionToCall.length()>0) {
			if(actionToCall.equalsIgnoreCase("scheduleOSUpdateRequest")){
				try{
					ServletInputStream servletInputStream = request.getInputStream();
					JSONObject agentData = getJSONFromRequest(servletInputStream);
					int keysCount = agentData.length();
					// The count check runs before the name checks. A body with four valid keys
					// therefore gets this message, not a missing-key message.
					if(!(keysCount == 5)) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Params should be 5 elements (resourceId|patchId|collectionId|requestJSON|customerId)");
						return;
					}
					// Rejects any key outside the five allowed names. JSON object keys are unique,
					// so a count of five plus this check means the body holds exactly those five
					// names.
					Iterator<String> resourceJsonIterator =  agentData.keySet().iterator();	
					while(resourceJsonIterator.hasNext()){
						String  name = resourceJsonIterator.next();
						if(!(name.equals("resourceId")||name.equals("patchId")||name.equals("collectionId")||name.equals("requestJSON")||name.equals("customerId"))){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Extra params have been sent. params should be resourceId"+"&"+ "patchId"+"&"+"requestJSON");
							return;
						}
					}
					List<String> requiredKeysList = Arrays.asList("resourceId", "patchId","collectionId","requestJSON","customerId");
					Iterator<String> iteratorRequiredKeys =  requiredKeysList.iterator();	
					while(iteratorRequiredKeys.hasNext()){
						String  name = iteratorRequiredKeys.next();
						if(!agentData.has(name)){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, name + " param is missing." + "params should be resourceId"+"&"+ "patchId"+"&"+"requestJSON"+"&"+"customerId");
							return;
						}
					}
					
					// Ids arrive as strings and are parsed with Long.parseLong. A non-numeric or
					// out-of-range value such as 9223372036854775808 throws NumberFormatException,
					// which the catch below turns into a 400 carrying that message.
					Long resourceId = Long.parseLong(agentData.getString("resourceId"));
					Long patchId =  Long.parseLong(agentData.getString("patchId"));
					Long collectionId =  Long.parseLong(agentData.getString("collectionId"));
					Long customerId =  Long.parseLong(agentData.getString("customerId"));
					// getJSONObject throws if requestJSON is not a nested object, and that also
					// ends in the catch's 400.
					JSONObject requestJSON = agentData.getJSONObject("requestJSON");
					// The nested object must contain all four of these keys. The loop after this
					// one rejects any other key, so the object holds exactly these four.
					List<String> requiredrequestJSONKeysList = Arrays.asList("ProductKey", "ProductVersion","InstallAction","ExpiryTime");
					Iterator<String> iteratorRequiredRequestJSONKeys =  requiredrequestJSONKeysList.iterator();
					while(iteratorRequiredRequestJSONKeys.hasNext()){
						String  name = iteratorRequiredRequestJSONKeys.next();
						if(!requestJSON.has(name)){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, name + "params should be ProductKey"+"&"+ "ProductVersion"+"&"+"InstallAction"+"&"+"ExpiryTime");
							return;
						}
					}
					resourceJsonIterator =  requestJSON.keySet().iterator();	
					while(resourceJsonIterator.hasNext()){
						String  name = resourceJsonIterator.next();
						if(!(name.equals("ProductKey")||name.equals("ProductVersion")||name.equals("InstallAction")||name.equals("ExpiryTime"))){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Extra params have been sent. params should be productkey,productVersion,InstallAction&ExpiryTime");
							return;
						}
					}
					// Maps the resource to modern-management device ids. An empty list stops the
					// request before any row is stored or anything is queued. Only the first id is
					// used below.
					List<Long> deviceIdFromResouceId = UEMDeviceHandler.getDeviceIdFromResouceId(new Long[]{resourceId});
					if(deviceIdFromResouceId.size() == 0) {
						patchActionLogger.log(Level.INFO, "Modern Management is not configured on this endpoint for resourceId:"+resourceId);
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Modern Management is not configured on this endpoint");						
						return;
					}
					// Only the stored row gets ExpiryTime as a parsed Long. The queued payload
					// copies the raw value from requestJSON, so a string such as "500" stays a
					// string there.
					Long expiryTime = Long.valueOf(requestJSON.getString("ExpiryTime"));
					
					// The scheduleOSUpdateResponse action reads this row back with the same type
					// constant, resource, expiry time and patch id.
					HashMap map = new HashMap<>();
					map.put("resourceId",resourceId);
					map.put("patchId",patchId);
					map.put("expiryTime",expiryTime);
					map.put("type",PatchConstants.scheduleOSUpdateResponse);
					map.put("collectionId",collectionId);
					Boolean isValueUpdated= macMDMPatchUtil.addorUpdateMDMPatchResponseTable(map);
					// A false result only skips this log line; the request is still queued below.
					if(isValueUpdated){
						patchActionLogger.log(Level.INFO, "scheduleOSUpdate request entry added to DB Successfully for "+"resourceId:"+resourceId+"  patchid:"+patchId+" expiryTime"+expiryTime);
					}
					// The status branch uses the same queue name. Each entry is a DCQueueData
					// whose payload is the JSON text built here, marked by a request-type
					// constant.
					DCQueue queue = DCQueueHandler.getQueue("mm-api-data");		
					DCQueueData queueData  = new DCQueueData();
					JSONObject data = new JSONObject();
					// The patch id travels as the payload name, in string form.
					data.put("name",String.valueOf(patchId));
					data.put("DeviceID",deviceIdFromResouceId.get(0));
					data.put("ProductKey",requestJSON.getString("ProductKey"));
					data.put("ProductVersion",requestJSON.getString("ProductVersion"));
					data.put("InstallAction",requestJSON.get("InstallAction"));
					data.put("ExpiryTime",requestJSON.get("ExpiryTime"));
					data.put("CUSTOMER_ID",customerId);
					// One timestamp feeds both postTime and the file name, so the two match. For
					// example, resource 101 posted at millis 5000 gives "101-modernapi-patch-",
					// then the request-type constant, then "-5000.txt".
					Long postedTime = System.currentTimeMillis();
					queueData.postTime =postedTime ;
					queueData.fileName = resourceId+"-modernapi-patch-"+UEMConstants.SCHEDULE_OS_UPDATE_REQUEST+"-"+postedTime+".txt";
					queueData.queueDataType = UEMConstants.SCHEDULE_OS_UPDATE_REQUEST;
					queueData.queueData = data.toString();
					queue.addToQueue(queueData);
					MDMModernMgmtAPILogger.log(Level.INFO, "schedule os update request has been added to the queue for the file:"+queueData.fileName);
				}
				catch(Exception ex){
					// Any failure above ends here: parse errors, a thrown lookup or a failed queue
					// add. The message sent is the exception's own.
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
					patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "ScheduleOSUpdateRequest for resource "+ ex);
				}
			}
			else if(actionToCall.equalsIgnoreCase("OSUpdateStatusRequest")){
				try{
					ServletInputStream servletInputStream = request.getInputStream();
					JSONObject agentData = getJSONFromRequest(servletInputStream);
					int keysCount = agentData.length();
					// The status request must carry exactly resourceId, expiryTime and customerId.
					// It uses the same count, allowed-name and presence checks as the schedule
					// branch.
					if(!(keysCount == 3)) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Params should be 3 elements (resourceId|expiryTime|customerId)");
						return;
					}
					Iterator<String> resourceJsonIterator =  agentData.keySet().iterator();	
					while(resourceJsonIterator.hasNext()){
						String  name = resourceJsonIterator.next();
						if(!(name.equals("resourceId")||name.equals("expiryTime")||name.equals("customerId"))){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Extra params have been sent. params should be resourceId"+"&"+ "expiryTime");
							return;
						}
					}
					List<String> requiredKeysList = Arrays.asList("resourceId", "expiryTime","customerId");
					Iterator<String> iteratorRequiredKeys =  requiredKeysList.iterator();	
					while(iteratorRequiredKeys.hasNext()){
						String  name = iteratorRequiredKeys.next();
						if(!agentData.has(name)){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, name + " param is missing." + "params should be resourceId"+"&"+ "expiryTime");
							return;
						}
					}
					Long resourceId = Long.parseLong(agentData.getString("resourceId"));
					Long expiryTime = Long.parseLong(agentData.getString("expiryTime"));
					Long customerId = Long.parseLong(agentData.getString("customerId"));
					List<Long> deviceIdFromResouceId = UEMDeviceHandler.getDeviceIdFromResouceId(new Long[]{resourceId});
					if(deviceIdFromResouceId.size() == 0) {
						patchActionLogger.log(Level.INFO, "Modern Management is not configured on this endpoint for resourceId:"+resourceId);
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Modern Management is not configured on this endpoint");						
						return;
					}
					// There is no patch or collection id here. The row is keyed by resource,
					// expiry time and the osUpdateResponse type, which the OSUpdateStatusResponse
					// action reads back.
					HashMap map = new HashMap<>();
					map.put("resourceId",resourceId);
					map.put("expiryTime",expiryTime);
					map.put("type",PatchConstants.osUpdateResponse);
					Boolean isValueUpdated= macMDMPatchUtil.addorUpdateMDMPatchResponseTable(map);
					if(isValueUpdated){
						patchActionLogger.log(Level.INFO, "OSUpdate Status request added to DB Successfully for "+"resourceId:"+resourceId+" expiryTime:"+expiryTime);
					}
					DCQueue queue = DCQueueHandler.getQueue("mm-api-data");		
					DCQueueData queueData  = new DCQueueData();
					JSONObject data = new JSONObject();
					// Unlike the schedule payload, ExpiryTime here is the parsed Long, not the raw
					// JSON value.
					data.put("DeviceID",deviceIdFromResouceId.get(0));
					data.put("ExpiryTime",expiryTime);
					data.put("CUSTOMER_ID",customerId);
					Long postedTime = System.currentTimeMillis();
					queueData.postTime =postedTime ;
					// Uses the same file-name pattern as the schedule branch, with the status
					// request-type constant in the middle.
					queueData.fileName = resourceId+"-modernapi-patch-"+UEMConstants.OS_UPDATE_STATUS_REQUEST+"-"+postedTime+".txt";
					queueData.queueDataType = UEMConstants.OS_UPDATE_STATUS_REQUEST;
					queueData.queueData = data.toString();
					queue.addToQueue(queueData);
					MDMModernMgmtAPILogger.log(Level.INFO, " os update status request has been added to the queue for the file:"+queueData.fileName);
				}
				catch(Exception ex){
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
					patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "OSUpdateStatusRequest for resource "+ ex);
				}

			}
			// Starts a second if-chain instead of continuing the one above. The action names all
			// differ, so after either request branch this test fails and at most one branch runs
			// per call.
			if(actionToCall.equalsIgnoreCase("enrollmentType")) {
				try {
					// This action reads query parameters instead of the request body.
					String resID = request.getParameter("resourceId");
					if(resID == null) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "resourceId is null");
						return;
					}
					// Long.decode also accepts hex prefixes (0x, 0X, #) and treats a leading 0 as
					// octal. For example, "0x1F" gives 31 and "010" gives 8.
					Long resourceId = Long.decode(resID);
					String enrollType = request.getParameter("ENROLL_TYPE");
					if(enrollType != null) {
						// A non-numeric ENROLL_TYPE throws NumberFormatException, which the catch
						// below turns into a 400. On success no body is written.
						int enroll_type = Integer.parseInt(enrollType);
						Boolean isValueUpdated= macMDMPatchUtil.updateEnrollmentTypeForMacAgent(resourceId,enroll_type);
						// A false result from the update is reported to the caller as a 400.
						if(!isValueUpdated){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "can't able to update enrollment type for resource");
							return;
						}
						patchActionLogger.log(Level.INFO,"enrollment type is updated for resource:"+resourceId+" enrollType:"+enroll_type);
					}
					else {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "enrollment type is null");
					}

				}
				catch (Exception ex){
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
					patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "getting enrollment type for resource "+ ex);
				}
				

			}

			else if (actionToCall.equalsIgnoreCase("scheduleOSUpdateResponse"))
			{
				try {
					ServletInputStream servletInputStream = request.getInputStream();
					JSONObject agentData = getJSONFromRequest(servletInputStream);
					int keysCount = agentData.length();
					// The agent's poll carries exactly resourceId, patchId and expiryTime. It has
					// no customerId because nothing is queued here.
					if(!(keysCount == 3)) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Params should be 3 elements (resourceId|patchId|expiryTime)");
						return;
					}
					Iterator<String> resourceJsonIterator =  agentData.keySet().iterator();	
					while(resourceJsonIterator.hasNext()){
						String  name = resourceJsonIterator.next();
						if(!(name.equals("resourceId")||name.equals("patchId")||name.equals("expiryTime"))){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Extra params have been sent. params should be resourceId"+","+ "patchId"+"&"+"expiryTime");
							return;
						}
					}
					List<String> requiredKeysList = Arrays.asList("resourceId", "patchId","expiryTime");
					Iterator<String> iteratorRequiredKeys =  requiredKeysList.iterator();	
					while(iteratorRequiredKeys.hasNext()){
						String  name = iteratorRequiredKeys.next();
						if(!agentData.has(name)){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, name + " param is missing." + "params should be resourceId"+","+ "patchId"+"&"+"expiryTime");
							return;
						}
					}
					Long resourceId = Long.parseLong(agentData.getString("resourceId"));
					Long patchId =  Long.parseLong(agentData.getString("patchId"));
					Long expiryTime =  Long.parseLong(agentData.getString("expiryTime"));
					// Looks up the row stored by a scheduleOSUpdateRequest with the same resource,
					// patch and expiry time. If the lookup returns null, PrintWriter.write throws
					// NullPointerException, which the catch turns into a 400.
					String responseFromDB  = getScheduleOSUpdateResponse(resourceId,patchId,expiryTime);
					response.setStatus(HttpServletResponse.SC_OK);
					response.getWriter().write(responseFromDB);
					patchActionLogger.log(Level.INFO,"shared ScheduleOSUpdateResponse to agent:"+resourceId+" patchId:"+patchId+" expiryTime:"+expiryTime);
				}	
				catch(Exception ex){
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
					patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "sharing ScheduleOSUpdateResponse for resource "+ ex);
				}
			}
			else if(actionToCall.equalsIgnoreCase("OSUpdateStatusResponse")){
				try{
					ServletInputStream servletInputStream = request.getInputStream();
					JSONObject agentData = getJSONFromRequest(servletInputStream);
					int keysCount = agentData.length();
					// The status poll carries exactly resourceId and expiryTime.
					if(!(keysCount == 2)) {
						response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Params should be 2 elements (resourceId|expiryTime)");
						return;
					}
					Iterator<String> resourceJsonIterator =  agentData.keySet().iterator();	
					while(resourceJsonIterator.hasNext()){
						String  name = resourceJsonIterator.next();
						if(!(name.equals("resourceId")||name.equals("expiryTime"))){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Extra params have been sent. params should be resourceId"+"&"+ "expiryTime");
							return;
						}
					}
					List<String> requiredKeysList = Arrays.asList("resourceId", "expiryTime");
					Iterator<String> iteratorRequiredKeys =  requiredKeysList.iterator();	
					while(iteratorRequiredKeys.hasNext()){
						String  name = iteratorRequiredKeys.next();
						if(!agentData.has(name)){
							response.sendError(HttpServletResponse.SC_BAD_REQUEST, name + " param is missing." + "params should be resourceId"+"&"+ "expiryTime");
							return;
						}
					}
					Long resourceId = Long.parseLong(agentData.getString("resourceId"));
					Long expiryTime = Long.parseLong(agentData.getString("expiryTime"));
					// Reads the row stored by OSUpdateStatusRequest for this resource and expiry
					// time and sends it unchanged as the body.
					String responseFromDB  = getOSUpdateStatusResponse(resourceId,expiryTime);
					response.setStatus(HttpServletResponse.SC_OK);
					response.getWriter().write(responseFromDB);
					patchActionLogger.log(Level.INFO,"shared osupdatestatus response to agent:"+resourceId+" expiryTime:"+expiryTime);

				}
				catch(Exception ex){
					response.sendError(HttpServletResponse.SC_BAD_REQUEST, ex.getMessage());
					patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "sharing OSUpdateStatusResponse for resource "+ ex);
				}
			}
		}
		
		
	}

	/**
	 * Passes null in place of a patch id, since status rows are stored without one.
	 */
	private String getOSUpdateStatusResponse(Long resourceId,Long expiryTime) {
		return macMDMPatchUtil.getMDMResponseFromTable(resourceId,PatchConstants.osUpdateResponse,expiryTime,null);
	}
	
	/**
	 * Passes the patch id as the last argument, so the lookup matches the patchId stored by the
	 * schedule request branch.
	 */
	private String getScheduleOSUpdateResponse(Long resourceId, Long patchId, Long expiryTime) {
		return macMDMPatchUtil.getMDMResponseFromTable(resourceId,PatchConstants.scheduleOSUpdateResponse,expiryTime,patchId);
	}

	/**
	 * Reads the whole body line by line with the platform default charset and joins the lines with
	 * no separator. A read failure is logged and rethrown as IllegalStateException. The caller's
	 * catch block turns it into a 400.
	 */
	private JSONObject getJSONFromRequest(ServletInputStream servletInputStream) {
		JSONObject agentData = new JSONObject();
		String agentRequestData = new String();
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(servletInputStream));
			String s = null;
			StringBuffer requestData = new StringBuffer(2048);
			while ((s = bufferedReader.readLine()) != null) {
				agentRequestData=agentRequestData+s;
			}
		}
		catch(Exception e){
			patchActionLogger.log(Level.SEVERE, "Exception occurred while "+ "getting request "+ e);
			throw new IllegalStateException("Unable to read request data", e);
		}
		// An empty body or text that is not a JSON object makes this constructor throw
		// JSONException, which the caller's catch also turns into a 400.
		agentData = new JSONObject(agentRequestData);
		return agentData;
	}


}

/*
 * Finalises an uploaded zip of XML inventory files using a queued JSON status message. processData
 * drops a null message and passes the rest to getzipStatusfromSDPOD. That method acts only when
 * response_status is "success" and the zip status is "completed". For each reported XML file it
 * finds the matching resource in SDPODAssetProcessedDetails, records a tracking code and updates
 * the resource's status. For failed files with no qualifying row it also rewrites the file record,
 * and for INVALID_XML or ASSET_NOT_FOUND it may start an on-demand scan. Finally it updates the
 * zip details and deletes the SDPODZipProcessedDetails row, which must happen after that row's
 * file name has been read.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.SyMLogger;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.admin.SDPSoMUtil;
import com.adventnet.sym.server.mesolutions.util.SDPODIntegrationUtil;
import com.adventnet.sym.server.tools.liveconnect.LiveConnectUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueDataProcessor;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queue processor whose two levels of catch blocks log any Exception from a message instead of
 * passing it back to the queue framework.
 */
public class SDPODZipStatusTask extends DCQueueDataProcessor {
	private static Logger logger = Logger.getLogger("SDPODIntegrationLog");
	/**
	 * Passed as the class name on every SyMLogger entry written from this processor.
	 */
	private static String sourceClass = "SDPODInvDataSend";

	@Override
	public void processData(DCQueueData qData) {
		String sourceMethod = "processData";
		try {
			// A null message is logged as a warning and skipped, so nothing is parsed or written.
			if (qData == null) {
				logger.log(Level.WARNING, "Data is empty or null: {0}  ", qData);
				return;
			}
			SyMLogger.info(logger, sourceClass, sourceMethod, "################## Processing started for SDPODZipStatusTask ################## ");
			getzipStatusfromSDPOD(qData);

		} catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "Exception in SDPODZipStatusTask : ", ex);
		}

	}

	private void getzipStatusfromSDPOD(DCQueueData qData) {
		String sourceMethod = "zipProcessData";
		String responseFromSDPOD = null;
		try {
			// queueData is turned into a string before parsing; a null queueData throws here and
			// ends up in the catch below.
			String responseSDPOD = (qData.queueData).toString();
			SyMLogger.info(logger, sourceClass, sourceMethod, "################## List of processed Assets from SDPOD Server : " + responseSDPOD + "##################");
			if (responseSDPOD != null) {
				//Parse the zip status details returned by SDPOD
				JSONObject responseJSON = new JSONObject(responseSDPOD);
				// A missing response_status key throws a JSONException, so no rows are changed for
				// that message.
				JSONObject propArray = (JSONObject) responseJSON.get("response_status");
				responseFromSDPOD = propArray.getString("status");
				logger.log(Level.INFO,"Response for zip details  :" + responseFromSDPOD);
				// Any status other than "success" (any letter case) skips all work, and the zip
				// row stays in the table.
				if (responseFromSDPOD.equalsIgnoreCase("success")) {
					JSONObject assetJSON = responseJSON.getJSONObject("zip_detail");
					String zipId = assetJSON.getString("id");
					// The file name is read now because deleteDBZipDetailsinfo later removes the
					// row it comes from; if the lookup throws, the whole message is abandoned.
					String zipFileName = getsdpodzipprocesseddetails(zipId);
					String completeStatus = assetJSON.getString("status");
					// Only a "completed" zip is finalised; other statuses leave every table
					// untouched.
					if(completeStatus.equalsIgnoreCase("completed"))
					{
					JSONArray detailsArray = assetJSON.getJSONArray("details");
					// An empty details array skips the per-file loop, but the zip is still
					// finalised below.
					if(detailsArray.length() != 0)
					{
						for (int i = 0; i < detailsArray.length(); i++) {
							JSONObject detailsJSON = detailsArray.getJSONObject(i);
							String xmlFileName = detailsJSON.getString("file_name");
							String xmlFileStatus = detailsJSON.getString("status");
							SyMLogger.info(logger, sourceClass, sourceMethod, "################## Currently processing xmlFile name : " + xmlFileName + ", status : " + xmlFileStatus + " ##################");
							Long resourceID = getResourceIDforXmlFile(xmlFileName);
							// getResourceIDforXmlFile returns -1 only for names that do not end in
							// ".xml", so those files are skipped.
							if(resourceID != -1){
								// True when some row for this resource has NEXT_SCAN_STATUS 1,
								// whatever its file name.
								boolean resourceAvailable = isResourceAlreadyAvailable(resourceID, "enableFullscan");
									// Code 4000 is recorded for every file whose resource was
									// resolved, before the status branches run; INVALID_XML and
									// ASSET_NOT_FOUND take the rescan path.
									SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4000);								if (xmlFileStatus.equalsIgnoreCase("INVALID_XML") || xmlFileStatus.equalsIgnoreCase("ASSET_NOT_FOUND")) {
									if(xmlFileStatus.equalsIgnoreCase("ASSET_NOT_FOUND")){
										// For ASSET_NOT_FOUND the check widens to a row with this
										// file name and NEXT_SCAN_STATUS 0 or 1; the OR keeps an
										// earlier true result.
										resourceAvailable = resourceAvailable || isResourceAlreadyAvailable(resourceID,"assetNotFound",xmlFileName);
										SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4002);								}
									else {
										SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4001);
										}
									// The scan attempt and the record rewrite happen only when
									// neither check found a matching row.
									if(!resourceAvailable){
										SyMLogger.info(logger, sourceClass, sourceMethod, "################## Initiating ondemand scan for xmlFile : " + xmlFileName + "##################");
										initiateOndemandScan(xmlFileName);
										SDPODInvDataPopulator.getInstance().writeXMLFileInDB(xmlFileName, "UpdateDB", zipFileName, true, true, resourceID, null, 1);
									}								}
								else {
									// Status mapping: INTERNAL_ERROR gives 5,
									// LICENSE_LIMIT_REACHED gives 4 and "Successfully completed"
									// gives 1; any other status updates nothing here.
									if(xmlFileStatus.equalsIgnoreCase("INTERNAL_ERROR")){
										SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4003);
										SDPSoMUtil.updateSDPStatus(resourceID, 5);
									}
									else if(xmlFileStatus.equalsIgnoreCase("LICENSE_LIMIT_REACHED")){
										SDPODIntegrationUtil.getInstance().addMETrackingDatapostSDPOD(4004);
										SDPSoMUtil.updateSDPStatus(resourceID, 4);
									}
									
									else if(xmlFileStatus.equalsIgnoreCase("Successfully completed")){
										SDPSoMUtil.updateSDPStatus(resourceID, 1);
									}

									// Every status except "Successfully completed", including
									// unrecognised ones, rewrites the file record when no row
									// matched, but unlike the branch above it starts no scan.
									if(!xmlFileStatus.equalsIgnoreCase("Successfully completed") && !resourceAvailable){
										SyMLogger.info(logger, sourceClass, "Enable Full scan", "################## Going to update the Full scan needed column For: " + xmlFileName+"##################");
										SDPODInvDataPopulator.getInstance().writeXMLFileInDB(xmlFileName, "UpdateDB", zipFileName, true, true, resourceID, null, 1);
									}									
								}
							}
						}

						
					}
						// These three calls run once per completed zip, after all files have been
						// handled.
						SDPODInvDataSend.addorupdateZipDetails(zipId,true, zipFileName);
						SDPODInvDataSend.deleteInfoInDB("Successful", zipFileName, true);
						// Removes every SDPODZipProcessedDetails row with this zip id, so a
						// repeated message for the same id finds no row in
						// getsdpodzipprocesseddetails.
						deleteDBZipDetailsinfo(zipId);
						}
				}
			}
			
		}
		catch (Exception ex) {
			SyMLogger.error(logger, sourceClass, sourceMethod, "########## Exception in  processing zip details###############", ex);
		}
	}

	
	/**
	 * Returns -1 for a name without ".xml" and the RESOURCE_ID of the first row with that
	 * FILE_NAME; it returns 0 when no row matches, and any lookup exception is logged and leaves
	 * the value as it was.
	 */
	public long getResourceIDforXmlFile(String xmlfileName) throws Exception {
	long resourceId = 0;
		try{
		Persistence per = (Persistence) SyMUtil.getPersistence();
		// A null name throws here; the catch logs it and the method returns 0.
		if(xmlfileName.endsWith(".xml") == false){
			return -1;
		}
		Criteria xmlFileCrit = new Criteria(new Column("SDPODAssetProcessedDetails","FILE_NAME"),xmlfileName,QueryConstants.EQUAL);
		DataObject dataObject = (DataObject)per.get("SDPODAssetProcessedDetails",xmlFileCrit);		
		if(dataObject != null && (!dataObject.isEmpty())){
			Iterator resourceIter = dataObject.getRows("SDPODAssetProcessedDetails");
			if(resourceIter.hasNext()){
			// The row is read only after hasNext shows at least one row exists.
			Row resourceDetails = dataObject.getFirstRow("SDPODAssetProcessedDetails");
			resourceId = (Long)resourceDetails.get("RESOURCE_ID");
			}	
		}
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "getresource", "########## Exception while getting resource for the particular xml file  ###############", e);
		}
			return resourceId;
	}
	
	/**
	 * Matches rows where RESOURCE_ID and FILE_NAME both match and NEXT_SCAN_STATUS is 1, or is 0
	 * or 1 when operationName is "assetNotFound"; returns true if any row matches, and false if
	 * none match or the query throws.
	 */
	public boolean isResourceAlreadyAvailable(Long resourcceId,String operationName,String xmlfileName){
		try{
			Persistence per = (Persistence)SyMUtil.getPersistence();
			Criteria resourceCrit = new Criteria(new Column("SDPODAssetProcessedDetails","RESOURCE_ID"),resourcceId,QueryConstants.EQUAL);
			Criteria xmlfileCrit = new Criteria(new Column("SDPODAssetProcessedDetails","FILE_NAME"),xmlfileName,QueryConstants.EQUAL);
			Criteria postCrit = new Criteria(new Column("SDPODAssetProcessedDetails","NEXT_SCAN_STATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
			if(operationName.equalsIgnoreCase("assetNotFound")){
				Criteria fullScanCrit = new Criteria(new Column("SDPODAssetProcessedDetails","NEXT_SCAN_STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
				postCrit = postCrit.or(fullScanCrit);	
		}
			resourceCrit =  resourceCrit.and(xmlfileCrit);
			resourceCrit = resourceCrit.and(postCrit);
			DataObject dataObject = per.get("SDPODAssetProcessedDetails", resourceCrit);
			if(dataObject == null || dataObject.isEmpty()){
				return false;
			}
		}catch(Exception e){
				SyMLogger.error(logger, sourceClass, "resourcecheck",
						"########## Exception while checking the resource availablity in SDPODASSETPROCESSEDDETAILS  ###############", e);
				return false;
		}
		return true;
	}
	
	/**
	 * Same check without the file-name filter; the caller passes "enableFullscan", so only
	 * NEXT_SCAN_STATUS 1 counts there.
	 */
	public boolean isResourceAlreadyAvailable(Long resourcceId,String operationName){
		try{
			Persistence per = (Persistence)SyMUtil.getPersistence();
			Criteria resourceCrit = new Criteria(new Column("SDPODAssetProcessedDetails","RESOURCE_ID"),resourcceId,QueryConstants.EQUAL);
			Criteria postCrit = new Criteria(new Column("SDPODAssetProcessedDetails","NEXT_SCAN_STATUS"),Integer.valueOf(1),QueryConstants.EQUAL);
			if(operationName.equalsIgnoreCase("assetNotFound")){
				Criteria fullScanCrit = new Criteria(new Column("SDPODAssetProcessedDetails","NEXT_SCAN_STATUS"),Integer.valueOf(0),QueryConstants.EQUAL);
				postCrit = postCrit.or(fullScanCrit);	
		}
			resourceCrit = resourceCrit.and(postCrit);
			DataObject dataObject = per.get("SDPODAssetProcessedDetails", resourceCrit);
			if(dataObject == null || dataObject.isEmpty()){
				return false;
			}
		}catch(Exception e){
				SyMLogger.error(logger, sourceClass, "resourcecheck",
						"########## Exception while checking the resource availablity in SDPODASSETPROCESSEDDETAILS  ###############", e);
				return false;
		}
		return true;
	}
	
	/**
	 * Deletes all rows whose SDPOD_ZIP_ID equals zipId; errors go to the caller's catch.
	 */
	public void deleteDBZipDetailsinfo(String zipId) throws Exception{
		Criteria criteria = null;
		Column zipName = Column.getColumn("SDPODZipProcessedDetails", "SDPOD_ZIP_ID");
		criteria = new Criteria(zipName,zipId ,QueryConstants.EQUAL);
		DataAccess.delete(criteria);
		}
	/**
	 * Returns ZIPFILE_NAME from the first row whose SDPOD_ZIP_ID equals zipId; errors are thrown
	 * to the caller rather than logged here.
	 */
	public String getsdpodzipprocesseddetails(String zipId) throws Exception {
		String zipFileName = null;
		SelectQuery query = new SelectQueryImpl(new Table("SDPODZipProcessedDetails"));
		Column col0 = Column.getColumn("SDPODZipProcessedDetails", "ZIPFILE_NAME");
		Column colPrime = Column.getColumn("SDPODZipProcessedDetails", "ZIP_ID");
		query.addSelectColumn(col0);
		query.addSelectColumn(colPrime);
		Column col1 = Column.getColumn("SDPODZipProcessedDetails", "SDPOD_ZIP_ID");
		Criteria crit = new Criteria(col1, zipId, QueryConstants.EQUAL);
		query.setCriteria(crit);
		DataObject DO = SyMUtil.getPersistence().get(query);
		Row getRow = DO.getFirstRow("SDPODZipProcessedDetails");
		zipFileName = (String)getRow.get("ZIPFILE_NAME");
		return zipFileName;
	}
		
	/**
	 * Reads the first row with this FILE_NAME and derives the domain, customer and technician from
	 * its resource and audit ids; any exception is logged and no scan starts.
	 */
	public void initiateOndemandScan(String xmlfileName){
		try{
			Persistence per = (Persistence)SyMUtil.getPersistence();
			Criteria xmlCrit = new Criteria(new Column("SDPODAssetProcessedDetails","FILE_NAME"),xmlfileName,QueryConstants.EQUAL);
			DataObject dataObject = per.get("SDPODAssetProcessedDetails", xmlCrit);
			if(dataObject != null && (!dataObject.isEmpty())){
				Iterator xmlIter = dataObject.getRows("SDPODAssetProcessedDetails");
				if(xmlIter.hasNext()){
					Row xmlDetails = dataObject.getFirstRow("SDPODAssetProcessedDetails");
					Long resourceID = (Long)xmlDetails.get("RESOURCE_ID");
					String domainName = LiveConnectUtil.getInstance().getDomainNameFromResourceID(resourceID);
					Long auditID = (Long)xmlDetails.get("AUDIT_ID");
					Long poststatus = (Long)xmlDetails.get("NEXT_SCAN_STATUS");
					Long customerID = CustomerInfoUtil.getInstance().getCustomerIDForResID(resourceID);
					Long technicianId = InvUtil.getInstance().getTechIDForAudit(auditID, customerID);
					// All of the lookups above still run, but only a NEXT_SCAN_STATUS of 2 starts
					// the scan.
					if(poststatus.longValue() == 2L)
						{
						SDPInvDataPopulator.getInstance().initiateOndemandScan(resourceID, auditID,domainName, technicianId, customerID);
						}

				}
			}
			
		}catch(Exception e){
			SyMLogger.error(logger, sourceClass, "ondemand scan", "########## Exception while initiating the ondemand scan for computer  ###############", e);
		}
	}
	
}

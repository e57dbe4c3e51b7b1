/*
 * Stores and reads Chrome device inventory for one resource ID across four tables: the volume
 * setting (MdSetVolumeInfo), ManagedDeviceExtn fields, the MdChromeDeviceInfo row, and the
 * MdChromeFilesDetailsInfo rows. On the inventory path, populateChromeInventoryData first runs the
 * generic populator and, only if it succeeds, takes ResponseData's DeviceDetails, converts its
 * timestamp strings to epoch milliseconds with getLongValue, and adds or updates the single
 * MdChromeDeviceInfo row. getChromeDeviceInfo and getChromeOsModel read that row back into API
 * models, turning stored times into strings. File lists are reconciled against one DataObject
 * loaded per call, with device files applied before screenshots and a single persistence update at
 * the end.
 */
package com.me.mdm.server.chrome;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.core.ManagedDeviceHandler;
import com.adventnet.sym.server.mdm.inv.MDMInvDataHandler;
import com.adventnet.sym.server.mdm.inv.MDMInvDataPopulator;
import com.adventnet.sym.server.mdm.inv.MDMInvdetails;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.google.api.client.util.DateTime;
import com.me.devicemanagement.framework.server.exception.SyMException;
import com.me.mdm.api.error.APIHTTPException;
import com.me.mdm.server.device.api.model.DeviceDetailsModel;
import com.me.mdm.server.device.api.model.OsModel;
import com.me.mdm.server.privacy.PrivacySettingsHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.IteratorUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChromeInventoryUtil {
	public Logger logger = Logger.getLogger("MDMLogger");
	private static final String DEVICE_DETAILS = "DeviceDetails";

	/**
	 * Upsert keyed by RESOURCE_ID. "ResourceId" must be stored as a Long object in the JSON,
	 * because the cast fails for an Integer, and "volume" must be readable as an int. Any failure,
	 * including a missing key, is logged and rethrown as APIHTTPException "COM0004".
	 */
	public void addOrUpdateVolumeInfoPayload(JSONObject requestData) {
		logger.log(Level.INFO, "Setting volume info in DB {0}", new Object[]{requestData.toString()});
		try {
			Long resourceId = (Long) requestData.get("ResourceId");
			int volume = requestData.getInt("volume");
			Criteria resourceIDCriteria = new Criteria(new Column("MdSetVolumeInfo", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject dataObject = MDMUtil.getPersistence().get("MdSetVolumeInfo", resourceIDCriteria);
			// An empty result means the resource has no volume row yet, so the new row goes into
			// that same empty DataObject and is persisted with add rather than update.
			if (dataObject.isEmpty()) {
				Row row = new Row("MdSetVolumeInfo");
				row.set("RESOURCE_ID", resourceId);
				row.set("VOLUME", volume);
				dataObject.addRow(row);
				MDMUtil.getPersistence().add(dataObject);
			} else {
				// Only the first matching row is changed, so a resource is expected to have at
				// most one volume row.
				Row row = dataObject.getFirstRow("MdSetVolumeInfo");
				row.set("VOLUME", volume);
				dataObject.updateRow(row);
				MDMUtil.getPersistence().update(dataObject);
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while adding volume info in DB {0}", e);
			throw new APIHTTPException("COM0004");
		}
	}

	/**
	 * Returns {"volume": value} when a row exists. It returns an empty object when there is no row
	 * or when the lookup fails; a failure is only logged, unlike the writer, which rethrows.
	 */
	public JSONObject getChromeVolumeInfo(Long resourceId) {
		JSONObject data = new JSONObject();
		try {
			Criteria resourceIDCriteria = new Criteria(new Column("MdSetVolumeInfo", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject dataObject = MDMUtil.getPersistence().get("MdSetVolumeInfo", resourceIDCriteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("MdSetVolumeInfo");
				// org.json drops a key that is put with a null value, so a null VOLUME column also
				// yields an empty object.
				data.put("volume", row.get("VOLUME"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while retrieving volumeinfo data for {0} {1}", new Object[]{resourceId, e});
		}
		return data;
	}

	/**
	 * Looks up ManagedDeviceExtn by MANAGED_DEVICE_ID using the resource ID. It copies four
	 * columns under their column names, and a column whose value is null does not appear as a key.
	 * A failure is logged and an empty object is returned.
	 */
	public JSONObject getDeviceDataInfo(Long resourceId) {
		JSONObject data = new JSONObject();
		try {
			Criteria resourceIDCriteria = new Criteria(new Column("ManagedDeviceExtn", "MANAGED_DEVICE_ID"), resourceId, QueryConstants.EQUAL);
			DataObject dataObject = MDMUtil.getPersistence().get("ManagedDeviceExtn", resourceIDCriteria);
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("ManagedDeviceExtn");
				data.put("ASSET_OWNER", row.get("ASSET_OWNER"));
				data.put("ASSET_TAG", row.get("ASSET_TAG"));
				data.put("DESCRIPTION", row.get("DESCRIPTION"));
				data.put("OFFICE", row.get("OFFICE"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception occurred while retrieving volumeinfo data for {0}", resourceId);
		}
		return data;
	}

	// Returns the requested field from the report with the latest reportTime.
	public JSONArray getChromeInventoryDetails(ArrayList jsonArrayField, String fieldToBeFetched) {
		// A null or empty list returns null without looking at any report.
		if (jsonArrayField != null && jsonArrayField.size() > 0) {
			ArrayList reports = jsonArrayField;
			HashMap<Long, JSONArray> tempInfo = new HashMap<Long, JSONArray>();
			for (int i = 0; i < reports.size(); i++) {
				// Each element is turned into text and parsed again, so an element can be anything
				// whose toString is a JSON object.
				JSONObject jsonObject = new JSONObject(reports.get(i).toString());
				if (jsonObject.has(fieldToBeFetched)) {
					// reportTime is parsed only for reports that contain the field and must be RFC
					// 3339 text. A malformed value throws out of the method, because nothing here
					// catches it.
					DateTime dateTime = DateTime.parseRfc3339((String) jsonObject.get("reportTime"));
					long millis = dateTime.getValue();
					// Keyed by millisecond timestamp, so when two reports share the same
					// reportTime, the one later in the list wins.
					tempInfo.put(millis, jsonObject.getJSONArray(fieldToBeFetched));
				}
			}

			// When no report has the field, the map stays empty and the method returns null.
			if (!tempInfo.isEmpty()) {
				ArrayList<Long> keys = new ArrayList(tempInfo.keySet());
				long[] result = keys.stream().mapToLong((l) -> l).toArray();
				// The keys are sorted ascending and the last one is taken as the newest. For
				// example, reports at 1000 and 5000 ms give [1000, 5000], so the array stored
				// under 5000 is returned.
				Arrays.sort(result);
				long finalVal = result[result.length - 1];

				return tempInfo.get(finalVal);
			}
		}
		return null;
	}

	/**
	 * Starts from ManagedDevice and left-joins MdChromeDeviceInfo on RESOURCE_ID, filtering on
	 * ManagedDevice.RESOURCE_ID. Only the MdChromeDeviceInfo columns are selected.
	 */
	public DataObject getChromeDeviceInfoDO(Long resourceId) throws DataAccessException {
		logger.log(Level.FINE, "Entered into InventoryUtil.getChromeDeviceInfo()");
		SelectQuery query = new SelectQueryImpl(Table.getTable("ManagedDevice"));
		query.addJoin(new Join("ManagedDevice", "MdChromeDeviceInfo", new String[]{"RESOURCE_ID"}, new String[]{"RESOURCE_ID"}, Join.LEFT_JOIN));
		query.addSelectColumn(Column.getColumn("MdChromeDeviceInfo", "*"));
		Criteria criteria = new Criteria(Column.getColumn("ManagedDevice", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL);
		if (criteria != null) {
			query.setCriteria(criteria);
		}
		DataObject dataObject = MDMUtil.getPersistence().get(query);
		return dataObject;
	}

	/**
	 * Copies the first MdChromeDeviceInfo row into the model. Time columns are set with
	 * String.valueOf and only when non-null, so existing model values survive; for example,
	 * 86400000 becomes "86400000". String columns are set every time, so a null column overwrites
	 * the model's value with null.
	 */
	public DeviceDetailsModel getChromeDeviceInfo(DeviceDetailsModel deviceDetailsModel) throws SyMException, DataAccessException {
		DataObject dataObject = getChromeDeviceInfoDO(deviceDetailsModel.getResourceId());
		if (dataObject != null && !dataObject.isEmpty()) {
			Row row = dataObject.getFirstRow("MdChromeDeviceInfo");
			if (row.get("AUTO_UPDATE_EXPIRATION") != null) {
				deviceDetailsModel.setAutoUpdateExpiration(String.valueOf(row.get("AUTO_UPDATE_EXPIRATION")));
			}
			deviceDetailsModel.setEtag((String) row.get("ETAG"));
			if (row.get("LAST_ENROLL_TIME_FROM_GOOGLE") != null) {
				deviceDetailsModel.setLastEnrollmentTime(String.valueOf(row.get("LAST_ENROLL_TIME_FROM_GOOGLE")));
			}
			deviceDetailsModel.setOrgunitpath((String) row.get("ORG_UNIT_PATH"));
			deviceDetailsModel.setTpmFirmwareVersion((String) row.get("TPM_FIRMWARE_VERSION"));
			if (row.get("FIRST_ENROLLMENT_TIME") != null) {
				deviceDetailsModel.setFirstEnrollmentTime(String.valueOf(row.get("FIRST_ENROLLMENT_TIME")));
			}
			deviceDetailsModel.setOrgunitid((String) row.get("ORG_UNIT_ID"));
			if (row.get("SUPPORT_END_DATE") != null) {
				deviceDetailsModel.setSupportEndDate(String.valueOf(row.get("SUPPORT_END_DATE")));
			}
			deviceDetailsModel.setAuto_renew((String) row.get("AUTO_RENEW"));
			deviceDetailsModel.setEthernet_mac_address((String) row.get("ETHERNET_MAC_ADDRESS"));
			if (row.get("MANUFACTURE_DATE") != null) {
				deviceDetailsModel.setManufacture_date(String.valueOf(row.get("MANUFACTURE_DATE")));
			}
		}
		return deviceDetailsModel;
	}

	/**
	 * Fills the OS update fields with the same rule as getChromeDeviceInfo: nullable time columns
	 * become strings only when present, while the status and target versions are copied as they
	 * are, nulls included.
	 */
	public OsModel getChromeOsModel(OsModel osModel, Long resourceId) throws SyMException, DataAccessException {
		DataObject dataObject = getChromeDeviceInfoDO(resourceId);
		if (dataObject != null & !dataObject.isEmpty()) {
			Row row = dataObject.getFirstRow("MdChromeDeviceInfo");
			osModel.setOsUpdateStatus((String) row.get("OS_UPDATE_STATUS"));
			if (row.get("OS_UPDATE_CHECK_TIME") != null) {
				osModel.setOsUpdateCheckTime(String.valueOf(row.get("OS_UPDATE_CHECK_TIME")));
			}
			if (row.get("OS_UPDATE_REBOOT_TIME") != null) {
				osModel.setOsUpdateRebootTime(String.valueOf(row.get("OS_UPDATE_REBOOT_TIME")));
			}
			osModel.setOsUpdateTargetKioskAppVersion((String) row.get("OS_UPDATE_TARGET_KIOSK_APPVERSION"));
			osModel.setOsUpdateTargetOsversion((String) row.get("OS_UPDATE_TARGET_OSVERSION"));
			if (row.get("OS_UPDATE_TIME") != null) {
				osModel.setOsUpdateTime(String.valueOf(row.get("OS_UPDATE_TIME")));
			}
		}
		return osModel;
	}

	// Updates matching file rows, adds new ones and deletes existing rows of the given files' types not present in them.
	public void addorUpdateChromeFiles(JSONArray files, Long resourceID,DataObject dataObject ) throws DataAccessException {
		logger.log(Level.INFO, "adding Chrome Files here for {0} for filetype with jsonarray {1}", new Object[]{resourceID, files.toString()});
		Row chromeFilesDetailsInfoRow;
		// A resource with no stored file rows skips reconciliation and gets every incoming file
		// added as a new row.
		if(!dataObject.isEmpty()){
			// This snapshot is taken before any row is added, so rows added in this call are never
			// candidates for deletion. It holds only rows of the given files' types, so the
			// screenshots, applied after the device files to the same DataObject, keep those.
			List types = new ArrayList();
			// Each file must carry "type", "name", "downloadUrl" and "createTime.value". getString
			// and getJSONObject throw on a missing key and abandon the call before the caller
			// persists anything.
			for (int i = 0; i < files.length(); i++) {
				types.add(files.getJSONObject(i).getString("type"));
			}
			List list = IteratorUtils.toList(dataObject.getRows("MdChromeFilesDetailsInfo", new Criteria(new Column("MdChromeFilesDetailsInfo", "FILE_TYPE"), types.toArray(), QueryConstants.IN, false)));

		for(int i=0;i<files.length();i++){
			Criteria criteriaFileType = new Criteria(new Column("MdChromeFilesDetailsInfo", "FILE_TYPE"),files.getJSONObject(i).getString("type"), QueryConstants.EQUAL, false);
			Criteria criteriaFileName = new Criteria(new Column("MdChromeFilesDetailsInfo", "FILE_NAME"),files.getJSONObject(i).getString("name"), QueryConstants.EQUAL, false);
			
			// A stored row matches when both its name and its type match; only the first match is
			// refreshed.
			Iterator rows = dataObject.getRows("MdChromeFilesDetailsInfo", criteriaFileName.and(criteriaFileType));
			if (rows != null && rows.hasNext()) {
				 Row row= (Row)rows.next();
				 row.set("FILE_DOWNLOADURL", files.getJSONObject(i).getString("downloadUrl"));
				 // The creation time is stored as the decimal text of createTime.value.
				 row.set("FILE_CREATED_TIME",Long.toString(files.getJSONObject(i).getJSONObject("createTime").getLong("value")));
				 dataObject.updateRow(row);
				 // Removing the refreshed row from the snapshot keeps it out of the deletion pass
				 // below.
				 list.remove(row);
			} else {
				 chromeFilesDetailsInfoRow = addChromeFiles(dataObject, files.getJSONObject(i), resourceID);
				 dataObject.addRow(chromeFilesDetailsInfoRow);
			}
			
		}
		// Stored rows of the incoming types that no file matched are deleted. For example, if
		// stored a.log and b.log of one type meet incoming a.log and c.log of that type, a.log is
		// updated, c.log is added and b.log is deleted.
		if(list!=null && !list.isEmpty()){
			for(int i=0;i<list.size();i++){
				logger.log(Level.INFO, "Deleting the row in ChromeFilesTable as its exceeds the date limit {0}",list.get(i).toString());
				dataObject.deleteRow((Row) list.get(i));
			}
		}
	}
		else
		{
		// Changes in either branch are only staged in the DataObject;
		// addorUpdateChromeFilesDetailsInfo writes them with its single update call.
		for(int i=0;i<files.length();i++){
			chromeFilesDetailsInfoRow = addChromeFiles(dataObject, files.getJSONObject(i), resourceID);
			dataObject.addRow(chromeFilesDetailsInfoRow);
		}
		
		}
	}

	/**
	 * Builds a detached file row from one JSON entry; the caller adds it to the DataObject.
	 */
	public Row addChromeFiles(DataObject dataObject,JSONObject json, Long resourceID){
		Row chromeFilesDetailsInfoRow;
		chromeFilesDetailsInfoRow = new Row("MdChromeFilesDetailsInfo");
		chromeFilesDetailsInfoRow.set("RESOURCE_ID", resourceID);
		chromeFilesDetailsInfoRow.set("FILE_NAME",json.getString("name"));
		chromeFilesDetailsInfoRow.set("FILE_TYPE", json.getString("type"));
		chromeFilesDetailsInfoRow.set("FILE_DOWNLOADURL", json.getString("downloadUrl"));
		chromeFilesDetailsInfoRow.set("FILE_CREATED_TIME", Long.toString(json.getJSONObject("createTime").getLong("value")));
		return chromeFilesDetailsInfoRow; 
	}
	/**
	 * Loads all file rows for the resource once and applies device files and then screenshots to
	 * that DataObject. A list that is absent or empty is skipped, so stored rows of its types are
	 * left alone. Update runs even when neither list was applied.
	 */
	public void addorUpdateChromeFilesDetailsInfo(JSONObject hashDeviceInfo, Long resourceID) throws DataAccessException {
		DataObject dataObject =getChromeFilesDetailsInfoDO(resourceID);

			if(hashDeviceInfo.opt("DEVICE_FILES")!=null && hashDeviceInfo.getJSONArray("DEVICE_FILES").length()!=0 )
			{
				addorUpdateChromeFiles(hashDeviceInfo.getJSONArray("DEVICE_FILES"),resourceID,dataObject);
			}
			if(hashDeviceInfo.opt("SCREENSHOT_FILES")!=null && hashDeviceInfo.getJSONArray("SCREENSHOT_FILES").length()!=0 )
			{
				addorUpdateChromeFiles(hashDeviceInfo.getJSONArray("SCREENSHOT_FILES"),resourceID,dataObject);
			}
			MDMUtil.getPersistence().update(dataObject);
	
	}
	
	
	/**
	 * Reads every MdChromeFilesDetailsInfo row for the resource; this DataObject is the one that
	 * addorUpdateChromeFiles reconciles.
	 */
	private DataObject getChromeFilesDetailsInfoDO(Long resourceID) throws DataAccessException{
		logger.log(Level.INFO, "Inside getChromeFilesDetailsInfoDO() -> resourceID {0}", resourceID);
		SelectQueryImpl query = new SelectQueryImpl(new Table("MdChromeFilesDetailsInfo"));
        query.addSelectColumn(new Column("MdChromeFilesDetailsInfo", "*"));
        Criteria criteria = new Criteria(new Column("MdChromeFilesDetailsInfo", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL, false);
        query.setCriteria(criteria);
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        return dataObject;
	}

	/**
	 * Returns true only when the generic populator succeeds and the Chrome-specific step finishes.
	 * If the generic step fails, the Chrome step never runs, and an exception in the Chrome step
	 * is logged and gives false.
	 */
	public boolean populateChromeInventoryData(Long resourceId, Map<String, String> parsedData, Integer scope) {
		boolean flag = false;
		if (new MDMInvDataHandler().mdmInventoryDataPopulator(resourceId, parsedData, scope)) {
			try {
				populateChromeDeviceInfoData(parsedData, resourceId, scope);
				flag = true;
			} catch (Exception ex) {
				logger.log(Level.SEVERE, "Exception occurred in populateChromeInventoryData method {0}", ex);
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * ResponseData must be JSON holding a "DeviceDetails" object. That object passes through
	 * MDMInvdetails, and its strData is parsed again as the source of the fields.
	 */
	private void populateChromeDeviceInfoData(Map<String, String> parsedData, Long resourceId, Integer scope) throws DataAccessException {
		String respondData = parsedData.get("ResponseData");
		JSONObject invData = new JSONObject(respondData).getJSONObject(DEVICE_DETAILS);
		MDMInvdetails inventoryObject = new MDMInvdetails(resourceId, invData.toString(), scope);
		JSONObject inventoryData = new JSONObject(inventoryObject.strData);
		HashMap<String, String> deviceInfo = new HashMap<String, String>();
		// optString with a null default maps each absent key to null. Every key is then written to
		// the row, so a field missing from a report clears its stored column.
		deviceInfo.put("AUTO_UPDATE_EXPIRATION", inventoryData.optString("AUTO_UPDATE_EXPIRATION", null));
		deviceInfo.put("ETAG", inventoryData.optString("ETAG", null));
		deviceInfo.put("LAST_ENROLL_TIME_FROM_GOOGLE", inventoryData.optString("LAST_ENROLL_TIME_FROM_GOOGLE", null));
		deviceInfo.put("ORG_UNIT_PATH", inventoryData.optString("ORG_UNIT_PATH", null));
		deviceInfo.put("TPM_FIRMWARE_VERSION", inventoryData.optString("TPM_FIRMWARE_VERSION", null));
		deviceInfo.put("FIRST_ENROLLMENT_TIME", inventoryData.optString("FIRST_ENROLLMENT_TIME", null));
		deviceInfo.put("OS_UPDATE_STATUS", inventoryData.optString("OS_UPDATE_STATUS", null));
		deviceInfo.put("OS_UPDATE_TARGET_OSVERSION", inventoryData.optString("OS_UPDATE_TARGET_OSVERSION", null));
		deviceInfo.put("OS_UPDATE_TARGET_KIOSK_APPVERSION", inventoryData.optString("OS_UPDATE_TARGET_KIOSK_APPVERSION", null));
		deviceInfo.put("OS_UPDATE_CHECK_TIME", inventoryData.optString("OS_UPDATE_CHECK_TIME", null));
		deviceInfo.put("OS_UPDATE_TIME", inventoryData.optString("OS_UPDATE_TIME", null));
		deviceInfo.put("OS_UPDATE_REBOOT_TIME", inventoryData.optString("OS_UPDATE_REBOOT_TIME", null));
		deviceInfo.put("ORG_UNIT_ID", inventoryData.optString("ORG_UNIT_ID", null));
		deviceInfo.put("SUPPORT_END_DATE", inventoryData.optString("SUPPORT_END_DATE", null));
		deviceInfo.put("AUTO_RENEW", inventoryData.optString("AUTO_RENEW", null));
		deviceInfo.put("ETHERNET_MAC_ADDRESS", inventoryData.optString("ETHERNET_MAC_ADDRESS", null));
		deviceInfo.put("MANUFACTURE_DATE", inventoryData.optString("MANUFACTURE_DATE", null));

		addChromeDeviceInfo(deviceInfo, resourceId);
	}

	/**
	 * Keeps one MdChromeDeviceInfo row per resource: it adds a row when none exists and otherwise
	 * rewrites the first row in full.
	 */
	private void addChromeDeviceInfo(HashMap hashDeviceInfo, Long resourceID) throws DataAccessException  {
		DataObject dataObject=getChromeDeviceInfoDataObject(resourceID);
		Row chromeDeviceInfoRow=null;
		if (dataObject.isEmpty()) {
				chromeDeviceInfoRow= new Row("MdChromeDeviceInfo");
				chromeDeviceInfoRow=getChromeDeviceInfoRow(resourceID,hashDeviceInfo, chromeDeviceInfoRow);
				dataObject.addRow(chromeDeviceInfoRow);
				MDMUtil.getPersistence().add(dataObject);
		} else {
			 chromeDeviceInfoRow= dataObject.getFirstRow("MdChromeDeviceInfo");      //the first row of the resource
			 chromeDeviceInfoRow=getChromeDeviceInfoRow(resourceID,hashDeviceInfo, chromeDeviceInfoRow);
			 dataObject.updateRow(chromeDeviceInfoRow);
			 MDMUtil.getPersistence().update(dataObject);
		}
	}
	
	/**
	 * The eight time-like fields go through getLongValue and are stored as epoch milliseconds, or
	 * null when the text is absent, empty or does not fit the format. The other fields are stored
	 * as the strings they arrive as.
	 */
	private Row getChromeDeviceInfoRow(Long resourceID, HashMap hashDeviceInfo,Row chromeDeviceInfoRow) {
		 chromeDeviceInfoRow.set("RESOURCE_ID", resourceID);
		 chromeDeviceInfoRow.set("AUTO_UPDATE_EXPIRATION", this.getLongValue((String) hashDeviceInfo.get("AUTO_UPDATE_EXPIRATION")));
		 chromeDeviceInfoRow.set("ETAG",(String) hashDeviceInfo.get("ETAG"));
		 chromeDeviceInfoRow.set("LAST_ENROLL_TIME_FROM_GOOGLE", this.getLongValue((String) hashDeviceInfo.get("LAST_ENROLL_TIME_FROM_GOOGLE")));
		 chromeDeviceInfoRow.set("ORG_UNIT_PATH", (String) hashDeviceInfo.get("ORG_UNIT_PATH"));
		 chromeDeviceInfoRow.set("TPM_FIRMWARE_VERSION",(String) hashDeviceInfo.get("TPM_FIRMWARE_VERSION"));
		 chromeDeviceInfoRow.set("FIRST_ENROLLMENT_TIME", this.getLongValue((String) hashDeviceInfo.get("FIRST_ENROLLMENT_TIME")));
		 chromeDeviceInfoRow.set("OS_UPDATE_STATUS",(String) hashDeviceInfo.get("OS_UPDATE_STATUS"));
		 chromeDeviceInfoRow.set("OS_UPDATE_TARGET_OSVERSION",(String) hashDeviceInfo.get("OS_UPDATE_TARGET_OSVERSION"));
		 chromeDeviceInfoRow.set("OS_UPDATE_TARGET_KIOSK_APPVERSION", (String) hashDeviceInfo.get("OS_UPDATE_TARGET_KIOSK_APPVERSION"));
		 chromeDeviceInfoRow.set("OS_UPDATE_CHECK_TIME",this.getLongValue((String) hashDeviceInfo.get("OS_UPDATE_CHECK_TIME")));
		 chromeDeviceInfoRow.set("OS_UPDATE_TIME", this.getLongValue((String) hashDeviceInfo.get("OS_UPDATE_TIME")));
		 chromeDeviceInfoRow.set("OS_UPDATE_REBOOT_TIME", this.getLongValue((String) hashDeviceInfo.get("OS_UPDATE_REBOOT_TIME")));
		 chromeDeviceInfoRow.set("ORG_UNIT_ID", (String) hashDeviceInfo.get("ORG_UNIT_ID"));
		 chromeDeviceInfoRow.set("SUPPORT_END_DATE",this.getLongValue((String) hashDeviceInfo.get("SUPPORT_END_DATE")));
		 chromeDeviceInfoRow.set("AUTO_RENEW",  (String) hashDeviceInfo.get("AUTO_RENEW"));
		 chromeDeviceInfoRow.set("ETHERNET_MAC_ADDRESS",  (String) hashDeviceInfo.get("ETHERNET_MAC_ADDRESS"));
		 chromeDeviceInfoRow.set("MANUFACTURE_DATE", this.getLongValue((String) hashDeviceInfo.get("MANUFACTURE_DATE")));
		return chromeDeviceInfoRow;
	}

	/**
	 * Reads MdChromeDeviceInfo directly, without the ManagedDevice join, so an empty result
	 * reliably means no Chrome row yet, which addChromeDeviceInfo depends on to choose add over
	 * update.
	 */
	private DataObject getChromeDeviceInfoDataObject(Long resourceID) throws DataAccessException {
		logger.log(Level.INFO, "Getting ChromeDeviceInfo DataObject for {0}", resourceID);
		SelectQueryImpl query = new SelectQueryImpl(new Table("MdChromeDeviceInfo"));
        query.addSelectColumn(new Column("MdChromeDeviceInfo", "*"));
        Criteria criteria = new Criteria(new Column("MdChromeDeviceInfo", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL, false);
        query.setCriteria(criteria);
        DataObject dataObject = MDMUtil.getPersistence().get(query);
        return dataObject;
	}


	/**
	 * Finds the device's ownership and then the privacy details for that ownership and customer.
	 * Any failure is logged and rethrown as APIHTTPException "COM0004", including a null
	 * customerId, which fails at longValue.
	 */
	public JSONObject getPrivacySettingJson(Long resourceId, Long customerId) {
		JSONObject privacySettings = null;
		try {
			privacySettings = new PrivacySettingsHandler().getPrivacyDetails(ManagedDeviceHandler
							.getInstance().getDeviceOwnership(resourceId), customerId.longValue());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while fetching privacy settings",e);
			throw new APIHTTPException("COM0004");
		}
		return privacySettings;
	}
	
	/**
	 * Returns one JSON object per stored file with four keys. On failure the error is logged and
	 * the array built so far is returned, which may hold only part of the rows.
	 */
	public JSONArray getChromeDeviceFilesInfo(Long resourceID){
		JSONArray files = new JSONArray();
		try{
			
			DataObject dataObject =getChromeDeviceFilesInfoDO(resourceID);
			Iterator rows = dataObject.getRows("MdChromeFilesDetailsInfo");
			
			while(rows.hasNext()){
				Row row = (Row)rows.next();
				JSONObject rowJSON =new JSONObject();
				rowJSON.put("FILE_NAME", (String)row.get("FILE_NAME"));
				rowJSON.put("FILE_DOWNLOADURL", (String)row.get("FILE_DOWNLOADURL"));
				rowJSON.put("FILE_TYPE", (String)row.get("FILE_TYPE"));
				rowJSON.put("FILE_CREATED_TIME",(Long)row.get("FILE_CREATED_TIME"));
				files.put(rowJSON);
			}
		}catch(Exception exp)
		{
			logger.log(Level.WARNING, "ChromeInventoryUtil : DataAccessException while getChromeDeviceFilesInfo {0}", exp);
		}
		return files;
	}
	
	/**
	 * Selects the same rows as getChromeFilesDetailsInfoDO: every file row whose RESOURCE_ID
	 * equals the given ID.
	 */
	private DataObject getChromeDeviceFilesInfoDO(Long resourceID) throws DataAccessException{
		SelectQuery query = new SelectQueryImpl(Table.getTable("MdChromeFilesDetailsInfo"));
		query.addSelectColumn(Column.getColumn(null, "*"));
		Criteria criteria = new Criteria(Column.getColumn("MdChromeFilesDetailsInfo", "RESOURCE_ID"), resourceID, QueryConstants.EQUAL);
		query.setCriteria(criteria);
		return MDMUtil.getPersistence().get(query);
	}

	/**
	 * Parses UTC text in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z' into epoch milliseconds. Null or
	 * empty input returns null. Text without the millisecond part does not match the pattern, so
	 * the parse fails and returns null. A new formatter is built on each call, so no formatter is
	 * shared between calls.
	 */
	private Long getLongValue(String value) {
		try {
			if (value == null || value.isEmpty()) {
				return null;
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = sdf.parse(value);
			return date.getTime();
		} catch (ParseException ex) {
			// Parse failures are logged under the MDMInvDataPopulator class logger name, not
			// MDMLogger.
			Logger.getLogger(MDMInvDataPopulator.class.getName()).log(Level.SEVERE, null, ex);
		}
		return null;
	}
	/**
	 * Returns a new list copied from orgUnitList when platformType equals 4 and from resourceList
	 * otherwise. The caller can change the result without touching either input, and a null for
	 * the chosen input throws NullPointerException.
	 */
	public List getResourceList(int platformType,List resourceList, List orgUnitList)
	{
		if(platformType==4)
		{
			return new ArrayList(orgUnitList);
		}
		return new ArrayList(resourceList);
	}

}

/*
 * Synchronizes asset and vulnerability records from a Tenable SC server into the local TenableIO
 * tables. The sync entry point checks the API keys, turns each known failure code into a stored
 * error code, then runs a "cumulative" export and, once an earlier export time exists, a "patched"
 * export, and saves the returned server time as the next starting point. addAssetVulnData and
 * updateAssetVulnData turn JSON record arrays into vulnerability rows, asset rows and a list of
 * plugin-to-asset pairs for VulnIntegrationUtil. Both share the caller's primary-key maps, where 0
 * marks a key seen in this run whose row has no stored key yet. exportPatchedVulnData collects
 * fixed pairs into OR'd criteria in batches, while the row builders and string helpers reformat
 * single record fields.
 */
package com.me.dconpremise.integration.dc.vulnintegration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.server.admin.CustomerInfoUtil;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.SyMUtil;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;
import com.me.dc.server.factory.DCApiFactoryProvider;
import com.me.devicemanagement.onpremise.server.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TenableSCUtil {

    /**
     * Shared with the other threat scanner integration classes through the logger name, so all
     * their messages land in one log.
     */
    private static Logger logger = Logger.getLogger("ThreatScannerIntegrationLogger");

    /**
     * Holds the single instance; the field has the same name as the class, so inside getInstance
     * the name refers to this field.
     */
    private static TenableSCUtil TenableSCUtil = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static TenableSCUtil getInstance() {
        TenableSCUtil = (TenableSCUtil == null) ? new TenableSCUtil() : TenableSCUtil;
        return TenableSCUtil;
    }
    /**
     * Each failure is logged and rethrown after any error code has been stored, so the caller sees
     * the exception and the stored export time stays at its old value.
     */
    public void performTenableSCAssetVulnSynchronization(String apiKey, String secretKey) throws Exception {

        String tenableSCServerTime = null;
        long lastExportTime = 0;
        try {
            // The stored export time comes back as text and is parsed further down; null or empty
            // means no earlier export.
            String lastsynctime = SolutionUtil.getInstance().getIntegrationParamsValue("tenableSCLastAssetVulnExportTime");
			String enableFullAssetVulnSync = SolutionUtil.getInstance().getIntegrationParamsValue("EnableFullAssetVulnSync");
			if(enableFullAssetVulnSync != null && enableFullAssetVulnSync.equals("true"))
			{
				// a full sync restarts the export from a fixed early time and is done only once
				lastsynctime = "162579202000";
                // The flag is cleared as soon as it is seen, so the next run is incremental again
                // even if this one fails later.
                SolutionUtil.getInstance().updateIntegrationParameter("EnableFullAssetVulnSync", "false");

			}
            // This parameter is written with the same value on every run, before the credentials
            // are checked.
            SolutionUtil.getInstance().updateIntegrationParameter("SupportedFamiliesCount", "100");
            String baseUrl = SolutionUtil.getInstance().getIntegrationParamsValue("threatScannerBaseUrl");
            
            // Returns a status code; anything other than 200 stops the sync here, before any data
            // is exported.
            int code = TenableSCAPIUtil.getInstance().validateTenableSCApi(apiKey, secretKey, baseUrl);

            // Each known code stores its own error number under tenableIOSyncErrorCode and then
            // throws, so the user-facing error matches the cause.
            if (code != 200) {
                if (code == 525) {
                    logger.log(Level.WARNING, "Exception occurred while calling Tenable Validation API Response code: " + code);
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110055));
                    throw new Exception("Certificate not trusted");
                } else if (code == 403) {
                    logger.log(Level.WARNING, "Exception occurred while calling Tenable Validation API Response code: " + code);
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110057));
                    throw new Exception("Security Manager Privilege Required");
                } 
                else if (code == 401) {
                    logger.log(Level.WARNING, "Exception occurred while calling Tenable Validation API Response code: " + code);
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110052));
                    throw new Exception("Tenable API Authentication failed");
                } else if (code == 408) {
                    logger.log(Level.WARNING, "Exception occurred while calling Tenable Validation API Response code: " + code);
                    SolutionUtil.getInstance().updateIntegrationParameter("tenableIOSyncErrorCode", String.valueOf(110056));
                    throw new Exception("Sever not reachable");
                } else if (code != 200) {
                    throw new Exception();
                }
            } 
            // A null or empty value leaves lastExportTime at 0; a non-numeric value throws
            // NumberFormatException, which the catch below logs and rethrows.
            if (lastsynctime != null && !lastsynctime.isEmpty()) {
                lastExportTime = Long.parseLong(lastsynctime);
            }

            // The cumulative export always runs and starts from lastExportTime, which is 0 on a
            // first run.
            tenableSCServerTime = TenableSCAPIUtil.getInstance().TenablescAPIExportData(apiKey, secretKey, lastExportTime, "cumulative", false);
            // The patched export is skipped on a first run, and when it runs its returned server
            // time overwrites the one from the cumulative export.
            if(lastExportTime != 0)
            {       
                tenableSCServerTime = TenableSCAPIUtil.getInstance().TenablescAPIExportData(apiKey, secretKey, lastExportTime, "patched", false);
            }
            // Written only after both exports have returned, so a failure in either export makes
            // the next run start again from the same time.
            SolutionUtil.getInstance().updateIntegrationParameter("tenableSCLastAssetVulnExportTime", tenableSCServerTime);
            // Uses the local clock in milliseconds, not the server time stored just above.
            SolutionUtil.getInstance().updateIntegrationParameter("threatScannerLastSuccessfulSyncTime", Long.toString(System.currentTimeMillis()));
        } 
        catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while performTenableSCAssetVulnSynchronization :", e);
            throw e;
        }
    }
    //synchronous set of asset vuln data -- starts
    public HashMap<String, HashMap> addAssetVulnData(JSONArray assetVulnData, HashMap<Long, Long> vulnsPKMap, HashMap<String, Long> assetsPKMap, int skippedRecordsCount) throws Exception {
        HashMap<String, HashMap> mappingDetails= new HashMap<String, HashMap>();
        try {
            ArrayList<HashMap<String, Object>> vulnToAssetList = new ArrayList<HashMap<String, Object>>();
            // Both DataObjects hold new rows in memory only until they are added in one call each
            // after the loop.
            DataObject assetDO = (DataObject) new WritableDataObject();
            DataObject vulnDO = (DataObject) new WritableDataObject();
            Criteria openVulnAssetCrit = null;

            for (int i = 0; i < assetVulnData.length(); i++) {
                JSONObject assetVulnDetails = assetVulnData.getJSONObject(i);
                String currentPlugin = assetVulnDetails.get("pluginID").toString();
                String currentAsset = assetVulnDetails.get("uuid").toString();
                // Records without a uuid use their ip as the asset key, the same key setAssetRow
                // stores in ASSET_ID, so the map lookups and stored rows match.
                if (currentAsset.isEmpty() && assetVulnDetails.get("ip") != "") {
                    currentAsset = assetVulnDetails.get("ip").toString();
                }
                // pluginID must be numeric; otherwise NumberFormatException is logged and rethrown
                // and nothing from this array is saved.
                long currentPluginID = Long.parseLong(currentPlugin);
                HashMap<String, Object> vulnToAssetMap = new HashMap<String, Object>();

                // Only the first record for a plugin ID missing from the map adds a row; storing 0
                // makes later records with the same ID reuse it. For example, three records with
                // plugin 1234 produce one row.
                if (!vulnsPKMap.containsKey(currentPluginID)) {
                    vulnDO.addRow(setVulnRow(assetVulnDetails, null));
                    vulnsPKMap.put(currentPluginID, 0L);
                }
                vulnToAssetMap.put("pluginId", currentPluginID);

                // A record with neither uuid nor ip is counted as skipped and adds no pair, but
                // its vulnerability row was already queued above.
                if (currentAsset != "" && !currentAsset.isEmpty()) {
                    vulnToAssetMap.put("assetId", currentAsset);

                    if (!assetsPKMap.containsKey(currentAsset)) {
                        assetDO.addRow(setAssetRow(assetVulnDetails));
                        assetsPKMap.put(currentAsset, 0L);
                    }
                    long lastSeen = 0;
                    // lastSeen arrives in seconds and is stored in milliseconds, so 1000 becomes
                    // 1000000; a missing or empty value stays 0.
                    if (assetVulnDetails.has("lastSeen") && !assetVulnDetails.get("lastSeen").toString().isEmpty()) {
                        lastSeen = Long.parseLong(assetVulnDetails.get("lastSeen").toString()) * 1000L;
                    }
                    vulnToAssetMap.put("lastSeen", lastSeen);
                    vulnToAssetMap.put("state", "OPEN");
                    vulnToAssetList.add(vulnToAssetMap);
                } 
                else {
                    //if current record has no asset & ip details we ignore this record
                    skippedRecordsCount++;
                }
            }

            // The returned DataObjects replace the in-memory ones and are handed to
            // mapAssetVulnData together with the pair list.
            vulnDO = SyMUtil.getPersistence().add(vulnDO);
            assetDO = DataAccess.add(assetDO);

            DataObject presentVulnToAssetDO = (DataObject) new WritableDataObject();
             // An empty DataObject is passed for the existing relation rows, since this path only
             // adds data.
             mappingDetails = VulnIntegrationUtil.getInstance().mapAssetVulnData(vulnToAssetList, vulnDO, assetDO, presentVulnToAssetDO, vulnsPKMap, assetsPKMap);
            HashMap<String, Integer> skippedcountMap = new HashMap<>();
            skippedcountMap.put("skippedCount", skippedRecordsCount);
            mappingDetails.put("skippedCount", skippedcountMap);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred  addAssetVulnData:", e);
            throw e;
        }
        return mappingDetails;
    }
    /**
     * Works in two passes over the same array: the first collects plugin IDs and asset keys
     * missing from the maps so that each table is read with one IN query, and the second decides
     * per record whether to update, add or just look up a row.
     */
    public HashMap<String, HashMap> updateAssetVulnData(JSONArray assetVulnData, HashMap<Long, Long> vulnsPKMap, HashMap<String, Long> assetsPKMap, Long lastExportTime) throws Exception {
        HashMap<String, HashMap> mappingDetails=new HashMap<String, HashMap>();
        try {
            // Sets how many plugin-to-asset pairs are joined into one OR'd criteria before a
            // flush; old MSSQL on a non-SAS setup gets 450 instead of 1000.
            int critLimit = 1000;
            if (!CustomerInfoUtil.isSAS() && DCApiFactoryProvider.getIntegrationAPI().isOldMSSQL()) {
                //when it is an old version of MSSQL we need to reduce the criteria limit
                critLimit = 450;
            }
            Criteria openVulnAssetCrit = null;
            // The stored flag is read first, so once it is true it stays true, and it is written
            // back with each flush.
            boolean isnewVulnDetected = Boolean.parseBoolean(SolutionUtil.getInstance().getIntegrationParamsValue("isnewVulnDetected").toString());

            SelectQuery vulnSelectQuery = new SelectQueryImpl(Table.getTable("TenableIOVulnerabilities"));
            vulnSelectQuery.addSelectColumn(Column.getColumn("TenableIOVulnerabilities", "TENABLEIO_VULN_ID"));
            vulnSelectQuery.addSelectColumn(Column.getColumn("TenableIOVulnerabilities", "PLUGINID"));
            ArrayList<Long> vulnList = new ArrayList<Long>();

            SelectQuery assetSelectQuery = new SelectQueryImpl(Table.getTable("TenableIOAsset"));
            assetSelectQuery.addSelectColumn(Column.getColumn("TenableIOAsset", "TENABLEIO_ASSET_ID"));
            assetSelectQuery.addSelectColumn(Column.getColumn("TenableIOAsset", "ASSET_ID"));
            ArrayList<String> assetList = new ArrayList<String>();

            //collecting the plugin ids and asset ids not yet present in the PK maps
            ArrayList<HashMap<String, Object>> vulnToAssetList = new ArrayList<HashMap<String, Object>>();
            // Copies are used so the first pass can mark keys as seen without changing the
            // caller's maps, which the second pass still needs untouched.
            HashMap<Long, Long> tempVulnsMap = new HashMap<Long, Long>(vulnsPKMap);
            HashMap<String, Long> tempassetsMap = new HashMap<String, Long>(assetsPKMap);

            for (int i = 0; i < assetVulnData.length(); i++) {
                JSONObject assetVulnDetails = assetVulnData.getJSONObject(i);
                String currentPlugin = assetVulnDetails.get("pluginID").toString();
                String currentAsset = assetVulnDetails.get("uuid").toString();
                if (currentAsset.isEmpty() && assetVulnDetails.get("ip") != "") {
                    currentAsset = assetVulnDetails.get("ip").toString();
                }
                long currentPluginID = Long.parseLong(currentPlugin);
                if (!tempVulnsMap.containsKey(currentPluginID)) {
                    vulnList.add(currentPluginID);
                    tempVulnsMap.put(currentPluginID, 0L);
                }
                if (!tempassetsMap.containsKey(currentAsset)) {
                    assetList.add(currentAsset);
                    tempassetsMap.put(currentAsset, 0L);
                }
            }
            //temp maps emptied for further process
            tempassetsMap = new HashMap<>();
            tempVulnsMap = new HashMap<>();
            //getting the vuln & asset data dataobjects
            vulnSelectQuery.setCriteria(new Criteria(Column.getColumn("TenableIOVulnerabilities", "PLUGINID"), vulnList.toArray(), QueryConstants.IN));            
            DataObject vulnDO = SyMUtil.getPersistence().get(vulnSelectQuery);
            assetSelectQuery.setCriteria(new Criteria(Column.getColumn("TenableIOAsset", "ASSET_ID"), assetList.toArray(), QueryConstants.IN));
            DataObject assetDO = SyMUtil.getPersistence().get(assetSelectQuery);

            int vulnToassetOpenCritCount = 0;
                 
            for (int i = 0; i < assetVulnData.length(); i++) 
            {
                HashMap<String, Object> vulnToAssetMap = new HashMap<String, Object>();
                JSONObject assetVulnDetails = assetVulnData.getJSONObject(i);
                String currentPlugin = assetVulnDetails.get("pluginID").toString();
                String currentAsset = assetVulnDetails.get("uuid").toString();
                if (currentAsset.isEmpty() && assetVulnDetails.get("ip") != "") {
                    currentAsset = assetVulnDetails.get("ip").toString();
                }
                long currentPluginID = Long.parseLong(currentPlugin);
                vulnToAssetMap.put("pluginId", currentPluginID);

                // Only plugin IDs not yet in the map are handled. An existing row whose
                // pluginModDate is newer than the last export is refreshed, a missing one is added
                // and flags a new vulnerability, and an unchanged one only has its key recorded.
                if (!vulnsPKMap.containsKey(currentPluginID)) 
                {
                    Criteria crit = new Criteria(Column.getColumn("TenableIOVulnerabilities", "PLUGINID"), currentPluginID, QueryConstants.EQUAL);
                    Row vulnRow = vulnDO.getRow("TenableIOVulnerabilities", crit);
                    String pluginModDate = assetVulnDetails.optString("pluginModDate","");                      
                    // lastExportTime is in milliseconds and pluginModDate in seconds, hence the
                    // division: with lastExportTime 5000000 the limit is 5000, so a pluginModDate
                    // of 6000 refreshes the row and 4000 does not.
                    if (vulnRow != null && !pluginModDate.isEmpty() && (Long.parseLong(pluginModDate) > (lastExportTime / 1000))) {
                        vulnDO.updateRow(setVulnRow(assetVulnDetails, vulnRow));
                        vulnsPKMap.put(currentPluginID, (Long) vulnRow.get("TENABLEIO_VULN_ID"));
                    }
                    else if (vulnRow == null) {
                        vulnDO.addRow(setVulnRow(assetVulnDetails, null));
                        isnewVulnDetected = true;
                        vulnsPKMap.put(currentPluginID, 0L);
                    }
                    else {
                        vulnsPKMap.put(currentPluginID, (Long) vulnRow.get("TENABLEIO_VULN_ID"));
                    }                    
                }

                // Records with no asset key take part only in the vulnerability handling above and
                // add no pair.
                if (currentAsset != "" && !currentAsset.isEmpty()) 
                {
                    vulnToAssetMap.put("assetId", currentAsset);
                    if (!assetsPKMap.containsKey(currentAsset)) {
                        Criteria crit = new Criteria(Column.getColumn("TenableIOAsset", "ASSET_ID"), currentAsset, QueryConstants.EQUAL);
                        Row assetRow = assetDO.getRow("TenableIOAsset", crit);
                        // An existing asset whose HOST_NAME is null or empty is filled from this
                        // record; without a netbiosName the row is left unchanged but its key is
                        // still recorded.
                        if (assetRow != null && (assetRow.get("HOST_NAME") == null || assetRow.get("HOST_NAME").toString().isEmpty())) {//handling old columns populating new data
                            String netbiosName = assetVulnDetails.get("netbiosName").toString();
                            String hostName = "";
                            if (netbiosName != null && !netbiosName.isEmpty()) {
                                // The regex matches one literal backslash, so "WORK\pc1" gives
                                // host "PC1"; a name without a backslash gives an empty host name.
                                String domainhost[] = netbiosName.split("\\\\");
                                if (domainhost.length > 1) {
                                    hostName = netbiosName.split("\\\\")[1];
                                }
                                assetRow.set("HOST_NAME", hostName.toUpperCase());
                                assetRow.set("FQDN", assetVulnDetails.get("dnsName").toString());
                                assetRow.set("MAC_ADDRESS", assetVulnDetails.get("macAddress").toString());
                                assetDO.updateRow(assetRow);
                            }
                            // Existing assets map to their stored key, which the relation criteria
                            // below need.
                            assetsPKMap.put(currentAsset, Long.parseLong(assetRow.get("TENABLEIO_ASSET_ID").toString()));
                        }
                        else if (assetRow == null) {
                            assetDO.addRow(setAssetRow(assetVulnDetails));
                            assetsPKMap.put(currentAsset, 0L);
                        }
                        else {
                            assetsPKMap.put(currentAsset, Long.parseLong(assetRow.get("TENABLEIO_ASSET_ID").toString()));
                        }
                    }
                    long lastSeen = 0;
                    if (assetVulnDetails.has("lastSeen") && !assetVulnDetails.get("lastSeen").toString().isEmpty()) {
                        lastSeen = Long.parseLong(assetVulnDetails.get("lastSeen").toString()) * 1000L;
                    }
                    vulnToAssetMap.put("lastSeen", lastSeen);
                    vulnToAssetMap.put("state", "OPEN");
                    vulnToAssetList.add(vulnToAssetMap);
                    
                    // The criteria match the relation table on the stored keys, which are only
                    // meaningful when both keys are non-zero.
                    Criteria c1 = new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "TENABLEIO_ASSET_ID"), assetsPKMap.get(currentAsset), QueryConstants.EQUAL);
                    Criteria c2 = new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "TENABLEIO_VULN_ID"), vulnsPKMap.get(currentPluginID), QueryConstants.EQUAL);
                    // A pair is added to the OR'd criteria only when both rows already have stored
                    // keys; pairs with a new row stay only in vulnToAssetList.
                    if (assetsPKMap.get(currentAsset) != 0L && vulnsPKMap.get(currentPluginID) != 0L) {
                        if (openVulnAssetCrit == null) {
                            openVulnAssetCrit = c1.and(c2);
                        } else {
                            openVulnAssetCrit = openVulnAssetCrit.or(c1.and(c2));
                        }
                        vulnToassetOpenCritCount++;
                        // Every critLimit pairs the pending rows are saved and the batch is passed
                        // on; with a limit of 1000, 2500 such pairs give flushes at 1000 and 2000
                        // and the last 500 go to the final flush.
                        if (vulnToassetOpenCritCount % critLimit == 0) {
                            vulnDO = SyMUtil.getPersistence().update(vulnDO);
                            assetDO = SyMUtil.getPersistence().update(assetDO);
                            mappingDetails = VulnIntegrationUtil.getInstance().updateVulntoassetRel(vulnToAssetList, vulnDO, assetDO, vulnsPKMap, assetsPKMap, openVulnAssetCrit);
                            openVulnAssetCrit = null;
                            // The maps returned by updateVulntoassetRel replace the working ones,
                            // so later records look keys up in them.
                            vulnsPKMap = mappingDetails.get("vulnPKMap");
                            assetsPKMap = mappingDetails.get("assetPKMap");
                            SolutionUtil.getInstance().updateIntegrationParameter("isnewVulnDetected", String.valueOf(isnewVulnDetected));
                            // A new list starts so each pair is handed on in only one batch.
                            vulnToAssetList = new ArrayList<HashMap<String, Object>>();
                        }
                    }
                }
            }
            // Flushes whatever is left after the loop; if the list is empty, the map from the last
            // batch is returned, or an empty map when there was no batch.
            if (vulnToAssetList.size() > 0) {

                vulnDO = SyMUtil.getPersistence().update(vulnDO);
                assetDO = SyMUtil.getPersistence().update(assetDO);
                mappingDetails = VulnIntegrationUtil.getInstance().updateVulntoassetRel(vulnToAssetList, vulnDO, assetDO, vulnsPKMap, assetsPKMap, openVulnAssetCrit);
                SolutionUtil.getInstance().updateIntegrationParameter("isnewVulnDetected", String.valueOf(isnewVulnDetected));
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred  addAssetVulnData:", e);
            throw e;
        }
        return mappingDetails;
    }
    /**
     * Errors here are logged and not rethrown, so the caller cannot tell whether the fixed pairs
     * were recorded.
     */
    public void exportPatchedVulnData(JSONArray fixedAssetVulnData) {
        try {
            int critLimit = 1000;
            // The same batch limit as in updateAssetVulnData, 450 for old MSSQL outside SAS and
            // 1000 otherwise.
            if (!CustomerInfoUtil.isSAS() && DCApiFactoryProvider.getIntegrationAPI().isOldMSSQL()) {
                //when it is an old MSSQL the criteria count is reduced
                critLimit = 450;
            }
            Criteria vulnAssetCrit = null;
            int vulnAssetCritCount = 0;
            for (int i = 0; i < fixedAssetVulnData.length(); i++) {
                JSONObject assetVulnDetails = fixedAssetVulnData.getJSONObject(i);
                String currentPlugin = assetVulnDetails.get("pluginID").toString();
                String currentAsset = assetVulnDetails.get("uuid").toString();
                if (currentAsset.isEmpty() && assetVulnDetails.get("ip") != "") {
                    currentAsset = assetVulnDetails.get("ip").toString();
                }
                long currentPluginID = Long.parseLong(currentPlugin);

                if (currentAsset != "" && !currentAsset.isEmpty()) {
                    // Only records with an asset key are counted, so the batch size counts
                    // criteria that were actually built.
                    vulnAssetCritCount++;

                    // Matches by the ASSET_ID and PLUGINID text columns of the relation table, not
                    // by stored keys, so no key lookup is needed for fixed pairs.
                    Criteria c1 = new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "ASSET_ID"), currentAsset, QueryConstants.EQUAL);
                    Criteria c2 = new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "PLUGINID"), currentPluginID, QueryConstants.EQUAL);
                    if (vulnAssetCrit == null) {
                        vulnAssetCrit = c1.and(c2);
                    } else {
                        vulnAssetCrit = vulnAssetCrit.or(c1.and(c2));
                    }

                    // Each full batch is sent and both the counter and the criteria are reset, so
                    // the next batch starts empty.
                    if (vulnAssetCritCount % critLimit == 0) {
                        vulnAssetCritCount = 0;
                        VulnIntegrationUtil.getInstance().updateFixedVulntoAssetRel(vulnAssetCrit);
                        vulnAssetCrit = null;
                    }
                }
            }
            // Sends the last, partly filled batch; an array with no usable records sends nothing.
            if (vulnAssetCrit != null) {
                VulnIntegrationUtil.getInstance().updateFixedVulntoAssetRel(vulnAssetCrit);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred  exportPatchedVulnData:", e);
        }
    }
    //synchronous set of asset vuln data -- ends

    private Row setVulnRow(JSONObject vulnjson, Row row) throws Exception {
        try {
            if (row == null) {
                row = new Row("TenableIOVulnerabilities");
                row.set("PLUGINID", Long.parseLong(vulnjson.get("pluginID").toString()));
            }
            // Long text fields go through getTrimmedStringValue with limits of 250, 1020 or 2040
            // for their columns.
            row.set("NAME", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("pluginName").toString(),250));
            row.set("DESCRIPTION", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("description").toString(),2040));
            row.set("SYNOPSIS", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("synopsis").toString(),250));
            // Severity and family are JSON objects in the record, and only their "name" member is
            // stored.
            row.set("SEVERITY", VulnIntegrationUtil.getInnerJsonValue((JSONObject) vulnjson.get("severity"), "name"));
            row.set("RISKFACTOR", vulnjson.optString("riskFactor",""));
            row.set("SOLUTION", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("solution").toString(),1020));
            String exploitAvailableStatus = vulnjson.get("exploitAvailable").toString();
            // The comparison ignores case, so "yes" and "YES" both give "Available" and any other
            // value gives "Not Available".
            if (exploitAvailableStatus.equalsIgnoreCase("YES")) {
                row.set("EXPLOITAVAILABLE", "Available");
            } else {
                row.set("EXPLOITAVAILABLE", "Not Available");
            }
            row.set("EXPLOITINFORMATION", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("exploitEase").toString(),250));
            row.set("FAMILY", VulnIntegrationUtil.getInnerJsonValue((JSONObject) vulnjson.get("family"), "name"));
            // An empty or missing vprScore leaves the column unset, unlike the CVSS scores below,
            // where an empty value stores 0.0.
            if (vulnjson.has("vprScore")) {
                String vprscore = vulnjson.get("vprScore").toString();
                if (!vprscore.equals("")) {
                    row.set("VPRSCORE", Float.parseFloat(vprscore));
                }
            }
            if(vulnjson.has("pluginText")) {
                row.set("OUTPUT", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("pluginText").toString(),2040));
            }
            else {
                row.set("OUTPUT", "");
            }

            // Each CVSS score is stored only when its key is present; an empty string becomes 0.0
            // and a non-numeric value throws NumberFormatException.
            if (vulnjson.has("baseScore")) {
                String baseScore = vulnjson.get("baseScore").toString();
                if (!baseScore.equals("")) {
                    row.set("CVSSBASESCORE", Float.parseFloat(baseScore));
                }
                else {
                    row.set("CVSSBASESCORE", (float) 0.0);

                }
            }
            if (vulnjson.has("temporalScore")) {
                String temporalScore = vulnjson.get("temporalScore").toString();
                if (!temporalScore.equals("")) {
                    row.set("CVSSTEMPORALSCORE", Float.parseFloat(temporalScore));
                }
                else {
                    row.set("CVSSTEMPORALSCORE", (float) 0.0);
                }
            }
            if (vulnjson.has("cvssV3BaseScore")) {
                String cvssV3BaseScore = vulnjson.get("cvssV3BaseScore").toString();
                if (!cvssV3BaseScore.equals("")) {
                    row.set("CVSS3BASESCORE", Float.parseFloat(cvssV3BaseScore));
                }
                else {
                    row.set("CVSS3BASESCORE", (float) 0.0);
                }
            }
            if (vulnjson.has("cvssV3TemporalScore")) {
                String cvssV3TemporalScore = vulnjson.get("cvssV3TemporalScore").toString();
                if (!cvssV3TemporalScore.equals("")) {
                    row.set("CVSS3TEMPORALSCORE", Float.parseFloat(cvssV3TemporalScore));
                }
                else {
                    row.set("CVSS3TEMPORALSCORE", (float) 0.0);
                }
            }

            // The CPE list is reformatted first and then cut to 2040 characters, so the limit
            // applies to the shortened text.
            String cpe = vulnjson.get("cpe").toString();
            if (!cpe.isEmpty()) {
                cpe = getCPEs(cpe);
                if(cpe.length()>2040){
                    row.set("CPE", cpe.substring(0, 2040));
                }
                else{
                    row.set("CPE", cpe);
                }
            }
            else{
                row.set("CPE", "");
            }

            // A list longer than 2040 characters is cut at 2040 and then back to the last comma,
            // so a cut-off CVE ID is dropped and not stored half.
            String cve = vulnjson.get("cve").toString();
            if(cve.length()>2040){
                cve = cve.substring(0, 2040);
                cve = cve.substring(0, cve.lastIndexOf(","));
                row.set("CVE", cve);  
            }
            else{
                row.set("CVE", cve);            
            }
            
            row.set("REFERENCEURL", VulnIntegrationUtil.getInstance().getTrimmedStringValue(vulnjson.get("seeAlso").toString(),2040));
            // Only the Microsoft KB numbers are kept from the xref list.
            row.set("MSKB", getMSKBs(vulnjson.get("xref").toString()));
            
            // Plugin dates arrive in seconds and are stored in milliseconds; a missing or empty
            // date is stored as 0.
            String publishedTime =  vulnjson.optString("pluginPubDate","");
            Long publishedTimeinLong;
            if (!publishedTime.isEmpty()) {
                publishedTimeinLong = Long.parseLong(publishedTime) * 1000L;
            }
            else{
                publishedTimeinLong = 0L;
            }
            
            String pluginModDate =  vulnjson.optString("pluginModDate","");
            Long pluginModDateinLong;
            if (!pluginModDate.isEmpty()) {
                pluginModDateinLong = Long.parseLong(pluginModDate) * 1000L;
            }
            else{
                pluginModDateinLong = 0L;
            }

            row.set("PUBLISHEDTIME", publishedTimeinLong);
            row.set("MODIFIEDTIME", pluginModDateinLong);
            
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred while setVulnRows :", e);
            throw e;
        }
        return row;
    }

    /**
     * Drops the three CPE type prefixes and turns each line break into a comma, so
     * "cpe:/a:vendor:prod<br/>cpe:/o:os:x" becomes "vendor:prod,os:x".
     */
    private String getCPEs(String cpe) {
        cpe = cpe.replace("cpe:/a:", "");
        cpe = cpe.replace("cpe:/o:", "");
        cpe = cpe.replace("cpe:/h:", "");
        cpe = cpe.replace("<br/>", ",");
        return cpe;
    }

    /**
     * Keeps the text after the first "#" in each comma-separated entry that contains MSKB, so "CVE
     * #1,MSKB #5001,MSKB #5002" gives "5001,5002".
     */
    private String getMSKBs(String xref) {
        String mskbVals = "";
        if (!xref.isEmpty() && xref.contains("MSKB")) {
            String[] xrefArr = xref.split(",");
            for (String mskb : xrefArr) {
                if (mskb.contains("MSKB")) {
                    String s[] = mskb.split("#");
                    mskbVals += s[1] + ",";
                }
            }
        }
        // The trailing comma, and any part cut off by the 2040 limit, is removed by cutting back
        // to the last comma.
        if (!mskbVals.equals("")) {
            if(mskbVals.length()>2040){
                mskbVals = mskbVals.substring(0, 2040);
            }
            mskbVals = mskbVals.substring(0, mskbVals.lastIndexOf(","));
        }
        return mskbVals;
    }

    /**
     * Errors are logged and rethrown, so no partly filled row is returned.
     */
    private Row setAssetRow(JSONObject assetjson) throws Exception {
        Row row = null;
        try {
            row = new Row("TenableIOAsset");
            // Uses uuid when present and otherwise ip, the same key the callers store in
            // assetsPKMap.
            if (assetjson.has("uuid") && !assetjson.get("uuid").toString().isEmpty()) {
                row.set("ASSET_ID", assetjson.get("uuid"));
            } else {
                row.set("ASSET_ID", assetjson.get("ip"));
            }

            // created_at is converted through convertDateTimeToUnix; a record without it gets 0.
            if (assetjson.has("created_at")) {
                row.set("CREATED_TIME", Long.valueOf(VulnIntegrationUtil.convertDateTimeToUnix(assetjson.get("created_at").toString())));
            } else {
                row.set("CREATED_TIME", 0L);
            }
            row.set("OS_NAME", assetjson.optString("operatingSystem",""));
            row.set("IP_ADDRESS", VulnIntegrationUtil.getInstance().getTrimmedStringValue(assetjson.get("ip").toString(),250));
            String netbiosName = assetjson.optString("netbiosName","");
            String hostName = "";
            if(netbiosName != null && !netbiosName.isEmpty())
            {
                // Takes the part after the backslash as host name, as in updateAssetVulnData, so
                // "WORK\pc1" is stored as "PC1".
                String domainhost[] = netbiosName.split("\\\\");
                if(domainhost.length > 1)
                    hostName = netbiosName.split("\\\\")[1];
            }
            row.set("HOST_NAME", hostName.toUpperCase());  
            
            row.set("FQDN", VulnIntegrationUtil.getInstance().getTrimmedStringValue(assetjson.get("dnsName").toString(),250));
            row.set("MAC_ADDRESS", VulnIntegrationUtil.getInstance().getTrimmedStringValue(assetjson.get("macAddress").toString(),250));
            // A new asset starts with no scan time; this method never sets it to anything but 0.
            row.set("LAST_SCAN_TIME", 0L);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred  setAssetRow:", e);
            throw e;
        }
        return row;
    }

    /**
     * True only when db.name is mssql in any case and the version pattern is found; the pattern is
     * anchored at the start, so it hits a version starting with 6 to 9, 10, 11,
     * 12 or 13. A missing db.version fails in matcher and returns false.
     */
    public Boolean isOldMSSQL() {
        Boolean isOldMSSQL = false;
        try {
            Map dbParams = DBUtil.getDBServerProperties();
            if (dbParams != null) {
                String dbName = (String) dbParams.get("db.name");
                String dbVersion = (String) dbParams.get("db.version");
                // A version such as "12.0" or "9.00" matches, while "14.0" or "15.0" does not,
                // because no alternative is a prefix of it.
                String regex = "^(?:[6-9]|10|11|12|13)";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(dbVersion);
                if (dbName != null && dbName.equalsIgnoreCase("mssql") && matcher.find()) {
                    isOldMSSQL = true;
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing db.version, is logged at INFO level and the method
            // returns false.
            logger.log(Level.INFO, "Error while fetching DB details {0}", e);
        }
        return isOldMSSQL;
    }
}

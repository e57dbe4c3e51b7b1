/*
 * Turns pages of CrowdStrike vulnerability records into rows of the imported-vulnerability tables.
 * addUpdateCrowdStrikeData takes open records and adds any unseen CVEs and hosts. It then hands
 * every pair to VulnIntegrationUtil.updateVulntoassetRel, along with the full vulnerability and
 * asset tables and a criteria matching just this page's pairs. updateFixedVulnsCrowdStrikeData
 * hands the pairs of closed records to updateFixedVulntoAssetRel. The caller owns the maps and
 * lists passed in and shares them across pages, so a CVE or host added on one page is not added
 * again on a later one.
 */
package com.me.dc.integration.core.vulnintegration.crowdstrike;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.dc.integration.core.vulnintegration.VulnIntegrationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores CrowdStrike Spotlight vulnerability records in the imported-vulnerability tables: the
 * record's CVE as a vulnerability (TenableIOVulnerabilities; CrowdStrike has no plugin ids, so a
 * CVE's year and number stand in: CVE-2021-44228 is 202100044228), its host (aid) as an asset
 * (TenableIOAsset), and the pair (TenableIOVulnToAssetsRel) OPEN with the record's
 * updated_timestamp as last seen, or FIXED once the record is closed or expired.
 */
public class CrowdStrikeUtil {
    private static Logger logger = Logger.getLogger("ThreatScannerIntegrationLogger");
    /**
     * Created lazily by the synchronized getInstance, so one instance serves every caller.
     */
    private static CrowdStrikeUtil instance = null;

    public static synchronized CrowdStrikeUtil getInstance() {
        if (instance == null) {
            instance = new CrowdStrikeUtil();
        }
        return instance;
    }

    /**
     * Keeps the year in the digits above 10^8 and the number below them: " cve-2019-0708 " is
     * trimmed, upper-cased and split into CVE, 2019 and 0708, giving 201900000708. An id without
     * two dashes, or with parts that are not numbers, throws, and the exception leaves the calling
     * method.
     */
    static Long getPluginId(String cveId) {
        String[] parts = cveId.trim().toUpperCase().split("-");
        return Long.parseLong(parts[1]) * 100000000L + Long.parseLong(parts[2]);
    }

    /**
     * The open records of a page: new CVEs and hosts are added (their ids to newVulnsList and
     * newAssetsList), each pair is stored or refreshed; vulnToAssetRelList keeps the pairs seen
     * ("pluginId/assetId") across pages.
     */
    public void addUpdateCrowdStrikeData(JSONArray assetVulnDetails, HashMap vulnsPKMap, HashMap assetsPKMap, ArrayList vulnToAssetRelList,
                                         ArrayList newAssetsList, ArrayList newVulnsList, long lastExportTime) throws Exception {
        DataObject vulnDO = new WritableDataObject();
        DataObject assetDO = new WritableDataObject();
        List<HashMap> pairs = new ArrayList<>();
        for (int i = 0; i < assetVulnDetails.length(); i++) {
            JSONObject record = assetVulnDetails.getJSONObject(i);
            JSONObject cve = record.optJSONObject("cve");
            // A record lacking a cve object or an aid is skipped and leaves no pair.
            if (cve == null || !record.has("aid")) {
                continue;
            }
            Long pluginId = getPluginId(cve.getString("id"));
            String assetId = record.getString("aid");
            // The in-memory checks come first, so the database lookup in isNew only runs for an id
            // not yet known to this import; newVulnsList also stops a CVE met twice in one page
            // from being added twice.
            if (!vulnsPKMap.containsKey(pluginId) && !newVulnsList.contains(pluginId) && isNew("TenableIOVulnerabilities", "PLUGINID", pluginId)) {
                Row row = new Row("TenableIOVulnerabilities");
                row.set("PLUGINID", pluginId);
                row.set("NAME", VulnIntegrationUtil.getInstance().getTrimmedStringValue(cve.getString("id"), 250));
                row.set("IS_SUPERSEDED", false);
                vulnDO.addRow(row);
                newVulnsList.add(pluginId);
            }
            if (!assetsPKMap.containsKey(assetId) && !newAssetsList.contains(assetId) && isNew("TenableIOAsset", "ASSET_ID", assetId)) {
                Row row = new Row("TenableIOAsset");
                row.set("ASSET_ID", assetId);
                row.set("CREATED_TIME", VulnIntegrationUtil.convertDateTimeToUnix(record.optString("created_timestamp", "")));
                assetDO.addRow(row);
                newAssetsList.add(assetId);
            }
            // vulnToAssetRelList gets each pair once, e.g. "202100044228/" followed by the aid,
            // however many pages repeat it.
            String pairKey = pluginId + "/" + assetId;
            if (!vulnToAssetRelList.contains(pairKey)) {
                vulnToAssetRelList.add(pairKey);
            }
            HashMap pair = new HashMap();
            pair.put("pluginId", pluginId);
            pair.put("assetId", assetId);
            pair.put("lastSeen", VulnIntegrationUtil.convertDateTimeToUnix(record.optString("updated_timestamp", "")));
            pair.put("state", "OPEN");
            pairs.add(pair);
        }
        // The new vulnerabilities and assets are written before the tables are read for
        // updateVulntoassetRel, so those reads include this page's new rows.
        if (!vulnDO.isEmpty()) {
            DataAccess.add(vulnDO);
        }
        if (!assetDO.isEmpty()) {
            DataAccess.add(assetDO);
        }
        // With no usable record there is nothing to relate, and getPairsCriteria would give null.
        if (pairs.isEmpty()) {
            return;
        }
        Criteria pairsCriteria = getPairsCriteria(pairs);
        VulnIntegrationUtil.getInstance().updateVulntoassetRel(pairs, DataAccess.get("TenableIOVulnerabilities", (Criteria) null),
                DataAccess.get("TenableIOAsset", (Criteria) null), vulnsPKMap, assetsPKMap, pairsCriteria);
        logger.log(Level.INFO, "CrowdStrike: {0} open records stored, {1} new vulnerabilities, {2} new assets so far",
                new Object[]{pairs.size(), newVulnsList.size(), newAssetsList.size()});
    }

    /** The closed or expired records of a page: their pairs become FIXED. */
    public void updateFixedVulnsCrowdStrikeData(JSONArray assetVulnDetails, HashMap vulnsPKMap, HashMap assetsPKMap) throws Exception {
        List<HashMap> pairs = new ArrayList<>();
        for (int i = 0; i < assetVulnDetails.length(); i++) {
            JSONObject record = assetVulnDetails.getJSONObject(i);
            JSONObject cve = record.optJSONObject("cve");
            if (cve != null && record.has("aid")) {
                HashMap pair = new HashMap();
                pair.put("pluginId", getPluginId(cve.getString("id")));
                pair.put("assetId", record.getString("aid"));
                pairs.add(pair);
            }
        }
        // Skipped on an empty list, as getPairsCriteria gives null for no pairs.
        if (!pairs.isEmpty()) {
            VulnIntegrationUtil.getInstance().updateFixedVulntoAssetRel(getPairsCriteria(pairs));
        }
    }

    /**
     * True when no row of the table has the value in the column; each call is one query.
     */
    private static boolean isNew(String table, String column, Object value) throws Exception {
        return DataAccess.get(table, new Criteria(Column.getColumn(table, column), value, QueryConstants.EQUAL)).isEmpty();
    }

    /**
     * Builds one OR of per-pair ANDs: pairs (a, x) and (b, y) give (PLUGINID = a AND ASSET_ID = x)
     * OR (PLUGINID = b AND ASSET_ID = y). The list's order is kept, and an empty list gives null.
     */
    private static Criteria getPairsCriteria(List<HashMap> pairs) {
        Criteria criteria = null;
        for (HashMap pair : pairs) {
            Criteria one = new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "PLUGINID"), pair.get("pluginId"), QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("TenableIOVulnToAssetsRel", "ASSET_ID"), pair.get("assetId"), QueryConstants.EQUAL));
            criteria = criteria == null ? one : criteria.or(one);
        }
        return criteria;
    }
}

/*
 * Walks the console's assets page by page. For each asset it stores or refreshes the asset's row,
 * drops its old finding links, then pages through its findings and fetches a vulnerability's
 * details only the first time this run meets its id. The knownVulns set is the only state shared
 * across assets, so a vulnerability found on many assets costs one detail call per run. The
 * last-sync time is written only after every page has been read without an exception.
 */
package com.me.dconpremise.integration.dc.vulnintegration.InsightVMOP;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mesolutions.util.SolutionUtil;
import com.adventnet.sym.server.util.DBUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Brings the assets that an InsightVM console scanned and their vulnerabilities into
 * InsightVMAssets, InsightVMVulnerabilities and InsightVMVulnToAssetRel, page by page.
 */
public class InsightVMOPUtil {
    private static Logger logger = Logger.getLogger("VulnerabilityIntegrationLogger");
    private static InsightVMOPUtil insightVMOPUtil = null;
    /**
     * Both the asset and the finding requests ask for this many per page; with 1200 assets the
     * console reports 3 pages, read as page 0, 1 and 2.
     */
    private static final int PAGE_SIZE = 500;

    public static synchronized InsightVMOPUtil getInstance() {
        if (insightVMOPUtil == null) {
            insightVMOPUtil = new InsightVMOPUtil();
        }
        return insightVMOPUtil;
    }

    /** userPass: Base64 of user:password; TFAKey: the two-factor token or null. */
    public void performInsightVMOPAssetVulnSynchronization(String userPass, String TFAKey) throws Exception {
        InsightVMOPAPIUtil api = InsightVMOPAPIUtil.getInstance();
        Set<String> knownVulns = new HashSet<String>();
        // Starts at 1 so the first request happens; each response then resets the bound, and a
        // console with no assets reports 0 pages, which ends the loop after page 0.
        int totalPages = 1;
        for (int page = 0; page < totalPages; page++) {
            JSONObject assets = api.getJSON("/api/3/assets?page=" + page + "&size=" + PAGE_SIZE, userPass, TFAKey);
            totalPages = assets.getJSONObject("page").getInt("totalPages");
            JSONArray resources = assets.getJSONArray("resources");
            for (int i = 0; i < resources.length(); i++) {
                JSONObject asset = resources.getJSONObject(i);
                Long assetId = asset.getLong("id");
                Row assetRow = new Row("InsightVMAssets");
                assetRow.set("ASSET_ID", assetId);
                assetRow.set("HOST_NAME", asset.optString("hostName", ""));
                assetRow.set("IP_ADDRESS", asset.optString("ip", ""));
                assetRow.set("MAC_ADDRESS", asset.optString("mac", ""));
                upsert("InsightVMAssets", new Criteria(Column.getColumn("InsightVMAssets", "ASSET_ID"), assetId, QueryConstants.EQUAL), assetRow);
                // Removing the asset's links before adding them again makes the relation table
                // match the latest findings, so a finding no longer on the console is no longer
                // stored here.
                DataAccess.delete("InsightVMVulnToAssetRel", new Criteria(Column.getColumn("InsightVMVulnToAssetRel", "ASSET_ID"), assetId, QueryConstants.EQUAL));
                int findingPages = 1;
                for (int findingPage = 0; findingPage < findingPages; findingPage++) {
                    JSONObject findingsPage = api.getJSON("/api/3/assets/" + assetId + "/vulnerabilities?page=" + findingPage + "&size=" + PAGE_SIZE, userPass, TFAKey);
                    findingPages = findingsPage.getJSONObject("page").getInt("totalPages");
                    JSONArray findings = findingsPage.getJSONArray("resources");
                    for (int j = 0; j < findings.length(); j++) {
                        String vulnId = findings.getJSONObject(j).getString("id");
                        // add returns false for an id already seen in this run, so its details are
                        // not fetched or stored again, but its link to this asset is still added
                        // below.
                        if (knownVulns.add(vulnId)) {
                            JSONObject vuln = api.getJSON("/api/3/vulnerabilities/" + vulnId, userPass, TFAKey);
                            Row vulnRow = new Row("InsightVMVulnerabilities");
                            vulnRow.set("VULN_ID", vulnId);
                            vulnRow.set("TITLE", vuln.optString("title", ""));
                            vulnRow.set("SEVERITY", vuln.optString("severity", ""));
                            // A missing cvss or v3 object falls back to an empty one, so a
                            // vulnerability without a v3 score is stored as 0.0.
                            vulnRow.set("CVSS_SCORE", (float) vuln.optJSONObject("cvss", new JSONObject()).optJSONObject("v3", new JSONObject()).optDouble("score", 0.0));
                            upsert("InsightVMVulnerabilities", new Criteria(Column.getColumn("InsightVMVulnerabilities", "VULN_ID"), vulnId, QueryConstants.EQUAL), vulnRow);
                        }
                        DBUtil.addRow("InsightVMVulnToAssetRel", new String[]{"ASSET_ID", "VULN_ID", "STATUS"}, new Object[]{assetId, vulnId, findings.getJSONObject(j).optString("status", "")});
                    }
                }
            }
        }
        // Reached only when no call above threw; a failing request or write leaves the previous
        // sync time in place.
        SolutionUtil.getInstance().updateIntegrationParameter("insightVMLastSuccessfulSyncTime", Long.toString(System.currentTimeMillis()));
        logger.log(Level.INFO, "InsightVM assets and vulnerabilities synchronized: {0} vulnerabilities", knownVulns.size());
    }

    /**
     * Updates the first row that matches the criteria with every column set on the given row, or
     * inserts the given row when none matches; stored columns the new row never set keep their
     * values.
     */
    private void upsert(String table, Criteria criteria, Row row) throws Exception {
        DataObject existing = DataAccess.get(table, criteria);
        Row target = existing.isEmpty() ? row : existing.getFirstRow(table);
        if (!existing.isEmpty()) {
            for (Object column : row.getColumns()) {
                target.set((String) column, row.get((String) column));
            }
        }
        DBUtil.addOrUpdateRow(existing, target);
    }
}

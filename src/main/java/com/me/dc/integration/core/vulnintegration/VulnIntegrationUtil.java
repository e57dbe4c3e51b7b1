/*
 * Keeps the imported scanner data in step with the database. fillIds fills the caller's plugin-id
 * and asset-id maps from the given vulnerability and asset rows. mapAssetVulnData then inserts
 * pair rows that are not already present. updateVulntoassetRel first refreshes the stored open
 * pairs matched by its criteria, then hands those rows to mapAssetVulnData as the present set, so
 * no pair is inserted twice. The remaining helpers mark pairs FIXED, copy each patch's superseded
 * flag, parse times, trim strings, log scanner error bodies and store the enable flag in
 * IntegrationParams.
 */
package com.me.dc.integration.core.vulnintegration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Vulnerabilities imported from third-party scanners: the scanner's vulnerabilities
 * (TenableIOVulnerabilities: PLUGINID, PATCHID, IS_SUPERSEDED), its assets (TenableIOAsset:
 * ASSET_ID) and which asset has which vulnerability (TenableIOVulnToAssetsRel: STATE OPEN or FIXED,
 * LAST_SEEN); the maps from plugin id and asset id to our row ids, 0 for rows not yet stored; and the
 * CrowdStrike switch (IntegrationParams CROWDSTRIKE_ENABLED).
 */
public class VulnIntegrationUtil {

    private static final Logger LOGGER = Logger.getLogger("VulnIntegrationLogger");
    private static final String REL = "TenableIOVulnToAssetsRel";
    private static VulnIntegrationUtil instance = null;

    /**
     * Synchronized, so two threads that call this first at the same time still get one shared
     * instance.
     */
    public static synchronized VulnIntegrationUtil getInstance() {
        if (instance == null) {
            instance = new VulnIntegrationUtil();
        }
        return instance;
    }

    /**
     * Gives null for a null object, a missing key or a JSON null; any other value comes back as
     * its string form, e.g. the number 42 gives "42".
     */
    public static String getInnerJsonValue(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : String.valueOf(json.get(key));
    }

    /** Milliseconds since the epoch of a time such as 2024-01-31T10:00:00Z; 0 when it cannot be read. */
    public static long convertDateTimeToUnix(String dateTime) {
        // A null argument fails in trim, and a time with no zone or offset fails to parse; both
        // land in the catch and give 0.
        try {
            return Instant.parse(dateTime.trim()).toEpochMilli();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Unreadable time " + dateTime, e);
            return 0L;
        }
    }

    /**
     * Keeps the first maxLength characters, e.g. "abcdef" with 4 gives "abcd"; null and shorter
     * values come back unchanged.
     */
    public String getTrimmedStringValue(String value, int maxLength) {
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }

    public void printThreatScannerAPIResponseErrorLogs(HttpsURLConnection connection) {
        // getErrorStream is null when the connection has no error body, so nothing is logged then;
        // try-with-resources closes the stream after reading.
        try (InputStream error = connection.getErrorStream()) {
            if (error != null) {
                // Reads the whole body as UTF-8 and joins its lines with newlines.
                String body = new BufferedReader(new InputStreamReader(error, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
                LOGGER.log(Level.WARNING, "Scanner API error response: {0}", body);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while reading the scanner API error response", e);
        }
    }

    public static void enableCrowdStrike() throws Exception {
        // Looks up the existing parameter row by name, so the flag is set in place rather than
        // added a second time.
        DataObject paramDO = DataAccess.get("IntegrationParams", new Criteria(Column.getColumn("IntegrationParams", "PARAM_NAME"), "CROWDSTRIKE_ENABLED", QueryConstants.EQUAL));
        Row row = paramDO.isEmpty() ? new Row("IntegrationParams") : paramDO.getFirstRow("IntegrationParams");
        row.set("PARAM_NAME", "CROWDSTRIKE_ENABLED");
        row.set("PARAM_VALUE", "true");
        // A new row is added and an existing one updated; when several rows match, only the first
        // is changed.
        if (paramDO.isEmpty()) {
            paramDO.addRow(row);
            DataAccess.add(paramDO);
        } else {
            paramDO.updateRow(row);
            DataAccess.update(paramDO);
        }
    }

    /** Imported vulnerabilities whose patch has been superseded are marked so. */
    public void updateSupercededPatches() {
        try {
            // Fetches only the vulnerabilities that have a patch id, then runs one patch query per
            // row.
            DataObject vulnDO = DataAccess.get("TenableIOVulnerabilities", new Criteria(Column.getColumn("TenableIOVulnerabilities", "PATCHID"), null, QueryConstants.NOT_EQUAL));
            Iterator rows = vulnDO.getRows("TenableIOVulnerabilities");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                DataObject patchDO = DataAccess.get("Patch", new Criteria(Column.getColumn("Patch", "PATCHID"), row.get("PATCHID"), QueryConstants.EQUAL));
                // Counts as superseded when the patch row exists and ISSUPERCEDED is anything but
                // Integer 0; a missing patch row counts as not superseded.
                boolean superseded = !patchDO.isEmpty() && !Integer.valueOf(0).equals(patchDO.getFirstRow("Patch").get("ISSUPERCEDED"));
                // Only rows whose flag changes are marked, so the single update below writes just
                // those.
                if (!Boolean.valueOf(superseded).equals(row.get("IS_SUPERSEDED"))) {
                    row.set("IS_SUPERSEDED", superseded);
                    vulnDO.updateRow(row);
                }
            }
            // This is the only write, so a failure before it leaves the table unchanged; failures
            // are logged, not thrown.
            DataAccess.update(vulnDO);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while updating superseded patches of imported vulnerabilities", e);
        }
    }

    private static void fillIds(DataObject vulnDO, DataObject assetDO, HashMap vulnsPKMap, HashMap assetsPKMap) throws Exception {
        Iterator rows = vulnDO.getRows("TenableIOVulnerabilities");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // PLUGINID passes through its string form into a Long, so vulnerability keys are
            // always Longs; a caller's pluginId must also be a Long to match at lookup, while
            // asset keys are Strings.
            vulnsPKMap.put(Long.valueOf(String.valueOf(row.get("PLUGINID"))), row.get("TENABLEIO_VULN_ID"));
        }
        rows = assetDO.getRows("TenableIOAsset");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            assetsPKMap.put(String.valueOf(row.get("ASSET_ID")), row.get("TENABLEIO_ASSET_ID"));
        }
    }

    private static HashMap<String, HashMap> maps(HashMap vulnsPKMap, HashMap assetsPKMap) {
        HashMap<String, HashMap> result = new HashMap<>();
        // These are the caller's own map objects, now filled.
        result.put("vulnPKMap", vulnsPKMap);
        result.put("assetPKMap", assetsPKMap);
        return result;
    }

    /** Stores the asset-vulnerability pairs of the list (pluginId, assetId, lastSeen, state) not in the present rows. */
    public HashMap<String, HashMap> mapAssetVulnData(List vulnToAssetList, DataObject vulnDO, DataObject assetDO, DataObject presentVulnToAssetDO,
                                                     HashMap vulnsPKMap, HashMap assetsPKMap) throws Exception {
        // The id maps are filled first so the new rows below can carry the stored row ids.
        fillIds(vulnDO, assetDO, vulnsPKMap, assetsPKMap);
        Set<String> present = new HashSet<>();
        Iterator rows = presentVulnToAssetDO.getRows(REL);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // A pair key is pluginId and assetId joined by a slash, e.g. plugin 19506 and asset a1
            // give "19506/a1".
            present.add(row.get("PLUGINID") + "/" + row.get("ASSET_ID"));
        }
        DataObject relDO = new WritableDataObject();
        for (Object item : vulnToAssetList) {
            HashMap pair = (HashMap) item;
            // Set.add returns false for a pair already stored or repeated earlier in the list, so
            // each pair is inserted at most once; entries with no assetId are dropped.
            if (pair.get("assetId") == null || !present.add(pair.get("pluginId") + "/" + pair.get("assetId"))) {
                continue;
            }
            Row row = new Row(REL);
            // A plugin or asset with no entry in the maps gives a null id here.
            row.set("TENABLEIO_VULN_ID", vulnsPKMap.get(pair.get("pluginId")));
            row.set("TENABLEIO_ASSET_ID", assetsPKMap.get(pair.get("assetId")));
            row.set("PLUGINID", pair.get("pluginId"));
            row.set("ASSET_ID", pair.get("assetId"));
            row.set("LAST_SEEN", pair.get("lastSeen"));
            row.set("STATE", pair.get("state"));
            relDO.addRow(row);
        }
        // Skips the database call when nothing new remains.
        if (!relDO.isEmpty()) {
            DataAccess.add(relDO);
        }
        return maps(vulnsPKMap, assetsPKMap);
    }

    /** Refreshes the open pairs matching the criteria with the list, and stores the new ones. */
    public HashMap<String, HashMap> updateVulntoassetRel(List vulnToAssetList, DataObject vulnDO, DataObject assetDO, HashMap vulnsPKMap,
                                                         HashMap assetsPKMap, Criteria openVulnAssetCrit) throws Exception {
        fillIds(vulnDO, assetDO, vulnsPKMap, assetsPKMap);
        // With no criteria, nothing is fetched or written, and every pair in the list goes on to
        // the insert step.
        DataObject presentDO = openVulnAssetCrit == null ? new WritableDataObject() : DataAccess.get(REL, openVulnAssetCrit);
        HashMap<String, HashMap> byPair = new HashMap<>();
        for (Object item : vulnToAssetList) {
            HashMap pair = (HashMap) item;
            // A later entry for the same pair replaces an earlier one, so the last lastSeen and
            // state win.
            byPair.put(pair.get("pluginId") + "/" + pair.get("assetId"), pair);
        }
        Iterator rows = presentDO.getRows(REL);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            HashMap pair = byPair.get(row.get("PLUGINID") + "/" + row.get("ASSET_ID"));
            // Stored pairs that are absent from the list keep their values.
            if (pair != null) {
                row.set("LAST_SEEN", pair.get("lastSeen"));
                row.set("STATE", pair.get("state"));
                presentDO.updateRow(row);
            }
        }
        if (openVulnAssetCrit != null) {
            DataAccess.update(presentDO);
        }
        // The refreshed rows act as the present set, so pairs just updated are not inserted again;
        // the list is copied before it is handed on.
        return mapAssetVulnData(new ArrayList(vulnToAssetList), vulnDO, assetDO, presentDO, vulnsPKMap, assetsPKMap);
    }

    public void updateFixedVulntoAssetRel(Criteria vulnAssetCrit) throws Exception {
        // Without criteria, nothing is changed.
        if (vulnAssetCrit == null) {
            return;
        }
        DataObject relDO = DataAccess.get(REL, vulnAssetCrit);
        Iterator rows = relDO.getRows(REL);
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // Every matched row becomes FIXED, whatever its earlier state was.
            row.set("STATE", "FIXED");
            relDO.updateRow(row);
        }
        DataAccess.update(relDO);
    }
}

/*
 * Stores the Apps and Books service URLs and limits in the database. The first call that finds no
 * stored clientConfig row asks the service for its configuration. It writes each entry of the
 * "urls" and "limits" sections into one row per entry name and saves all rows in a single update.
 * Only after that does it call VPPV2APIRequestHandler.setServiceUrlMap. A stored clientConfig row
 * marks the work as done, so later calls return after one read. Failures are logged, not thrown.
 */
package com.adventnet.sym.server.mdm.apps.vpp;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.mdm.server.apps.ios.vpp.VPPV2APIRequestHandler;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * The URLs and limits of the Apps and Books (v2) services, read from the service's configuration
 * and kept in MdVPPServiceDetails (SERVICE_NAME: the URL, or the limit's value).
 */
public class VPPV2ServiceConfigHandler {
    /**
     * The single shared instance, created on first use by getInstance.
     */
    private static VPPV2ServiceConfigHandler serviceConfigHandler = null;
    private Logger logger = Logger.getLogger("MDMVPPAppsMgmtLogger");

    public static VPPV2ServiceConfigHandler getInstance() {
        if (serviceConfigHandler == null) {
            serviceConfigHandler = new VPPV2ServiceConfigHandler();
        }
        return serviceConfigHandler;
    }

    /** Fetches and stores the service configuration when no client-config URL is stored yet. */
    public void checkAndFetchServiceUrl() {
        try {
            // Reads every MdVPPServiceDetails row at once, with no criteria. The check below and
            // the per-entry lookups then work in memory on the same data object that is saved at
            // the end.
            DataObject serviceDO = MDMUtil.getPersistence().get("MdVPPServiceDetails", (Criteria) null);
            // serviceRow builds a row with only SERVICE_NAME set, used here as the pattern to
            // match the clientConfig row. A match means the configuration was stored before.
            if (serviceDO.getRow("MdVPPServiceDetails", serviceRow("clientConfig")) != null) {
                return;
            }
            // The serviceConfig request is a plain GET with no body or other arguments.
            JSONObject serviceConfig = VPPV2APIRequestHandler.getInstance().processVPPRequestAndGetResponse(null, "serviceConfig", null, null, "GET");
            // An error reply leaves the table as it was, so the next call tries again.
            if (serviceConfig.has("errorNumber")) {
                logger.log(Level.WARNING, "Apps and Books service configuration not read: {0}", serviceConfig);
                return;
            }
            for (String section : new String[]{"urls", "limits"}) {
                JSONObject entries = serviceConfig.optJSONObject(section);
                // A missing section counts as empty, so one absent section does not stop the
                // other.
                for (String name : entries == null ? new HashSet<String>() : entries.keySet()) {
                    // A name already stored is updated in place rather than added again, so each
                    // SERVICE_NAME keeps one row. For example, a limit read again with a new value
                    // overwrites its SERVICE_URL.
                    Row row = serviceDO.getRow("MdVPPServiceDetails", serviceRow(name));
                    if (row == null) {
                        row = serviceRow(name);
                        // Non-text values, such as numeric limits, are stored as their string
                        // form.
                        row.set("SERVICE_URL", String.valueOf(entries.get(name)));
                        serviceDO.addRow(row);
                    } else {
                        row.set("SERVICE_URL", String.valueOf(entries.get(name)));
                        serviceDO.updateRow(row);
                    }
                }
            }
            MDMUtil.getPersistence().update(serviceDO);
            // Reached only when the update succeeded; an exception before it skips this call.
            VPPV2APIRequestHandler.setServiceUrlMap();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while fetching the Apps and Books service configuration", ex);
        }
    }

    /**
     * The row is not saved here; callers either add it or use it as a lookup pattern.
     */
    private static Row serviceRow(String serviceName) {
        Row row = new Row("MdVPPServiceDetails");
        row.set("SERVICE_NAME", serviceName);
        return row;
    }
}

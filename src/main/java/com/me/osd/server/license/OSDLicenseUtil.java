/*
 * Answers whether a service tag belongs to a machine whose OS deployment still counts, and sets
 * that counting flag (IS_VALID) for a list of MAC addresses. Both methods work directly on the
 * OSDDeployedMachine table through DataAccess, reached through a lazily created singleton.
 */
package com.me.osd.server.license;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Machines imaged by OS deployment (OSDDeployedMachine: MAC address, service tag, the managed server
 * that deployed it, and whether the deployment still counts against the licence).
 */
public class OSDLicenseUtil {

    private static final Logger LOGGER = Logger.getLogger("OSDLogger");
    private static OSDLicenseUtil instance = null;

    public static synchronized OSDLicenseUtil getInstance() {
        if (instance == null) {
            instance = new OSDLicenseUtil();
        }
        return instance;
    }

    /**
     * Only rows with IS_VALID true match; any exception during the lookup is logged and read as
     * not deployed.
     */
    public boolean isServiceTagDeployedByOSD(String serviceTag) {
        try {
            Criteria crit = new Criteria(Column.getColumn("OSDDeployedMachine", "SERVICE_TAG"), serviceTag, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn("OSDDeployedMachine", "IS_VALID"), true, QueryConstants.EQUAL));
            return !DataAccess.get("OSDDeployedMachine", crit).isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while checking service tag " + serviceTag, e);
            return false;
        }
    }

    /** Marks the deployments of these MAC addresses as no longer counting, or, when cancelled, as counting again. */
    public void invalidateMacAddressIds(List<String> macAddressIds, boolean isCancel, Integer managedServerId) throws Exception {
        // Every row whose MAC address is in the list is selected. When a managed server id is
        // given, the selection is narrowed to that server; otherwise rows from every server are
        // taken.
        Criteria crit = new Criteria(Column.getColumn("OSDDeployedMachine", "MAC_ADDRESS"), macAddressIds.toArray(), QueryConstants.IN);
        if (managedServerId != null) {
            crit = crit.and(new Criteria(Column.getColumn("OSDDeployedMachine", "MANAGED_SERVER_ID"), managedServerId, QueryConstants.EQUAL));
        }
        DataObject machineDO = DataAccess.get("OSDDeployedMachine", crit);
        Iterator rows = machineDO.getRows("OSDDeployedMachine");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            // IS_VALID is set to isCancel: false invalidates the deployment, and true, for a
            // cancelled invalidation, makes it count again.
            row.set("IS_VALID", isCancel);
            machineDO.updateRow(row);
        }
        // The rows changed in the loop are written with one update call after it, not one call per
        // row.
        DataAccess.update(machineDO);
    }
}

/*
 * Finds the mobile device of a managed computer in two lookups: from the computer's resource id to
 * its UDID in CompToDeviceMapping, then from that UDID to the device's resource id in
 * ManagedDevice. Each device found gets an AssetScan command. Computers whose scan the server
 * started are marked in InvScanInitiatedByServer, checked one at a time, and unmarked in bulk.
 */
package com.adventnet.sym.server.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.sym.server.mdm.command.DeviceCommandRepository;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computers that are also managed as mobile devices (CompToDeviceMapping by UDID): an inventory
 * post of the computer asks its device for an asset scan, unless the server itself started the
 * computer's scan (InvScanInitiatedByServer).
 */
public class InvModernMgmtUtil {
    private static Logger logger = Logger.getLogger("InventoryLog");

    public static Boolean isInvScanInitiatedByServer(Long resourceId) {
        // Returns true when any row exists for this resource id, because the value read back is
        // that id itself.
        return InvDBUtil.getValue("InvScanInitiatedByServer", new Criteria(Column.getColumn("InvScanInitiatedByServer", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL), "RESOURCE_ID") != null;
    }

    public static void removeFromInvScanByServerList(List resourceList) {
        InvDBUtil.delete("InvScanInitiatedByServer", "RESOURCE_ID", resourceList);
    }

    public static void initiateMDMDevicesScan(List resourceList, Long customerId, Long userId) {
        for (Object resourceId : resourceList) {
            try {
                Object udid = InvDBUtil.getValue("CompToDeviceMapping", new Criteria(Column.getColumn("CompToDeviceMapping", "RESOURCE_ID"), resourceId, QueryConstants.EQUAL), "UDID");
                // A computer with no UDID mapping is skipped without logging.
                if (udid == null) {
                    continue;
                }
                Long deviceId = (Long) InvDBUtil.getValue("ManagedDevice", new Criteria(Column.getColumn("ManagedDevice", "UDID"), udid, QueryConstants.EQUAL), "RESOURCE_ID");
                // A UDID with no ManagedDevice row is skipped as well.
                if (deviceId != null) {
                    DeviceCommandRepository.getInstance().assignCommandToDevice("AssetScan", deviceId);
                    logger.log(Level.INFO, "Asset scan initiated for device {0} of computer {1}", new Object[]{deviceId, resourceId});
                }
            } catch (Exception e) {
                // An error on one computer is logged, and the remaining computers are still
                // processed.
                logger.log(Level.WARNING, "Exception while initiating MDM device scan of " + resourceId, e);
            }
        }
    }
}

package server.com.me.dconpremise.server.util;

import com.adventnet.sym.server.factory.DCScanUtilAPI;
import com.adventnet.sym.server.inventory.InvDBUtil;
import com.adventnet.sym.server.patch.util.PatchUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;

/**
 * Reads per-operation scan queue settings: operation 1 takes inventory parameters from InvDBUtil,
 * operation 2 takes patch parameters from PatchUtil, and any other code gets a fixed default.
 */
public class DCScanUtilAPIImpl implements DCScanUtilAPI {

    /**
     * Returns true only when the stored flag passes SyMUtil.isStringValid and Boolean.parseBoolean
     * reads it as "true", ignoring case; an invalid value or an unknown operation gives false.
     */
    @Override
    public boolean isQueueEventEnabled(int dcScanMgmtOperation) {
        //SCAN_OPERATION_INVENTORY
        if (dcScanMgmtOperation == 1) {
            String inv_queue_enabled = InvDBUtil.getInstance().getInvParameter("inv.queue.enabled");
            // Guards the parse so that an absent or invalid inventory value falls through to the
            // false default.
            if (SyMUtil.isStringValid(inv_queue_enabled)) {
                return Boolean.parseBoolean(inv_queue_enabled);
            }

            //SCAN_OPERATION_PATCHMGMT
        } else if (dcScanMgmtOperation == 2) {
            String patch_queue_enabled = PatchUtil.getInstance().getPatchDBParameter("patch.queue.enabled");
            if (SyMUtil.isStringValid(patch_queue_enabled)) {
                return Boolean.parseBoolean(patch_queue_enabled);
            }
        }

        return false;
    }

    /**
     * For operation 1, the inventory value replaces the default of 60 without any check; for
     * operation 2, the default stays unless the patch string passes the validity check.
     */
    @Override
    public long getQueueTimeout(int dcScanMgmtOperation) {
        long queuedelay = 60; //Default queue timeout
        //SCAN_OPERATION_INVENTORY
        if (dcScanMgmtOperation == 1) {
            queuedelay = InvDBUtil.getParamValue("inv.queue.timeout");
            //SCAN_OPERATION_PATCHMGMT
        } else if (dcScanMgmtOperation == 2) {
            String patch_queue_timeout = PatchUtil.getInstance().getPatchDBParameter("patch.queue.timeout");
            if (SyMUtil.isStringValid(patch_queue_timeout)) {
                // A string that passes the check but is not numeric, such as "abc", makes
                // Long.parseLong throw NumberFormatException, which reaches the caller.
                return Long.parseLong(patch_queue_timeout);
            }
        }
        return queuedelay;
    }

    /**
     * Follows the same shape as getQueueTimeout with a default of 30, so operation 3 returns 30.
     */
    @Override
    public long getEventTimeout(int dcScanMgmtOperation) {
        long scntimeout = 30; //Default event timeout
        //SCAN_OPERATION_INVENTORY
        if (dcScanMgmtOperation == 1) {
            scntimeout = InvDBUtil.getParamValue("inv.event.timeout");
            //SCAN_OPERATION_PATCHMGMT
        } else if (dcScanMgmtOperation == 2) {
            String patch_event_timeout = PatchUtil.getInstance().getPatchDBParameter("patch.event.timeout");
            if (SyMUtil.isStringValid(patch_event_timeout)) {
                return Long.parseLong(patch_event_timeout);
            }
        }
        return scntimeout;
    }

    /**
     * The default of -1 is kept for unknown operations and for operation 2 when no valid value is
     * stored.
     */
    @Override
    public int getMaxClientsForScan(int dcScanMgmtOperation) {
        int scntimeout = -1; //Default unlimited 
        //SCAN_OPERATION_INVENTORY
        if (dcScanMgmtOperation == 1) {
            scntimeout = InvDBUtil.getParamValue("inv.max.clients");
            //SCAN_OPERATION_PATCHMGMT
        } else if (dcScanMgmtOperation == 2) {
            String patch_max_clients = PatchUtil.getInstance().getPatchDBParameter("patch.max.clients");
            if (SyMUtil.isStringValid(patch_max_clients)) {
                // Integer.parseInt also throws NumberFormatException for numbers beyond int range,
                // such as "3000000000".
                return Integer.parseInt(patch_max_clients);
            }
        }
        return scntimeout;
    }

    @Override
    public int getClientTimeout(int dcScanMgmtOperation) {
        // Zero is returned for operations other than 1 and 2, and for operation 2 when the patch
        // interval is missing or invalid.
        int time_out = 0;
        //SCAN_OPERATION_INVENTORY
        if (dcScanMgmtOperation == 1) {
            time_out = InvDBUtil.getParamValue("inv.time.interval");
            //SCAN_OPERATION_PATCHMGMT
        } else if (dcScanMgmtOperation == 2) {
            String patch_time_interval = PatchUtil.getInstance().getPatchDBParameter("patch.time.interval");
            if (SyMUtil.isStringValid(patch_time_interval)) {
                return Integer.parseInt(patch_time_interval);
            }
        }
        return time_out;
    }


}

package com.adventnet.sym.server.factory;

import com.me.devicemanagement.framework.server.util.SyMUtil;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scan throttling settings per scan operation (1 inventory, 2 patch); the implementation is
 * registered under DC_SCAN_UTIL_API_CLASS and supplies the stored limits. The cache of recent
 * scan requests (when, how many clients, for how many minutes) is kept here for every
 * implementation.
 */
public interface DCScanUtilAPI {

    /** Entries of {operation, client count, expiry time in ms}. */
    List<long[]> SCAN_CLIENT_CACHE = new CopyOnWriteArrayList<long[]>();

    boolean isQueueEventEnabled(int dcScanMgmtOperation);

    long getQueueTimeout(int dcScanMgmtOperation);

    long getEventTimeout(int dcScanMgmtOperation);

    int getMaxClientsForScan(int dcScanMgmtOperation);

    int getClientTimeout(int dcScanMgmtOperation);

    /** Scan of all computers at once stays allowed unless the parameter turns it off. */
    default boolean isScanAllEnabled() {
        return !"false".equalsIgnoreCase(SyMUtil.getSyMParameter("SCAN_ALL_ENABLED"));
    }

    /** Clients are held back within a time interval only when one is configured. */
    default boolean isTimeoutBlockEnabled(int dcScanMgmtOperation) {
        return getClientTimeout(dcScanMgmtOperation) > 0;
    }

    /** True when the clients scanned within their interval plus the new ones exceed the limit. */
    default boolean isMaxClientsReached(int dcScanMgmtOperation, int clientCount) {
        long now = System.currentTimeMillis();
        long inInterval = 0;
        for (Iterator<long[]> it = SCAN_CLIENT_CACHE.iterator(); it.hasNext();) {
            long[] entry = it.next();
            if (entry[2] <= now) {
                SCAN_CLIENT_CACHE.remove(entry);
            } else if (entry[0] == dcScanMgmtOperation) {
                inInterval += entry[1];
            }
        }
        return inInterval + clientCount > getMaxClientsForScan(dcScanMgmtOperation);
    }

    default void addCacheEntry(int dcScanMgmtOperation, int clientCount, int timeoutMinutes) {
        SCAN_CLIENT_CACHE.add(new long[]{dcScanMgmtOperation, clientCount, System.currentTimeMillis() + timeoutMinutes * 60000L});
    }
}
